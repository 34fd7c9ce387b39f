/*
 * Runnable built by AppState that, when run, does its work only if paused is set. By mode it then
 * marks the state stale and clears the application's PIN verification, flags a refresh, or closes
 * the activity TargetListener.INSTANCE holds together with the ones below it.
 */
package app.base;

import android.app.Activity;

public final class DelayedAction implements Runnable {
    public final int mode;
    public final AppState state;

    public DelayedAction(AppState state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final void run() {
        AppState state = this.state;
        switch (mode) {
            case 0:
                // Every mode does nothing while state.paused is false.
                if (state.paused) {
                    state.stale = true;
                    state.application.pinVerified = false;
                }
                break;
            case 1:
                if (state.paused) {
                    state.refreshNeeded = true;
                }
                break;
            default:
                if (state.paused) {
                    try {
                        // Closes the current activity together with the ones below it in the task
                        TargetListener listener = TargetListener.INSTANCE;
                        IssuingBaseActivity activity = (IssuingBaseActivity) listener.target;
                        activity.setResult(Activity.RESULT_CANCELED);
                        // Any exception while casting or finishing, including a null target, is
                        // caught and ignored, so this branch does not throw.
                        activity.finishAffinity();
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }
}
