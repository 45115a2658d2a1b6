package core;

import android.content.Context;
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

    /**
     * One edit to the freshly read record. It runs while STORAGE_LOCK is held.
     */
    private interface Change {
        void apply(Store store);
    }

    /**
     * Package-private: code outside core gets instances through create.
     */
    AppConfig(Context context, Store store) {
        this.context = context;
        this.storage = new LocalStorage(context);
        this.store = store;
    }

    /**
     * The Store comes from AppConfigBuilder.build(), which sets its Context.
     */
    public static AppConfig create(Store store) {
        return new AppConfig(store.context, store);
    }

    /**
     * Makes the user id on the first launch only; later launches keep the stored one.
     */
    public void init() {
        update(s -> {
            // Only an empty id is replaced, so calling init again keeps the id already made.
            if (s.userId.isEmpty()) s.userId = UUID.randomUUID().toString();
        });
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
        // startDate is written on every call. A call made after setLastUpdate would give this
        // launch's own time.
        update(s -> s.startDate = s.lastUpdate.isEmpty() ? now : s.lastUpdate);
        // update has just replaced store, so this is the value written.
        return store.startDate;
    }

    public void setLastUpdate(String date) {
        update(s -> s.lastUpdate = date);
    }

    /**
     * The country of the Context's locale, e.g. "FR"; a locale without a country gives "FR" for
     * French and "US" otherwise, so the answer is never empty.
     */
    public String getCountry(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (!locale.getCountry().isEmpty()) {
            return locale.getCountry();
        }
        // Example: "fr" without a country gives "FR"; "de" without a country gives "US".
        return "fr".equals(locale.getLanguage()) ? "FR" : "US";
    }

    public void setAdsRemoved(boolean adsRemoved) {
        update(s -> s.adsRemoved = adsRemoved);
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
        update(s -> s.rated = true);
    }

    /**
     * "AUDIO", "VIDEO" or "AUDIO_VIDEO".
     */
    public void setMediaType(String mediaType) {
        update(s -> s.mediaType = mediaType);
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
        // Example: a count of 3 gives "3". Passing the int itself to setText would be read as a
        // string resource id.
        return String.valueOf(store.notifCount);
    }

    public void setNotifCount(int notifCount) {
        update(s -> s.notifCount = notifCount);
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
            // This read also refreshes the record the other getters answer from.
            store = read();
        }
        PodcastDownloadeds podcastDownloadeds = new PodcastDownloadeds();
        // This is the record's own array, not a copy; changing it writes nothing back.
        podcastDownloadeds.podcastDownloadeds = store.downloads;
        return podcastDownloadeds;
    }

    /**
     * Stores a finished download. A download of the same emission replaces the stored one.
     */
    public void addDownload(PodcastDownloaded podcastDownloaded) {
        update(s -> {
            // Matching on emission id keeps at most one entry per emission, and the new one goes
            // last.
            List<PodcastDownloaded> downloads = withoutEmission(s.downloads, podcastDownloaded.emission.id);
            downloads.add(podcastDownloaded);
            s.downloads = downloads.toArray(new PodcastDownloaded[0]);
        });
    }

    /**
     * Drops the download of that emission from the stored list and deletes its file.
     */
    public void removeDownload(PodcastDownloaded podcastDownloaded, GestionActivity activity) {
        // The entry is dropped before the file. If the delete fails, the entry is already gone and
        // the failure is only logged.
        update(s -> s.downloads = withoutEmission(s.downloads, podcastDownloaded.emission.id).toArray(new PodcastDownloaded[0]));
        // Without a file name the path would be the files folder itself.
        if (!podcastDownloaded.emission.file_name_downloaded.isEmpty()) {
            File file = new File(podcastDownloaded.emission.getFullPathFileNameDownloaded(activity));
            // isFile skips a path that is missing or is a folder.
            if (file.isFile() && !file.delete()) {
                Log.e("AppConfig", "could not delete " + file.getAbsolutePath());
            }
        }
    }

    private List<PodcastDownloaded> withoutEmission(PodcastDownloaded[] downloads, String emissionId) {
        // Sized to the old length, the most the result can hold.
        List<PodcastDownloaded> kept = new ArrayList<>(downloads.length);
        for (PodcastDownloaded download : downloads) {
            // Called on emissionId, so a stored entry whose id is null is kept.
            if (!emissionId.equals(download.emission.id)) {
                kept.add(download);
            }
        }
        return kept;
    }

    /**
     * Re-reads the stored record, changes it and writes it back under the one lock.
     */
    private void update(Change change) {
        synchronized (STORAGE_LOCK) {
            // Reading fresh under the lock picks up writes from other instances. Without it, a
            // change here would write back their fields with stale values.
            Store fresh = read();
            change.apply(fresh);
            write(fresh);
            // The cached record is replaced only after the write.
            store = fresh;
        }
    }

    private Store read() {
        return Store.parse(storage.read());
    }

    private void write(Store fresh) {
        storage.write(fresh.toJson());
    }
}
