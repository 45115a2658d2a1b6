package player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import java.io.File;

/**
 * The ExoPlayer of MyPlayerService and what it is doing. All calls are made on the main thread,
 * which is also the player's looper.
 */
public class PlaybackState extends AbstractPlayer {

    public ExoPlayer exoPlayer;
    /** True from play() until the media is ready, fails, is paused or reset. */
    public boolean busy = false;
    /** True from play() until pause(), reset(), the end or an error. */
    public boolean playing = false;
    /** Last known position in milliseconds. */
    public long position = 0L;
    /** Id of the emission last given to play(). */
    public String emissionId = "";

    /**
     * Makes onStarted fire once per play(), not again when the media is ready after a rebuffer or
     * seek.
     */
    private boolean started = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Re-posts itself every 1000 ms while playing. stopTicking removes the pending run, so only
     * one loop is ever queued.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // After a pause, reset, the end or an error, the loop ends without posting again.
            if (!playing) {
                return;
            }
            position = exoPlayer.getCurrentPosition();
            long duration = exoPlayer.getDuration();
            // The duration stays C.TIME_UNSET until the media reports one, and it is sent as 0 as
            // the listener expects.
            if (duration == C.TIME_UNSET) {
                duration = 0L;
            }
            if (listener != null) {
                listener.onPositionChanged(position, duration);
                // Positions are sent while buffering too, but progress only while sound actually
                // plays.
                if (exoPlayer.isPlaying()) {
                    listener.onProgress(position);
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    public PlaybackState(Context context) {
        // Using the main looper puts the player's callbacks on the same thread as the tick handler
        // and all callers.
        exoPlayer = new ExoPlayer.Builder(context).setLooper(Looper.getMainLooper()).build();
        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Only 0 and 100 are ever sent: ExoPlayer gives no finer buffering state here.
                if (state == Player.STATE_BUFFERING) {
                    if (listener != null) listener.onBufferingChanged(0);
                } else if (state == Player.STATE_READY) {
                    busy = false;
                    if (listener != null) listener.onBufferingChanged(100);
                    if (!started) {
                        started = true;
                        if (listener != null) {
                            listener.onStarted();
                            // Playback has begun: the first progress (MyPlayerService reports the
                            // listen on it).
                            listener.onProgress(exoPlayer.getCurrentPosition());
                        }
                    }
                } else if (state == Player.STATE_ENDED) {
                    // Read before the state is cleared, so onCompleted gets the media's real
                    // length.
                    long duration = exoPlayer.getDuration();
                    stopTicking();
                    playing = false;
                    busy = false;
                    // A finished emission starts again from the beginning.
                    position = 0L;
                    if (listener != null) {
                        // Sent before onCompleted, so completion handlers already see 0 as the
                        // resume position.
                        listener.onResumePositionSaved(emissionId, 0L);
                        listener.onCompleted(duration == C.TIME_UNSET ? 0L : duration);
                    }
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                stopTicking();
                playing = false;
                busy = false;
                if (listener != null) {
                    // details is always empty here.
                    listener.onError(error.getErrorCodeName(), error.getMessage(), "");
                }
            }
        });
    }

    /**
     * Plays a URL, or a local file when urlOrPath is an absolute path, from resumePosition
     * (milliseconds).
     */
    public void play(String urlOrPath, String emissionId, long resumePosition) {
        this.emissionId = emissionId;
        // A leading "/" marks a local absolute path, such as a downloaded file; anything else is
        // parsed as a URL.
        Uri uri = urlOrPath.startsWith("/") ? Uri.fromFile(new File(urlOrPath)) : Uri.parse(urlOrPath);
        busy = true;
        playing = true;
        // Cleared so the new media's first ready state fires onStarted again.
        started = false;
        position = resumePosition;
        exoPlayer.setMediaItem(MediaItem.fromUri(uri));
        // Seeking before prepare() makes the media start at the resume position instead of playing
        // from 0 first.
        exoPlayer.seekTo(resumePosition);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        // Removes any tick still pending from an earlier play, so repeated calls do not tick twice
        // a second.
        stopTicking();
        handler.postDelayed(tick, 1000);
    }

    /** Pauses and saves the position as the emission's resume position. */
    public void pause() {
        stopTicking();
        playing = false;
        busy = false;
        // Read before pausing, so the saved resume position is where playback stopped.
        position = exoPlayer.getCurrentPosition();
        exoPlayer.pause();
        if (listener != null) {
            listener.onResumePositionSaved(emissionId, position);
        }
    }

    /**
     * Stops and clears the player. A loaded emission keeps where it was as its resume position,
     * so a play after a stop (headset, focus, call) continues from there.
     */
    public void reset() {
        stopTicking();
        int state = exoPlayer.getPlaybackState();
        // Only a loaded media has a position worth keeping. In IDLE nothing is loaded, and ENDED
        // has already saved 0.
        if (state == Player.STATE_READY || state == Player.STATE_BUFFERING) {
            position = exoPlayer.getCurrentPosition();
            if (listener != null) {
                listener.onResumePositionSaved(emissionId, position);
            }
        }
        playing = false;
        busy = false;
        exoPlayer.stop();
        // Cleared, so the next play() sets its own media item on an empty player.
        exoPlayer.clearMediaItems();
    }

    private void stopTicking() {
        handler.removeCallbacks(tick);
    }
}
