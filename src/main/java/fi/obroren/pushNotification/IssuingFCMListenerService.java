/*
 * Turns each incoming Firebase data message into a system notification that opens HomeIssuing. The
 * type, message text, a resource or authorization id and a page name are read from the payload,
 * and the intent is tagged with extras that depend on the type. A counter kept in the
 * "preferences" file under PUSH_ID gives every push a new id. That id serves as both the
 * PendingIntent request code and the notification id, so pushes do not replace each other. Some
 * types also act on the screen held by TargetListener: a password reset ends the session, while
 * coupon and message pushes refresh the open screen. On Android O and later a channel named after
 * the type is created before posting.
 */
package fi.obroren.pushNotification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.base.IssuingBaseActivity;
import app.base.TargetListener;

import callbacks.NoOpResponseCallback;


import com.google.firebase.messaging.FirebaseMessagingService;

import app.compat.NotificationChannels;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.BenefitSelect;
import fi.obroren.issuing.CustomerServiceMessages;
import fi.obroren.issuing.HomeIssuing;
import fi.sbusiness.mobiili.release.R;

import app.http.ServerRequestTask;

import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;

import app.util.PreferenceStore;

public class IssuingFCMListenerService extends FirebaseMessagingService
{
	@Override
	public final void onMessageReceived(RemoteMessage message) {

		Map<String, String> data = message.getData();
		// Type must be present, since both switch statements below throw NullPointerException on a
		// null string.
		String type = data.getOrDefault("type", null);
		String messageText = data.getOrDefault("message", null);
		String transactionId = "";

		// ResourceToken wins over AuthorizationId. With neither key present the id stays "".
		if (data.containsKey("ResourceToken")) {
			transactionId = data.getOrDefault("ResourceToken", null);
		}
		else if (data.containsKey("AuthorizationId")) {
			transactionId = data.getOrDefault("AuthorizationId", null);
		}

		String pageName = "";
		if (data.containsKey("PageName")) {
			// Lowercased, so for example "Messages" arrives as "messages".
			pageName = data.getOrDefault("PageName", null).toLowerCase();
		}

		// Sent for every message, whatever its type.
		this.sendBroadcast(new Intent("BadgesMessageReceiver"));

		final Intent intent = new Intent(this, HomeIssuing.class);
		// If HomeIssuing is already in the task, the activities above it are finished and it
		// receives this intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("FROM_PUSH_NOTIFICATION", true);
		intent.putExtra("PageName", pageName);

		// running push id, used as request code and notification id
		IssuingApplication app = (IssuingApplication) this.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("preferences", MODE_PRIVATE);
		// Reads the stored counter and adds one; a stored 4 gives push id 5. The new value is
		// saved before use, so the next push continues from it.
		app.lastPushId = prefs.getInt("PUSH_ID", 0);
		app.lastPushId +=1;

		app.getSharedPreferences("preferences", MODE_PRIVATE).edit()
				.putInt("PUSH_ID", app.lastPushId).apply();
		int pushId = app.lastPushId;

		// Unknown types add no extras but still get a notification.
		switch (type) {
			case "NewAuthorization":
				intent.putExtra("AUTHORIZATION_PUSH_NOTIFICATION", true);
				intent.putExtra("AUTHORIZATION_ID", transactionId);
				break;
			case "NewPassword":
				intent.putExtra("PASSWORD_RESET_PUSH_NOTIFICATION", true);
				IssuingBaseActivity activity = (IssuingBaseActivity) TargetListener.INSTANCE.target;

				if (activity != null) {
					// With a screen on hand, stored preferences are cleared, every activity in the
					// task affinity is finished, and HomeIssuing is started again. Without a
					// screen, request 27 is sent and the stored account is blanked.
					PreferenceStore.clear(activity);

					activity.setResult(Activity.RESULT_CANCELED);
					activity.finishAffinity();
					activity.startActivityForResult(intent, 2);
				} else {
					new ServerRequestTask(app, new NoOpResponseCallback(),
							27).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					// Must run before the next line: it blanks the entry keyed by the current
					// user_account value, which that line then erases.
					PreferenceStore.putString(app, PreferenceStore.getString(app, "user_account"), "");
					PreferenceStore.putString(app, "user_account", "");
				}
				break;
			case "NewCoupon":


				intent.putExtra("BENEFIT_PUSH_NOTIFICATION", true);

				try {
					// A ClassCastException from another screen type is swallowed by the catch.
					// fetchCoupons is posted to the UI thread because onMessageReceived runs on a
					// background thread.
					BenefitSelect benefitSelect = (BenefitSelect) TargetListener.INSTANCE.target;
					if (benefitSelect != null && benefitSelect.getLocalClassName().endsWith("BenefitSelect")) {
						benefitSelect.runOnUiThread(benefitSelect::fetchCoupons);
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
					// Same pattern as the coupon case, reloading messages only when the customer
					// service screen is the current target.
					CustomerServiceMessages messagesScreen = (CustomerServiceMessages) TargetListener.INSTANCE.target;
					if (messagesScreen != null && messagesScreen.getLocalClassName().endsWith("CustomerServiceMessages")) {
						messagesScreen.runOnUiThread(messagesScreen::loadMessages);
					}
				} catch (Exception ignored) {}


				break;
			case "NewInformation":
				intent.putExtra("INFORMATION_PUSH_NOTIFICATION", true);
				break;
		}

		int flags;
		// From Android 12, PendingIntents must declare their mutability. On older versions
		// FLAG_ONE_SHOT lets the intent fire only once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flags = PendingIntent.FLAG_IMMUTABLE;
		}
		else {
			flags = PendingIntent.FLAG_ONE_SHOT;
		}

		// A distinct request code per push keeps each PendingIntent separate, so the extras of one
		// push do not overwrite another's.
		final PendingIntent pendingIntent = PendingIntent.getActivity(this, pushId, intent, flags);

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The channel id is the type, matching the channel created below.
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, type);
		notificationBuilder.setSmallIcon(R.drawable.icon_s);

		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_s);
		if (largeIcon != null) {
			// scale the large icon down to the maximum notification size
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
				Resources resources = getResources();
				int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
				int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
				if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
					// Keeps the aspect ratio: a 512x256 icon with a 256x256 limit gives scale
					// min(0.5, 1.0) = 0.5, so 256x128. Math.max(1, …) avoids division by zero, and
					// ceil rounds up.
					double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
							(double) maxHeight / Math.max(1, largeIcon.getHeight()));
					largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(largeIcon.getWidth() * scale),
							(int) Math.ceil(largeIcon.getHeight() * scale), true);
				}
			}
			notificationBuilder.setLargeIcon(largeIcon);
		}
		notificationBuilder.setContentTitle(this.getResources().getString(R.string.aa_push_notification_title));
		notificationBuilder.setContentText(messageText);
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.bigText(messageText);
		notificationBuilder.setStyle(style);
		notificationBuilder.setAutoCancel(true);
		// On a secure lock screen the message content is hidden.
		notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
		notificationBuilder.setContentIntent(pendingIntent);

		// Priority and sound matter before Android O; from O onward the channel importance
		// decides. Unknown types keep the default priority and make no sound.
		switch (type) {
			case "NewPassword":
			case "TransactionMissingCustomerReference":
			case "NewAuthorization":
			case "NewMessage":
			case "NewInformation":
				notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
				notificationBuilder.setSound(defaultSoundUri);
				break;
			case "NewCoupon":
				notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
				break;
		}

		/*
		 * Notifications on Android Oreo (API level 26) and later must specify
		 * a notification channel.
		 */

		String channelId;
		String channelName;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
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
				// Any other type gets an IMPORTANCE_NONE channel, whose notifications the system
				// does not show.
				default:
					importance = NotificationManager.IMPORTANCE_NONE;
					channelName = "";
					break;
			}

			// Creating a channel that already exists does not change its importance, so the first
			// importance set for a type stays in force.
			notificationManager.createNotificationChannel(NotificationChannels.createChannel(importance, channelId, channelName));
		}

		notificationManager.notify(pushId /* ID of notification */, notificationBuilder.build());
	}

	@Override
	public final void onNewToken(String token) {

		// The token passed in is not used here; the started service fetches the token itself. Any
		// exception from starting it is discarded, so that call uploads nothing.
		try {
			startService(new Intent(this, RegistrationIntentService.class));
		} catch (Exception ex) {
		}
	}
}
