/*
 * Checks the settings screen against the backend and the app config. After a follow on home, the
 * notification count shown comes from the backend. Choosing the second media type stores AUDIO.
 * The notification row opens the notification screen. Back on home, a refresh drops the feed whose
 * media is video.
 */
package fun.fenralio.bih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import app.promo.PodcastApi;
import app.screen.HomeFragment;
import app.screen.NotificationFragment;
import app.screen.SettingsFragment;
import fun.fenralio.objet.Podcast;

public class SettingsTest extends AppTestCase {

    @Test
    public void mediaTypeIsStoredAndFilteredAndTheNotificationCountComesFromTheBackend() throws Exception {
        PodcastApi api = new PodcastApi(RuntimeEnvironment.getApplication(), "FR");
        Podcast talk = api.addPodcastByLink(feed("talk.xml", "Talk", 1));
        // Only writes the feed for now, so its file can be edited before the backend reads it.
        String clips = feed("clips.xml", "Clips", 1);
        File clipsFile = new File(folder, "clips.xml");
        // Switches the enclosure type to video/mp4, making Clips a video-only feed.
        Files.writeString(clipsFile.toPath(), Files.readString(clipsFile.toPath()).replace("audio/mpeg", "video/mp4"));
        api.addPodcastByLink(clips);
        launch();
        HomeFragment home = screen();
        RecyclerView list = find(home.getView(), R.id.rv_list);
        waitFor("home list", () -> rowTexts(list, R.id.titre).equals(Arrays.asList("Talk", "Clips")));
        // The user follows Talk from its row.
        find(row(list, 0), R.id.ll_favoris).performClick();
        String user = activity.appConfig.getUserId(activity);
        // Following from the row also turns notifications on for that podcast, which is what the
        // backend check reads.
        waitFor("follow stored", () -> backend.notifOn(user, talk.id));

        find(home.getView(), R.id.tv_menu_settings).performClick();
        SettingsFragment settings = screen();
        TextView count = find(settings.getView(), R.id.tv_notification);
        TextView mediaType = find(settings.getView(), R.id.tv_podcast);
        // The one followed podcast gives a count of 1.
        waitFor("count from the backend", () -> count.getText().toString().equals("1"));

        find(settings.getView(), R.id.rl_podcast).performClick();
        // Item 1 of the picker is stored as AUDIO and shown as the audio label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("AUDIO", activity.appConfig.getMediaType());
        assertEquals(activity.getString(R.string.audio), mediaType.getText().toString());

        find(settings.getView(), R.id.rl_notif).performClick();
        assertTrue(screen() instanceof NotificationFragment);

        // Back home, a refresh asks for audio only: the video-only feed is gone.
        find(((NotificationFragment) screen()).getView(), R.id.tv_menu_home).performClick();
        assertSame(home, screen());
        // An explicit refresh reloads the list with the stored media type.
        home.podcastAdapter.refresh();
        waitFor("audio only", () -> rowTexts(list, R.id.titre).equals(Collections.singletonList("Talk")));
    }
}
