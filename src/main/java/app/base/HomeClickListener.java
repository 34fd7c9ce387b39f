/*
 * Handles the HomeIssuing buttons, with each listener fixed to one action code. Code 0 opens
 * purchases. Codes 1 and 3 start the benefit and map screens for a result, under request codes 6
 * and 13. Code 2 starts loading cards once. Any other code launches the app named by the
 * package-name resource, falling back to its store page and then to a browser page.
 */
package app.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import app.tasks.DispatchRunnable;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.BenefitSelect;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.issuing.IssuingMapActivity;
import fi.sbusiness.mobiili.release.R;

public final class HomeClickListener implements View.OnClickListener {

    public final int action;
    public final HomeIssuing home;

    public HomeClickListener(HomeIssuing home, int action) {

        this.action = action;
        this.home = home;
    }

    @Override
    public void onClick(View view) {

        switch(action) {

            case 0 : {

                home.openPurchases();
                break;
            }

            case 1 : {

                home.startActivityForResult(new Intent(home, BenefitSelect.class), 6);
                break;
            }

            case 2 : {

                // Runs only once
                if (!home.openingCards) {

                    // openingCards is set only after posting. All of this runs on the click
                    // thread.
                    home.cardsLoadingIndicator.setVisibility(View.VISIBLE);

                    IssuingApplication application = home.issuingApplication;
                    String sessionToken;

                    // The token is read while holding the application's lock. A null token skips
                    // loadCards, but the loading indicator and the posted dispatch still go ahead.
                    synchronized (application) {

                        sessionToken = application.token;
                    }

                    if (sessionToken != null)
                        home.loadCards("");

                    Handler handler = new Handler();
                    // A Handler built with no arguments is bound to the current thread's looper,
                    // so the DispatchRunnable runs later on this same thread.
                    handler.post(new DispatchRunnable(home, handler, 16, false));
                    home.openingCards = true;
                }

                break;
            }
            case 3 : {

                home.startActivityForResult(new Intent(home, IssuingMapActivity.class), 13);
                break;
            }

            default : {

                Context context = home;
                PackageManager packageManager = context.getPackageManager();
                String appPackageName = context.getString(R.string.aa_abc_mobile_package_name);

                Intent launchIntent = packageManager.getLaunchIntentForPackage(appPackageName);

                // App not installed: open its store page, or the browser page if no store is available
                if (launchIntent == null) {

                    try {

                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.aa_app_play_store_link) + appPackageName)));
                        // Leaving here skips the final startActivity; only a missing store app
                        // reaches it, carrying the browser intent.
                        break;
                    }

                    catch(ActivityNotFoundException anfe) {

                        launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.aa_app_browser_url) + appPackageName));
                    }
                }

                // Reached either with the installed app's launch intent or with the browser
                // fallback.
                context.startActivity(launchIntent);
                break;
            }
        }
    }
}
