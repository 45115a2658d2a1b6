package api;

import android.util.Log;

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

    public void saveNotif(final boolean withNotif, final Podcast podcast) {
        TaskRunner.background(new Runnable() {
            @Override
            public void run() {
                try {
                    api.setNotifSubscription(podcast, withNotif);
                } catch (Exception e) {
                    Log.e("NotifSaver", "podcast " + podcast.id + " withNotif=" + withNotif, e);
                }
            }
        });
    }
}
