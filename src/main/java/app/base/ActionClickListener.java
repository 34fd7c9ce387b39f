/*
 * Handles clicks for several issuing screens in one listener, choosing the behaviour by the mode
 * given at construction and casting the held activity to the screen type that mode expects. Mode 0
 * either opens a link coupon or lays a confirm dialog over a benefit screen. Mode 1 asks, through
 * AlertDialogFragment, to confirm opening or closing a card, and mode 2 copies a card number to
 * the clipboard. Mode 3 opens card details for the number in the clicked view's tag, mode 4 opens
 * the app's store page, and any other mode opens reference editing for a purchase. An activity
 * that does not match its mode fails with ClassCastException on click.
 */
package app.base;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fi.obroren.issuing.BenefitUse;
import fi.obroren.issuing.CardDetailsIssuing;
import fi.obroren.issuing.CardSensitiveDataIssuing;
import fi.obroren.issuing.CardsIssuing;
import fi.obroren.issuing.EditReference;
import fi.obroren.issuing.IssuingDeprecatedVersion;
import fi.obroren.issuing.PurchaseDetailsIssuing;
import fi.sbusiness.mobiili.release.R;

public final class ActionClickListener implements android.view.View.OnClickListener {
    /**
     * Activity the click acts on; its concrete type must match the mode, because each case casts
     * it to a different screen class.
     */
    public final IssuingBaseActivity target;
    /**
     * Selects the case in onClick: 0 to 4 have their own actions, and every other value falls to
     * the purchase reference edit.
     */
    public final int mode;

