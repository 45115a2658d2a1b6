package loader;

import android.util.Log;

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

    public void load() {
        TaskRunner.background(new Runnable() {
            @Override
            public void run() {
                try {
                    final Categories categories = api.getCategoriesWithPodcastCount();
                    TaskRunner.onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoaded(categories);
                            }
                        }
                    });
                } catch (final Exception e) {
                    Log.e("CategoriesLoader", "load", e);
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
