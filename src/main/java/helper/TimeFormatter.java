package helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts: the current date in a given pattern, and a duration as a clock label.
 */
public class TimeFormatter {

    /**
     * The current time in the given pattern, e.g. "yyyy-MM-dd HH:mm:ss" gives
     * "2024-01-31 09:05:00". Digits are always Latin (Locale.US).
     */
    public static String format(String pattern) {
        // A new formatter each call, since SimpleDateFormat must not be shared between threads. It
        // uses the device's time zone.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * A duration in seconds as "m:ss", or "h:mm:ss" from one hour up: 65 gives "1:05", 3725 gives
     * "1:02:05".
     */
    public static String format(int seconds) {
        // Hours have no cap: 90000 gives "25:00:00".
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
