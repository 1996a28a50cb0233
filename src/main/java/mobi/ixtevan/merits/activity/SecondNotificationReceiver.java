/*
 * Turns an incoming broadcast into a status-bar notification. onReceive reads the message, type,
 * brand id and transaction id extras, and picks the main screen or the login screen depending on
 * the cached user. It attaches the ids the type calls for, posts through sendNotification1, and
 * then tells in-process listeners with a local "notification-got" broadcast. sendNotification1
 * covers both sides of Android O: from O it creates the right channel once, muted or not, and
 * below O it sets sound defaults on the notification itself. The context field is set in onReceive
 * and read by both send methods, so they work only after it.
 */
package mobi.ixtevan.merits.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.utils.S;

public class SecondNotificationReceiver extends BroadcastReceiver {

    /**
     * Kept from the last onReceive call. The send methods read it, so they must not run before
     * one.
     */
    private Context context;
    String message;
    String types;
    String id;
    String tid;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        message = intent.getStringExtra("message");
        types = intent.getStringExtra("t");
        id = intent.getStringExtra("id");
        tid = intent.getStringExtra("tid");
        // The "t" extra must hold an integer: a missing or non-numeric value throws
        // NumberFormatException here, before anything is posted.
        int type = Integer.parseInt(types);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // A cached user who has a profile and is active leads to the main screen. Anything else,
        // including no cached user at all, sends the tap to the login screen.
        User user = (User) Cacher.get().getSerializable("user", Policy.Factory.AlwaysUseCache());
        if (user == null || user.getProfile() == null || !user.isActive()) {
            notificationIntent = new Intent(context, LoginActivity.class);
        }
        if (notificationIntent != null) {
            notificationIntent.putExtra("message", message);
            // The type decides which ids ride along: t=1 passes only the message, t=2 adds
            // brandid, and t=3 adds both brandid and transactionid.
            if (type > 1) {
                notificationIntent.putExtra("brandid", id);
                if (type == 3) {
                    notificationIntent.putExtra("transactionid", tid);
                }
            }
            // CLEAR_TOP reuses a running instance of the target by closing the activities above
            // it. The screen opened from the notification stays out of recents.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // The last argument drops the first five digits of the millisecond clock. For a
            // 13-digit value the last eight digits remain, at most 99,999,999, which fits in an
            // int.
            sendNotification1(message, context.getString(R.string.app_name), message, message, notificationIntent, getNotificationIcon(), Integer.valueOf(String.valueOf(System.currentTimeMillis()).substring(5)));

            // Sent after the notification is posted, so that listeners inside the app can react to
            // it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notification-got"));
        }
    }

    /**
     * Pre-channel variant. The id both keys the tap target and names the notification, so a later
     * call with the same id replaces it.
     */
    protected void sendNotification(String message, CharSequence contentTitle,
                                    CharSequence ticker, CharSequence contentText, Intent notificationIntent, int smallIcon, int id) {

        // With FLAG_UPDATE_CURRENT, an existing pending intent with the same request code and an
        // equal intent keeps its identity but takes the new extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(bm)
                        .setTicker(ticker)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // Overrides the builder's DEFAULT_ALL. When muted, IMPORTANCE_NONE is 0, so there is no
        // default sound, vibration or lights; otherwise only the default sound plays.
        notification.defaults = S.prefs.isMuteApp(context) ? NotificationManager.IMPORTANCE_NONE : Notification.DEFAULT_SOUND;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, notification);
    }


    protected void sendNotification1(String message, CharSequence contentTitle,
                                     CharSequence ticker, CharSequence contentText, Intent notificationIntent, int smallIcon, int id) {
        NotificationManager notifManager = null;

        // The notification id comes from the clock again, apart from the id argument, which here
        // only keys the pending intent. Two posts in the same millisecond share an id, and the
        // later one replaces the earlier.
        int NOTIFY_ID = Integer.valueOf(String.valueOf(System.currentTimeMillis()).substring(5));
        String name = "merits_channel";
        // From O on, sound and vibration come from the channel: a muted app posts on a channel
        // without either.
        String channelId = S.prefs.isMuteApp(context) ? "merits_channel_muted" : "merits_channel";
        String description = "merits";

        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder;

        // From Oreo a channel is required. Each channel (channelId above) is created once with high
        // importance. The system keeps a channel's importance and vibration once created, so edits
        // here reach only new installs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = null;
            // Looking the channel up first means these settings are applied only when the channel
            // does not exist yet.
            mChannel = notifManager.getNotificationChannel(channelId);
            if (mChannel == null) {
                mChannel = new NotificationChannel(channelId, name, importance);
                mChannel.setDescription(description);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                if (S.prefs.isMuteApp(context)) {
                    // For the muted channel, no sound is set and the vibration enabled just above
                    // is switched off again.
                    mChannel.setSound(null, null);
                    mChannel.enableVibration(false);
                }
                notifManager.createNotificationChannel(mChannel);
            }

            builder = new NotificationCompat.Builder(context, channelId);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, Integer.valueOf(String.valueOf(System.currentTimeMillis()).substring(5)),
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            PendingIntent contentIntent = PendingIntent.getActivity(context, id,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
            {
                builder.setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(bm)
                        .setTicker(ticker)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent);
                ;

            }
        } else {
            // Below O the builder needs no channel.
            builder = new NotificationCompat.Builder(context);
            PendingIntent contentIntent = PendingIntent.getActivity(context, id,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
            builder.setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(bm)
                    .setTicker(ticker)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent);
            ;

            // Replaces the DEFAULT_ALL set just above: 0 when muted, so nothing plays, or else
            // only the default sound.
            builder.setDefaults(S.prefs.isMuteApp(context) ? NotificationManager.IMPORTANCE_NONE : Notification.DEFAULT_SOUND);
        }
        Notification notification = builder.build();
        notifManager.notify(NOTIFY_ID, notification);

    }

    /**
     * From Lollipop the small icon is drawn from its alpha channel only, so a dedicated icon is
     * used there and the launcher icon below it.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.merits_64 : R.drawable.ic_launcher;
    }

}
