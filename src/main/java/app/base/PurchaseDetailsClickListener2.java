/*
 * Holds three click actions selected by mode, each giving source, container and target their own
 * types. Mode 0 restarts a coupon redeem through the REST service and removes an overlay. Mode 1
 * builds an account assignment dialog for one receipt line. Any other mode, including the 2 set by
 * the first constructor, removes a row and loads the next purchase rows. The casts in onClick
 * decide which argument combinations work; a wrong one fails with ClassCastException on click.
 */
package app.base;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fi.obroren.issuing.BenefitUse;
import fi.obroren.issuing.PurchaseDetailsIssuing;
import fi.obroren.issuing.PurchasesCardScrollView;
import fi.obroren.model.LineItem;
import fi.obroren.model.ProductAccount;
import fi.obroren.restService.RestService;
import fi.sbusiness.mobiili.release.R;

import app.util.PreferenceStore;

import java.util.ArrayList;

public final class PurchaseDetailsClickListener2 implements View.OnClickListener
{
	public final int mode;
	public final KeyEvent.Callback source;
	public final Object container;
	public final Object target;

	/**
	 * Builds the load-more action: on click, target is removed from container and the scroll view
	 * adds its next rows.
	 */
	public PurchaseDetailsClickListener2(PurchasesCardScrollView source, LinearLayout container,
			LinearLayout target)
	{
		super();
		this.mode = 2;
		this.source = source;
		this.container = container;
		this.target = target;
	}

