/*
 * Keeps one process-wide link between the activity and MyDownloaderService. Creating the instance
 * starts and binds the service. download wraps a podcast and an emission in a PodcastDownloaded
 * and enqueues it once the service is bound and storage permission is granted; otherwise it keeps
 * the request as the single pending one. onServiceConnected replays that request, retryPending
 * runs it again on demand, and unbind drops the binding and the static instance.
 */
package fun.fenralio.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.PodcastDownloaded;

public class DownloadServiceManager {

    /**
     * Null until onServiceConnected sets it from the binder.
     */
    public MyDownloaderService service;
    /**
     * Holds at most one waiting request; a newer call to download overwrites an older unsent one.
     */
    private PodcastDownloaded pending=null;
    boolean bound=false;

    private static DownloadServiceManager instance;
    private GestionActivity activity;

    private ServiceConnection connection=new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            MyDownloaderService.LocalBinder b = (MyDownloaderService.LocalBinder) binder;
            service = b.getService();
            bound = true;
            // A request made before the service was bound goes now.
            if (pending != null) download(pending.podcast, pending.emission);
        }

        public void onServiceDisconnected(ComponentName className) {
            bound = false;
        }
    };

    private DownloadServiceManager(final GestionActivity vActivity){
        Intent i = new Intent(vActivity, MyDownloaderService.class);
        vActivity.startService(i);
        // startService keeps the service running apart from the binding, and BIND_AUTO_CREATE
        // creates it if needed; the connection callbacks arrive later, on the main thread.
        vActivity.bindService(i, connection, Context.BIND_AUTO_CREATE);
        activity = vActivity;
    }

    /**
     * Only the first caller's activity is kept. Later calls return the same instance and ignore
     * their argument, until unbind (the activity's onDestroy) lets the next call make a new one.
     */
    public static DownloadServiceManager getInstance(final GestionActivity vActivity){
        if(instance == null){
            instance = new DownloadServiceManager(vActivity);
        }
        return instance;
    }

    public void download(Podcast vPodcast, Emission vEmission){
        PodcastDownloaded lPodcastDownloaded = new PodcastDownloaded();
        lPodcastDownloaded.podcast = vPodcast;
        lPodcastDownloaded.emission = vEmission;
        pending = lPodcastDownloaded;
        // Until the service is bound, the request waits in pending for onServiceConnected.
        if(service != null && activity.checkStoragePermission()) {
            // An emission already in the queue is not added a second time, and in that case
            // pending stays set.
            if (!service.isQueued(pending)) {
                service.enqueue(pending);
                pending = null;
            }
        }
    }

    public void unbind()
    {
        try {
            if (connection != null)
            {
                activity.unbindService(connection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (instance == this) {
            instance = null;
        }
    }

    public void retryPending(){
        if (pending != null) {
            download(pending.podcast, pending.emission);
        }
        // Cleared whatever download did, so one call retries at most once.
        pending=null;
    }

}
