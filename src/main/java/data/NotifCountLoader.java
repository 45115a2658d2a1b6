package data;

import android.util.Log;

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

    public void setCallback(NotifCountCallback callback) {
        this.callback = callback;
    }

    public void refresh() {
        TaskRunner.background(new Runnable() {
            @Override
            public void run() {
                try {
                    final NbNotif nbNotif = api.getNotifCount();
                    TaskRunner.onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCountLoaded(nbNotif);
                            }
                        }
                    });
                } catch (final Exception e) {
                    Log.e("NotifCountLoader", "refresh", e);
                    TaskRunner.onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(TaskRunner.message(e));
                            }
                        }
                    });
                }
            }
        });
    }
}
