package app.gestion;

import android.util.Log;

import app.promo.PodcastApi;
import core.TaskRunner;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Podcast;

/**
 * Gives a podcast the user's own category on the backend and hands back the podcast as the
 * backend now has it. Answers arrive on the main thread.
 */
public class CategoryUpdater {

    public interface CategoryUpdateListener {
        void onUpdated(Podcast podcast);

        void onError(String reason);
    }

    PodcastApi api;
    CategoryUpdateListener listener = null;

    public CategoryUpdater(PodcastApi api) {
        this.api = api;
    }

    public void setListener(CategoryUpdateListener listener) {
        this.listener = listener;
    }

    public void updateCategory(final Podcast podcast, final Categorie categorie) {
        TaskRunner.background(new Runnable() {
            @Override
            public void run() {
                try {
                    final Podcast updated = api.addCategoryToPodcast(podcast, categorie);
                    TaskRunner.onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onUpdated(updated);
                            }
                        }
                    });
                } catch (final Exception e) {
                    Log.e("CategoryUpdater", "podcast " + podcast.id + " categorie " + categorie.id, e);
                    TaskRunner.onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(TaskRunner.message(e));
                            }
                        }
                    });
                }
            }
        });
    }
}
