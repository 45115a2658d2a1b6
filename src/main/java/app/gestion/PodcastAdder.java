package app.gestion;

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

    /**
     * Set this before addPodcast.
     */
    public void setListener(AddListener listener) {
        this.listener = listener;
    }

    public void addPodcast(String link) {
        // Both handlers are bound here, so a null listener throws at this line. The link also
        // names the task in the log.
        TaskRunner.run("add " + link, () -> api.addPodcastByLink(link), listener::onAdded, listener::onError);
    }
}
