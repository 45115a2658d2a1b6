package fun.fenralio.bih;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import app.promo.PodcastApi;
import app.screen.DownloadedFragment;
import app.screen.EmissionFragment;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.PodcastDownloaded;

public class DownloadTest extends AppTestCase {

    @Test
    public void downloadIconWaitsForPermissionThenFetchesAndStoresTheFile() throws Exception {
        RecyclerView list = openPodcast();
        Files.write(new File(folder, "show.xml-2.mp3").toPath(), new byte[5000]);
        find(row(list, 0), R.id.iv_download).performClick();
        idle();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, notifications().getAllNotifications().size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("download stored", () -> downloads().length == 1);
        PodcastDownloaded done = downloads()[0];
        assertEquals("Show - Show episode 2.mp3", done.emission.file_name_downloaded);
        assertEquals(5000, new File(done.emission.getFullPathFileNameDonwloaded(activity)).length());
        assertTrue(downloaderService.isDownloaded(done.emission));
        Notification result = notifications().getNotification(200000 + Integer.parseInt(done.emission.id));
        assertEquals(activity.getString(R.string.download_completed), result.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, notifications().getAllNotifications().size());
    }

    @Test
    public void aLinkThatCannotBeReachedStoresNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        RecyclerView list = openPodcast();
        backend.stop();
        find(row(list, 0), R.id.iv_download).performClick();
        String failed = activity.getString(R.string.downloading_failed);
        waitFor("failure notice", () -> notifications().getAllNotifications().stream()
                .anyMatch(n -> failed.equals(n.extras.getString(Notification.EXTRA_TEXT))));
        assertEquals(0, downloads().length);
        assertEquals(0, activity.getExternalFilesDir(null).list().length);
    }

    @Test
    public void downloadedScreenDropsLostFilesOpensAndRemoves() throws Exception {
        Podcast podcast = new PodcastApi(RuntimeEnvironment.getApplication(), "FR").addPodcastByLink(feed("show.xml", "Show", 2));
        launch();
        PodcastDownloaded kept = store(podcast, "1", true);
        store(podcast, "2", false);
        activity.findViewById(R.id.tv_menu_downloaded).performClick();
        RecyclerView list = this.<DownloadedFragment>screen().getView().findViewById(R.id.rv_list);
        assertEquals(Collections.singletonList("Episode 1"), rowTexts(list, R.id.titre));
        assertEquals(1, downloads().length);

        row(list, 0).performClick();
        assertEquals("1.mp3", this.<EmissionFragment>screen().emission.file_name_downloaded);

        activity.showDownloadedFragment();
        rowTexts(list, R.id.titre);
        find(row(list, 0), R.id.iv_croix).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, downloads().length);
        assertFalse(new File(kept.emission.getFullPathFileNameDonwloaded(activity)).exists());
    }

    /** The podcast screen of a two-episode feed, reached from home; its newest row is episode 2. */
    private RecyclerView openPodcast() throws Exception {
        new PodcastApi(RuntimeEnvironment.getApplication(), "FR").addPodcastByLink(feed("show.xml", "Show", 2));
        launch();
        RecyclerView home = this.<Fragment>screen().getView().findViewById(R.id.rv_list);
        waitFor("home list", () -> home.getAdapter().getItemCount() == 1);
        rowTexts(home, R.id.titre);
        row(home, 0).performClick();
        RecyclerView list = this.<Fragment>screen().getView().findViewById(R.id.rv_list);
        waitFor("emissions", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Show episode 2", "Show episode 1"), rowTexts(list, R.id.titre));
        return list;
    }

    private PodcastDownloaded store(Podcast podcast, String id, boolean withFile) throws Exception {
        PodcastDownloaded download = new PodcastDownloaded();
        download.podcast = podcast;
        download.emission.id = id;
        download.emission.title = "Episode " + id;
        download.emission.file_name_downloaded = id + ".mp3";
        if (withFile) Files.write(new File(download.emission.getFullPathFileNameDonwloaded(activity)).toPath(), new byte[10]);
        activity.appConfig.addDownload(download);
        return download;
    }

    private PodcastDownloaded[] downloads() {
        return activity.appConfig.getDownloads().podcastDownloadeds;
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(NotificationManager.class));
    }
}
