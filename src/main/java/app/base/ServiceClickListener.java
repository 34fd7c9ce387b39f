/*
 * Handles shared service-menu buttons on any IssuingBaseActivity, with each listener fixed to one
 * action code. Codes 0 to 2 start the customer service, messages and reservation screens for a
 * result, under request codes 7, 8 and 10. Code 3 finishes as canceled and code 4 opens the
 * drawer. Any other code opens the help web page for the current environment.
 */
package app.base;

import android.content.Intent;
import android.view.View;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.CustomerService;
import fi.obroren.issuing.CustomerServiceMessages;
import fi.obroren.issuing.IssuingWebPage;
import fi.obroren.issuing.ReservationSelect;
import fi.sbusiness.mobiili.release.R;

public final class ServiceClickListener implements View.OnClickListener {

    public final int action;
    public final IssuingBaseActivity service;

    public ServiceClickListener(IssuingBaseActivity service, int action) {

        this.action = action;
        this.service = service;
    }

    @Override
    public void onClick(View view) {

        switch(action) {

            case 0 : {

                service.startActivityForResult(new Intent(service, CustomerService.class), 7);
                break;
            }

            case 1 : {

                service.startActivityForResult(new Intent(service, CustomerServiceMessages.class), 8);
                break;
            }
            case 2 : {

                service.startActivityForResult(new Intent(service, ReservationSelect.class), 10);
                break;
            }
            case 3 : {

                service.finishCanceled();
                break;
            }
            case 4 : {

                service.unlockAndOpenDrawer();
                break;
            }

            default : {

                IssuingApplication application = service.application;
                int environment = androidx.fragment.app.EnumCodes.ordinal(application.getEnvironment());

                // Only environment ordinals 1 and 2 select the QA help URL; 0 and any other value
                // use the production one, so for example ordinal 3 gives the production page.
                String url = environment != 0 && (environment == 1 || environment == 2)
                        ? application.getString(R.string.aa_qa_help_page_url)
                        : application.getString(R.string.aa_help_page_url);

                Intent intent = new Intent(service, IssuingWebPage.class);
                intent.putExtra("WEB_HEADER_NAME", service.getResources().getString(R.string.aa_help_page_title));
                intent.putExtra("WEB_URL", url);
                // The page gets its title and URL through the WEB_HEADER_NAME and WEB_URL extras
                // and is started under request code 16.
                service.startActivityForResult(intent, 16);
                break;
            }
        }
    }
}
