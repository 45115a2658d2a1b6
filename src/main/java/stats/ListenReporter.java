package stats;

import android.util.Log;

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

    public void report(final Emission emission) {
        TaskRunner.background(new Runnable() {
            @Override
            public void run() {
                try {
                    api.addEmissionView(emission);
                } catch (Exception e) {
                    Log.e("ListenReporter", "emission " + emission.id, e);
                }
            }
        });
    }
}
