/*
 * Shows one benefit coupon, lets the user redeem it, and switches to a "used" view once the
 * benefit is used. onCreate builds the screen, starts the stamp animation, creates the result
 * receiver and calls fetchBenefit, which asks RestService for the coupon identified by couponId.
 * Replies reach onResult and then handleResponse, which fills the views and starts image loads
 * through loadImage. Images come either from the application's bitmap cache or from
 * DownloadService, whose replies return through the same receiver into onResult. The receiver's
 * callback is set to null in onPause and back to this activity in onResume.
 */
package fi.obroren.issuing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.EnumCodes;

import app.base.ActionClickListener;
import app.base.CallbackResultReceiver;
import app.base.IssuingBaseActivity;
import app.base.RedeemCountdownTimer;
import app.http.ApiResult;
import app.http.ResponseCallback;
import app.tasks.DispatchRunnable;
import app.util.PreferenceStore;

import fi.obroren.IssuingApplication;
import fi.obroren.model.Benefit;
import fi.obroren.restService.RestService;
import fi.sbusiness.mobiili.release.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * couponId, benefit, usedTime and loadedLogoUrls are the state shared by handleResponse,
 * loadImage, addLogoView, onBackPressed and finishWithResult.
 */
public class BenefitUse extends IssuingBaseActivity implements ResponseCallback {

    public static final int DEFAULT_RESULT_CODE = RESULT_CANCELED;
    /**
     * Identifies the coupon in every request and in the result intent; it is set in onCreate from
     * the intent extra or from saved state, and stored again in onSaveInstanceState.
     */
    public String couponId = "";

    public Benefit benefit;
    /**
     * Copied from the fetched benefit. Null means it has not been redeemed: addLogoView then picks
     * the normal logo row, and back navigation reports RESULT_CANCELED.
     */
    public Date usedTime;
    /**
     * Only read in this class: while it is false, a benefit whose IsUsed is true closes the screen
     * right after the fetch instead of being shown.
     */
    public boolean forceRedeem = false;
    /**
     * Holds image file names, not full URLs, of logos already added to a logo row, so addLogoView
     * adds each name at most once per activity.
     */
    public final ArrayList<String> loadedLogoUrls = new ArrayList<>();

