/*
 * Handles a click in one of two modes chosen at construction. Mode 0 treats the stored views as a
 * save button plus five switches. It hides the button, writes each switch state to preferences,
 * sends the settings and sets a flag on the owner's result intent. Any other mode reads the
 * account picked in a spinner and builds a JSON array of account updates for one line item or for
 * all of them. It hands that array to the owning purchase details activity and removes the
 * assignment panel from its parent.
 */
package app.base;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import fi.obroren.issuing.PurchaseDetailsIssuing;
import fi.obroren.model.LineItem;
import fi.obroren.model.ProductAccount;
import fi.obroren.model.ProductUpdateAccount;
import fi.sbusiness.mobiili.release.R;

import java.util.List;

import org.json.JSONArray;

import app.util.PreferenceStore;

public final class AccountAssignListener implements View.OnClickListener
{
    public final int mode;
    public final IssuingBaseActivity owner;
    public final View view;
    /**
     * Fields typed Object or View hold different things per mode: switches in mode 0, or the
     * account list, the line item array and the single line item otherwise.
     */
    public final Object accounts;
    public final View spinner;
    public final Object lineItems;
    public final Object lineItem;
    public final View layout;

    public AccountAssignListener(IssuingBaseActivity owner, View view, Object accounts, View spinner, Object lineItems, Object lineItem, View layout, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
        this.accounts = accounts;
        this.spinner = spinner;
        this.lineItems = lineItems;
        this.lineItem = lineItem;
        this.layout = layout;
    }

    @Override
    public void onClick(View view)
    {
        switch (mode)
        {
            case 0:
            {
                // The clicked view argument is not used; this.view is the save button in mode 0
                // and the assignment panel otherwise.
                Button saveButton = (Button) this.view;
                saveButton.setVisibility(View.GONE);

                // Save the updated settings
                PreferenceStore.putBoolean(owner, "AuthorizationPushAllowed", ((Switch) accounts).isChecked());
                PreferenceStore.putBoolean(owner, "CouponPushAllowed", ((Switch) spinner).isChecked());
                PreferenceStore.putBoolean(owner, "CustomerReferencePushAllowed", ((Switch) lineItems).isChecked());
                PreferenceStore.putBoolean(owner, "MessagePushAllowed", ((Switch) lineItem).isChecked());
                PreferenceStore.putBoolean(owner, "AnyPushAllowed", ((Switch) layout).isChecked());

                owner.sendMobileSettings();
                owner.resultIntent.putExtra("CARDS_DIRTY", true);

                break;
            }

            default:
            {
                LinearLayout accountLayout = (LinearLayout) this.view;
                Switch useAllSwitch = accountLayout.findViewById(R.id.use_all_switch);
                Spinner accountSpinner = (Spinner) spinner;
                int selectedValue = accountSpinner.getSelectedItemPosition();

                List<ProductAccount> productAccountList = (List<ProductAccount>) accounts;
                // The spinner position indexes the account list directly, so position 2 picks the
                // third account; with no selection the position is -1 and get throws.
                ProductAccount productAccount = productAccountList.get(selectedValue);

                JSONArray updateJson = new JSONArray();

                // When the use-all switch is on, every line item gets the same account; an empty
                // line item array sends an empty JSON array.
                if (useAllSwitch.isChecked())
                {
                    LineItem[] allItems = (LineItem[]) lineItems;
                    for (LineItem lineItem : allItems)
                    {
                        ProductUpdateAccount productUpdateAccount = new ProductUpdateAccount(lineItem.LineItemDetailId, productAccount);
                        updateJson.put(productUpdateAccount.asJSONObject());
                    }
                }
                else
                {
                    LineItem lineItemResolved = (LineItem) lineItem;
                    ProductUpdateAccount productUpdateAccount = new ProductUpdateAccount(lineItemResolved.LineItemDetailId, productAccount);
                    updateJson.put(productUpdateAccount.asJSONObject());
                }

                // Outside mode 0 the owner must be a PurchaseDetailsIssuing or this cast throws.
                PurchaseDetailsIssuing activity = (PurchaseDetailsIssuing) owner;
                activity.updateAccounts(updateJson, "");

                RelativeLayout root = (RelativeLayout) layout;
                root.removeView(accountLayout);

                break;
            }
        }
    }
}
