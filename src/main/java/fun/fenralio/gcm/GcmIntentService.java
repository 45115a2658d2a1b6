/*
 * Receives Firebase Cloud Messaging pushes and, for data messages whose TYPE is NEW_EMISSION,
 * posts a notification that opens GestionActivity with the message data as extras.
 * onMessageReceived copies each data entry into a Bundle, creates the "new_podcast" channel,
 * parses the stored Store, and dispatches on TYPE. The same Bundle then goes unchanged into the
 * notification's PendingIntent. Failures after the Bundle is built are caught and printed.
 */
package fun.fenralio.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;

import data.LocalStorage;
import data.Store;

import java.util.Map;

public class GcmIntentService extends FirebaseMessagingService {
    /**
     * Assigned in createNotificationChannel on API 26+ and again on every message before dispatch,
     * so showNewEmissionNotification finds it set when reached from onMessageReceived.
     */
    private NotificationManager notificationManager;
    /**
     * Re-parsed from LocalStorage on each received message.
     */
    Store store;

    /**
     * Channels exist only from API 26, so older devices skip this. It is called before every
     * notification and passes the same id each time.
     */
    private void createNotificationChannel() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The id of the channel.
                String CHANNEL_ID = "new_podcast";

                // The user-visible name of the channel.
                CharSequence name = getString(R.string.new_podcast);

                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                // Vibration is off, the pattern is a single zero entry and the sound is null, so
                // this channel alerts only with lights.
                mChannel.enableVibration(false);
                mChannel.enableLights(true);
                mChannel.setSound(null, null);

                long[] mDelay = { 0 };
                mChannel.setVibrationPattern(mDelay);

                notificationManager.createNotificationChannel(mChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ID_EMISSION must be a decimal integer string; otherwise Integer.valueOf throws and the catch
     * in onMessageReceived drops the notification. For example, "42" gives 300042 as both the
     * request code and the notification id.
     */
    private void showNewEmissionNotification(Bundle bundle) {
        Intent openMainActivity = new Intent(this, GestionActivity.class);
        openMainActivity.putExtras(bundle);
        // SINGLE_TOP hands the extras to a GestionActivity already on top through onNewIntent
        // instead of stacking a second copy.
        openMainActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // The notification id is the request code, so each emission keeps its own extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, Integer.valueOf(bundle.getString("ID_EMISSION")) + 300000,
                openMainActivity, PendingIntent.FLAG_IMMUTABLE);


        String CHANNEL_ID = "new_podcast";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(0)
                .setAutoCancel(true)
                .setSound(null)
                .setContentTitle(getString(R.string.notif_new_podcast, bundle.getString("TITRE_PODCAST")))
                .setOnlyAlertOnce(true)
                ;
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentText(bundle.getString("TITRE_EMISSION"))
                .setContentIntent(contentIntent);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setVibrate(new long[]{0L});
        int uniqueId = 300000;
        // Uses the same id as the request code, so a second push for the same emission replaces
        // the visible notification, and setOnlyAlertOnce keeps that update silent.
        notificationManager.notify(Integer.valueOf(bundle.getString("ID_EMISSION"))+uniqueId, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i("GCM_DEBUG", "Received: " + message.getFrom());

        // Every value reaches GestionActivity as a String extra, whatever it looked like in the
        // payload.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        Log.i("GCM_DEBUG", "Received: " + bundle.toString());

        try {
            createNotificationChannel();

            store = Store.parse(new LocalStorage(this).read());

            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // A message with no data map is only logged. The "" defaults let missing CODE_APP or
            // TYPE fall through without a null check.
            if (!message.getData().isEmpty()) {
                String CODE_APP = bundle.getString("CODE_APP", "");
                String type = bundle.getString("TYPE", "");
                Log.i("GCM_DEBUG", "Received: CODE_APP=" + CODE_APP+"  type='"+type+"'");
                if(type.equals("NEW_EMISSION")) {
                    showNewEmissionNotification(bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
