package stats;

import app.promo.PodcastApi;
import core.TaskRunner;
import fun.fenralio.objet.Emission;

/**
 * Counts one listen of an emission on the backend. Called from the player on the main thread, so
 * the call runs in the background; nobody waits for it and a failure is only logged.
 */
public class ListenReporter {

    PodcastApi api;

    public ListenReporter(PodcastApi api) {
        this.api = api;
    }

    public void report(Emission emission) {
        // emission must not be null, since its id is read here on the calling thread. Both
        // callbacks are null, so no one hears the result.
        TaskRunner.run("listen " + emission.id, () -> {
            api.addEmissionView(emission);
            return null;
        }, null, null);
    }
}
