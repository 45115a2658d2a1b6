package widget;

import android.view.View;
import android.widget.TextView;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;
import fun.fenralio.utils.PlayerManager;

/**
 * The "now playing" bar at the bottom of the home screen (layout include_player_bottom_bar).
 * Hidden while the player holds nothing; a tap opens the emission being played.
 */
public class PlayerBottomBar {

    View rootView;
    GestionActivity activity;
    TextView titleView;

    public PlayerBottomBar(View rootView, final GestionActivity activity) {
        this.rootView = rootView;
        this.activity = activity;
        titleView = rootView.findViewById(R.id.tv_player_bar_title);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read the player at tap time, because the title shown may be stale.
                PlayerManager playerManager = PlayerManager.getInstance(activity);
                Podcast podcast = playerManager.getPodcast();
                Emission emission = playerManager.getEmission();
                // The player may have been closed since the last refresh.
                if (podcast != null && emission != null) {
                    activity.showEmissionFragment(podcast, emission);
                } else {
                    // The player holds nothing now, so this hides the bar.
                    refresh();
                }
            }
        });
        // Hidden until the first refresh, so an empty player never shows a blank bar.
        rootView.setVisibility(View.GONE);
    }

    /**
     * Shows the title of the emission the player holds, or hides the bar when it holds none.
     */
    public void refresh() {
        // Only the emission decides visibility. A tap also needs the podcast.
        Emission emission = PlayerManager.getInstance(activity).getEmission();
        if (emission != null) {
            titleView.setText(emission.title);
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }
}
