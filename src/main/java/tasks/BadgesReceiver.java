/*
 * Broadcast receiver whose kind picks what the broadcast does to its untyped target.
 */
package tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fi.obroren.issuing.HomeIssuing;

/**
 * Receives the app's "BadgesMessageReceiver" broadcast. Kind 2 asks HomeIssuing for the badge
 * counts again.
 */
public final class BadgesReceiver extends BroadcastReceiver {

    public final int kind;
    public final Object target;

    public BadgesReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any kind other than 2 ignores the broadcast.
        switch (kind) {
            case 2:
                ((HomeIssuing) target).requestBadges("");
                break;
        }
    }
}
