/*
 * Shows a card's purchases in a scrolling list that is filled in pages. setup binds the card
 * header and asks the hosting PurchasesIssuing activity for authorizations and transactions. Each
 * result arrives through setupPurchases, which merges it into one date-sorted array and counts it
 * against requestCount. Once both results have arrived, addNextPurchaseRows inflates up to 20 rows
 * at a time. reloadPurchases clears the rows and repeats the two requests, and the loading flag
 * blocks a second reload while one is running.
 */
package fi.obroren.issuing;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fi.obroren.issuing.widget.CompanyAvailableLimitView;
import fi.obroren.model.Card;
import fi.obroren.model.CostCentre;
import fi.obroren.model.ProjectCode;
import fi.obroren.model.Purchase;
import fi.sbusiness.mobiili.release.R;

import comparators.PurchaseDateComparator;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import app.base.BillingClickListener;
import app.base.PurchaseDetailsClickListener;
import app.base.PurchaseDetailsClickListener2;
import app.base.TargetListener;
import app.base.PurchaseUpdateListener;

import app.util.PreferenceStore;

public class PurchasesCardScrollView extends ScrollView {

	public final Context context;

	// number of purchase requests whose results are merged before rows are shown
	public final int requestCount = 2;
	
	/**
	 * Set by setup; reloadPurchases reads its Id, so setup must run before a reload.
	 */
	public Card card = null;
	
	/**
	 * Merged results from all requests, or null until a non-null array arrives.
	 */
	public Purchase[] purchases = null;

	/**
	 * Number of rows already inflated; it never exceeds purchases.length.
	 */
	public int shownCount = 0;
	
	public PurchaseUpdateListener updateListener = null;

	/**
	 * True from reloadPurchases until the second result arrives; a reload is ignored while it is
	 * set.
	 */
	public boolean loading = false;
	
	/**
	 * Counts setupPurchases calls, including null results, since the last reload.
	 */
	public int receivedCount = 0;

	/**
	 * The context must be a PurchasesIssuing activity, because rows are inflated and listeners are
	 * built by casting it.
	 */
	public PurchasesCardScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * A null panel is ignored. When results are empty the panel stays visible with its spinner
	 * hidden, so it serves as the empty state.
	 */
	public static void setLoadingVisibility(boolean visible, boolean showProgress, RelativeLayout loadingPanel){
		
		if(loadingPanel != null){
			if(visible){
				loadingPanel.setVisibility(View.VISIBLE);
			}else{
				loadingPanel.setVisibility(View.GONE);
			}
			
			LinearLayout prog = (LinearLayout)loadingPanel.findViewById(R.id.spinnerHolder);
			
			if(prog != null) {
				if(showProgress){
					prog.setVisibility(View.VISIBLE);
				}else{
					prog.setVisibility(View.GONE);
				}
				
			}
			
		}
	}
	
