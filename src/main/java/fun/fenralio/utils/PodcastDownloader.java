/*
 * Downloads one episode file to local storage in the background while showing its progress in a
 * notification. The constructor holds a Wi-Fi lock, creates the progress and result notification
 * channels, registers a receiver for the notification's Cancel action and starts a DownloadTask.
 * The task streams the episode link into a file and posts a progress notification each time the
 * percentage changes. When the task ends, it swaps that notification for a result one, reports
 * success, failure or cancel to the listener, unregisters the receiver and releases the lock. Each
 * instance handles one download.
 */
package fun.fenralio.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.PodcastDownloaded;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PodcastDownloader {

    /**
     * Called on the main thread from onPostExecute or onCancelled; onFailure receives the error
     * text that the task returned.
     */
    public interface DownloadListener
    {
        void onFailure(PodcastDownloaded vPodcastDownloaded, String vError);
        void onSuccess(PodcastDownloaded vPodcastDownloaded);
        void onCancel();
    }
    private DownloadListener listener=null;

    private PodcastDownloaded podcastDownloaded;
    private Context context;
    private PendingIntent contentIntent;
    private NotificationManager notificationManager;
    private WifiManager.WifiLock wifiLock;
    private int progressNotificationId;
    private int resultNotificationId;
    private DownloadTask task;

    public PodcastDownloader(Context vContext, PodcastDownloaded vPodcastDownloaded, DownloadListener vListener){

        WifiManager manager = (WifiManager) vContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Held from construction until the task finishes or is cancelled, so Wi-Fi stays up for
        // the whole transfer.
        wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "lock_download");
        wifiLock.acquire();

        listener=vListener;
        context = vContext;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        podcastDownloaded = vPodcastDownloaded;
        try {
            // Channels exist only from API 26. Both channels are made silent, with no lights or
            // vibration, and creating a channel again with an existing id does not fail, so this
            // can run for each download.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel_download_podcast", context.getString(R.string.download_podcast), NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(false);
                channel.enableLights(false);
                channel.setSound(null, null);
                channel.setVibrationPattern(new long[]{0L});
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel_download_podcast_end", context.getString(R.string.download_completed), NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(false);
                channel.setSound(null, null);
                channel.enableLights(false);
                channel.setVibrationPattern(new long[]{0L});
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Receives the "cancel" broadcast fired by the Cancel action in the progress notification,
        // from this app only (API 33+).
        IntentFilter lIntentFilter = new IntentFilter();
        lIntentFilter.addAction("cancel");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(cancelReceiver, lIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(cancelReceiver,lIntentFilter);

        startDownload();

    }



    /**
     * Runs off the main thread. It returns null on success, or the HTTP error status or the caught
     * exception's text on failure.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            BufferedInputStream buffIn = null;
            Response response = null;
            try {

                // The first notification reads "?%" until a real percentage is known.
                publishProgress(-1);

                OkHttpClient okHttpClient =  new OkHttpClient();

                Request.Builder lRequest = new Request.Builder();
                lRequest.url(podcastDownloaded.emission.link);
                Request request=lRequest.build();

                response= okHttpClient.newCall(request).execute();
                // An error page is not the episode: nothing is written and the download fails.
                if (!response.isSuccessful()) {
                    response.close();
                    return "HTTP " + response.code();
                }

                input = response.body().byteStream();
                buffIn = new BufferedInputStream(input);

                Log.i("MY_DEBUG", "emission path="+podcastDownloaded.emission.getFullPathFileNameDownloaded(context));

                output = new FileOutputStream(podcastDownloaded.emission.getFullPathFileNameDownloaded(context));

                byte data[] = new byte[4096];
                // Stays -1 if the server gives no length or reading it throws; then no percentage
                // is published and the notification keeps "?%".
                long lFileSize = -1;
                try {
                    lFileSize = response.body().contentLength();
                }catch (Exception e){
                    e.printStackTrace();
                }
                long total = 0;
                int count;
                int progress = -1;
                while ((count = buffIn.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    if (lFileSize > 0) {
                        int oldprogress = progress;
                        // The product is computed as a long, so large files do not overflow.
                        // Example: 1,500,000 of 3,000,000 bytes gives 150,000,000 / 3,000,000 =
                        // 50, and a notification goes out only when this value changes, at most
                        // once per percent.
                        progress = (int) ((total * 100) / lFileSize);
                        if (oldprogress != progress) {
                            publishProgress(progress);
                        }
                    }
                }
                // Closed here so a write error becomes a failure result. The finally block closes
                // again for paths that threw earlier, and a second close does nothing.
                output.flush();
                output.close();
                buffIn.close();
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (buffIn != null)
                        buffIn.close();
                } catch (IOException ignored) {
                }

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            String progressTxt = "?";
            // Runs on the main thread; -1 is shown as "?" and any other value as its number
            // followed by %.
            if (progress[0] != -1) {
                progressTxt = String.valueOf(progress[0]);
            }
            String message = context.getString(R.string.downloading_in_progress, progressTxt + "%");
            showProgress(message);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result is the HTTP status or the exception text from doInBackground. It
            // is shown as a failed download and passed to onFailure.
            if (result != null) {
                showResult(context.getString(R.string.downloading_failed));
                listener.onFailure(podcastDownloaded, result);
            }else {
                showResult(context.getString(R.string.download_completed));
                listener.onSuccess(podcastDownloaded);
            }
            try {
                // Unregistering is wrapped so that an exception is only printed and the lock
                // release below still runs.
                context.unregisterReceiver(cancelReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }
            wifiLock.release();


        }

        @Override
        protected void onCancelled(String result){
            // Runs in place of onPostExecute after cancel; it does the same cleanup and reports
            // onCancel instead.
            showResult(context.getString(R.string.downloading_canceled));
            listener.onCancel();
            wifiLock.release();
            try {
                context.unregisterReceiver(cancelReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // A broadcast without an action is ignored.
            if (action == null) {
                return;
            }
            switch (action) {

                case "cancel":
                    // Only the download whose notification was tapped stops. cancel(true)
                    // interrupts the worker thread. onCancelled then runs instead of onPostExecute.
                    if (podcastDownloaded.emission.id.equals(intent.getStringExtra("ID_EMISSION")))
                        task.cancel(true);
                    break;
                default:
                    break;
            }
        }
    };

    private void startDownload(){

        // Both titles lose the characters \ / : * ? " < > | and #, are joined with " - ", and take
        // the extension from the link. Example: podcast "News/Daily", episode "Ep #3?" and a link
        // ending in "show.mp3" give "NewsDaily - Ep 3.mp3". The name is set before the task
        // starts.
        podcastDownloaded.emission.file_name_downloaded = podcastDownloaded.podcast.title.replaceAll("[\\\\/:*?\"<>|]","").replace("#","") + " - " + podcastDownloaded.emission.title.replaceAll("[\\\\/:*?\"<>|]","").replace("#","") + "." + MimeTypeMap.getFileExtensionFromUrl(podcastDownloaded.emission.link);

        Bundle b = new Bundle();
        b.putString("TYPE", "OPEN_PAGE_DOWNLOADED");
        Intent openMainActivity = new Intent(context, GestionActivity.class);
        openMainActivity.putExtras(b);
        // Tapping either notification brings GestionActivity forward, with a TYPE extra that asks
        // for the downloaded page.
        openMainActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        contentIntent = PendingIntent.getActivity(context, 0, openMainActivity,
                PendingIntent.FLAG_IMMUTABLE);

        // The offsets keep the progress and result notifications of one emission apart: id "42"
        // gives 100042 and 200042. An id that does not parse as an int throws here, before the
        // task starts.
        progressNotificationId = 100000 + Integer.parseInt(podcastDownloaded.emission.id);
        resultNotificationId = 200000 + Integer.parseInt(podcastDownloaded.emission.id);


        task = new DownloadTask(context);
        // The thread pool lets several downloads run at once instead of waiting one behind another
        // on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showProgress(String status) {
        // Ongoing so it can't be swiped away during the transfer. Each update reuses the same id
        // and replaces the previous notification, and setOnlyAlertOnce keeps the per-percent
        // updates from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_download_podcast")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(0).setSound(null)
                .setOngoing(true)
                .setContentTitle(podcastDownloaded.emission.title)
                .setOnlyAlertOnce(true);


        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        builder.setContentText(status).setContentIntent(contentIntent);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setVibrate(new long[]{0L});

        Intent intent = new Intent("cancel");
        intent.putExtra("ID_EMISSION", podcastDownloaded.emission.id);
        // Request code: this download's notification id. FLAG_CANCEL_CURRENT replaces this
        // download's earlier cancel PendingIntent, and those of other downloads stay.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), progressNotificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(
                new NotificationCompat.Action.Builder(
                        R.mipmap.ic_launcher, context.getString(R.string.cancel),
                        cancelPendingIntent).build()
        );

        try {
            notificationManager.notify(progressNotificationId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResult(String status) {
        try {
            // The progress notification is removed first. The result uses its own channel and id
            // and disappears when tapped.
            notificationManager.cancel(progressNotificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_download_podcast_end")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(0).setSound(null)
                .setAutoCancel(true)
                .setContentTitle(podcastDownloaded.emission.title)
                .setOnlyAlertOnce(true);


        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        builder.setContentText(status).setContentIntent(contentIntent);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setVibrate(new long[]{0L});

        try {
            notificationManager.notify(resultNotificationId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
