package app.gestion;

import android.util.Log;

import app.promo.PodcastApi;
import core.TaskRunner;
import fun.fenralio.objet.Podcast;

/**
 * Adds a podcast to the backend from the link of its feed and gives back the podcast made.
 * Answers arrive on the main thread.
 */
public class PodcastAdder {

    public interface AddListener {
        void onError(String reason);

        void onAdded(Podcast podcast);
    }

    PodcastApi api;
    AddListener listener = null;

    public PodcastAdder(PodcastApi api) {
        this.api = api;
    }

    public void setListener(AddListener listener) {
        this.listener = listener;
    }

    public void addPodcast(final String link) {
        TaskRunner.background(new Runnable() {
            @Override
            public void run() {
                try {
                    final Podcast podcast = api.addPodcastByLink(link);
                    TaskRunner.onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdded(podcast);
                            }
                        }
                    });
                } catch (final Exception e) {
                    Log.e("PodcastAdder", "link " + link, e);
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
