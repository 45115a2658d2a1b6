package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the device's default locale to a context's resources, so the texts follow the
 * language the user picked for the device.
 */
public class LocaleHelper {

    public static Context attach(Context context) {
        Locale locale = Locale.getDefault();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Changes this context's own Resources in place. The same context is returned, not a new
        // one built from the configuration.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
