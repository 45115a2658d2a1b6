package core;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import data.LocalStorage;
import data.Store;
import fun.fenralio.bih.GestionActivity;
import fun.fenralio.objet.PodcastDownloaded;
import fun.fenralio.objet.PodcastDownloadeds;

/**
 * The app's settings and stored downloads. Several instances may live at once (the activity, the
 * services), so every change re-reads the stored record, changes its one field and writes it
 * back; the getters answer from the record read last (see load), except getDownloads, which
 * always reads storage.
 */
public class AppConfig implements AutoPromoDisplayer {

    /**
     * One lock for every instance, so two read-change-write steps never interleave.
     */
    private static final Object STORAGE_LOCK = new Object();

    Context context;
    LocalStorage storage;
    Store store;

    AppConfig(Context context, Store store) {
        this.context = context;
        this.storage = new LocalStorage(context);
        this.store = store;
    }

    /**
     * The Store must come from AppConfigBuilder.build(), which sets its Context.
     */
    public static AppConfig create(Store store) {
        if (store.context == null) {
            throw new IllegalArgumentException("Store without Context: build it with AppConfigBuilder");
        }
        return new AppConfig(store.context, store);
    }

    /**
     * Makes the user id on the first launch only; later launches keep the stored one.
     */
    public void init() {
        synchronized (STORAGE_LOCK) {
            Store fresh = read();
            if (fresh.userId.isEmpty()) {
                fresh.userId = UUID.randomUUID().toString();
                write(fresh);
            }
            store = fresh;
        }
    }

    /**
     * Re-reads the stored settings.
     */
    public void load() {
        synchronized (STORAGE_LOCK) {
            store = read();
        }
    }

    /**
     * The start date of this launch is the time of the previous launch (the last update stored
     * by setLastUpdate), or now on the first launch. Call it before setLastUpdate overwrites that
     * time. Example: launched on the 1st, then on the 5th: the 5th gets the 1st.
     */
    public String getStartDate(String now) {
        synchronized (STORAGE_LOCK) {
            Store fresh = read();
            fresh.startDate = fresh.lastUpdate.isEmpty() ? now : fresh.lastUpdate;
            write(fresh);
            store = fresh;
            return fresh.startDate;
        }
    }

    public void setLastUpdate(String date) {
        synchronized (STORAGE_LOCK) {
            Store fresh = read();
            fresh.lastUpdate = date;
            write(fresh);
            store = fresh;
        }
    }

    /**
     * The country of the Context's locale, e.g. "FR". A locale without a country gives "FR" for
     * French and "US" otherwise, so the answer is never empty.
     */
    public String getCountry(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String country = locale.getCountry();
        if (country == null || country.isEmpty()) {
            country = "fr".equals(locale.getLanguage()) ? "FR" : "US";
        }
        country = country.toUpperCase(Locale.US);
        if (!country.equals(store.country)) {
            synchronized (STORAGE_LOCK) {
                Store fresh = read();
                fresh.country = country;
                write(fresh);
                store = fresh;
            }
        }
        return country;
    }

    public void setAdsRemoved(boolean adsRemoved) {
        synchronized (STORAGE_LOCK) {
            Store fresh = read();
            fresh.adsRemoved = adsRemoved;
            write(fresh);
            store = fresh;
        }
    }

    /**
     * "": no billing key is made for this app.
     */
    public String getBillingKey() {
        return store.billingKey;
    }

    /**
     * Marks the app as rated.
     */
    public void rate() {
        synchronized (STORAGE_LOCK) {
            Store fresh = read();
            fresh.rated = true;
            write(fresh);
            store = fresh;
        }
    }

    /**
     * "AUDIO", "VIDEO" or "AUDIO_VIDEO".
     */
    public void setMediaType(String mediaType) {
        synchronized (STORAGE_LOCK) {
            Store fresh = read();
            fresh.mediaType = mediaType;
            write(fresh);
            store = fresh;
        }
    }

    /**
     * Never null; "AUDIO_VIDEO" until another type is chosen.
     */
    public String getMediaType() {
        return store.mediaType;
    }

    /**
     * The stored count as text, for TextView.setText.
     */
    public String getNotifCount() {
        return String.valueOf(store.notifCount);
    }

    public void setNotifCount(int notifCount) {
        synchronized (STORAGE_LOCK) {
            Store fresh = read();
            fresh.notifCount = notifCount;
            write(fresh);
            store = fresh;
        }
    }

    public Context getContext() {
        return context;
    }

    public String getUserId(GestionActivity activity) {
        return store.userId;
    }

    /**
     * The stored downloads, read from storage on each call.
     */
    public PodcastDownloadeds getDownloads() {
        synchronized (STORAGE_LOCK) {
            store = read();
        }
        PodcastDownloadeds podcastDownloadeds = new PodcastDownloadeds();
        podcastDownloadeds.podcastDownloadeds = store.downloads;
        return podcastDownloadeds;
    }

    /**
     * Stores a finished download. A download of the same emission replaces the stored one.
     */
    public void addDownload(PodcastDownloaded podcastDownloaded) {
        synchronized (STORAGE_LOCK) {
            Store fresh = read();
            List<PodcastDownloaded> downloads = withoutEmission(fresh.downloads, podcastDownloaded.emission.id);
            downloads.add(podcastDownloaded);
            fresh.downloads = downloads.toArray(new PodcastDownloaded[0]);
            write(fresh);
            store = fresh;
        }
    }

    /**
     * Drops the download of that emission from the stored list and deletes its file.
     */
    public void removeDownload(PodcastDownloaded podcastDownloaded, GestionActivity activity) {
        synchronized (STORAGE_LOCK) {
            Store fresh = read();
            List<PodcastDownloaded> downloads = withoutEmission(fresh.downloads, podcastDownloaded.emission.id);
            fresh.downloads = downloads.toArray(new PodcastDownloaded[0]);
            write(fresh);
            store = fresh;
        }
        // Without a file name the path would be the files folder itself.
        if (!podcastDownloaded.emission.file_name_downloaded.isEmpty()) {
            File file = new File(podcastDownloaded.emission.getFullPathFileNameDonwloaded(activity));
            if (file.isFile() && !file.delete()) {
                Log.e("AppConfig", "could not delete " + file.getAbsolutePath());
            }
        }
    }

    private List<PodcastDownloaded> withoutEmission(PodcastDownloaded[] downloads, String emissionId) {
        List<PodcastDownloaded> kept = new ArrayList<>(downloads.length);
        for (PodcastDownloaded download : downloads) {
            if (download == null) {
                continue;
            }
            if (download.emission != null && emissionId.equals(download.emission.id)) {
                continue;
            }
            kept.add(download);
        }
        return kept;
    }

    private Store read() {
        return Store.parse(storage.read());
    }

    private void write(Store fresh) {
        storage.write(fresh.toJson());
    }
}
