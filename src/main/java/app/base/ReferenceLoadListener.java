/*
 * Collects responses from several requests for an EditReference screen and posts the reference
 * once as many successes as the pending count have arrived. A failure marks the project field
 * (request 39) or the cost-centre field (request 40) with an error and passes the result on to the
 * screen.
 */
package app.base;

import app.http.ApiResult;
import app.http.ResponseCallback;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.EditReference;
import fi.sbusiness.mobiili.release.R;

import java.util.concurrent.CountDownLatch;

public final class ReferenceLoadListener implements ResponseCallback {

    public final EditReference reference;
    public final CountDownLatch pendingLatch;
    public final IssuingApplication application;
    public final String code;

    public ReferenceLoadListener(EditReference reference, int pendingCount, IssuingApplication application, String code) {

        this.reference = reference;
        this.application = application;
        this.code = code;
        // A count of 0 posts on the first success; a negative count makes the CountDownLatch
        // constructor throw IllegalArgumentException.
        this.pendingLatch = new CountDownLatch(pendingCount);
    }

    @Override
    public void handleResponse(ApiResult result) {

        if (result.status == 1) {

            // Continue only after all pending requests have succeeded
            pendingLatch.countDown();
            // Example: with a count of 2, the first success returns here and the second posts.
            // Failures never count down, and countDown does nothing once the count is zero, so any
            // later success also reaches postReference.
            if (pendingLatch.getCount() > 0)
                return;

            reference.postReference(application, code);
        }

        else {

            if (result.requestCode == 39)
                reference.projectField.setError(reference.getString(R.string.aa_error_title));
            else if (result.requestCode == 40)
                reference.costCentreField.setError(reference.getString(R.string.aa_error_title));

            reference.handleResponse(result);
        }
    }
}
