/*
 * Checks that the home screen shows the backend's podcasts page by page. Twelve podcasts are added
 * through PodcastApi before launch. The list first holds ten rows, and laying out its rows loads
 * the last two. Back on home then finishes the activity.
 */
package fun.fenralio.bih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

import app.promo.PodcastApi;
import app.screen.HomeFragment;

public class HomeTest extends AppTestCase {

    @Test
    public void homeListsThePodcastsOfTheBackendAndPagesOn() throws Exception {
        PodcastApi api = new PodcastApi(org.robolectric.RuntimeEnvironment.getApplication(), "FR");
        for (int i = 1; i <= 12; i++) {
            api.addPodcastByLink(feed("feed" + i + ".xml", "Show " + i, 1));
        }
        launch();
        HomeFragment home = screen();
        RecyclerView list = home.getView().findViewById(R.id.rv_list);
        // Twelve podcasts against a first page of ten leave two rows for the second page.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 10);
        // Binding the last row asks for the next page.
        rowTexts(list, R.id.titre);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 12);
        assertEquals(Arrays.asList("Show 1", "Show 2"), rowTexts(list, R.id.titre).subList(0, 2));

        // Back on home closes the app and pops no screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Home is still the current screen after back.
        assertTrue(screen() instanceof HomeFragment);
    }
}
