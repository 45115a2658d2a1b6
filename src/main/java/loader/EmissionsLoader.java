package loader;

import app.promo.PodcastApi;
import core.AppConfig;
import core.TaskRunner;
import fun.fenralio.objet.Emissions;

/**
 * Loads pages of a podcast's emissions, newest first or, with byPopularity, most listened first,
 * keeping to the media type chosen in the settings. Answers arrive on the main thread.
 */
public class EmissionsLoader {

    public interface EmissionsListener {
        void onError(String error);

        void onLoaded(Emissions emissions);
    }

    /**
     * Read by the next load.
     */
    public boolean byPopularity = false;

    PodcastApi api;
    AppConfig appConfig;
    String podcastId;
    String startDate;
    EmissionsListener listener = null;

    public EmissionsLoader(PodcastApi api, AppConfig appConfig, String podcastId, String startDate) {
        this.api = api;
        this.appConfig = appConfig;
        this.podcastId = podcastId;
        this.startDate = startDate;
    }

    public void setListener(EmissionsListener listener) {
        this.listener = listener;
    }

    /**
     * Pages start at 1.
     */
    public void load(int page) {
        // The media type is read now, on the calling thread, so a settings change applies from the
        // next load.
        String mediaType = appConfig.getMediaType();
        // byPopularity is read inside the task when it runs, not when load() is called. The
        // listener, though, is bound now and must not be null.
        TaskRunner.run("emissions page " + page, () -> api.listEmissions(String.valueOf(page), podcastId, startDate, byPopularity, mediaType),
                listener::onLoaded, listener::onError);
    }
}
