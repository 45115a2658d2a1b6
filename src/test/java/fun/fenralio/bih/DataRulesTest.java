/*
 * Checks data rules through the screens: a backend error is shown and the list loads again once
 * the data exists, startDate is the lastUpdate stored by the previous launch, paging stops at an
 * empty page, a failed later page is asked for again, an empty refresh clears the list, and a
 * duration of a day keeps counting hours. Tests wait on the main looper for rows to bind and
 * spinners to hide.
 */
package fun.fenralio.bih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.promo.PodcastApi;
import app.screen.AddFeedFragment;
import app.screen.HomeFragment;
import app.screen.PodcastFragment;
import backend.PodcastBackend;
import data.LocalStorage;
import data.Store;
import fun.fenralio.objet.CountDown;
import fun.fenralio.objet.Podcast;
import helper.TimeFormatter;

public class DataRulesTest extends AppTestCase {

    @Test
    public void backendErrorReachesTheListenerAndTheListRecovers() throws Exception {
        launch();
        // Podcast "1" is not on the backend yet: its emission list, refreshed, answers an error.
        Podcast later = new Podcast();
        later.id = "1";
        activity.showPodcastFragment(later);
        PodcastFragment podcastScreen = screen();
        SwipeRefreshLayout swipe = find(podcastScreen.getView(), R.id.swipe);
        // Both waits end when the swipe spinner stops, which also happens after a failed load; the
        // sort-by-time click sends the refresh.
        waitFor("first error", () -> !swipe.isRefreshing());
        find(podcastScreen.getView(), R.id.tv_sort_by_time).performClick();
        waitFor("refresh error", () -> !swipe.isRefreshing());

        activity.showAddFragment();
        AddFeedFragment add = screen();
        String link = backend.fileUrl("later.xml");
        ((TextView) find(add.getView(), R.id.et_link)).setText(link);
        find(add.getView(), R.id.bt_add).performClick();
        // later.xml is not written yet, so the backend answers 404 and its message reaches the
        // toast word for word.
        String reason = "Feed unreachable: " + link + " (HTTP 404)";
        waitFor("backend's reason", () -> reason.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, find(add.getView(), R.id.progress_bar).getVisibility());

        // The feed now exists: adding it makes podcast "1" and brings back the same screen,
        // whose list sends a new request on refresh.
        feed("later.xml", "Later", 3);
        find(add.getView(), R.id.bt_add).performClick();
        waitFor("podcast screen", () -> screen() == podcastScreen);
        find(podcastScreen.getView(), R.id.tv_sort_by_time).performClick();
        RecyclerView list = find(podcastScreen.getView(), R.id.rv_list);
        // Three rows, because the feed was written with three episodes; the earlier errors left
        // the list able to load.
        waitFor("emissions", () -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void startDateIsThePreviousLaunchsLastUpdate() {
        // This pattern has fixed-width fields from year down to second, so string order is time
        // order and compareTo can bound the stored value.
        String pattern = "yyyy-MM-dd HH:mm:ss";
        String before = TimeFormatter.format(pattern);
        launch();
        String first = storedLastUpdate();
        assertTrue(before.compareTo(first) <= 0 && first.compareTo(TimeFormatter.format(pattern)) <= 0);
        assertEquals(first, activity.startDate);

        // Waits until the clock shows a later second, so the second launch's lastUpdate can be
        // told apart from the first.
        waitFor("next second", () -> TimeFormatter.format(pattern).compareTo(first) > 0);
        controller.pause().stop().destroy();
        launch();
        assertEquals(first, activity.startDate);
        assertTrue(storedLastUpdate().compareTo(first) > 0);
    }

    private static String storedLastUpdate() {
        return Store.parse(new LocalStorage(RuntimeEnvironment.getApplication()).read()).lastUpdate;
    }

    @Test
    public void anEmptyPageEndsPaging() throws Exception {
        // Ten podcasts with one episode each exist before launch, so the home list's first page
        // holds exactly ten rows.
        PodcastApi api = new PodcastApi(RuntimeEnvironment.getApplication(), "FR");
        for (int i = 1; i <= 10; i++) {
            api.addPodcastByLink(feed("feed" + i + ".xml", "Show " + i, 1));
        }
        launch();
        HomeFragment home = screen();
        RecyclerView list = find(home.getView(), R.id.rv_list);
        View spinner = find(home.getView(), R.id.progress_bar);
        SwipeRefreshLayout swipe = find(home.getView(), R.id.swipe);
        waitFor("first page", () -> list.getAdapter().getItemCount() == 10 && !swipe.isRefreshing());
        // Laying the list out binds its last row, which asks for page 2 and shows the spinner.
        rowTexts(list, R.id.titre);
        assertEquals("page 2 asked for", View.VISIBLE, spinner.getVisibility());
        waitFor("empty page 2", () -> spinner.getVisibility() == View.GONE);

        // Binding the last row again asks for nothing more.
        list.getAdapter().notifyDataSetChanged();
        assertEquals(10, rowTexts(list, R.id.titre).size());
        assertEquals(View.GONE, spinner.getVisibility());
        assertFalse(swipe.isRefreshing());
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedLaterPageIsAskedForAgainAndAnEmptyRefreshEmptiesTheList() throws Exception {
        addShows();
        launch();
        View homeView = this.<HomeFragment>screen().getView();
        RecyclerView home = find(homeView, R.id.rv_list);
        waitFor("first page", () -> home.getAdapter().getItemCount() == 10);
        // Keeps the port so the restarted backend answers at the URL the app already uses;
        // stopping it makes the page 2 request that binding triggers fail.
        int port = backend.port();
        backend.stop();
        rowTexts(home, R.id.titre);
        waitFor("page 2 failed", () -> find(homeView, R.id.progress_bar).getVisibility() == View.GONE);
        backend = PodcastBackend.start(port, folder);
        addShows();
        // Rebinding the rows makes the last row ask for page 2 again; eleven rows prove the failed
        // page was retried, not skipped.
        home.getAdapter().notifyDataSetChanged();
        rowTexts(home, R.id.titre);
        waitFor("page 2", () -> home.getAdapter().getItemCount() == 11);

        // The same on a podcast's emissions: Show 1 has 12.
        row(home, 0).performClick();
        PodcastFragment podcast = screen();
        RecyclerView list = find(podcast.getView(), R.id.rv_list);
        waitFor("first page of emissions", () -> list.getAdapter().getItemCount() == 10);
        backend.stop();
        rowTexts(list, R.id.titre);
        waitFor("page 2 failed", () -> find(podcast.getView(), R.id.progress_bar).getVisibility() == View.GONE);
        backend = PodcastBackend.start(port, folder);
        addShows();
        list.getAdapter().notifyDataSetChanged();
        rowTexts(list, R.id.titre);
        waitFor("page 2 of emissions", () -> list.getAdapter().getItemCount() == 12);

        // No video emission: the refreshed first page is empty, and the list is told its rows went.
        boolean[] told = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        // Every feed holds only audio items, so asking for video makes the refreshed first page
        // empty.
        activity.appConfig.setMediaType("VIDEO");
        find(podcast.getView(), R.id.tv_sort_by_time).performClick();
        waitFor("empty first page", () -> list.getAdapter().getItemCount() == 0);
        // The observer proves the adapter reported the change instead of only returning a zero
        // count.
        assertTrue(told[0]);
    }

    /** Eleven podcasts, the first with twelve emissions, added in the same order each time. */
    private void addShows() throws Exception {
        PodcastApi api = new PodcastApi(RuntimeEnvironment.getApplication(), "FR");
        for (int i = 1; i <= 11; i++) {
            api.addPodcastByLink(feed("feed" + i + ".xml", "Show " + i, i == 1 ? 12 : 1));
        }
    }

    @Test
    public void aDurationOfADayOrMoreKeepsItsHours() {
        CountDown countDown = new CountDown();
        // 86400 + 300 seconds is 24 hours and 5 minutes; the hours are not folded into days, and
        // trim ignores surrounding spaces in the text.
        countDown.calculateCountDownForNbSec(86400 + 300);
        assertEquals("24 h 5 min", countDown.getTextAffichageDuree(RuntimeEnvironment.getApplication()).trim());
    }
}