    /**
     * Outer switch is on EnumCodes.ordinal(result.status), inner on EnumCodes.ordinal(result.requestCode). Request 4 is the
     * benefit fetch and request 27 the step that triggers a refetch. Other combinations go to the
     * base class.
     */
    @Override
    public final void handleResponse(ApiResult result) {
        switch (EnumCodes.ordinal(result.status)) {
            case 0:
            {
                switch (EnumCodes.ordinal(result.requestCode)) {
                    case 4: 
                    {
                        // Parsing replaces any earlier benefit, so a refetch re-renders every
                        // field from the new server state.
                        benefit = Benefit.fromJson(result.message);
                        if (benefit.IsUsed && !forceRedeem) {
                            showToast(getResources().getString(R.string.aa_benefit_already_used));
                            finishWithResult(false);
                            return;
                        }
                        IssuingApplication application = (IssuingApplication) getApplication();
                        String timeString = "";
                        // The assignment also updates the usedTime field, which later picks the
                        // logo row and the back-press result; with no used time the label stays
                        // empty.
                        if ((usedTime = benefit.UsedTime) != null) {
                            // The pattern gives an unpadded day, month and hour, a four-digit year
                            // and two-digit minutes, in the device locale.
                            timeString = new SimpleDateFormat("d.M.yyyy H:mm", Locale.getDefault()).format(usedTime);
                        }
                        // Both backgrounds are requested up front so the used frame has its image
                        // if it is shown; the spinner is hidden only when the normal background is
                        // set.
                        loadImage(benefit.MobileImageNewUrl, "TYPE_BENEFIT_BACKGROUND");
                        loadImage(benefit.MobileImageRedeemedUrl, "TYPE_BENEFIT_USED_BACKGROUND");
                        // A null or empty logo list just means no logo images are requested.
                        if (benefit.MobileCouponLogoUrls != null && benefit.MobileCouponLogoUrls.size() > 0) {
                            for (String coupon_logo_url: benefit.MobileCouponLogoUrls) {
                                loadImage(coupon_logo_url, "TYPE_BENEFIT_LOGO");
                            }
                        }
                        TextView showCashier = findViewById(R.id.show_cashier);
                        TextView redeemButton = findViewById(R.id.use_benefit_button);
                        // Unlimited and "Info-kuponki" coupons change the cashier text and leave
                        // the redeem button at its layout visibility; all other coupons make the
                        // button visible.
                        if (benefit.IsUnlimited || benefit.CouponLayout.equals("Info-kuponki")){
                            showCashier.setText(getResources().getString(R.string.aa_show_cashier_unlimited));
                        } else {
                            redeemButton.setVisibility(View.VISIBLE);
                        }
                        if (benefit.RedeemButton != null) {
                            redeemButton.setText(benefit.RedeemButton);
                        }
                        // Server-provided usage text, when present, overrides the cashier text
                        // chosen above, including the unlimited text.
                        if (benefit.UsageText != null) {
                            showCashier.setText(benefit.UsageText);
                        }
                        if (benefit.RedeemedInstructions != null) {
                            TextView instructionsText = findViewById(R.id.used_benefit_info_text);
                            instructionsText.setText(benefit.RedeemedInstructions);
                        }
                        TextView title = findViewById(R.id.mobile_title);
                        title.setText(benefit.MobileTitle);
                        // Both terms views, normal and used, become visible only when the terms
                        // are non-empty; MobileTerms must not be null for this comparison.
                        if (!benefit.MobileTerms.equals("")) {
                            TextView terms = findViewById(R.id.mobile_terms);
                            terms.setText(benefit.MobileTerms);
                            terms.setVisibility(View.VISIBLE);

                            TextView terms_used = findViewById(R.id.mobile_terms_used);
                            terms_used.setText(benefit.MobileTerms);
                            terms_used.setVisibility(View.VISIBLE);
                        }
                        TextView info = findViewById(R.id.mobile_info);
                        info.setText(benefit.MobileInfo);
                        TextView message = findViewById(R.id.mobile_message);
                        message.setText(benefit.MobileMessage);
                        TextView message_used = findViewById(R.id.mobile_message_used);
                        message_used.setText(benefit.MobileMessage);
                        TextView title_used = findViewById(R.id.mobile_title_used);
                        title_used.setText(benefit.MobileTitle);
                        TextView usedTimeField = findViewById(R.id.used_time);
                        usedTimeField.setText(timeString);
                        TextView checkingCodeUsed = findViewById(R.id.checking_code_used);
                        // nextInt(89999) returns 0 to 89998, so adding 10000 gives a five-digit
                        // number from 10000 to 99998. It is generated locally on every load, not
                        // received from the server.
                        checkingCodeUsed.setText(getString(R.string.aa_checking_code) + " " + (new Random().nextInt(99999 - 10000) + 10000));
                        // Reached for a used benefit only when forceRedeem is true, since the
                        // early check finishes otherwise. It swaps to the used frame and starts a
                        // countdown whose length comes from an integer resource.
                        if (benefit.IsUsed) {
                            findViewById(R.id.use_benefit_frame).setVisibility(View.GONE);
                            findViewById(R.id.benefit_used_frame).setVisibility(View.VISIBLE);
                            //Set countdown timer
                            TextView countdownTextView = findViewById(R.id.time_remaining);
                            RedeemCountdownTimer countdownTimer = new RedeemCountdownTimer(this, getResources().getInteger(R.integer.aa_used_benefit_countdown), countdownTextView);
                            countdownTimer.start();
                        }
                        break;
                    }
                    case 27:
                    {
                        fetchBenefit();
                        break;
                    }
                    default:
                        super.handleResponse(result);
                }
                break;
            }
            case 1: {
                // A failed benefit fetch closes the screen with RESULT_CANCELED, so for this
                // status the retry branch below only applies to request 27.
                if (EnumCodes.ordinal(result.requestCode) == 4) {
                    showToast(getResources().getString(R.string.aa_benefit_not_found));
                    finishWithResult(false);
                    break;
                }
                if (EnumCodes.ordinal(result.requestCode) == 4 || EnumCodes.ordinal(result.requestCode) == 27) {
                    // Retry the request after 2 seconds.
                    if (result.status != 3) {
                        showToast(getResources().getString(R.string.aa_check_your_network));
                    }
                    // Posting to the root view runs the DispatchRunnable on the UI thread after
                    // 2000 ms, handing it this activity and the failed result.
                    findViewById(R.id.benefit_use_main).postDelayed(new DispatchRunnable(this, result, 18, false), 2000);
                } else {
                    super.handleResponse(result);
                }
                break;
            }
            case 3: {
                // A status-3 failure on request 27 is treated as the benefit already being used
                // and closes the screen with RESULT_CANCELED.
                if (EnumCodes.ordinal(result.requestCode) == 27) {
                    showToast(getResources().getString(R.string.aa_benefit_already_used));
                    finishWithResult(false);
                    break;
                }
                super.handleResponse(result);
                break;
            } default:
                if (EnumCodes.ordinal(result.requestCode) == 4 || EnumCodes.ordinal(result.requestCode) == 27) {
                    // Retry the request after 2 seconds.
                    if (result.status != 3) {
                        showToast(getResources().getString(R.string.aa_check_your_network));
                    }
                    // The same delayed retry as for status 1, here covering failures of both
                    // request 4 and request 27 for any status other than 0, 1 and 3.
                    findViewById(R.id.benefit_use_main).postDelayed(new DispatchRunnable(this, result, 18, false), 2000);
                } else {
                    super.handleResponse(result);
                }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.benefit_use);

        Intent intent;
        // After recreation couponId comes from saved state; on a fresh start it comes from the
        // launching intent's COUPON_ID extra.
        if (savedInstanceState != null) {
            intent = getIntent();
            couponId = savedInstanceState.getString("COUPON_ID");
        } else {
            intent = getIntent();
            couponId = intent.getStringExtra("COUPON_ID");
        }
        setupHeader(getResources().getString(R.string.aa_benefit_header_title));
        showSpinner();

        TextView redeemButton = findViewById(R.id.use_benefit_button);
        redeemButton.setOnClickListener(new ActionClickListener(this, 0));

        ImageView redeemedImage = findViewById(R.id.redeemed_image);
        int animDegree = getResources().getInteger(R.integer.aa_used_benefit_rotation_amount);
        // Swings the redeemed stamp between +animDegree and -animDegree around its centre, 3000 ms
        // each way, indefinitely; with a resource value of 10 it rotates from 10° to -10° and
        // back.
        RotateAnimation rotAnim = new RotateAnimation(
                animDegree, -animDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotAnim.setDuration(3000);
        rotAnim.setRepeatMode(Animation.REVERSE);
        rotAnim.setRepeatCount(RotateAnimation.INFINITE);
        redeemedImage.startAnimation(rotAnim);

        // The receiver must exist before onPause, onResume and loadImage use it, because
        // DownloadService replies are sent to it.
        resultReceiver = new CallbackResultReceiver(new Handler());
        resultReceiver.callback = this;

        fetchBenefit();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clearing the callback means the receiver holds no reference to this activity while it is
        // paused; onResume sets it again.
        resultReceiver.callback = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        resultReceiver.callback = this;
    }

    @Override
    public final void executePendingRequest(int requestCode, String body, String deviceId, String sessionId) {
        // When another activity is on top, the request is marked for a later restart and handed to
        // the base class instead of running here.
        if (!isTopActivity()) {
            restartPending = true;
            super.executePendingRequest(requestCode, body, deviceId, sessionId);
            return;
        }
        // Request 28 sends RestService a 1002 request for this coupon, request 5 reloads the
        // benefit, and every other code goes to the base class.
        if (requestCode == 28) {
            Intent intent = new Intent(Intent.ACTION_SYNC, null, this, RestService.class);
            intent.putExtra("REQUEST", 1002);
            intent.putExtra("COUPON_ID", couponId);
            startServiceWithExtras(intent);
        } else if (requestCode == 5) {
            fetchBenefit();
        } else
            super.executePendingRequest(requestCode, body, deviceId, sessionId);
    }
    
    /**
     * The result always carries couponId so the caller can tell which coupon it concerns;
     * RESULT_OK is set only when benefitUsed is true.
     */
    public final void finishWithResult(boolean benefitUsed) {
        resultIntent.putExtra("COUPON_ID", couponId);
        setResult(benefitUsed ? RESULT_OK : RESULT_CANCELED, resultIntent);
        finish();
    }

    @Override
    public final void onBackPressed() {
        // An open custom dialog is removed first; back leaves the screen only when no dialog is
        // shown.
        if (findViewById(R.id.benefit_custom_dialog_layout) != null) {
            RelativeLayout benefitUse = findViewById(R.id.benefit_use_main);
            benefitUse.removeView(findViewById(R.id.benefit_custom_dialog_layout));
        } else {
            // A non-null usedTime, meaning the fetched benefit carried a used time, is reported as
            // RESULT_OK.
            finishWithResult(usedTime != null);
            super.onBackPressed();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saving couponId lets onCreate fetch the same coupon again after the activity is
        // recreated.
        outState.putString("COUPON_ID", couponId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Every load and reload goes through here: from onCreate, after request 27 succeeds, and for
     * pending request 5.
     */
    public final void fetchBenefit() {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this, RestService.class);
        intent.putExtra("REQUEST", 1001);
        intent.putExtra("COUPON_ID", couponId);
        startServiceWithExtras(intent);
    }

    /**
     * A cached bitmap is applied at once according to imageType. Otherwise DownloadService is
     * started with the server URL plus the file name, and the bytes come back to onResult with the
     * same name and type.
     */
    public final void loadImage(String imageUrl, String imageType) {
        String url = application.getServerUrl();
        // The derived file name is both the cache key and the suffix appended to the server URL
        // for the download.
        String imageName = PreferenceStore.fileNameFromUrl(imageUrl);
        Bitmap image = application.getCachedBitmap(imageName);
        if (image != null) {
            // A cached image with an unrecognised type is not shown anywhere.
            if (imageType.equals("TYPE_BENEFIT_BACKGROUND")) {
                ImageView benefitBackgroundImage = findViewById(R.id.use_benefit_background);
                benefitBackgroundImage.setImageBitmap(image);
                hideSpinner();
            } else if (imageType.equals("TYPE_BENEFIT_USED_BACKGROUND")) {
                ImageView usedBenefitBackgroundImage = findViewById(R.id.benefit_used_background);
                usedBenefitBackgroundImage.setImageBitmap(image);
            } else if (imageType.equals("TYPE_BENEFIT_LOGO")) {
                addLogoView(image, imageName);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_SYNC, null, this, DownloadService.class);
            intent.putExtra("URL", url + imageName);
            intent.putExtra("NAME", imageName);
            intent.putExtra("TYPE", imageType);
            // Passing the receiver routes the download reply back into onResult.
            intent.putExtra("IssuingResultReceiver", resultReceiver);
            startService(intent);
        }
    }

    @Override
    public final void onResult(int resultCode, Bundle resultData) {
        // Only result code 1 is handled; any other code is ignored.
        switch (resultCode) {
            case 1:
                ApiResult apiResult = (ApiResult) resultData.getSerializable("ASYNCTASK_RESPONSE");
                // A result without an ASYNCTASK_RESPONSE entry is treated as a finished image
                // download.
                if (apiResult != null) {
                    handleResponse(apiResult);
                } else {
                    byte[] imageBytes = resultData.getByteArray("IMAGE");
                    String imageName = resultData.getString("NAME");
                    String imageType = resultData.getString("TYPE");
                    IssuingApplication application = (IssuingApplication) getApplication();
                    // The bytes are cached under the same name loadImage looks up, so later loads
                    // of this image skip the download.
                    Bitmap image = application.cacheBitmap(imageName, imageBytes);
                    if (imageType.equals("TYPE_BENEFIT_BACKGROUND")) {
                        ImageView benefitBackgroundImage = findViewById(R.id.use_benefit_background);
                        benefitBackgroundImage.setImageBitmap(image);
                        hideSpinner();
                    }
                    if (imageType.equals("TYPE_BENEFIT_USED_BACKGROUND")) {
                        ImageView usedBenefitBackgroundImage = findViewById(R.id.benefit_used_background);
                        usedBenefitBackgroundImage.setImageBitmap(image);
                    } else if (imageType.equals("TYPE_BENEFIT_LOGO")) {
                        addLogoView(image, imageName);
                    }
                }
                break;
        }
    }

    public final void addLogoView(Bitmap image, String imageName) {
        // Logos go into the used row once usedTime is set and into the normal row otherwise; if
        // the layout lacks that row, the logo is skipped.
        LinearLayout benefitLogos = (LinearLayout) findViewById(this.usedTime == null ? R.id.benefit_logos : R.id.benefit_logos_used);
        if (benefitLogos != null && !this.loadedLogoUrls.contains(imageName)) {
            ImageView logo = (ImageView) self.getLayoutInflater().inflate(R.layout.benefit_logo_image, null);
            logo.setImageBitmap(image);
            benefitLogos.addView(logo);
            // The name is recorded only after the view is added, so a later copy of the same image
            // is ignored.
            this.loadedLogoUrls.add(imageName);
        }
    }
}
