/*
 * Turns the GCM service callbacks into a smaller set of abstract hooks for subclasses, and adds a
 * helper that posts a system notification. Incoming messages go straight to onMessageReceived. A
 * new registration is checked against the last stored registration id to choose between
 * onRegisteredToken and onTokenChanged.
 */
package mobi.ixtevan.androidpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public abstract class GCMIntentService extends GCMBaseIntentService {

	public static String PROPERTY_PUSHCLASS = "mobi.ixtevan.pushclass";
	
	/**
	 * Final, so subclasses handle messages only through onMessageReceived.
	 */
	@Override
	protected final void onMessage(Context context, Intent intent) {
		onMessageReceived(context, intent);
	}
	
	protected abstract void onMessageReceived(Context context, Intent intent);

	/**
	 * Final, so the token comparison below always runs before a subclass sees the token.
	 */
	@Override
	protected final void onRegistered(Context context, String token) {
		String lastRegId = GCMRegistrar.getLastRegistrationId(context);
		// An empty last id means nothing was stored yet. For example, last "A" and new "B" calls
		// onTokenChanged(context, "B", "A"), while a last id of "" or "B" calls onRegisteredToken.
		if (!lastRegId.equals("") && !lastRegId.equals(token)) {
			onTokenChanged(context, token, lastRegId);
		} else {
			onRegisteredToken(context, token);
		}
	}
	
	protected abstract void onRegisteredToken(Context context, String token);
	
	protected abstract void onTokenChanged(Context context, String token, String lastRegId);

	@Override
	protected abstract void onUnregistered(Context context, String token);
	
	@Override
	protected abstract void onError(Context context, String errorId);
	
	/**
	 * Shows text both as the collapsed line and as expanded big text. Tapping the notification
	 * opens target and dismisses the notification.
	 */
	@SuppressLint("NewApi")
	protected void sendNotification(String tag, 
			CharSequence title, 
			CharSequence ticker, 
			CharSequence text, 
			Intent target, 
			int icon, 
			int notifyId) {
		// notifyId is both the request code and the notification id. Reusing it replaces the shown
		// notification, and FLAG_UPDATE_CURRENT replaces the extras of its intent. Distinct ids
		// keep separate entries. FLAG_IMMUTABLE is required from SDK 31 on.
		PendingIntent contentIntent = PendingIntent.getActivity(this, notifyId,
				target, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// setOnlyAlertOnce keeps the default sound, vibration and lights from repeating when a
		// notification with the same id is replaced.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getApplicationContext())
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.setSmallIcon(icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent);
		Notification notification = builder.build();

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.notify(notifyId, notification);
	}

}