	/**
	 * Raises shownCount by 20, capped at the array length, and inflates rows from the current
	 * child count up to that limit. For example, with 45 purchases and only the loading panel
	 * present, the first call builds rows 0 to 19 and adds a request row because 20 is less than
	 * 45.
	 */
	public final void addNextPurchaseRows(){

		if(purchases == null || purchases.length == 0)
			return;
		
		LinearLayout purchaseContainer = (LinearLayout)findViewById(R.id.purchase_container);

		shownCount += 20;
		
		// The cap keeps the last page short: 40 + 20 becomes 45 when 45 purchases exist.
		if(shownCount >= purchases.length)
			shownCount = purchases.length;
		
		// the container's last child is the loading panel
		int start = purchaseContainer.getChildCount() - 1;
		
		// Starting at the child count minus one skips rows that are already present, as long as
		// the loading panel is the only child that is not a row.
		for(int idx = start; idx < shownCount; idx++){
			
			Purchase row = purchases[idx];			
			
			PurchasesIssuing activity = (PurchasesIssuing)context;
			
			LinearLayout ll = (LinearLayout)findViewById(R.id.purchase_container);

			LayoutInflater inflater = activity.getLayoutInflater();
			
			LinearLayout purchase_row = (LinearLayout)inflater.inflate(R.layout.purchase_row, null);

			ll.addView(purchase_row);
			
			TextView place = (TextView)purchase_row.findViewById(R.id.place_of_business);
			place.setText(row.getPlaceOfBusiness());
			
			TextView amount = (TextView)purchase_row.findViewById(R.id.purchase_amount);
			double rawAmount = row.getAmount();
			double val = rawAmount;
			
			// The sign is shown by a separate view, so the text always holds the absolute value:
			// -12.5 prints "12.50" with the minus sign visible.
			if(val < 0.0){
				val = val * -1.0;				
			}
			
			amount.setText(String.format("%.2f", val));
			
			TextView minus = (TextView)purchase_row.findViewById(R.id.minus);
			
			// Only strictly positive amounts hide the minus sign, so an amount of 0 still shows
			// it.
			if(rawAmount > 0){
				minus.setVisibility(View.INVISIBLE);
			}
			
			TextView weekday = (TextView)purchase_row.findViewById(R.id.weekday);
			Date date = row.getPurchaseTime();
			Calendar c = Calendar.getInstance(); 
			c.setTime(date); 
			// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 and is used as the index directly, so
			// weekdayNames needs entries up to index 7.
			int pos = c.get(Calendar.DAY_OF_WEEK);
			
			weekday.setText(PreferenceStore.weekdayNames[pos]);
			
			String dateStr = (DateFormat.format("dd.MM.yyyy HH:mm", date)).toString();
			
			TextView dateView = (TextView)purchase_row.findViewById(R.id.purchase_date);
			dateView.setText(dateStr);
			
			TextView billed = (TextView)purchase_row.findViewById(R.id.purchase_billed);
			TextView command = (TextView)purchase_row.findViewById(R.id.purchase_command);
			
			
			// Cost centre & project code information
			
			CostCentre costCentre = row.getCostCentre();
			ProjectCode projectCode = row.getProjectCode();
			
			// The warning icon and "add" text appear only when the user reference, the cost centre
			// token and the project code token are all empty.
			if(TextUtils.isEmpty(row.getCardUserReference()) && (costCentre == null || TextUtils.isEmpty(costCentre.Token)) && (projectCode == null || TextUtils.isEmpty(projectCode.Token))){
				command.setText(getResources().getString(R.string.aa_add_information));				
				ImageView iv = (ImageView)purchase_row.findViewById(R.id.exclamation);
				iv.setVisibility(View.VISIBLE);
			}else{
				command.setText(getResources().getString(R.string.aa_edit_information));				
			}
			
			purchase_row.setOnClickListener(new PurchaseDetailsClickListener(idx, this, activity, row));
			
			
			
			LinearLayout cmdHolder =  (LinearLayout)purchase_row.findViewById(R.id.purchase_command_holder);
			
			// Both holders get a BillingClickListener; only the first argument differs, 0 for the
			// command holder and 1 for the amount holder.
			cmdHolder.setOnClickListener(new BillingClickListener(0, this, activity, row));
			
			LinearLayout amountHolder =  (LinearLayout)purchase_row.findViewById(R.id.purchase_amount_holder);
			
			amountHolder.setOnClickListener(new BillingClickListener(1, this, activity, row));
			
			// A billed purchase shows the billed label, and its edit command is hidden.
			if(row.getIsBilled()){
				billed.setVisibility(View.VISIBLE);
				cmdHolder.setVisibility(View.GONE);
			}
			
		}


		// While purchases remain unshown, a purchase_request row is added at the end and given
		// PurchaseDetailsClickListener2.
		if(shownCount < purchases.length){
			
			PurchasesIssuing activity = (PurchasesIssuing)context;
			
			LayoutInflater inflater = activity.getLayoutInflater();
			LinearLayout purchase_row = (LinearLayout)inflater.inflate(R.layout.purchase_request, null);
			purchaseContainer.addView(purchase_row);
			
			purchase_row.setOnClickListener(new PurchaseDetailsClickListener2(this, purchaseContainer, purchase_row));
		
		}							
		
	}
	
