/*
 * Handles the registration screen's buttons, with each listener fixed to one action code. Several
 * codes call straight into IssuingRegistration. Code 1 shows an information dialog. Code 4
 * validates the form and, if it passes, prepares the registration and requests the person context.
 * Code 5 swaps in a tooltip layout whose hide button finishes with RESULT_OK. Code 11 opens the
 * account help page, and codes above 11 show the terms.
 */
package app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.IssuingRegistration;
import fi.obroren.issuing.IssuingWebPage;
import fi.sbusiness.mobiili.release.R;

import java.util.regex.Pattern;

public final class RegistrationClickListener implements View.OnClickListener {

    public final int action;
    public final IssuingRegistration registration;

    public RegistrationClickListener(IssuingRegistration registration, int action) {

        this.action = action;
        this.registration = registration;
    }

    @Override
    public void onClick(View view) {

        switch(action) {

            case 0 : {

                registration.startRegistration();
                break;
            }

            case 1 : {

                Bundle bundle = new Bundle();
                // The dialog's arguments use the keys OpenerId, Title, Text and TitleColor, and
                // the same id is also used as the fragment tag.
                bundle.putString("OpenerId", "registration_more_info_dialog");
                bundle.putString("Title", registration.getResources().getString(R.string.aa_user_information_usage));
                bundle.putString("Text", registration.getResources().getString(R.string.aa_user_information_usage_content));
                // A color resource id is passed here, not a resolved color value.
                bundle.putInt("TitleColor", R.color.aa_app_purple);

                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.setArguments(bundle);
                dialog.show(registration.getFragmentManager(), "registration_more_info_dialog");
                break;
            }

            case 2 : {

                // Actions 2 and 10 both open the same user database license page.
                registration.showUserDatabaseLicensePage();
                break;
            }

            case 3 : {

                // Actions 3 and 8 both just hide the soft keyboard for the clicked view.
                registration.hideSoftKeyboard(view);
                break;
            }

            case 4: {

                // All fields are read again by id on each click, so this case works only while the
                // registration layout is the content view; action 5 replaces that layout.
                EditText passwordField = (EditText) registration.findViewById(R.id.registration_password);
                EditText passwordConfirmField = (EditText) registration.findViewById(R.id.registration_password_confirm);
                EditText emailField = (EditText) registration.findViewById(R.id.registration_email);

                // The email is stored before it is checked, so an invalid address still ends up in
                // registration.email.
                registration.email = emailField.getText().toString();

                // Only the first invalid field requests focus
                boolean valid;

                // A disabled email field is not checked and counts as valid.
                if (emailField.isEnabled()) {

                    // An empty address gets the mandatory-field error; a non-empty one is matched
                    // against Android's Patterns.EMAIL_ADDRESS.
                    if (registration.email.length() == 0) {

                        emailField.setError(registration.getResources().getString(R.string.aa_mandatory_field));
                        emailField.requestFocus();
                        valid = false;
                    }

                    else if (Patterns.EMAIL_ADDRESS.matcher(registration.email).matches())
                        valid = true;

                    else {

                        emailField.setError(registration.getResources().getString(R.string.aa_email_error));
                        emailField.requestFocus();
                        valid = false;
                    }
                }

                else
                    valid = true;

                // Password checks only set field errors and never change valid. They block sending
                // at the end unless resetPasswordMode is set. The escaped characters are added to
                // both letter classes and left out of the special class, so they count as letters.
                String password = passwordField.getText().toString();

                // At least 8 characters with an upper case letter, a digit, a lower case letter and a special character
                passwordField.setError(Pattern.compile("^(?=.*?[A-Z\u00c5\u00c4\u00d6])(?=.*?[0-9])(?=.*?[a-z\u00e5\u00e4\u00f6])(?=.*?[^0-9a-z\u00e5\u00e4\u00f6A-Z\u00c5\u00c4\u00d6\\s]).{8,}$")
                        .matcher(password).matches() ? null : registration.getString(R.string.aa_error_registration_pwd_wrong_format));

                // This check must follow the password check because it reads the password field's
                // error. A badly formatted password therefore also marks the confirmation as not
                // matching, even when both texts are equal.
                passwordConfirmField.setError(!password.equals(passwordConfirmField.getText().toString()) || passwordField.getError() != null
                        ? registration.getString(R.string.aa_passwords_do_not_match) : null);

                EditText mobileField = (EditText) registration.findViewById(R.id.registration_mobile_number);
                // Like the email, the mobile number is stored on the registration before it is
                // validated.
                registration.mobile = mobileField.getText().toString();

                // Example: "+1234567890" passes the pattern below, "123-4567" fails on the hyphen
                // and "12345" is too short. The pattern's empty alternative never matters here,
                // since an empty number is caught first.
                if (registration.mobile.length() == 0) {

                    mobileField.setError(registration.getResources().getString(R.string.aa_mandatory_field));

                    if (valid)
                        mobileField.requestFocus();

                    valid = false;
                }

                else if (!Pattern.compile("^(|[+0-9]{7,15})$").matcher(registration.mobile).matches()) {

                    mobileField.setError(registration.getResources().getString(R.string.aa_mobile_error));

                    if (valid)
                        mobileField.requestFocus();

                    valid = false;
                }

                CheckBox termsBox = (CheckBox) registration.findViewById(R.id.accept_terms);

                // An unchecked terms box blocks sending, just as failed email and mobile checks
                // do.
                if (!termsBox.isChecked()) {

                    termsBox.setError(registration.getResources().getString(R.string.aa_terms_error));

                    if (valid)
                        termsBox.requestFocus();

                    valid = false;
                }

                // Sends only when email, mobile and terms passed. Password errors are ignored when
                // resetPasswordMode is true. prepareRegistration must run before requestPersonContext.
                if (valid && (registration.resetPasswordMode || passwordField.getError() == null && passwordConfirmField.getError() == null)) {

                    registration.prepareRegistration();
                    registration.requestPersonContext();
                }

                break;
            }

            case 5 : {

                // Replacing the content view discards the form's views, and the new hide button
                // gets a listener with action 6.
                registration.setContentView(R.layout.tooltip_layout);
                registration.findViewById(R.id.tooltip_hide_button).setOnClickListener(new RegistrationClickListener(registration, 6));
                break;
            }

            case 6 : {

                Intent intent = new Intent();
                intent.putExtra("RegistrationDone", "");
                // The empty RegistrationDone extra is what the caller
                // receives.
                registration.setResult(Activity.RESULT_OK, intent);
                registration.finish();
                break;
            }

            case 7 : {

                // startLogin is static and takes the registration explicitly.
                IssuingRegistration.startLogin(registration);
                break;
            }

            case 8 : {

                registration.hideSoftKeyboard(view);
                break;
            }

            case 9 : {

                registration.showChangePasswordPage();
                break;
            }

            case 10 : {

                registration.showUserDatabaseLicensePage();
                break;
            }

            case 11: {

                // The web page receives its header text and URL through the WEB_HEADER_NAME and
                // WEB_URL extras.
                Intent intent = new Intent(registration, IssuingWebPage.class);
                intent.putExtra("WEB_HEADER_NAME", registration.getResources().getString(R.string.aa_how_to_get_account_title));

                IssuingApplication application = registration.application;
                // Any non-zero EnumCodes.ordinal result for the server environment selects the QA page, and
                // zero selects production.
                intent.putExtra("WEB_URL",
                        application.getString(androidx.fragment.app.EnumCodes.ordinal(application.getEnvironment()) != 0
                        ? R.string.aa_qa_how_to_get_account_url : R.string.aa_prod_how_to_get_account_url));

                // The page is started under request code 16, the same code the service help page
                // uses.
                registration.startActivityForResult(intent, 16);
                break;
            }

            // Any action code other than 0 through 11 lands here.
            default : {

                registration.showTermsPage();
                break;
            }
        }
    }
}
