package app.widget;

import android.view.View;
import android.widget.TextView;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.CountDown;
import fun.fenralio.objet.Emission;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The line under an emission title (layout include_since_duree): how long ago it was published
 * and how long it lasts. A part with nothing to show is hidden.
 */
public class SinceDurationView {

    View rootView;
    GestionActivity activity;
    TextView sinceText;
    TextView durationText;

    public SinceDurationView(View rootView, GestionActivity activity) {
        this.rootView = rootView;
        this.activity = activity;
        sinceText = rootView.findViewById(R.id.tv_since);
        durationText = rootView.findViewById(R.id.tv_duree);
    }

    public void bind(Emission emission) {
        // emission.date is "yyyy-MM-dd HH:mm:ss" in local time, like the app's own dates. An empty
        // or unreadable date hides the "ago" text.
        String since = "";
        try {
            // Locale.US keeps the parse independent of the device locale. A null or unreadable
            // date throws and ends in the catch below.
            Date published = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(emission.date);
            long seconds = (System.currentTimeMillis() - published.getTime()) / 1000;
            // A date in the future or at this very second gives no text. Example: published 90
            // seconds ago gives seconds = 90.
            if (seconds > 0) {
                CountDown countDown = new CountDown();
                countDown.calculateCountDownForNbSec(seconds);
                since = countDown.getTextAffichage(activity);
            }
        } catch (Exception e) {
            since = "";
        }
        sinceText.setText(since);
        sinceText.setVisibility(since.isEmpty() ? View.GONE : View.VISIBLE);

        // A zero duration is unknown and hides the duration text.
        String duration = "";
        if (emission.duree > 0) {
            // The emission's own countdown is reused, so its state is overwritten on every bind.
            emission.duree_countdown.calculateCountDownForNbSec(emission.duree);
            // trim makes a text of spaces count as empty, so it hides the view.
            duration = emission.duree_countdown.getTextAffichageDuree(activity).trim();
        }
        durationText.setText(duration);
        durationText.setVisibility(duration.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
