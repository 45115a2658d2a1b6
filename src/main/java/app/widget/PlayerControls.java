/*
 * Connects six buttons found in a given root view to one listener, so that each tap calls the
 * matching listener method. Taps made while no listener is set are dropped. The owner keeps the
 * player state and feeds it back through setPlaying, setDownloadEnabled and setVideoMode. The
 * constructor starts the controls paused and not in video mode.
 */
package app.widget;

import android.view.View;
import android.widget.TextView;

import fun.fenralio.bih.R;

/**
 * The player's buttons on the emission screen (layout include_player_controls): play / pause,
 * close, download, fullscreen, share and rate. It reports taps and shows the state it is given.
 */
public class PlayerControls {

    /**
     * Each method stands for one button and takes no arguments, so the receiver must know the
     * current player state itself.
     */
    public interface PlayerControlsListener {
        void onPlayPause();

        void onClose();

        void onDownload();

        void onFullscreen();

        void onShare();

        void onRate();
    }

    View rootView;
    TextView playPauseButton;
    TextView closeButton;
    TextView downloadButton;
    TextView fullscreenButton;
    TextView shareButton;
    TextView rateButton;
    /**
     * Null until setListener is called, and every click handler checks it, so early taps do
     * nothing.
     */
    PlayerControlsListener listener = null;

    public PlayerControls(View rootView) {
        this.rootView = rootView;
        // findViewById gives null for an id missing from rootView, and the setOnClickListener
        // calls below would then throw, so the layout needs all six ids.
        playPauseButton = rootView.findViewById(R.id.bt_player_play_pause);
        closeButton = rootView.findViewById(R.id.bt_player_close);
        downloadButton = rootView.findViewById(R.id.bt_player_download);
        fullscreenButton = rootView.findViewById(R.id.bt_player_fullscreen);
        shareButton = rootView.findViewById(R.id.bt_player_share);
        rateButton = rootView.findViewById(R.id.bt_player_rate);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPlayPause();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClose();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDownload();
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onFullscreen();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onShare();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRate();
            }
        });

        // Sets the starting state: the play label shows, and the fullscreen button is gone.
        setPlaying(false);
        setVideoMode(false);
    }

    /**
     * The new listener is used from the next tap on, and null silences every button.
     */
    public void setListener(PlayerControlsListener listener) {
        this.listener = listener;
    }

    /**
     * While playing the button offers "Pause", otherwise "Play".
     */
    public void setPlaying(boolean playing) {
        // The label names the action a tap will take, so playing true shows the pause text.
        playPauseButton.setText(playing ? R.string.player_controls_pause : R.string.player_controls_play);
    }

    /**
     * A disabled download button (already downloaded or queued) is greyed out and ignores taps.
     */
    public void setDownloadEnabled(boolean enabled) {
        downloadButton.setEnabled(enabled);
        // The 0.4 alpha only greys the button out; setEnabled(false) is what blocks its clicks.
        downloadButton.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * The fullscreen button exists only for videos.
     */
    public void setVideoMode(boolean video) {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        fullscreenButton.setVisibility(video ? View.VISIBLE : View.GONE);
    }
}
