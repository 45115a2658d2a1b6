package data;

import app.promo.PodcastApi;
import core.TaskRunner;
import fun.fenralio.objet.NbNotif;

/**
 * Asks the backend how many podcasts the user gets notifications for. Answers arrive on the main
 * thread.
 */
public class NotifCountLoader {

    public interface NotifCountCallback {
        void onCountLoaded(NbNotif result);

        void onError(String message);
    }

    PodcastApi api;
    NotifCountCallback callback = null;

    public NotifCountLoader(PodcastApi api) {
        this.api = api;
    }

    /**
     * Set this before refresh.
     */
    public void setCallback(NotifCountCallback callback) {
        this.callback = callback;
    }

    public void refresh() {
        // The callback is bound here, so a null callback throws at this line.
        TaskRunner.run("notification count", () -> api.getNotifCount(), callback::onCountLoaded, callback::onError);
    }
}
