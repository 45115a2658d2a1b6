package api;

import app.promo.PodcastApi;
import core.TaskRunner;
import fun.fenralio.objet.Podcast;

/**
 * Follows or unfollows a podcast on the backend. The callers change the podcast locally first and
 * wait for no answer, so a failure is only logged.
 */
public class FavoriteUpdater {

    PodcastApi api;

    public FavoriteUpdater(PodcastApi api) {
        this.api = api;
    }

    public void updateFavorite(boolean favorite, Podcast podcast) {
        // Nothing waits for the answer, so the caller never hears whether the follow worked;
        // TaskRunner only logs a failure.
        TaskRunner.run("favorite " + podcast.id, () -> {
            api.setFavorite(podcast, favorite);
            return null;
        }, null, null);
    }
}
