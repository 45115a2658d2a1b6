package widget;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;

/**
 * The follow / following button of a podcast (layout include_follow_button). It only shows the
 * state it is given and reports clicks; the screen changes the podcast and calls setFavorite.
 */
public class FollowButton {

    /**
     * The button passes no state. The listener reads the podcast and decides the new state.
     */
    public interface FollowClickListener {
        void onClick();
    }

    TextView button;
    GestionActivity activity;
    FollowClickListener listener = null;

    public FollowButton(View rootView, GestionActivity activity) {
        // rootView must itself be the TextView; the cast throws otherwise.
        this.button = (TextView) rootView;
        this.activity = activity;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are dropped.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        // The button starts as "Follow" until the screen calls setFavorite with the podcast's real
        // state.
        setFavorite(false);
    }

    public void setOnFollowClickListener(FollowClickListener listener) {
        this.listener = listener;
    }

    /**
     * Followed: "Following" in blue on the blue outline. Not followed: "Follow" in grey.
     */
    public void setFavorite(boolean favorite) {
        if (favorite) {
            button.setText(R.string.follow_button_following);
            // The activity is the context the colors are read from.
            button.setTextColor(ContextCompat.getColor(activity, R.color.bleu));
            button.setBackgroundResource(R.drawable.bt_follow_bleu);
        } else {
            button.setText(R.string.follow_button_follow);
            button.setTextColor(ContextCompat.getColor(activity, R.color.gris_list));
            button.setBackgroundResource(R.drawable.bt_follow_gris);
        }
    }
}
