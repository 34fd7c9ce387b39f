/*
 * Screen that asks the server for the benefit list, shows it through BenefitScrollView, starts
 * image downloads and updates rows as results arrive. fetchCoupons starts a ServerRequestTask with
 * request code 4. handleResponse parses a successful result whose request-code ordinal is 3 into
 * benefitList and calls showBenefits. showBenefits starts DownloadService for each image that is
 * not cached and that addEntry reports as new, recording it in pendingDownloads. Download results
 * come to onResult, which caches each bitmap in the application and hands it to the scroll view.
 * Filter buttons redraw from benefitList, and redemption results patch a single row.
 */
package fi.obroren.issuing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.EnumCodes;

import app.base.CallbackResultReceiver;
import app.base.IssuingBaseActivity;
import app.base.TargetListener;
import app.http.ApiResult;
import app.http.ResponseCallback;
import app.http.ServerRequestTask;
import app.tasks.DispatchRunnable;

import fi.obroren.IssuingApplication;
import fi.obroren.model.Benefit;
import fi.obroren.model.Benefits;
import fi.sbusiness.mobiili.release.R;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.PreferenceStore;

public class BenefitSelect extends IssuingBaseActivity implements ResponseCallback	{
	public CallbackResultReceiver 	downloadReceiver;
	public BenefitScrollView 		scrollView;
	/**
	 * Its target list holds the entries showBenefitImage reads as ListItemData. It is created once
	 * per activity and never reset here, so entries persist across refreshes.
	 */
	public final TargetListener  pendingDownloads;
	public TargetListener 		couponListener;
	public static final int 		DEFAULT_INDEX = 0;
	/**
	 * Null means no filter; otherwise only benefits whose CouponType equals this string are shown.
	 */
	public 	   String 				couponTypeFilter;
	/**
	 * Last parsed list; filter changes redraw from it without asking the server again.
	 */
	public    Benefits				benefitList;

	public BenefitSelect() {
		super();
		scrollView = null;
		couponListener = null;
		pendingDownloads = new TargetListener();
		pendingDownloads.target = new ArrayList();
		couponTypeFilter = null;
	}

