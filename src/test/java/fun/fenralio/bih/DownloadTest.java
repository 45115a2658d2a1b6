/*
 * Tests downloading an emission end to end: the storage permission gates the start, the served
 * file is stored under a name built from podcast and emission titles, a result notice replaces the
 * progress notice, failures store nothing, the downloaded screen drops entries whose file is gone,
 * a request waits for the service to be bound, and cancelling from a notice stops only that
 * download. Progress notices are read at 100000 plus the emission id and result notices at 200000
 * plus it.
 */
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

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.promo.PodcastApi;
import app.screen.DownloadedFragment;
import app.screen.EmissionFragment;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.PodcastDownloaded;
import fun.fenralio.utils.DownloadServiceManager;

public class DownloadTest extends AppTestCase {

    @Test
    public void downloadIconWaitsForPermissionThenFetchesAndStoresTheFile() throws Exception {
        RecyclerView list = openPodcast();
        // The feed's enclosure for episode 2 is show.xml-2.mp3, so this gives that link a
        // 5000-byte body; row 0 is episode 2 because the list shows the newest first.
        Files.write(new File(folder, "show.xml-2.mp3").toPath(), new byte[5000]);
        find(row(list, 0), R.id.iv_download).performClick();
        idle();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission the click only requests it: no download starts and no notice is
        // posted.
        assertEquals(0, notifications().getAllNotifications().size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Grants the permission and reports the result to the activity as the system would, which
        // starts the pending download.
        activity.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("download stored", () -> downloads().length == 1);
        PodcastDownloaded done = downloads()[0];
        // The stored name is the podcast title, a dash, the emission title and .mp3.
        assertEquals("Show - Show episode 2.mp3", done.emission.file_name_downloaded);
        assertEquals(5000, new File(done.emission.getFullPathFileNameDownloaded(activity)).length());
        assertTrue(downloaderService.isDownloaded(done.emission));
        Notification result = notifications().getNotification(200000 + Integer.parseInt(done.emission.id));
        assertEquals(activity.getString(R.string.download_completed), result.extras.getString(Notification.EXTRA_TEXT));
        // The completed notice is the only one left, so the progress notice is gone.
        assertEquals(1, notifications().getAllNotifications().size());

        // With the app closed, the notice opens the downloaded screen.
        controller.pause().stop().destroy();
        // Relaunching with the intent saved in the notice's PendingIntent acts as a tap after the
        // activity is gone.
        launch(shadowOf(result.contentIntent).getSavedIntent());
        assertTrue(screen() instanceof DownloadedFragment);
    }

    @Test
    public void anHttpErrorOrALinkThatCannotBeReachedStoresNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        RecyclerView list = openPodcast();
        String failed = activity.getString(R.string.downloading_failed);
        // No file behind episode 2's link: the backend answers 404.
        find(row(list, 0), R.id.iv_download).performClick();
        waitFor("failure notice", () -> notifications().getAllNotifications().stream()
                .anyMatch(n -> failed.equals(n.extras.getString(Notification.EXTRA_TEXT))));
        // The 404 leaves no entry in the downloads list.
        assertEquals(0, downloads().length);
        // With the backend stopped, the next download, of episode 1, cannot even connect.
        backend.stop();
        rowTexts(list, R.id.titre);
        find(row(list, 1), R.id.iv_download).performClick();
        waitFor("failure notice", () -> notifications().getAllNotifications().stream()
                .filter(n -> failed.equals(n.extras.getString(Notification.EXTRA_TEXT))).count() == 2);
        assertEquals(0, downloads().length);
        // Neither failure left a file, not even a partial one, in the app's external files folder.
        assertEquals(0, activity.getExternalFilesDir(null).list().length);
    }

