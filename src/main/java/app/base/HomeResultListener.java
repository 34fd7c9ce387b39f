/*
 * Passes each API response to HomeIssuing, rebuilding its pages with setupPages before the
 * response itself is handled.
 */
package app.base;

import app.http.ApiResult;
import app.http.ResponseCallback;
import fi.obroren.issuing.HomeIssuing;

public final class HomeResultListener implements ResponseCallback {

    public final HomeIssuing home;

    public HomeResultListener(HomeIssuing home) {

        this.home = home;
    }

    @Override
    public void handleResponse(ApiResult result) {

        home.setupPages();
        home.handleResponse(result);
    }
}
