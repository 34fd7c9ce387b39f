/*
 * Handles settings-page buttons, with each listener fixed to one action code. Code 0 opens the PIN
 * prompt with change_pin set, under request code 14. Codes 1 to 3 open the change-password, terms
 * and user database license pages. Code 4 shows the bundled open source licenses in a dialog, and
 * any other code exits and restarts the home page without a session.
 */
package app.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import fi.obroren.issuing.HomeIssuing;
import fi.obroren.issuing.IssuingSettingsPage;
import fi.obroren.issuing.PromptPin;
import fi.sbusiness.mobiili.release.R;

import java.io.InputStream;

public final class SettingsClickListener implements View.OnClickListener {

    public final int action;
    public final IssuingSettingsPage page;

    public SettingsClickListener(IssuingSettingsPage page, int action) {

        this.action = action;
        this.page = page;
    }

    @Override
    public void onClick(View view) {

        switch(action) {

            case 0 : {

                Intent intent = new Intent(page, PromptPin.class);
                intent.putExtra("change_pin", true);
                page.startActivityForResult(intent, 14);
                break;
            }

            case 1 : {

                page.showChangePasswordPage();
                break;
            }

            case 2: {

                page.showTermsPage();
                break;
            }

            case 3 : {

                page.showUserDatabaseLicensePage();
                break;
            }

            case 4 : {

                Bundle bundle = new Bundle();
                bundle.putString("OpenerId", "ShowOpenSourceLicenses");

                // Any failure while reading the resource or showing the dialog is swallowed, so
                // the click then does nothing.
                try {

                    InputStream stream = page.getResources().openRawResource(R.raw.licenses);
                    // The buffer is sized from available() and filled by one read, and the bytes
                    // are decoded with the platform's default charset.
                    byte[] buffer = new byte[stream.available()];
                    stream.read(buffer);
                    stream.close();

                    bundle.putString("Title", page.getResources().getString(R.string.aa_open_source_licenses));
                    bundle.putString("Text", new String(buffer));

                    AlertDialogFragment dialog = new AlertDialogFragment();
                    dialog.setArguments(bundle);
                    dialog.show(page.getFragmentManager(), "ShowOpenSourceLicenses");
                }

                catch(Exception e) {

                }

                break;
            }

            default : {

                page.exitApp();
                // The session in memory goes too, so that the restarted home page asks to log in.
                page.application.setToken("");
                page.application.setTicket("");

                // The home page is started with a plain intent that carries no extras or flags.
                Intent restartHomePageIntent = new Intent(page ,HomeIssuing.class);
                page.startActivity(restartHomePageIntent);
                break;
            }
        }
    }
}
