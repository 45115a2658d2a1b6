package fun.fenralio.bih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.screen.AddFeedFragment;
import app.screen.PodcastFragment;

public class AddFeedTest extends AppTestCase {

    /** A feed the backend finds by its iTunes id, as it does for an itunes.apple.com link. */
    private void itunesFeed() throws Exception {
        feed("b.xml", "Show B", 1);
        // The directory maps id 123456 to b.xml. This lets the backend resolve the iTunes link's
        // id.
        Files.writeString(new File(folder, "itunes-directory.txt").toPath(), "123456 b.xml\n");
    }

    private String openedPodcast() {
        waitFor("podcast screen", () -> screen() instanceof PodcastFragment);
        return ((PodcastFragment) screen()).podcast.title;
    }

    @Test
    public void badLinksTurnRedAndSendNothingAFeedLinkAddsAndOpensThePodcast() throws Exception {
        itunesFeed();
        launch();
        // Reached through the top menu, as a user would.
        find(((Fragment) screen()).getView(), R.id.tv_menu_add).performClick();
        AddFeedFragment add = screen();
        EditText link = find(add.getView(), R.id.et_link);
        // A rejected link shows only as red text, so the color is the check.
        int red = ContextCompat.getColor(activity, R.color.inputRouge);
        // Not a URL, though the backend would add it: it must not be sent.
        link.setText("/us/podcast/show-b/id123456");
        find(add.getView(), R.id.bt_add).performClick();
        assertEquals(red, link.getCurrentTextColor());
        // An empty link is rejected the same way.
        link.setText("");
        find(add.getView(), R.id.bt_add).performClick();
        assertEquals(red, link.getCurrentTextColor());

        // feed returns the served URL of a.xml, which is a valid feed link.
        link.setText(feed("a.xml", "Show A", 1));
        find(add.getView(), R.id.bt_add).performClick();
        assertEquals("Show A", openedPodcast());
        // Backend calls run in order, so a bad link sent earlier would be there by now.
        assertEquals(1, activity.dataManager.searchPodcasts("1", "", false, "", "", "", null).podcasts.size());
        // No error toast came from the rejected links or from the add.
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.une_erreur_est_survenue)));
    }

    @Test
    public void itunesLinkInAViewIntentAddsAndOpensThePodcast() throws Exception {
        itunesFeed();
        // The app is started by a VIEW intent, as a tapped iTunes link would start it.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://itunes.apple.com/us/podcast/show-b/id123456")));
        assertEquals("Show B", openedPodcast());
    }
}
