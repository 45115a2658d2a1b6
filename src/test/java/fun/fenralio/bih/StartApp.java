package fun.fenralio.bih;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.promo.PodcastApi;
import app.screen.HomeFragment;

/**
 * The start command of the README (not part of the test run): the backend stand-in with the sample
 * feed it ships, the app launched against it, and what its home screen lists.
 */
public class StartApp extends AppTestCase {

    @Override
    protected File servedFolder() {
        return new File("stubs/backend/sample");
    }

    @Test
    public void start() throws Exception {
        new PodcastApi(RuntimeEnvironment.getApplication(), "").addPodcastByLink(backend.fileUrl("feed.xml"));
        launch();
        HomeFragment home = screen();
        RecyclerView list = home.getView().findViewById(R.id.rv_list);
        waitFor("the home list", () -> list.getAdapter().getItemCount() > 0);
        System.out.println("Backend: " + backend.apiUrl());
        System.out.println("Home screen lists:");
        for (String title : rowTexts(list, R.id.titre)) {
            System.out.println("  " + title);
        }
    }
}
