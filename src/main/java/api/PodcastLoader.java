package api;

import app.promo.PodcastApi;
import core.AppConfig;
import core.TaskRunner;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Podcasts;

/**
 * Loads pages of podcasts from the backend search. With an id it asks for that one podcast;
 * otherwise the list follows the search text, the category, the compact mode (followed podcasts
 * only) and the media type chosen in the settings. Answers arrive on the main thread.
 */
public class PodcastLoader {

    public interface PodcastLoadCallback {
        void onPodcastsLoaded(Podcasts podcasts);

        void onLoadError(String errorMessage);
    }

    PodcastApi api;
    AppConfig appConfig;
    String startDate;
    String idPodcast;
    boolean compact = false;
    String searchQuery = "";
    Categorie categorie = null;
    PodcastLoadCallback callback = null;

    public PodcastLoader(PodcastApi api, AppConfig appConfig, String startDate, String idPodcast) {
        this.api = api;
        this.appConfig = appConfig;
        this.startDate = startDate;
        this.idPodcast = idPodcast;
    }

    /**
     * Must be set before loadPage, which binds the callback when it is called. A null callback
     * throws there, and a later change does not reach calls already queued.
     */
    public void setCallback(PodcastLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Compact lists show only the podcasts the user follows.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Used by the next loadPage.
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Null for every category. Used by the next loadPage.
     */
    public void setCategory(Categorie categorie) {
        this.categorie = categorie;
    }

    /**
     * Pages start at 1.
     */
    public void loadPage(int page) {
        // The settings are taken now, so a change made while the call runs applies to the next one.
        String query = searchQuery;
        boolean favoritesOnly = compact;
        Categorie selectedCategorie = categorie;
        // This comes from the settings record AppConfig read last, not from storage.
        String mediaType = appConfig.getMediaType();
        // startDate and idPodcast are fixed by the constructor. The page goes as text, so page 2
        // is sent as "2".
        TaskRunner.run("podcasts page " + page, () -> api.searchPodcasts(String.valueOf(page), query, favoritesOnly, startDate, idPodcast, mediaType, selectedCategorie),
                callback::onPodcastsLoaded, callback::onLoadError);
    }
}
