package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import fun.fenralio.bih.R;

/**
 * Creates the notification channels the app posts to, with the ids their posters use:
 * "new_podcast" (GcmIntentService), "channel_playing_podcast" (MyPlayerService),
 * "channel_download_podcast" and "channel_download_podcast_end" (PodcastDownloader).
 * Creating a channel that already exists only updates its name, so this can run at every start.
 */
public class NotificationHelper {

    public static void register(Context context) {
        // Channels exist only from API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // The channel ids must match the posters' ids exactly. A renamed id makes a new channel,
        // and the old one keeps the user's settings.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the new-emission channel turns on the notification light.
        notificationManager.createNotificationChannel(createSilentChannel("new_podcast", context.getString(R.string.new_podcast), true));
        notificationManager.createNotificationChannel(createSilentChannel("channel_playing_podcast", context.getString(R.string.channel_playing_podcast), false));
        notificationManager.createNotificationChannel(createSilentChannel("channel_download_podcast", context.getString(R.string.download_podcast), false));
        notificationManager.createNotificationChannel(createSilentChannel("channel_download_podcast_end", context.getString(R.string.download_completed), false));
    }

    /**
     * Default importance, no sound and no vibration, as each poster sets up its own channel.
     */
    private static NotificationChannel createSilentChannel(String id, CharSequence name, boolean lights) {
        // After a channel exists, the app can only rename it: later changes to importance, sound
        // or vibration do not reach existing installs.
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(false);
        channel.enableLights(lights);
        // Without this, a default-importance channel plays the default notification sound.
        channel.setSound(null, null);
        channel.setVibrationPattern(new long[]{0L});
        return channel;
    }
}