    public ActionClickListener(IssuingBaseActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        IssuingBaseActivity target = this.target;
        Intent intent;
        switch (mode) {
            case 0:
                BenefitUse benefitUse = ((BenefitUse) target);
                String couponUrl;
                // Only a coupon whose layout is "Linkkikuponki" and that has a URL is handed to an
                // ACTION_VIEW intent, and the method returns before any dialog is built.
                if (benefitUse.benefit.CouponLayout.equals("Linkkikuponki") && (couponUrl = benefitUse.benefit.MobileLinkCouponUrl) != null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(couponUrl));
                    benefitUse.startActivity(intent);
                    return;
                }

                RelativeLayout mainLayout = (RelativeLayout) benefitUse.findViewById(R.id.benefit_use_main);
                LayoutInflater dialogLayoutInflater = benefitUse.getLayoutInflater();
                // The dialog is inflated without a parent and then added as a full-size child of
                // the main layout, so it covers the screen inside the activity instead of opening
                // a window.
                LinearLayout dialog = (LinearLayout) dialogLayoutInflater.inflate(R.layout.benefit_use_custom_dialog, null);
                Button positiveButton = (Button) dialog.findViewById(R.id.benefit_custom_dialog_positive_button);
                Button negativeButton = (Button) dialog.findViewById(R.id.benefit_custom_dialog_negative_button);
                // Title and text keep the layout's own values when the benefit leaves them null.
                if (benefitUse.benefit.RedeemTitle != null) {
                    TextView dialogTitleView = (TextView) dialog.findViewById(R.id.benefit_use_dialog_title);
                    dialogTitleView.setText(benefitUse.benefit.RedeemTitle);
                }

                if (benefitUse.benefit.RedeemText != null) {
                    TextView dialogTextView = (TextView) dialog.findViewById(R.id.benefit_use_dialog_text);
                    dialogTextView.setText(benefitUse.benefit.RedeemText);
                }

                mainLayout.addView(dialog);
                dialog.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                // Both buttons receive the main layout and the overlay they belong to; the
                // positive one also receives the benefit screen.
                positiveButton.setOnClickListener(new PurchaseDetailsClickListener2(benefitUse, mainLayout, dialog, 0));
                negativeButton.setOnClickListener(new RemoveDialogClickListener(mainLayout, dialog, 0));
                break;
            case 1:
                Bundle arguments = new Bundle();
                // OpenerId lets the dialog report which request its result belongs to; the same
                // string is used as the fragment tag.
                arguments.putString("OpenerId", "VerifyCardOpeningOrClosing");
                CardDetailsIssuing cardDetailsActivity = (CardDetailsIssuing) target;

                // The card's current state picks the wording: a temporarily closed card is offered
                // opening, and any other card is offered closing.
                if (cardDetailsActivity.card.IsTemporarilyClosed) {
                    arguments.putString("Title", cardDetailsActivity.getResources().getString(R.string.aa_open_card_dialog_title));
                    arguments.putString("Text", cardDetailsActivity.getResources().getString(R.string.aa_open_card_dialog_text));
                } else {
                    arguments.putString("Title", cardDetailsActivity.getResources().getString(R.string.aa_close_card_dialog_title));
                    arguments.putString("Text", cardDetailsActivity.getResources().getString(R.string.aa_close_card_dialog_text));
                }

                AlertDialogFragment verificationDialogFragment = new AlertDialogFragment();
                verificationDialogFragment.setArguments(arguments);
                verificationDialogFragment.show(cardDetailsActivity.getFragmentManager(), "VerifyCardOpeningOrClosing");
                break;
            case 2:

                CardSensitiveDataIssuing cardDataActivity = (CardSensitiveDataIssuing) target;
                String cardNumber = cardDataActivity.card.CardNumber;
                // With no card number nothing is copied and no toast appears.
                if (cardNumber != null) {
                    ClipboardManager clipboard = (ClipboardManager) cardDataActivity.getSystemService(Context.CLIPBOARD_SERVICE);

                    // Spaces are stripped before copying, so "1234 5678" lands on the clipboard as
                    // "12345678"; the clip label is the aa_card string.
                    ClipData clip = ClipData.newPlainText(cardDataActivity.getString(R.string.aa_card), cardNumber.replaceAll(" ", ""));

                    clipboard.setPrimaryClip(clip);

                    Toast toast = Toast.makeText(cardDataActivity, R.string.aa_card_number_copied, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case 3:
                // The clicked view carries the card number as its tag; a tag that is not a String
                // fails the cast, and a null tag is passed on as a null extra.
                String cardNumber1 = (String) v.getTag();
                IssuingBaseActivity activity = (CardsIssuing) target;
                intent = new Intent(activity, CardDetailsIssuing.class);
                intent.putExtra("card_number", cardNumber1);
                activity.startActivity(intent);
                break;
            case 4:
                IssuingDeprecatedVersion deprecated = (IssuingDeprecatedVersion) target;
                String packageName = deprecated.getPackageName();
                // The store link, a string resource followed by the package name, is tried first;
                // if no activity handles it, the same package name goes to the browser URL
                // instead. If that second start also finds no handler, its exception propagates.
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deprecated.getString(R.string.aa_app_play_store_link) + packageName));
                    deprecated.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deprecated.getString(R.string.aa_app_browser_url) + packageName));
                    deprecated.startActivity(intent);
                }
                break;
            default:
                PurchaseDetailsIssuing purchaseActivity = (PurchaseDetailsIssuing) target;
                intent = new Intent(purchaseActivity, EditReference.class);
                // Passes the purchase's stored fields to EditReference under the same keys
                // PurchaseDetailsClickListener uses for PurchaseDetailsIssuing.
                intent.putExtra("CARD_ID", purchaseActivity.cardId);
                intent.putExtra("DEFEAULT_COST_CENTRE", purchaseActivity.defaultCostCentre);
                intent.putExtra("DEFAULT_PROJECT_CODE", purchaseActivity.defaultProjectCode);
                intent.putExtra("COST_CENTRE", purchaseActivity.costCentre);
                intent.putExtra("PROJECT_CODE", purchaseActivity.projectCode);
                intent.putExtra("AUTHORIZATION_ID", purchaseActivity.authorizationId);
                intent.putExtra("TRANSACTION_ID", purchaseActivity.transactionId);
                intent.putExtra("PLACE_OF_BUSINESS", purchaseActivity.placeOfBusiness);
                intent.putExtra("AMOUNT", purchaseActivity.amount);
                // The purchase time travels as a long millisecond value.
                intent.putExtra("AUTHORIZATION_TIME", purchaseActivity.purchaseTime.getTime());
                intent.putExtra("CARD_USER_REFERENCE", purchaseActivity.cardUserReference);
                // Request code 5 identifies this edit when its result returns to the purchase
                // details activity.
                purchaseActivity.startActivityForResult(intent, 5);
        }

    }


}
