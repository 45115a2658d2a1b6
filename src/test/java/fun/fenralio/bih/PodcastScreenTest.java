/*
 * Follows a single podcast from its home row into its screen. The test checks the header, the
 * episode count and the emissions, listed newest first. A popularity sort is driven by views
 * recorded through the data manager. The follow button changes the shown count and the backend's
 * state on each tap. Finally it checks that coming back to the screen adds no second player
 * listener, and that the back control returns home.
 */
package fun.fenralio.bih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import app.promo.PodcastApi;
import app.screen.HomeFragment;
import app.screen.PodcastFragment;
import fun.fenralio.objet.Emission;
import fun.fenralio.utils.PlayerManager;

public class PodcastScreenTest extends AppTestCase {

    @Test
    public void rowOpensThePodcastWithItsEmissionsSortedAndFollowed() throws Exception {
        new PodcastApi(RuntimeEnvironment.getApplication(), "FR").addPodcastByLink(feed("show.xml", "Show", 12));
        launch();
        HomeFragment home = screen();
        RecyclerView homeList = find(home.getView(), R.id.rv_list);
        waitFor("home row", () -> rowTexts(homeList, R.id.titre).size() == 1);
        row(homeList, 0).performClick();
        PodcastFragment screen = screen();
        assertEquals("Show", text(screen, R.id.titre));
        assertEquals("12 episodes", text(screen, R.id.nb_podcasts));
        // Newest first: episode 12, then episode 11.
        waitForRows(screen, 12, "Show episode 12", "Show episode 11");

        // Episode 3 gets two views and episode 5 one. Sorting by popularity therefore lists 3,
        // then 5, then the unviewed episodes starting with 12.
        for (String id : new String[] {"3", "3", "5"}) {
            Emission emission = new Emission();
            emission.id = id;
            activity.dataManager.addEmissionView(emission);
        }
        find(screen.getView(), R.id.tv_sort_by_popularity).performClick();
        waitForRows(screen, 12, "Show episode 3", "Show episode 5", "Show episode 12");
        find(screen.getView(), R.id.tv_sort_by_time).performClick();
        waitForRows(screen, 12, "Show episode 12", "Show episode 11");

        String user = activity.appConfig.getUserId(activity);
        find(screen.getView(), R.id.bt_follow).performClick();
        // The count shown changes at once, before the backend is checked.
        assertEquals("1", text(screen, R.id.nb_favoris));
        waitFor("followed on the backend", () -> backend.isFavorite(user, screen.podcast.id));
        find(screen.getView(), R.id.bt_follow).performClick();
        assertEquals("0", text(screen, R.id.nb_favoris));
        waitFor("unfollowed on the backend", () -> !backend.isFavorite(user, screen.podcast.id));

        // Back on this screen from another, it still has one player listener, not one per visit.
        activity.showSearchFragment();
        activity.onBackPressed();
        assertTrue(screen() == screen);
        // Reads PlayerManager's private listener list by reflection; adding a listener on every
        // visit would make its size 2.
        Field listeners = PlayerManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(PlayerManager.getInstance(activity))).size());

        find(screen.getView(), R.id.ll_back).performClick();
        assertTrue(screen() instanceof HomeFragment);
    }

    /**
     * Text of a view on the podcast screen, found by its id.
     */
    private static String text(PodcastFragment screen, int id) {
        return ((TextView) find(screen.getView(), id)).getText().toString();
    }
}