	/**
	 * The loading panel is kept before the container is cleared and added back as its only child,
	 * so the next page starts again at index 0.
	 */
	public final void reloadPurchases(){
		if(loading == false && updateListener != null){
			LinearLayout ll = (LinearLayout)findViewById(R.id.purchase_container);
			RelativeLayout loadingPanelItem = (RelativeLayout)ll.findViewById(R.id.loadingPanel);
			ll.removeAllViews();
			ll.addView(loadingPanelItem);
			setLoadingVisibility(true, true, (RelativeLayout)ll.findViewById(R.id.loadingPanel));
			purchases = null;
			// Sending both searches again matches requestCount, so the rows are rebuilt only after
			// two new results arrive.
			shownCount = 0;
			((PurchasesIssuing)((TargetListener)updateListener).target).searchAuthorizations("", card.Id);
			((PurchasesIssuing)((TargetListener)updateListener).target).searchTransactions("", card.Id);
			loading = true;
			// The counter is reset so that the next two setupPurchases calls complete this reload.
			receivedCount = 0;
		}
	}
	
	public void setOnUpdateListener(PurchaseUpdateListener listener){
		this.updateListener = listener;
	}
	
	/**
	 * Updates an existing row's command text. In the "edit" state the icon is set to INVISIBLE,
	 * not GONE, so it still takes up its space.
	 */
	public final void setCommandState(LinearLayout purchase_row, boolean addCostCentre){
		
		TextView command = (TextView)purchase_row.findViewById(R.id.purchase_command);
		
		if(addCostCentre){
			command.setText(getResources().getString(R.string.aa_add_information));
			ImageView iv = (ImageView)purchase_row.findViewById(R.id.exclamation);
			iv.setVisibility(View.VISIBLE);
		}else{
			command.setText(getResources().getString(R.string.aa_edit_information));
			ImageView iv = (ImageView)purchase_row.findViewById(R.id.exclamation);
			iv.setVisibility(View.INVISIBLE);
		}
		
	}
	
	public void setup(Card card){
		
		this.card = card;
		
		TextView nameOnCard = (TextView)findViewById(R.id.purchases_user_info_title);
		nameOnCard.setText(card.NameOnCard);
		
		TextView companyName = (TextView)findViewById(R.id.purchases_user_info_company);
		companyName.setText(card.CompanyName);
		
		CompanyAvailableLimitView limit = (CompanyAvailableLimitView)findViewById(R.id.card_company_available_limit);
		
		ProgressBar pb = (ProgressBar)findViewById(R.id.progressbar);
		PreferenceStore.styleProgressBar(pb, context);
		
		// Fires the same two searches as reloadPurchases, so the listener must be set before setup
		// for any rows to load.
		if(updateListener != null){
			((PurchasesIssuing)((TargetListener)updateListener).target).searchAuthorizations("", card.Id);
			((PurchasesIssuing)((TargetListener)updateListener).target).searchTransactions("", card.Id);
		}
		
		// Without a company available limit, the limit view is removed from the layout.
		if(this.card.CompanyAvailableLimit != null){
			limit.bindCard(this.card);
		}else{
			limit.setVisibility(View.GONE);
		}
		
	}
	
	

	/**
	 * A null argument still counts toward requestCount but adds nothing. The result is sorted only
	 * when a second array is merged in, so a single non-null array keeps its original order.
	 */
	public void setupPurchases(Purchase[] purchases){
		
		receivedCount++;
		
		RelativeLayout loadingPanelItem = (RelativeLayout)((LinearLayout)findViewById(R.id.purchase_container)).findViewById(R.id.loadingPanel);
		
		if(this.purchases == null && purchases != null){
			this.purchases = purchases;
		}else if (purchases != null) {
			Purchase[] combinedPurchases = new Purchase[this.purchases.length+purchases.length];
			
			int arrayIdx = 0;
			
			for(int idx = 0; idx < this.purchases.length; idx++){
				combinedPurchases[arrayIdx] = this.purchases[idx];
				arrayIdx++;
			}

			for(int idx = 0; idx < purchases.length; idx++){
				combinedPurchases[arrayIdx] = purchases[idx];				
				arrayIdx++;
			}
			
			this.purchases = combinedPurchases;
			
			// The merged array is re-sorted by date so that authorizations and transactions are
			// interleaved, not appended one block after the other.
			Arrays.sort(this.purchases, new PurchaseDateComparator(1));
		} 
		
		// Rows are shown only after the second result. An empty total leaves the panel visible
		// without its spinner.
		if(receivedCount == requestCount){
			
			loading = false;
			
			if(this.purchases == null || this.purchases.length == 0){
				setLoadingVisibility(true, false, loadingPanelItem);				
				return;
			}
			
			setLoadingVisibility(false, false, loadingPanelItem);
			addNextPurchaseRows();
		}	
		
	}
	
}
