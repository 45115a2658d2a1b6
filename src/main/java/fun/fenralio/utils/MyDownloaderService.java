package fun.fenralio.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import core.AppConfig;
import core.AppConfigBuilder;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.PodcastDownloaded;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the downloads (one PodcastDownloader each, they run in parallel) and stores each finished
 * one in the app's downloads. Started and bound by DownloadServiceManager; all calls and download
 * results happen on the main thread.
 */
public class MyDownloaderService extends Service {

    /**
     * Same-process binder: the bound side gets this service object itself, not a proxy.
     */
    public class LocalBinder extends Binder {
        public MyDownloaderService getService() {
            return MyDownloaderService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /** Running downloads by emission id. */
    private final Map<String, PodcastDownloaded> running = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** True when a download of the same emission is already running. */
    public boolean isQueued(PodcastDownloaded podcastDownloaded) {
        // Same test as isDownloading: a download only counts as queued while it runs.
        return running.containsKey(podcastDownloaded.emission.id);
    }

    public boolean isDownloading(Emission emission) {
        return running.containsKey(emission.id);
    }

    /** True when the emission is in the stored downloads and its file is still on disk. */
    public boolean isDownloaded(Emission emission) {
        // Read again on every call. An entry whose file was deleted counts as not downloaded, but
        // the entry stays stored.
        PodcastDownloaded[] stored = AppConfig.create(new AppConfigBuilder(this).build()).getDownloads().podcastDownloadeds;
        for (PodcastDownloaded podcastDownloaded : stored) {
            if (podcastDownloaded.emission.id.equals(emission.id)
                    && new File(podcastDownloaded.emission.getFullPathFileNameDownloaded(this)).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Starts the download at once; PodcastDownloader shows its progress and result notifications. */
    public void enqueue(final PodcastDownloaded podcastDownloaded) {
        final String id = podcastDownloaded.emission.id;
        // A second request for an emission that is already running is dropped, and its listener is
        // never called.
        if (running.containsKey(id)) {
            return;
        }
        // Put before the downloader is built so each listener callback has an entry to remove.
        running.put(id, podcastDownloaded);
        try {
            new PodcastDownloader(this, podcastDownloaded, new PodcastDownloader.DownloadListener() {
                @Override
                public void onSuccess(PodcastDownloaded download) {
                    // Removed before storing, so isDownloading is false once the download is being
                    // added to the stored downloads.
                    running.remove(id);
                    // PodcastDownloader has set emission.file_name_downloaded.
                    AppConfig.create(new AppConfigBuilder(MyDownloaderService.this).build()).addDownload(download);
                }

                @Override
                public void onFailure(PodcastDownloaded download, String error) {
                    running.remove(id);
                    dropFile(podcastDownloaded);
                }

                @Override
                public void onCancel() {
                    running.remove(id);
                    dropFile(podcastDownloaded);
                }
            });
        } catch (RuntimeException e) {
            // If the downloader cannot be built, the id is freed so the emission can be enqueued
            // again, and the error still reaches the caller.
            running.remove(id);
            throw e;
        }
    }

    /**
     * Nothing is kept of a failed or canceled download: the partial file is deleted and the
     * emission no longer names it, so it is streamed again.
     */
    private void dropFile(PodcastDownloaded podcastDownloaded) {
        Emission emission = podcastDownloaded.emission;
        // An empty name would point at the folder itself, so nothing is deleted then.
        if (!emission.file_name_downloaded.isEmpty()) {
            new File(emission.getFullPathFileNameDownloaded(this)).delete();
            emission.file_name_downloaded = "";
        }
    }
}
