/*
 * Runs one categories request through TaskRunner, then passes either the result or the error to
 * the listener.
 */
package loader;

import app.promo.PodcastApi;
import core.TaskRunner;
import fun.fenralio.objet.Categories;

/**
 * Loads every category with its podcast count. Answers arrive on the main thread.
 */
public class CategoriesLoader {

    public interface CategoriesListener {
        void onLoaded(Categories categories);

        void onError(String error);
    }

    PodcastApi api;
    CategoriesListener listener = null;

    public CategoriesLoader(PodcastApi api) {
        this.api = api;
    }

    public void setListener(CategoriesListener listener) {
        this.listener = listener;
    }

    /**
     * Set the listener before calling load: the method references take it here, so a null listener
     * throws at once.
     */
    public void load() {
        TaskRunner.run("categories", () -> api.getCategoriesWithPodcastCount(), listener::onLoaded, listener::onError);
    }
}
