package fun.fenralio.gcm;

import android.util.Log;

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

    public void onSuccess(final String token) {
        if (activity == null || activity.dataManager == null) {
            Log.e("GCM_DEBUG", "token received before an activity with a PodcastApi was attached");
            return;
        }
        final PodcastApi api = activity.dataManager;
        TaskRunner.background(new Runnable() {
            @Override
            public void run() {
                try {
                    api.setGcmRegisterId(token);
                } catch (Exception e) {
                    Log.e("GCM_DEBUG", "setGcmRegisterId", e);
                }
            }
        });
    }
}
