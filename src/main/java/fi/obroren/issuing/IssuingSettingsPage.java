/*
 * Builds the more-settings screen and hands every action to a listener. The PIN, password, terms,
 * user database licence, licences and logout rows get SettingsClickListener indexes 0 to 5, and
 * the logout row is wired only when it exists. The mobile pay switch gets a
 * MobilePayToggleListener that also receives the status text view. Builds whose package name
 * differs from the release package name string also show a test panel, whose button passes its
 * text field to a CallClickListener.
 */
package fi.obroren.issuing;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.base.IssuingBaseActivity;
import app.base.MobilePayToggleListener;
import app.base.SettingsClickListener;
import app.http.ResponseCallback;

import fi.sbusiness.mobiili.release.R;

import app.util.PreferenceStore;

import app.ui.CallClickListener;

public class IssuingSettingsPage extends IssuingBaseActivity implements ResponseCallback {

    public static final int UNSET_PAGE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_settings_page);
        setupHeader(getResources().getString(R.string.aa_more_settings_text));

        TextView pin = (TextView) findViewById(R.id.settings_change_pin);
        TextView passwordButton = (TextView) findViewById(R.id.settings_extranet_password_change);
        TextView mobilePayStatusText = (TextView) findViewById(R.id.settings_mobile_pay_status_text);
        TextView serviceTerms = (TextView) findViewById(R.id.settings_show_terms);
        TextView userDatabaseLicence = (TextView) findViewById(R.id.settings_user_database_license);
        TextView serviceLicences = (TextView) findViewById(R.id.settings_show_licenses);
        Switch mobilePaySwitch = (Switch) findViewById(R.id.settings_mobile_pay_switch);
        pin.setOnClickListener(new SettingsClickListener(this, 0));
        passwordButton.setOnClickListener(new SettingsClickListener(this, 1));
        serviceTerms.setOnClickListener(new SettingsClickListener(this, 2));
        userDatabaseLicence.setOnClickListener(new SettingsClickListener(this, 3));
        serviceLicences.setOnClickListener(new SettingsClickListener(this, 4));
        TextView logout = (TextView) findViewById(R.id.settings_logout);
        // Only the logout row is null-checked. Its label is the logout text followed by the stored
        // user_account in parentheses.
        if (logout != null) {
            String text = getString(R.string.aa_logout) + " (" + PreferenceStore.getString(this, "user_account") + ")";
            logout.setText(text);
            logout.setOnClickListener(new SettingsClickListener(this, 5));
        }
        final MobilePayToggleListener listener = new MobilePayToggleListener(this,
                mobilePayStatusText, 1);
        mobilePaySwitch.setOnCheckedChangeListener(listener);

        // Test builds only: show the test input and button
        if (!this.getPackageName().equals(getResources().getString(R.string.aa_release_package_name))) {
            // The test panel views are looked up without null checks, so test builds need
            // test_version_layout, test_version_text_field and test_button in this layout.
            LinearLayout layout = (LinearLayout) findViewById(R.id.test_version_layout);
            layout.setVisibility(View.VISIBLE);

            final EditText username = (EditText) findViewById(R.id.test_version_text_field);
            Button send = (Button) findViewById(R.id.test_button);
            send.setOnClickListener(new CallClickListener(this, username, 6));
        }
    }

    @Override
    public final void executePendingRequest(int requestCode, String body, String deviceId, String sessionId) {
        // Only delegates to the base class; the override makes the method final here.
        super.executePendingRequest(requestCode, body, deviceId, sessionId);
    }
}
