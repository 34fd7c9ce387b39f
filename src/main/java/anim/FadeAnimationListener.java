/*
 * Hides the activity's cover view when its fade animation ends, and for kind 3 also shows the
 * welcome page.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.base.IssuingBaseActivity;
import fi.obroren.issuing.IssuingRegistration;

/**
 * Ends the cover fade (DeferredActionRunnable kind 2): the faded view is removed. Kind 3 is the
 * welcome page's cover, after which the login page is shown.
 */
public final class FadeAnimationListener extends AnimatorListenerAdapter {

    public final IssuingBaseActivity activity;
    public final int kind;

    public FadeAnimationListener(IssuingBaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.coverView.setVisibility(View.GONE);
        // Kind 3 casts the activity to IssuingRegistration, so it may only be used with that
        // activity; every other kind only hides the cover.
        if (kind == 3) {
            ((IssuingRegistration) activity).showWelcomePage();
        }
    }
}
