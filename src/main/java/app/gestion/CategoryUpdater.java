package app.gestion;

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

    /**
     * Set this before updateCategory.
     */
    public void setListener(CategoryUpdateListener listener) {
        this.listener = listener;
    }

    public void updateCategory(Podcast podcast, Categorie categorie) {
        // The listener is bound when this runs, so a null listener throws here. The task name
        // carries the category id only.
        TaskRunner.run("categorie " + categorie.id, () -> api.addCategoryToPodcast(podcast, categorie), listener::onUpdated, listener::onError);
    }
}
