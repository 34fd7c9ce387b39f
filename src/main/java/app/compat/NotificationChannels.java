package app.compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import fi.obroren.issuing.HomeIssuing;

public abstract class NotificationChannels {

    /**
     * Returns null when no channel with this id has been created yet.
     */
    public static NotificationChannel getFallbackChannel(NotificationManager manager) {
        return manager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    /**
     * The id must match the one getFallbackChannel looks up. The channel uses default importance,
     * unlike the availability channel.
     */
    public static NotificationChannel createFallbackChannel(String channelName) {
        return new NotificationChannel("fcm_fallback_notification_channel",
                                       channelName,
                                       NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel getAvailabilityChannel(NotificationManager manager) {
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    /**
     * Uses high importance; the id must match getAvailabilityChannel.
     */
    public static NotificationChannel createAvailabilityChannel(String channelName) {
        return new NotificationChannel("com.google.android.gms.availability",
                                       channelName,
                                       NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Creates a notification channel.
     *
     * @param importance  the importance of the channel
     * @param channelId   the id of the channel
     * @param channelName the name of the channel
     * @return a new {@link NotificationChannel} with the given id, name and importance.
     */
    public static NotificationChannel createChannel(int importance, String channelId, String channelName) {
        // The parameter order differs from the NotificationChannel constructor, which takes
        // importance last.
        return new NotificationChannel(channelId, channelName, importance);
    }

    // Intentionally empty.
    public static void noOp() {}

    /**
     * RECEIVER_EXPORTED lets broadcasts from other apps reach this receiver.
     */
    public static void registerReceiverExported(HomeIssuing context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
