package fun.fenralio.gcm;

import app.promo.PodcastApi;
import core.TaskRunner;
import fun.fenralio.bih.GestionActivity;

/**
 * Receives the messaging token (FirebaseMessaging.getToken's success listener) and registers it
 * with the backend through the attached activity's PodcastApi, so pushes reach this user.
 */
public class GcmInstanceIDListenerService {

    GestionActivity activity = null;

    public void attach(GestionActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(String token) {
        // attach() must have run first. The api is read here, on the calling thread, before the
        // task starts, so a later attach() does not change which api sends this token.
        PodcastApi api = activity.dataManager;
        // No callbacks are passed, so nothing comes back to this object from the task.
        TaskRunner.run("token", () -> {
            api.setGcmRegisterId(token);
            return null;
        }, null, null);
    }
}
