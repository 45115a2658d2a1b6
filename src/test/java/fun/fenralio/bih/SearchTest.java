/*
 * Checks the search screen. Three podcasts in two categories are all listed, and the category list
 * shows each name with its podcast count. Typed text, then a tapped category, narrow the list of
 * podcasts.
 */
package fun.fenralio.bih;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.promo.PodcastApi;
import fragment.SearchFragment;

public class SearchTest extends AppTestCase {

    @Test
    public void searchTextAndCategoryNarrowThePodcasts() throws Exception {
        PodcastApi api = new PodcastApi(RuntimeEnvironment.getApplication(), "FR");
        api.addPodcastByLink(feed("a.xml", "Morning News", 1, "News"));
        api.addPodcastByLink(feed("b.xml", "Morning Tech", 1, "Technology"));
        api.addPodcastByLink(feed("c.xml", "Evening News", 1, "News"));
        launch();
        find(((Fragment) screen()).getView(), R.id.tv_menu_search).performClick();
        SearchFragment search = screen();
        waitForRows(search, 3, "Morning News", "Morning Tech", "Evening News");
        RecyclerView categories = find(search.getView(), R.id.rv_categories);
        // Two News podcasts and one Technology podcast give counts of 2 and 1.
        waitFor("categories", () -> rowTexts(categories, R.id.tv_libelle).equals(Arrays.asList("News", "Technology")));
        assertEquals(Arrays.asList("2", "1"), rowTexts(categories, R.id.tv_nb));

        ((EditText) find(search.getView(), R.id.et_search)).setText("morning");
        waitForRows(search, 2, "Morning News", "Morning Tech");
        // Category row 0 is News, which leaves only Morning News.
        row(categories, 0).performClick();
        waitForRows(search, 1, "Morning News");
    }
}