    @Test
    public void downloadedScreenDropsLostFilesOpensAndRemoves() throws Exception {
        Podcast podcast = new PodcastApi(RuntimeEnvironment.getApplication(), "FR").addPodcastByLink(feed("show.xml", "Show", 2));
        launch();
        // Entry 1 has its file on disk and entry 2 only its record, so the screen must show one
        // row and drop the other from storage.
        PodcastDownloaded kept = store(podcast, "1", true);
        store(podcast, "2", false);
        activity.findViewById(R.id.tv_menu_downloaded).performClick();
        RecyclerView list = this.<DownloadedFragment>screen().getView().findViewById(R.id.rv_list);
        assertEquals(Collections.singletonList("Episode 1"), rowTexts(list, R.id.titre));
        // Opening the screen removed the entry whose file is missing.
        assertEquals(1, downloads().length);

        row(list, 0).performClick();
        // Tapping the row opens the emission screen for the stored entry.
        assertEquals("1.mp3", this.<EmissionFragment>screen().emission.file_name_downloaded);

        activity.showDownloadedFragment();
        // The reopened list is laid out so row 0 exists before its remove icon is clicked.
        rowTexts(list, R.id.titre);
        find(row(list, 0), R.id.iv_croix).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, downloads().length);
        // Removing clears the row, the stored entry and the file itself.
        assertFalse(new File(kept.emission.getFullPathFileNameDownloaded(activity)).exists());
    }

    @Test
    public void aDownloadWaitsForTheServiceAndFollowsARecreatedActivity() throws Exception {
        PodcastApi api = new PodcastApi(RuntimeEnvironment.getApplication(), "FR");
        Podcast podcast = api.addPodcastByLink(feed("show.xml", "Show", 1));
        // The emission is taken from the backend's listing for this podcast, as the app's own list
        // gets it.
        Emission emission = api.listEmissions("1", podcast.id, "", false, "AUDIO_VIDEO").emissions[0];
        Files.write(new File(folder, "show.xml-1.mp3").toPath(), new byte[5000]);
        launch();
        // Recreating replaces the activity; the field is updated so later calls go to the new
        // instance.
        controller.recreate();
        activity = controller.get();
        idle();
        activity.downloadServiceManager.download(podcast, emission);
        // The permission request is made on the recreated activity.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Asked for before the service is bound, the download starts once it is.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Dropping the singleton makes getInstance build a fresh manager whose service is not
        // bound yet when download is called.
        resetSingleton(DownloadServiceManager.class);
        DownloadServiceManager.getInstance(activity).download(podcast, emission);
        waitFor("download stored", () -> downloads().length == 1);
    }

    @Test
    public void cancelStopsOnlyTheDownloadWhoseNoticeWasTapped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Media that sends half of itself, then waits.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // Declares 2000 bytes but sends 1000, then blocks on the latch for up to 15 seconds,
            // so both downloads stay in progress until it is released.
            exchange.sendResponseHeaders(200, 2000);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.getResponseBody().flush();
            try {
                release.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.getResponseBody().write(new byte[1000]);
            exchange.close();
        });
        // A cached pool lets both requests be served at once; without it the second request would
        // wait behind the first.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        launch();
        Podcast podcast = new Podcast();
        podcast.title = "Show";
        for (String id : new String[] {"1", "2"}) {
            Emission emission = new Emission();
            emission.id = id;
            emission.title = "Episode " + id;
            emission.link = "http://127.0.0.1:" + slow.getAddress().getPort() + "/" + id + ".mp3";
            activity.downloadServiceManager.download(podcast, emission);
        }
        waitFor("both in progress", () -> notifications().getNotification(100001) != null && notifications().getNotification(100002) != null);
        // The first action of emission 1's progress notice is sent as a tap; idling delivers it
        // before the latch lets the bodies finish.
        notifications().getNotification(100001).actions[0].actionIntent.send();
        idle();
        release.countDown();
        String canceled = activity.getString(R.string.downloading_canceled);
        waitFor("first canceled", () -> notifications().getNotification(200001) != null
                && canceled.equals(notifications().getNotification(200001).extras.getString(Notification.EXTRA_TEXT)));
        // Emission 2 finishes after the release and is the only download stored.
        waitFor("second stored", () -> downloads().length == 1);
        assertEquals("2", downloads()[0].emission.id);
        slow.stop(0);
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
        // Only with withFile is there a 10-byte file at the emission's full path; the record is
        // added either way.
        if (withFile) Files.write(new File(download.emission.getFullPathFileNameDownloaded(activity)).toPath(), new byte[10]);
        activity.appConfig.addDownload(download);
        return download;
    }

    private PodcastDownloaded[] downloads() {
        // Reads the downloads list kept by the app's config.
        return activity.appConfig.getDownloads().podcastDownloadeds;
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(NotificationManager.class));
    }
}