	/**
	 * For request 12, RESULT_OK marks the returned COUPON_ID benefit used and disables its row in
	 * place, while RESULT_CANCELED fetches the whole list again.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		ViewGroup viewGroup;
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			hideSpinner();
			if (requestCode == 12) {
				if (data != null) {
					String benefitId = data.getStringExtra("COUPON_ID");
					showToast(this.getResources().getString(R.string.aa_benefit_redeemed));

					if ((viewGroup = (LinearLayout) this.scrollView.findViewById(R.id.benefit_container)) != null) {

						for (int i = 0; i < this.scrollView.benefits.size(); i++) {
							if (benefitId.equals(this.scrollView.benefits.get(i).Id)) {
								this.scrollView.benefits.get(i).IsUsed = true;

								ViewGroup linear = (LinearLayout) viewGroup.getChildAt(i);

								if (linear != null) {
									Button useButton = (Button) linear.findViewById(R.id.use_benefit_button);
									if (useButton != null) {
										useButton.setEnabled(false);
										useButton.setBackground(androidx.core.content.ContextCompat.getDrawable(this.scrollView.context, R.drawable.button_rounded_disabled));
										// The row now reads aa_benefit_redeemed and loses its
										// click handler, matching the IsUsed flag set above.
										useButton.setText(this.scrollView.context.getResources().getString(R.string.aa_benefit_redeemed));
										useButton.setOnClickListener(null);
									}
								}

								// Stops at the first benefit with this id.
								return;
							}
						}

						return;
					}
				}

			}
		}
		else if (resultCode == RESULT_CANCELED) {
			hideSpinner();

			if (requestCode == 12) {
				fetchCoupons();
			}
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.benefit_select);
		downloadReceiver = new CallbackResultReceiver(new Handler());
		downloadReceiver.callback = this;
		fetchCoupons();
		setupHeader(this.getResources().getString(R.string.aa_benefits));
		couponListener = new TargetListener(this);
		scrollView = (BenefitScrollView) findViewById(R.id.benefit_scroll_view);
		scrollView.setOnUseCouponListener(couponListener);
	}

	@Override
	public final void onResult(int resultCode, Bundle resultData) {
		if (resultCode != 1) {
			if (resultCode == 2) {
				showToast(resultData.getString(Intent.EXTRA_TEXT));
			}
		}
		else {
			try {
				String downloadId;
				String fname;
				byte[] bitmapBuffer;
				Bitmap  bitmap;

				downloadId = resultData.getString("ID");
				fname = resultData.getString("NAME");
				bitmapBuffer = resultData.getByteArray("IMAGE");
				// Cached under the file name, so the next showBenefits finds it and starts no new
				// download.
				bitmap = ((IssuingApplication) getApplication()).cacheBitmap(fname, bitmapBuffer);

				// TYPE_BENEFIT_LIST maps to type 1 (list image); any other type is treated as type
				// 2 (logo).
				if (resultData.getString("TYPE").equals("TYPE_BENEFIT_LIST")) {
					scrollView.showBenefitImage(1, downloadId, bitmap, pendingDownloads);
				}
				else {
					scrollView.showBenefitImage(2, downloadId, bitmap, pendingDownloads);
				}
			}
			catch (Exception e) {
			}
		}

	}

	/**
	 * Only a checked button changes the filter; a click from an unknown view returns without
	 * redrawing.
	 */
	public void onFilterButtonClicked(View view) {
		boolean	checked = ((RadioButton) view).isChecked();

		switch (view.getId()) {
			case R.id.benefit_filter_all:
				if (checked) {
					couponTypeFilter = null;
				}
				break;

			case R.id.benefit_filter_information:
				if (checked) {
					couponTypeFilter = "Tiedote";
				}
				break;

			case R.id.benefit_filter_redeemable:
				if (checked) {
					couponTypeFilter = "Etu";
				}
				break;

			default:
				return;
		}

		showBenefits(benefitList);
		return;
	}

	@Override
	public final void executePendingRequest(int requestCode, String body, String deviceId, String sessionId)	{
		if (!this.isTopActivity()) {
			this.restartPending = true;
			super.executePendingRequest(requestCode, body, deviceId, sessionId);
		}
		else {
			if (requestCode == 4) {
				this.fetchCoupons();
				return;
			}

			super.executePendingRequest(requestCode, body, deviceId, sessionId);
		}
	}

