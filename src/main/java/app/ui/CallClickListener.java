/*
 * A single click listener whose kind selects the action and fixes what owner and arg must be. Each
 * case casts both to the types it needs, so a wrong pairing throws ClassCastException at click
 * time. An unknown kind does nothing.
 */
package app.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import app.base.IssuingBaseActivity;
import app.util.PreferenceStore;
import fi.obroren.issuing.BenefitScrollView;
import fi.obroren.issuing.BenefitSelect;
import fi.obroren.issuing.BenefitUse;
import fi.obroren.issuing.EditReference;
import fi.obroren.issuing.IssuingSettingsPage;
import fi.obroren.model.Benefit;
import fi.sbusiness.mobiili.release.R;

/**
 * The app's click listener of several kinds: 1 a benefit's use button opens BenefitUse (request
 * 12); 2 a customer service number asks to call it; 3 a previous reference fills the reference
 * field; 4 the drawer's "more settings" link opens IssuingSettingsPage (request 15); 5 the map's
 * chain spinner hides the keyboard of the search field; 6 the test field's text is stored as the
 * account name.
 */
public final class CallClickListener implements View.OnClickListener {
    private final Object owner;
    private final Object arg;
    private final int kind;

    public CallClickListener(Object owner, Object arg, int kind) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1: {
                // The scroll view's context must be the BenefitSelect activity, which then
                // receives the result under request code 12.
                BenefitSelect select = (BenefitSelect) ((BenefitScrollView) owner).getContext();
                Intent intent = new Intent(select, BenefitUse.class);
                // The benefit's Id travels as the COUPON_ID extra.
                intent.putExtra("COUPON_ID", ((Benefit) arg).Id);
                select.startActivityForResult(intent, 12);
                break;
            }
            case 2:
                ((IssuingBaseActivity) owner).showCallDialog((String) arg);
                break;
            case 3: {
                EditReference edit = (EditReference) owner;
                EditText text = (EditText) edit.findViewById(R.id.reference_text);
                text.setText((String) arg);
                // Puts the cursor after the filled-in reference, so typing continues at its end.
                text.setSelection(text.getText().length());
                edit.findViewById(R.id.previous_references_view).setVisibility(View.GONE);
                // The flag is cleared together with hiding the list, so the screen's own record
                // stays in step with what is shown.
                edit.previousReferencesVisible = false;
                break;
            }
            case 4: {
                IssuingBaseActivity activity = (IssuingBaseActivity) owner;
                ((DrawerLayout) arg).closeDrawer(Gravity.RIGHT);
                activity.startActivityForResult(new Intent(activity, IssuingSettingsPage.class), 15);
                break;
            }
            case 5:
                ((IssuingBaseActivity) owner).hideSoftKeyboard((View) arg);
                break;
            case 6:
                // The field's text becomes the stored account name, so isLoggedIn then looks up a
                // password stored under that new name.
                PreferenceStore.putString((IssuingBaseActivity) owner, "user_account", ((EditText) arg).getText().toString());
                break;
        }
    }
}
