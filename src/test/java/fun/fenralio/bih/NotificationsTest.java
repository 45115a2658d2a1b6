/*
 * Checks the notification screen. Of two podcasts on the backend, only the followed one, News, is
 * listed, with its notification toggle shown and its follow/read block hidden. Each tap on the
 * toggle flips the backend's notification flag for that user and podcast. Subscribing another
 * podcast to notifications does not make the user follow it.
 */
package fun.fenralio.bih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.promo.PodcastApi;
import app.screen.NotificationFragment;
import fun.fenralio.objet.Podcast;

public class NotificationsTest extends AppTestCase {

    @Test
    public void listsFollowedPodcastsWithANotificationToggleStoredByTheBackend() throws Exception {
        PodcastApi api = new PodcastApi(RuntimeEnvironment.getApplication(), "FR");
        Podcast other = api.addPodcastByLink(feed("other.xml", "Other", 1));
        Podcast news = api.addPodcastByLink(feed("news.xml", "News", 1));
        launch();
        String user = activity.appConfig.getUserId(activity);
        // Set through the activity after launch, so it is stored for the user read just above.
        new PodcastApi(activity, "FR").setFavorite(news, true);

        activity.showNotifFragment();
        NotificationFragment notif = screen();
        RecyclerView list = find(notif.getView(), R.id.rv_list);
        waitFor("followed podcasts", () -> rowTexts(list, R.id.titre).equals(Collections.singletonList("News")));
        // Row 0 is News, the only row.
        assertEquals(View.VISIBLE, find(row(list, 0), R.id.tv_notif).getVisibility());
        assertEquals(View.GONE, find(row(list, 0), R.id.ll_fav_read).getVisibility());

        find(row(list, 0), R.id.tv_notif).performClick();
        waitFor("notifications off", () -> !backend.notifOn(user, news.id));
        // Lays the rows out again before the second tap, so row 0 is the view bound after the
        // first change.
        rowTexts(list, R.id.titre);
        find(row(list, 0), R.id.tv_notif).performClick();
        waitFor("notifications on", () -> backend.notifOn(user, news.id));

        // Turning notifications on follows nothing.
        new PodcastApi(activity, "FR").setNotifSubscription(other, true);
        assertTrue(backend.notifOn(user, other.id));
        assertFalse(backend.isFavorite(user, other.id));
    }
}
