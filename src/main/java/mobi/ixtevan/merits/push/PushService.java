/*
 * Turns Firebase data messages into local broadcasts, and also holds helpers that post system
 * notifications and register the push token with the backend. onMessageReceived copies the message
 * text, type, id and tid from the data payload into an ordered broadcast limited to this package,
 * so a receiver decides how to show it. The two notification helpers build a NotificationCompat
 * notification whose tap opens the given intent. sendNotification1 also creates a notification
 * channel on Android O and later. register runs the same token registration as the instance-ID
 * service.
 */
package mobi.ixtevan.merits.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import mobi.ixtevan.fooloyalty.comm.json.handlers.PushRegistrationHandler;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.InquiryListener;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.S;

public class PushService extends FirebaseMessagingService {
    public static final String ID = "371139169591";

    /**
     * Only PUSH_EXTRA_MESSAGE is used as a key below; "t", "id" and "tid" are written as literals.
     */
    public static final String PUSH_EXTRA_MESSAGE = "message";
    public static final String PUSH_EXTRA_TID = "transactionid";
    public static final String PUSH_EXTRA_ID = "brandid";
    
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A message with an empty data map sends no broadcast at all.
        int dataSize = remoteMessage.getData().size();
        // Any exception while reading the payload or sending the broadcast is swallowed, so a bad
        // message is dropped silently.
        try{

            if (dataSize > 0) {
                String msg = remoteMessage.getData().get(PUSH_EXTRA_MESSAGE);
                String notifType = remoteMessage.getData().get("t");
                // A broadcast goes out only when the text is non-empty and a "t" key is present.
                // id and tid may be null and are then put into the intent as null extras.
                if(msg != null && !msg.isEmpty() && notifType != null){
                    String id = remoteMessage.getData().get("id");
                    String tid = remoteMessage.getData().get("tid");

                    Intent notificationIntent = new Intent("mobi.ixtevan.merits");
                    // From O on, a manifest receiver gets only broadcasts aimed at its package.
                    notificationIntent.setPackage(getPackageName());
                    notificationIntent.putExtra(PUSH_EXTRA_MESSAGE, msg);
                    notificationIntent.putExtra("t", notifType);
                    notificationIntent.putExtra("id", id);
                    notificationIntent.putExtra("tid", tid);
                    // The ordered broadcast lets an open activity show the message; otherwise
                    // SecondNotificationReceiver posts the system notification that opens the brand.
                    sendOrderedBroadcast(notificationIntent, null);

                }

            }
        }
        catch (Exception ex){
        }
    }

    /**
     * Posts a notification that opens notificationIntent when tapped. notificationID serves only
     * as the PendingIntent request code. The notification itself is posted under a time-derived
     * id, so each call adds a new entry instead of replacing an earlier one.
     */
    protected void sendNotification1(String message, CharSequence contentTitle, CharSequence ticker,
                                    CharSequence contentText, Intent notificationIntent, int icon,
                                    int notificationID) {

        NotificationCompat.Builder notificationBuilder = null;
        Notification notification = null;
        // Takes System.currentTimeMillis() as a decimal string and drops its first five digits so
        // the rest fits in an int. For example, 1234567890123 becomes "67890123", which parses to
        // 67890123.
        int NOTIFY_ID = Integer.valueOf(String.valueOf(System.currentTimeMillis()).substring(5));
        String CHANNEL_NAME = "merits_channel";
        String CHANNEL_ID = "merits_channel";
        String CHANNEL_DESC = "merits";

        NotificationManager notifManager = null;

        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // From O on, a notification must name a channel. The channel is created only when
        // getNotificationChannel finds none with this id, so later calls reuse the settings from
        // the first creation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = notifManager.
                    getNotificationChannel(CHANNEL_ID);

            if (mChannel == null) {
                mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                        importance);
                mChannel.setDescription(CHANNEL_DESC);
                mChannel.enableVibration(true);
                // Values are in milliseconds. The first value is the wait before vibrating, and
                // after it the durations alternate between on and off.
                long[] smsVibrate = {100, 200, 300, 400, 500,400,300,200,400};
                mChannel.setVibrationPattern(smsVibrate);
                notifManager.createNotificationChannel(mChannel);
            }

            notificationBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID);
            // The flag is added to the caller's Intent object itself, so it stays on that intent
            // after this call. Only this branch adds it.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            final PendingIntent pendingMainIntent = PendingIntent
                    .getActivity(this, Integer.valueOf(String.valueOf(System.currentTimeMillis())
                            .substring(5)), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // With FLAG_UPDATE_CURRENT, a PendingIntent with the same request code is reused and
            // its extras are replaced. So notifications sharing a notificationID all open the
            // newest intent.
            final PendingIntent contentIntent = PendingIntent.getActivity(this, notificationID,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setSmallIcon(icon);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            notificationBuilder.setLargeIcon(bm);
            notificationBuilder.setTicker(ticker);
            notificationBuilder.setContentTitle(contentTitle);
            notificationBuilder.setContentText(contentText);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setContentIntent(contentIntent);

        }
        else{
            // Before O the builder takes no channel id.
            notificationBuilder = new NotificationCompat.Builder(this);
            final PendingIntent contentIntent = PendingIntent.getActivity(this, notificationID,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setSmallIcon(icon);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            notificationBuilder.setLargeIcon(bm);
            notificationBuilder.setTicker(ticker);
            notificationBuilder.setContentTitle(contentTitle);
            notificationBuilder.setContentText(contentText);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setContentIntent(contentIntent);

            notification = notificationBuilder.build();

            // Overwrites the DEFAULT_ALL set on the builder. A muted app gets 0, meaning no
            // default sound, vibration or lights; otherwise only the default sound is used.
            notification.defaults = S.prefs.isMuteApp(this) ? 0 : Notification.DEFAULT_SOUND;

        }

        // Pre-O devices post the notification whose defaults follow the mute setting
        Notification notif = notification != null ? notification : notificationBuilder.build();
        notifManager.notify(NOTIFY_ID, notif);
    }


    /**
     * Picks merits_64 from Lollipop (API 21) on, and ic_launcher on earlier versions.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.merits_64 : R.drawable.ic_launcher;
    }



    /**
     * A simpler variant posted under notificationID itself, so a later call with the same id
     * replaces the shown notification and, through FLAG_UPDATE_CURRENT, its tap intent's extras.
     * It names no channel. The mute preference sets the defaults as in the pre-O branch above.
     */
    protected void sendNotification(String message, CharSequence contentTitle, CharSequence ticker,
                                    CharSequence contentText, Intent notificationIntent, int icon,
                                    int notificationID) {
        final PendingIntent contentIntent = PendingIntent.getActivity(this, notificationID,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setSmallIcon(icon)
                .setLargeIcon(bm)
                .setTicker(ticker)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent);

        Notification notification = notificationBuilder.build();
        notification.defaults = S.prefs.isMuteApp(this) ? 0 : Notification.DEFAULT_SOUND;

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(notificationID, notification);
    }

    /**
     * Same registration flow as in the instance-ID service. The "1"/"0" flag mirrors the
     * notification preference. The method returns false only when building or starting the request
     * throws, and the outcome arrives later in onRequestDone.
     */
    public static boolean register(final Context context, String id){
        boolean result = true;
        try{
            String n = S.prefs.isNotificationEnabled(context) ? "1" : "0";
            FooPetition req = Petition.registerPush(context, id, n);
            req.setListener(new InquiryListener() {
                @Override
                public void onRequestStart(Inquiry inquiry) {
                }

                @Override
                public void onRequestError(Inquiry inquiry) {

                }

                @Override
                public void onRequestDone(Inquiry inquiry, TalabParser result) {
                    // The parser is cast to PushRegistrationHandler. Only a successful
                    // registration updates the stored device id and the last-update time.
                    PushRegistrationHandler handler = (PushRegistrationHandler)result;
                    if(handler.isSuccessfull()){
                        S.prefs.setDeviceId(context, handler.getDeviceId());
                        S.prefs.setLastPushUpdate(context);
                    }
                }
            });
            req.run();
        } catch(Exception ex){
            result = false;
        }
        return result;
    }
}
