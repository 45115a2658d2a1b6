/*
 * Checks push handling. After launch, the Firebase token reported by FirebaseMessaging must equal
 * the one the backend stores for the user. A NEW_EMISSION message handled by GcmIntentService
 * posts one notification per emission. Each notification shows its emission's title and, when
 * delivered to the activity, opens that emission's screen.
 */
package fun.fenralio.bih;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import app.promo.PodcastApi;
import app.screen.EmissionFragment;
import fun.fenralio.gcm.GcmIntentService;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;

public class PushTest extends AppTestCase {

    @Test
    public void theTokenReachesTheBackendAndANewEmissionPushOpensThatEmission() throws Exception {
        launch();
        // An array, so the success lambda can store the token.
        String[] token = new String[1];
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(t -> token[0] = t);
        String user = activity.appConfig.getUserId(activity);
        waitFor("token sent", () -> token[0] != null && token[0].equals(backend.gcmId(user)));

        PodcastApi api = new PodcastApi(activity, "FR");
        Podcast podcast = api.addPodcastByLink(feed("news.xml", "News", 2));
        // Lists page 1 of the podcast's emissions, audio and video; the two-episode feed gives
        // two.
        Emission[] emissions = api.listEmissions("1", podcast.id, "", false, "AUDIO_VIDEO").emissions;
        // Two pushes, one per emission: each notification opens its own emission.
        for (Emission emission : new Emission[] {emissions[1], emissions[0]}) {
            Map<String, String> data = new HashMap<>();
            data.put("TYPE", "NEW_EMISSION");
            data.put("ID_PODCAST", podcast.id);
            data.put("ID_EMISSION", emission.id);
            data.put("TITRE_PODCAST", "News");
            data.put("TITRE_EMISSION", emission.title);
            // A new service instance handles each message.
            Robolectric.setupService(GcmIntentService.class).onMessageReceived(new RemoteMessage(data, "push"));
        }

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Emission emission : new Emission[] {emissions[1], emissions[0]}) {
            // The notification id is 300000 plus the numeric emission id; e.g. id 7 gives 300007.
            Notification notification = shadowOf(manager).getNotification(300000 + Integer.parseInt(emission.id));
            assertEquals(emission.title, shadowOf(notification).getContentText().toString());
            controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
            waitFor("emission screen", () -> screen() instanceof EmissionFragment && ((EmissionFragment) screen()).emission.id.equals(emission.id));
        }
    }
}
