package api;

import app.promo.PodcastApi;
import core.TaskRunner;
import fun.fenralio.objet.Podcast;

/**
 * Turns the new-emission notifications of a followed podcast on or off on the backend. The caller
 * toggles the podcast locally and waits for no answer, so a failure is only logged.
 */
public class NotifSaver {

    PodcastApi api;

    public NotifSaver(PodcastApi api) {
        this.api = api;
    }

    public void saveNotif(boolean withNotif, Podcast podcast) {
        // No result or error handler is given, so the outcome never reaches the caller; TaskRunner
        // only logs a failure.
        TaskRunner.run("notifications " + podcast.id, () -> {
            api.setNotifSubscription(podcast, withNotif);
            return null;
        }, null, null);
    }
}
