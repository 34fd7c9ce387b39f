/*
 * Holds process-wide flags in the singleton INSTANCE, together with a Handler and three
 * DelayedAction runnables, modes 0, 1 and 2, that change this state when run while paused is true.
 */
package app.base;

import android.os.Handler;

import fi.obroren.IssuingApplication;

public final class AppState {

    public static final AppState INSTANCE = new AppState();

    public boolean paused;
    public IssuingApplication application;

    public boolean stale;
    public boolean refreshNeeded;
    public boolean lockPending;
    public boolean promptPending;

    public final DelayedAction staleTask;
    public final DelayedAction refreshTask;
    public final DelayedAction exitTask;
    public final Handler handler;

    public AppState() {
        this.paused = false;
        // Starts stale and needing a refresh, so both flags are set before any runnable has run.
        this.stale = true;
        this.refreshNeeded = true;
        this.handler = new Handler();
        this.staleTask = new DelayedAction(this, 0);
        this.refreshTask = new DelayedAction(this, 1);
        this.exitTask = new DelayedAction(this, 2);
    }
}
