package fun.fenralio.bih;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.PodcastBackend;
import fun.fenralio.utils.DownloadServiceManager;
import fun.fenralio.utils.MyDownloaderService;
import fun.fenralio.utils.MyPlayerService;
import fun.fenralio.utils.PlayerManager;

/**
 * Runs the app as a user does: GestionActivity launched under Robolectric against the backend
 * stand-in, with feeds the test writes into the folder the backend serves.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected PodcastBackend backend;
    protected File folder;
    protected ActivityController<GestionActivity> controller;
    protected GestionActivity activity;
    protected MyPlayerService playerService;
    protected MyDownloaderService downloaderService;

    @Before
    public void startBackend() throws Exception {
        folder = servedFolder();
        // Port 0 picks a free port. apiUrl and fileUrl carry the port it got.
        backend = PodcastBackend.start(0, folder);
        // Set before any launch, since this property carries the backend's address.
        System.setProperty("podcast.api.url", backend.apiUrl());
        // Picasso takes its context from this provider, so it must exist before a screen loads
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The phone permission the app asks for at start, so the player follows calls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // The app's singletons live as long as its process; each test is a new process.
        resetSingleton(DownloadServiceManager.class);
        resetSingleton(PlayerManager.class);
        // Bound before any launch, so the activity's first bindService already finds a running
        // service.
        playerService = bindService(MyPlayerService.class);
        downloaderService = bindService(MyDownloaderService.class);
    }

    /** The host hands the app's bindService calls a running instance of the service. */
    private <S extends Service> S bindService(Class<S> type) {
        Application app = RuntimeEnvironment.getApplication();
        S service = Robolectric.setupService(type);
        // The app receives the binder from onBind, as from a real binding.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), service.onBind(null));
        return service;
    }

    /** The folder the backend serves feeds and media from. */
    protected File servedFolder() throws Exception {
        // Overridable, so a test can serve from another folder.
        return temp.newFolder("served");
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Cleared, so a later test never sees this backend's address.
        System.clearProperty("podcast.api.url");
    }

    protected static void resetSingleton(Class<?> type) throws Exception {
        // The singleton must keep its instance in a static field named "instance". Otherwise this
        // throws NoSuchFieldException.
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    protected String feed(String file, String title, int count) throws Exception {
        return feed(file, title, count, "News");
    }

    /** Writes an RSS feed of `count` audio items into the served folder and returns its URL. */
    protected String feed(String file, String title, int count, String category) throws Exception {
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // For feed("a.xml", "Show A", 2), item 2 is "Show A episode 2", dated 02 Jan, lasting
            // 120 s, with enclosure a.xml-2.mp3. Later items are newer. The media files are not
            // written, so they answer 404 until a test writes them. Days past 31 give invalid
            // dates, and titles go in unescaped.
            items.append("<item><title>").append(title).append(" episode ").append(i).append("</title>")
                    .append("<description>About episode ").append(i).append("</description>")
                    .append("<pubDate>").append(String.format("%02d", i))
                    .append(" Jan 2024 10:00:00 +0000</pubDate><itunes:duration>")
                    .append(60 * i).append("</itunes:duration>")
                    .append("<enclosure url=\"").append(backend.fileUrl(file + "-" + i + ".mp3"))
                    .append("\" type=\"audio/mpeg\" length=\"100\"/></item>");
        }
        String rss = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>"
                + "<title>" + title + "</title><description>" + title + " description</description>"
                + "<language>en</language><itunes:category text=\"" + category + "\"/>" + items + "</channel></rss>";
        Files.write(new File(folder, file).toPath(), rss.getBytes(StandardCharsets.UTF_8));
        return backend.fileUrl(file);
    }

    protected GestionActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    protected GestionActivity launch(Intent intent) {
        // Names the activity explicitly, so any action launches GestionActivity.
        intent.setClassName("fun.fenralio.bih", GestionActivity.class.getName());
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(GestionActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs the main looper until the condition holds: background calls answer through it. */
    protected void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 15 seconds and fails with the awaited thing's name.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // idleFor also moves the looper clock by 50 ms, so delayed posts run. The sleep lets
            // background threads reach their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs what the last answer posted before the test reads the screen.
        idle();
    }

    /** Waits until the screen's rv_list holds `count` rows starting with these titles, no page loading. */
    protected void waitForRows(Fragment screen, int count, String... top) {
        RecyclerView list = find(screen.getView(), R.id.rv_list);
        View bar = find(screen.getView(), R.id.progress_bar);
        List<String> want = Arrays.asList(top);
        waitFor(count + " rows " + want, () -> {
            List<String> rows = rowTexts(list, R.id.titre); // binding the last row may ask for the next page
            // count must be at least top.length, or subList throws once the size matches.
            return bar.getVisibility() == View.GONE && rows.size() == count && rows.subList(0, want.size()).equals(want);
        });
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T screen() {
        // Commits pending fragment transactions first, so the screen is the current one.
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.include_fragment_main);
    }

    /** Texts of the TextViews with this id in the list's bound rows, top to bottom. */
    protected static List<String> rowTexts(RecyclerView list, int id) {
        // A 100000 px tall layout binds every row of the lists used here, not only those a phone
        // would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    protected static <T extends View> T find(View root, int id) {
        return root.findViewById(id);
    }

    protected static View row(ViewGroup list, int position) {
        // position is a child index. It matches the adapter position only while all rows are laid
        // out from the top.
        return list.getChildAt(position);
    }
}
