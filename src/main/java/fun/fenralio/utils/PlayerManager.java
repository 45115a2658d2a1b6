package fun.fenralio.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide link between the screens and MyPlayerService. It starts and binds the service, sends
 * it the screens' commands and hands its events to the screens' listeners, always on the main
 * thread. A listener is told what the service has loaded (onEmissionChanged) right after it is
 * set or added, and again when the service binds.
 */
public class PlayerManager {

    /**
     * All calls come on the main thread.
     */
    public interface PlayerListener {
        void onPlay();
        void onPause();
        void onStop();
        /** Length and position of the loaded media, in milliseconds. */
        void onProgress(long length, long position);
        void onVideoReady();
        /** 0 while buffering, 100 when ready. */
        void onBuffering(int percent);
        void onError(String message);
        void onStateChanged(String state, boolean playing);
        void onEmissionChanged(Podcast podcast, Emission emission);
        void onPrepared();
        void onServiceStopped();
    }

    private interface Event {
        void send(PlayerListener listener);
    }

    /**
     * One manager per application context; unbind() clears it so the next getInstance builds a new
     * one.
     */
    private static PlayerManager instance;

    /** Null until the service is bound. */
    public MyPlayerService service = null;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only read or changed on the main thread. Events go to a copy, so a listener may add or
     * replace listeners from inside a callback.
     */
    private final List<PlayerListener> listeners = new ArrayList<>();

    private final MyPlayerService.PlayerListener serviceListener = new MyPlayerService.PlayerListener() {
        @Override
        public void onPositionChanged(final long position, final long duration) {
            // The service gives (position, duration); listeners take (length, position), so the
            // order is swapped here.
            dispatch(l -> l.onProgress(duration, position));
        }

        // No screen has previous / next.
        @Override
        public void onPrevious() {
        }

        @Override
        public void onNext() {
        }

        @Override
        public void onPlaybackStarted() {
            // The service's playback start is what screens receive as onPrepared.
            dispatch(l -> l.onPrepared());
        }

        @Override
        public void onBuffering(final int percent) {
            dispatch(l -> {
                l.onBuffering(percent);
                // Every buffering report of 100 or more also sends onVideoReady, so a screen may
                // get it more than once per emission.
                if (percent >= 100) {
                    l.onVideoReady();
                }
            });
        }

        @Override
        public void onStatusChanged(final String status, boolean showErrorMessage) {
            // playing is read when the event reaches the main thread, not when the status was
            // sent. showErrorMessage is not passed on.
            dispatch(l -> l.onStateChanged(status, service != null && service.isPlaying()));
        }

        @Override
        public void onPause() {
            dispatch(l -> l.onPause());
        }

        @Override
        public void onStop() {
            dispatch(l -> l.onStop());
        }

        @Override
        public void onError(final String message) {
            dispatch(l -> l.onError(message));
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds only because MyPlayerService runs in this process and returns a
            // PlayerBinder.
            service = ((MyPlayerService.PlayerBinder) binder).getService();
            // Set before telling the screens, so events raised from their onEmissionChanged reach
            // them.
            service.setListener(serviceListener);
            for (PlayerListener listener : new ArrayList<>(listeners)) {
                tellLoaded(listener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service process dies. The binding stays, so
            // onServiceConnected follows if the service comes back. Until then play() and pause()
            // throw.
            service = null;
            dispatch(l -> l.onServiceStopped());
        }
    };

    private PlayerManager(Context context) {
        this.context = context;
        Intent intent = new Intent(context, MyPlayerService.class);
        // Started as well as bound, so playback goes on when no screen is bound.
        context.startService(intent);
        // BIND_AUTO_CREATE creates the service if the start above has not done so yet. The binding
        // completes later, on the main thread, so service is null right after construction.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** Binds through the application context, so the binding outlives any one activity. */
    public static PlayerManager getInstance(GestionActivity activity) {
        Context appContext = activity.getApplicationContext();
        // Compared by reference. Any other application context gets a new manager that starts and
        // binds again.
        if (instance == null || instance.context != appContext) {
            instance = new PlayerManager(appContext);
        }
        return instance;
    }

    /** The podcast loaded in the service, or null. */
    public Podcast getPodcast() {
        return service != null ? service.currentPodcast : null;
    }

    /** The emission loaded in the service, or null. */
    public Emission getEmission() {
        return service != null ? service.currentEmission : null;
    }

    public void play(Podcast podcast, Emission emission) {
        // Callers must wait for the binding: before it, play() and pause() throw, while stop()
        // does nothing.
        if (service == null) {
            throw new IllegalStateException("Player service not bound");
        }
        service.startPlayback(podcast, emission);
    }

    public void pause() {
        if (service == null) {
            throw new IllegalStateException("Player service not bound");
        }
        service.pausePlayback();
    }

    public void stop() {
        if (service != null) {
            service.stopPlayback();
        }
    }

    /**
     * Seeks to the given second. The emission keeps it as its resume position, so a later play
     * starts there; the player moves only if it holds this emission.
     */
    public void seekTo(int seconds, Emission emission) {
        // Multiplied as long: in int, anything past 2147483 seconds would overflow. 90 seconds
        // gives 90000.
        long positionMs = seconds * 1000L;
        // Saved even when another emission is playing, so a later play of this one starts at this
        // spot.
        emission.resumePosition = positionMs;
        // player can be null, and a seek applies only to the emission the player holds.
        if (service != null && service.player != null && service.player.emissionId.equals(emission.id)) {
            service.player.exoPlayer.seekTo(positionMs);
            // Updated at once, so readers before the next one-second tick see the new position.
            service.player.position = positionMs;
        }
    }

    /** Replaces every listener by this one. */
    public void setListener(PlayerListener listener) {
        // Listeners cleared here are not told of events that are already posted.
        listeners.clear();
        addListener(listener);
    }

    public void addListener(final PlayerListener listener) {
        listeners.add(listener);
        // Posted, so a screen opened from it comes after what the caller does next.
        mainHandler.post(() -> {
            // A listener removed before the post runs (by setListener or unbind) is not told.
            if (listeners.contains(listener)) {
                tellLoaded(listener);
            }
        });
    }

    /** Unbinds from the service, which goes on playing; the next getInstance binds again. */
    public void unbind() {
        if (service != null) {
            // Cleared so the service's later events no longer reach this manager.
            service.setListener(null);
            service = null;
        }
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, as
            // on a second unbind().
            context.unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listeners.clear();
        // Only the current manager is forgotten, so a newer one made by getInstance is kept.
        if (instance == this) {
            instance = null;
        }
    }

    private void tellLoaded(PlayerListener listener) {
        Podcast podcast = getPodcast();
        Emission emission = getEmission();
        // Nothing is told while unbound or while nothing is loaded.
        if (podcast != null && emission != null) {
            listener.onEmissionChanged(podcast, emission);
        }
    }

    private void dispatch(final Event event) {
        // Events raised on another thread are posted again, so listeners run only on the main
        // thread, in the order the events arrived.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> dispatch(event));
            return;
        }
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            event.send(listener);
        }
    }
}
