package api;

import android.util.Log;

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

    public void updateFavorite(final boolean favorite, final Podcast podcast) {
        TaskRunner.background(new Runnable() {
            @Override
            public void run() {
                try {
                    api.setFavorite(podcast, favorite);
                } catch (Exception e) {
                    Log.e("FavoriteUpdater", "podcast " + podcast.id + " favorite=" + favorite, e);
                }
            }
        });
    }
}
