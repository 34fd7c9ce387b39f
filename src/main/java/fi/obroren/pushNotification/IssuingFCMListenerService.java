package fi.obroren.pushNotification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Build;

import androidx.activity.result.c;
import androidx.core.graphics.drawable.IconCompat;

import app.base.IssuingBaseActivity;
import app.base.MapEventListener;

import callbacks.ResultListener;

import collection.DataMap;
import collection.KeyValueMap;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.compat.NotificationChannels;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.BenefitSelect;
import fi.obroren.issuing.CustomerServiceMessages;
import fi.obroren.issuing.HomeIssuing;
import fi.sbusiness.mobiili.release.R;

import app.http.ServerRequestTask;

import java.util.Objects;
import java.util.Set;

import notification.NotificationBuilder;

import push.PushMessage;

import storage.PreferenceStore;

public class IssuingFCMListenerService extends FirebaseMessagingService
{
	/**
	 * Turns each incoming push into a notification. The "type" value picks the intent extras,
	 * priority, sound and channel.
	 */
	@Override
	public final void e(PushMessage message) {

		// build the data map from the string extras when it is missing
		if (message.data == null) {

			// Only String extras are copied, and keys reserved by Google and GCM are dropped.
			DataMap extracted = new DataMap();

			BaseBundle extras = message.bundle;
			Set<String> keys = extras.keySet();
			for (String key : keys) {
				Object o = extras.get(key);
				if (o instanceof String) {
					String value = (String)o;
					// ignore system values
					if (!key.startsWith("google.") && !key.startsWith("gcm.") &&
						!key.equals("from") && !key.equals("message_type") &&
						!key.equals("collapse_key")) {
						extracted.put(key, value);
					}
				}
			}
			message.data = extracted;
		}

		KeyValueMap data = message.data;
		// A push must carry "type", because switching on a null String throws
		// NullPointerException.
		String type = (String)data.getOrDefault("type", null);
		String message_ = (String)data.getOrDefault("message", null);
		String transactionId = "";

		// ResourceToken takes precedence over AuthorizationId. When neither is present, the id
		// stays "".
		if (data.containsKey("ResourceToken")) {
			transactionId = (String)data.getOrDefault("ResourceToken", null);
		}
		else if (data.containsKey("AuthorizationId")) {
			transactionId = (String)data.getOrDefault("AuthorizationId", null);
		}

		String pageName = "";
		if (data.containsKey("PageName")) {
			// Lowercased so that page names match regardless of case.
			pageName = ((String)data.getOrDefault("PageName", null)).toLowerCase();
		}

		this.sendBroadcast(new Intent("BadgesMessageReceiver"));

		final Intent intent = new Intent(this, HomeIssuing.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("FROM_PUSH_NOTIFICATION", true);
		intent.putExtra("PageName", pageName);

		// running push id, used as request code and notification id
		IssuingApplication app = (IssuingApplication) this.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("preferences", MODE_PRIVATE);
		// The counter is kept in preferences so ids keep growing across process restarts. For
		// example, a stored 4 gives pushId 5 and stores 5. Past Integer.MAX_VALUE it wraps to
		// negative.
		app.selectedCard = prefs.getInt("PUSH_ID", 0);
		app.selectedCard +=1;

		app.getSharedPreferences("preferences", MODE_PRIVATE).edit()
				.putInt("PUSH_ID", app.selectedCard).apply();
		int pushId = app.selectedCard;

		switch (type) {
			case "NewAuthorization":
				intent.putExtra("AUTHORIZATION_PUSH_NOTIFICATION", true);
				intent.putExtra("AUTHORIZATION_ID", transactionId);
				break;
			case "NewPassword":
				intent.putExtra("PASSWORD_RESET_PUSH_NOTIFICATION", true);
				// With an activity attached, stored preferences are cleared and the task is
				// finished before the home screen is started. Otherwise request 27 is sent and the
				// stored user_account is blanked.
				IssuingBaseActivity activity = (IssuingBaseActivity) MapEventListener.INSTANCE.attachedActivity;

				if (activity != null) {
					PreferenceStore.clear(activity);

					activity.setResult(Activity.RESULT_CANCELED);
					activity.finishAffinity();
					activity.startActivityForResult(intent, 2);
				} else {
					new ServerRequestTask(app, new ResultListener(),
							27).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					PreferenceStore.replaceString(app, PreferenceStore.getString(app, "user_account"), "");
					Objects.toString(app);
					PreferenceStore.putString(app, "user_account", "");
				}
				break;
			case "NewCoupon":


				intent.putExtra("BENEFIT_PUSH_NOTIFICATION", true);

				try {
					// The cast throws when another activity is attached. The catch drops that
					// case, so coupons are refetched only on BenefitSelect.
					BenefitSelect activity1 = (BenefitSelect) MapEventListener.INSTANCE.attachedActivity;
					if (activity1 != null && activity1.getLocalClassName().endsWith("BenefitSelect")) {
						activity1.fetchCoupons();
					}
				} catch (Exception ignored) {}

				break;
			case "TransactionMissingCustomerReference":
				intent.putExtra("REMINDER_PUSH_NOTIFICATION", true);
				intent.putExtra("TRANSACTION_ID", transactionId);
				break;
			case "NewMessage":
				intent.putExtra("CUSTOMER_SERVICE_PUSH_NOTIFICATION", true);

				try {
					CustomerServiceMessages activity1 = (CustomerServiceMessages) MapEventListener.INSTANCE.attachedActivity;
					if (activity1 != null && activity1.getLocalClassName().endsWith("CustomerServiceMessages")) {
						activity1.loadMessages();
					}
				} catch (Exception ignored) {}


				break;
			case "NewInformation":
				intent.putExtra("INFORMATION_PUSH_NOTIFICATION", true);
				break;
		}

		int fl;
		// From S onwards a PendingIntent must state its mutability. Below S it is one-shot, so it
		// fires only once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			fl = PendingIntent.FLAG_IMMUTABLE;
		}
		else {
			fl = PendingIntent.FLAG_ONE_SHOT;
		}

		// Using pushId as the request code keeps each PendingIntent distinct, so a new push does
		// not reuse an earlier one with stale extras.
		final PendingIntent pendingIntent = PendingIntent.getActivity(this, pushId, intent, fl);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		final NotificationBuilder notificationBuilder = new NotificationBuilder(this, type);
		notificationBuilder.notification.icon = R.drawable.icon_s;

		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_s);
		IconCompat largeIconCompat;
		if (largeIcon == null) {
			largeIconCompat = null;
		}
		else {
			// scale the large icon down to the maximum notification size
			if (Build.VERSION.SDK_INT < 27) {
				Resources resources = notificationBuilder.context.getResources();
				int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
				int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
				if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
					double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
							(double) maxHeight / Math.max(1, largeIcon.getHeight()));
					largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(largeIcon.getWidth() * scale),
							(int) Math.ceil(largeIcon.getHeight() * scale), true);
				}
			}
			PorterDuff.Mode tintMode = IconCompat.k;
			largeIconCompat = new IconCompat(1);
			largeIconCompat.b = largeIcon;
		}
		notificationBuilder.largeIcon = largeIconCompat;
		notificationBuilder.contentTitle = NotificationBuilder.limitText(this.getResources().getString(R.string.aa_push_notification_title));
		notificationBuilder.contentText = NotificationBuilder.limitText(message_);
		c style = new c(17);
		style.c_2 = NotificationBuilder.limitText(message_);
		notificationBuilder.setStyle(style);
		notificationBuilder.enableAutoCancel();
		notificationBuilder.visibility = 0;
		notificationBuilder.contentIntent = pendingIntent;

		// Types not listed here get neither a priority nor a sound.
		switch (type) {
			case "NewPassword":
			case "TransactionMissingCustomerReference":
			case "NewAuthorization":
			case "NewMessage":
			case "NewInformation":
				notificationBuilder.priority = 1;
				notificationBuilder.setSound(defaultSoundUri);
				break;
			case "NewCoupon":
				notificationBuilder.priority = -1;
				break;
		}

		/*
		 * Notifications on Android Oreo (API level 26) and later must specify
		 * a notification channel.
		 */

		String channelId;
		String channelName;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Each type gets its own channel id. Creating a channel that already exists does not
		// change its importance on devices that already have it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			int importance;
			channelId = type;
			switch (type) {
				case "NewAuthorization":
					importance = NotificationManager.IMPORTANCE_HIGH;
					channelName = getString(R.string.aa_new_authorization);
					break;
				case "NewCoupon":
					importance = NotificationManager.IMPORTANCE_LOW;
					channelName = getString(R.string.aa_benefits);
					break;
				case "NewPassword":
				case "TransactionMissingCustomerReference":
				case "NewInformation":
					importance = NotificationManager.IMPORTANCE_HIGH;
					channelName = getString(R.string.aa_app_name);
					break;
				case "NewMessage":
					importance = NotificationManager.IMPORTANCE_HIGH;
					channelName = getString(R.string.aa_customer_service);
					break;
				// An unknown type gets IMPORTANCE_NONE and an empty channel name.
				default:
					importance = 0;
					channelName = "";
					break;
			}

			notificationManager.createNotificationChannel(NotificationChannels.createChannel(importance, channelId, channelName));
		}

		// Using pushId as the id makes every push a separate notification instead of replacing the
		// previous one.
		notificationManager.notify(pushId /* ID of notification */, notificationBuilder.build());
	}

	@Override
	public final void f() {

		try {
			startService(new Intent(this, RegistrationIntentService.class));
		} catch (Exception ex) {
		}
	}
}
