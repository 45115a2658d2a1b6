package helper;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

/**
 * Starts the Flurry analytics session. Analytics must never stop the app, so any failure (no
 * network, bad key, missing runtime) is only logged.
 */
public class FlurryHelper {

    public static void init(Context context, String key) {
        try {
            // Catches Throwable, not Exception, so a missing Flurry class (NoClassDefFoundError)
            // is caught too. Logging is on in every build.
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .build(context, key);
        } catch (Throwable e) {
            Log.e("FlurryHelper", "Flurry init failed: " + e);
        }
    }
}
