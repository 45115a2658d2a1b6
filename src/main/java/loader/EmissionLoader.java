package loader;

import app.promo.PodcastApi;
import core.TaskRunner;
import fun.fenralio.objet.PodcastEmission;

/**
 * Loads one emission with its podcast, by their ids (as a new-emission push gives them). Answers
 * arrive on the main thread.
 */
public class EmissionLoader {

    public interface Callback {
        void onEmissionLoaded(PodcastEmission podcastEmission);

        void onError(String error);
    }

    PodcastApi api;
    String idPodcast;
    String idEmission;
    Callback listener = null;

    public EmissionLoader(PodcastApi api, String idPodcast, String idEmission) {
        this.api = api;
        this.idPodcast = idPodcast;
        this.idEmission = idEmission;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void load() {
        // setListener must come first: the method references bind the listener when load() runs
        // and throw NullPointerException if none is set. The task name carries the emission id.
        TaskRunner.run("emission " + idEmission, () -> api.getPodcastEmission(idPodcast, idEmission), listener::onEmissionLoaded, listener::onError);
    }
}