	/**
	 * Shows the spinner, which showBenefits or onActivityResult hides.
	 */
	public final void fetchCoupons()	{
		IssuingApplication application = (IssuingApplication) getApplication();
		showSpinner();
		ServerRequestTask task = new ServerRequestTask(
				application,
				this,
				"",
				4,
				(byte) 0);
		task.requestCode = 4;
		// The path ends with an empty CardId value.
		task.path = "coupon/mobile/search?CardId=";
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	public final void showBenefits(Benefits benefits) {
		hideSpinner();
		IssuingApplication app = (IssuingApplication) getApplication();
		String serverUrl = app.getServerUrl();

		// An empty list shows the placeholder and clears the previous rows; the filter bar stays as
		// it was.
		if (benefits.benefits.size() == 0) {
			scrollView.setUp(benefits.benefits);
			ViewGroup root_view_layout = (RelativeLayout) findViewById(R.id.benefit_select_parent);
			if (root_view_layout != null) {
				TextView no_benefits_placeholder = (TextView) root_view_layout.findViewById(R.id.no_benefits_placeholder);
				if (no_benefits_placeholder != null) {
					no_benefits_placeholder.setVisibility(View.VISIBLE);
				}
			}

			return;
		}

		// Three or fewer benefits hide the filter bar and clear the filter, so all are shown; more
		// than three show the bar.
		if (benefits.benefits.size() <= 3) {
			findViewById(R.id.benefit_filter_layout).setVisibility(View.GONE);
			this.couponTypeFilter = null;
		}
		else if (benefits.benefits.size() > 3) {
			findViewById(R.id.benefit_filter_layout).setVisibility(View.VISIBLE);
		}

		// Downloads are started for every benefit, not only those passing the filter, so switching
		// filters needs no new downloads.
		for (int i = 0; i < benefits.benefits.size(); ++i) {
			Benefit benefit = benefits.benefits.get(i);

			if(benefit.MobileImageListUrl != null && benefit.MobileImageListUrl.length() > 0) {
				String fname = PreferenceStore.fileNameFromUrl(benefit.MobileImageListUrl);

				// Only an addEntry result of 1 starts a download; otherwise the benefit is just
				// recorded in pendingDownloads.
				if (app.getCachedBitmap(fname) == null && pendingDownloads.addEntry(1, fname, benefit.Id) == 1) {
					Intent intent = new Intent(Intent.ACTION_SYNC, null, this, DownloadService.class);
					// The download URL is the server URL followed by the file name alone.
					intent.putExtra("URL", serverUrl + fname);
					intent.putExtra("ID", benefit.Id);
					intent.putExtra("NAME", fname);
					intent.putExtra("TYPE", "TYPE_BENEFIT_LIST");
					intent.putExtra("IssuingResultReceiver", downloadReceiver);
					startService(intent);
				}
			}

			if (benefit.MobileCouponLogoUrls != null && benefit.MobileCouponLogoUrls.size() > 0) {
				for (String logoUrl: benefit.MobileCouponLogoUrls) {
					String fname = PreferenceStore.fileNameFromUrl(logoUrl);
					if (app.getCachedBitmap(logoUrl) == null && pendingDownloads.addEntry(2, fname, benefit.Id) == 1) {
						Intent intent = new Intent(Intent.ACTION_SYNC, null, this, DownloadService.class);
						intent.putExtra("URL", serverUrl + fname);
						intent.putExtra("ID", benefit.Id);
						intent.putExtra("NAME", fname);
						intent.putExtra("TYPE", "TYPE_BENEFIT_LOGO");
						intent.putExtra("IssuingResultReceiver", downloadReceiver);
						startService(intent);
					}
				}
			}
		}

		// With no filter the full list is shown; otherwise a new list keeps only exact CouponType
		// matches, in their original order.
		List filtered = benefits.benefits;
		if (couponTypeFilter != null) {
			List matching = new ArrayList();
			for (Object element: benefits.benefits) {
				Benefit data = (Benefit) element;
				String type = data.CouponType;

				if (type != null && type.equals(this.couponTypeFilter)) {
					matching.add(element);
				}
			}
			filtered = matching;
		}

		scrollView.setUp(filtered);
	}

	@Override
	public final void handleResponse(ApiResult res) {
		if (EnumCodes.ordinal(res.status) == 0) {
			switch (EnumCodes.ordinal(res.requestCode)) {
				case 3:
					Benefit[] coupons = new GsonBuilder().create().fromJson(res.message, Benefit[].class);
					benefitList = new Benefits(Arrays.asList(coupons));
					showBenefits(benefitList);
					break;

				default:
					super.handleResponse(res);
					if (EnumCodes.ordinal(res.requestCode) == 8) {
						fetchCoupons();
					}

					break;
			}
		}
		else {
			switch (EnumCodes.ordinal(res.requestCode)) {
				case 3:
				case 8:
					// Posted on the scroll view, so the DispatchRunnable with 18 runs on the UI
					// thread after 2000 ms.
					scrollView.postDelayed(new DispatchRunnable(this, res, 18, false), 2000L);
					break;

				default:
					super.handleResponse(res);
					break;
			}
		}
	}
}