	@Override
	public final void onClick(View clickedView)
	{
		switch (mode)
		{
			// Clears the loaded logos and forces a redeem before sending request 1002 for this
			// coupon, then removes the overlay.
			case 0:
				BenefitUse benefitUse = (BenefitUse) source;
				LinearLayout overlay = (LinearLayout) container;
				RelativeLayout main = (RelativeLayout) target;
				benefitUse.loadedLogoUrls.clear();
				benefitUse.forceRedeem = true;
				Intent serviceIntent = new Intent(Intent.ACTION_SYNC, null, benefitUse,
						RestService.class);
				serviceIntent.putExtra("REQUEST", 1002);
				serviceIntent.putExtra("COUPON_ID", benefitUse.couponId);
				benefitUse.startServiceWithExtras(serviceIntent);
				main.removeView(overlay);
				break;
			case 1:
				PurchaseDetailsIssuing purchaseDetails = (PurchaseDetailsIssuing) source;
				LineItem[] lineItems = (LineItem[]) container;
				LineItem lineItem = (LineItem) target;
				// The dialog opens only while accounts are not being updated; a click during an
				// update does nothing.
				if (!purchaseDetails.updatingAccounts)
				{
					RelativeLayout mainLayout = (RelativeLayout) purchaseDetails
							.findViewById(R.id.issuing_purchase_details_main);
					LinearLayout dialog = (LinearLayout) purchaseDetails.getLayoutInflater()
							.inflate(R.layout.account_map_dialog, null);
					mainLayout.addView(dialog);
					dialog.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
					Button save = (Button) dialog.findViewById(R.id.account_map_save_button);
					LinearLayout switchLayout = (LinearLayout) dialog
							.findViewById(R.id.switch_layout);
					ImageButton close = (ImageButton) dialog
							.findViewById(R.id.account_map_close_button);
					// Close removes the dialog from mainLayout again.
					close.setOnClickListener(new RemoveDialogClickListener(mainLayout, dialog, 1));

					// set the bottom info
					TextView item = (TextView) dialog.findViewById(R.id.receipt_line_title);
					item.setText(lineItem.ProductName);
					TextView amountPieces = (TextView) dialog.findViewById(R.id.amount_pieces);
					amountPieces.setText(PreferenceStore.formatQuantity(purchaseDetails, lineItem.Quantity,
							lineItem.Quality));
					TextView amount = (TextView) dialog.findViewById(R.id.receipt_line_amount);
					// Formats with two decimals in the default locale, so 12.5 becomes "12.50", or
					// "12,50" where the comma is the decimal mark.
					String rate = String.format("%.2f", lineItem.PriceWithVAT);
					amount.setText(rate);

					// get the spinner using id = account_spinner_box
					Spinner spinnerBox = (Spinner) purchaseDetails
							.findViewById(R.id.account_spinner_box);

					// collect the valid account options
					ArrayList<ProductAccount> accounts = new ArrayList<ProductAccount>();
					// Only options whose isValid returns true are offered.
					for (ProductAccount acc : lineItem.AccountOptions)
					{
						if (acc.isValid())
							accounts.add(acc);
					}

					// if the selected account is set, select it and add it to the list when missing,
					// unless it is set to null or an empty string
					int selection = -1;
					// selection stays -1 when the selected name or number is null or empty.
					if (lineItem.SelectedAccountName != null
							&& !lineItem.SelectedAccountName.equals("")
							&& lineItem.SelectedAccountNumber != null
							&& !lineItem.SelectedAccountNumber.equals(""))
					{
						selection = 0;
						// For accounts A, B, C with B selected, the loop stops at index 1. With no
						// match it reaches 3, equal to accounts.size(), and the selected account
						// is appended at index 3.
						for (ProductAccount acc : accounts)
						{
							if (acc.ExternalAccountName.equals(lineItem.SelectedAccountName)
									&& acc.ExternalAccountNumber
											.equals(lineItem.SelectedAccountNumber))
								break;
							selection++;
						}
						// not found in the list
						if (selection == accounts.size())
						{
							accounts.add(new ProductAccount(lineItem.SelectedAccountName,
									lineItem.SelectedAccountNumber));
							selection = accounts.size() - 1;
						}
					}

					ArrayList<String> accountsStrings = new ArrayList<String>();
					int counter = 0;
					for (ProductAccount acc : accounts)
					{
						counter++;
						// Entries are numbered from 1, as "1) " followed by the formatted name and
						// number.
						accountsStrings.add(counter + ") "
								+ PreferenceStore.formatAccount(acc.ExternalAccountName,
										acc.ExternalAccountNumber));
					}

					if (accountsStrings.size() > 0)
					{
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(purchaseDetails,
								android.R.layout.simple_dropdown_item_1line, accountsStrings);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinnerBox.setAdapter(adapter);
					}
					else
					{
						// With no accounts, the spinner, save button and switch row are hidden and
						// no_accounts_note is shown instead.
						spinnerBox.setVisibility(View.GONE);
						save.setVisibility(View.GONE);
						switchLayout.setVisibility(View.GONE);
						purchaseDetails.findViewById(R.id.no_accounts_note).setVisibility(
								View.VISIBLE);
					}

					// default selection
					spinnerBox.setSelection(selection);

					// A billed purchase gets a read-only dialog, with save both hidden and
					// disabled.
					if (purchaseDetails.isBilled)
					{
						save.setVisibility(View.GONE);
						save.setEnabled(false);
					}
					else
					{
						// save button
						AccountAssignListener saveClickListener = new AccountAssignListener(
								purchaseDetails, dialog, accounts, spinnerBox, lineItems, lineItem,
								mainLayout, 1);
						// The listener gets the same accounts list the spinner entries were built
						// from, in the same order, so a spinner position is also an index into
						// accounts.
						save.setOnClickListener(saveClickListener);
					}
				}
				break;
			default:
				((LinearLayout) container).removeView((LinearLayout) target);
				((PurchasesCardScrollView) source).addNextPurchaseRows();
				break;
		}
	}

	/**
	 * Note the order: target comes before container here, the reverse of the first constructor.
	 */
	public PurchaseDetailsClickListener2(IssuingBaseActivity source, Object target, Object container,
			int mode)
	{
		super();
		this.mode = mode;
		this.source = source;
		this.target = target;
		this.container = container;
	}
}
