package player;

/**
 * Base of the players used by MyPlayerService. A player reports what happens to the single
 * listener set here.
 */
public abstract class AbstractPlayer {

    public interface Listener {
        /** Every second while playing: position and duration in milliseconds (duration 0 when unknown). */
        void onPositionChanged(long position, long duration);
        /** Once per play(), when the media is first ready. */
        void onStarted();
        /** 0 while buffering, 100 when ready. */
        void onBufferingChanged(int percent);
        /** The position (milliseconds) to resume the emission with this id from. */
        void onResumePositionSaved(String id, long resumePosition);
        /**
         * details may be empty.
         */
        void onError(String title, String message, String details);
        /**
         * The duration is in milliseconds, 0 when it is unknown.
         */
        void onCompleted(long duration);
        /** When playback begins, then every second while the media actually plays. */
        void onProgress(long resumePosition);
    }

    /**
     * Only one listener at a time. Subclasses check for null before each call, so setting null
     * drops events.
     */
    protected Listener listener = null;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
