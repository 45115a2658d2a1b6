/*
 * A bound Android service that plays podcast emissions through PlaybackState and keeps the system
 * in step with a foreground notification, a MediaSession for media buttons, a Wi-Fi lock and audio
 * focus. Clients bind through PlayerBinder, register one PlayerListener, and call startPlayback,
 * pausePlayback and stopPlayback. Media buttons, notification broadcasts, headset unplug, phone
 * calls and focus changes drive those same methods. playerState, currentPodcast and
 * currentEmission are the shared state: the play paths replay whatever emission startPlayback last
 * stored. Player callbacks flow back out to the listener, and progress triggers a listen report
 * each time the current emission id changes.
 */
package fun.fenralio.utils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.ravencorp.ravenesslibrary.audio.MyReceiverHeadset;

import fun.fenralio.bih.GestionActivity;
import fun.fenralio.bih.R;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Podcast;

import app.promo.PodcastApi;
import player.AbstractPlayer;
import player.PlaybackState;
import stats.ListenReporter;

public class MyPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {

    MyReceiverHeadset headsetReceiver;
    MyReceiverCall callReceiver;

    AudioManager audioManager;
    // 0 = none, 1 = playing, 2 = paused
    int playerState;
    /**
     * Wraps the underlying player. While its busy flag is set, startPlayback returns early;
     * stopPlayback clears busy and zeroes position.
     */
    public PlaybackState player;
    /**
     * A single listener slot. The player callbacks copy it into a local before the null check, so
     * a setListener(null) in between cannot lead to a call on null.
     */
    protected PlayerListener listener = null;
    /**
     * Starts empty, so the first progress callback for any emission id sends a report.
     */
    private String lastEmissionId = "";
    // If Player has been paused by a call
    boolean pausedByCall = false;
    // If player has been stopped on an audio focus loss
    boolean pausedByFocus = false;

    private MediaSessionCompat mediaSession;
    /**
     * Acts only on key-down events with repeat count 0, so a held key or the matching key-up does
     * not toggle twice. Both the pause and stop keys pause rather than stop. Every button intent
     * still reaches the superclass at the end.
     */
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null) {
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }
                int keycode = event.getKeyCode();
                int action = event.getAction();
                Log.d("MY_DEBUG", "onMediaButtonEvent action="+action+" keycode="+keycode);
                if (event.getRepeatCount() == 0 && action == KeyEvent.ACTION_DOWN) {
                    switch (keycode) {
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            if(listener != null) {
                                listener.onPause();
                            }
                            pausePlayback();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            try {
                                // If no emission has been started yet, currentPodcast is null and
                                // startPlayback throws unless the player is busy. The catch
                                // reports this to the listener as an error.
                                startPlayback(currentPodcast, currentEmission);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(listener != null) {
                                    listener.onError("");
                                }
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            Log.d("MPS", "KEYCODE_MEDIA_PLAY_PAUSE");
                            Log.d("MY_DEBUG", "onMediaButtonEvent myPlayer="+player+" isPlaying="+isPlaying());
                            // isPlaying checks for state 1, so after completion (state NONE) or a
                            // pause, this key restarts the stored emission instead of pausing.
                            if(player != null ) {
                                if (isPlaying()) {
                                    if (listener != null) {
                                        listener.onPause();
                                    }
                                    pausePlayback();
                                } else {
                                    try {
                                        startPlayback(currentPodcast, currentEmission);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if(listener != null) {
                                            listener.onError("");
                                        }
                                    }
                                }
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            Log.d("MPS", "KEYCODE_MEDIA_PREVIOUS");
                            if(listener != null) {
                                listener.onPrevious();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            Log.d("MPS", "KEYCODE_MEDIA_NEXT");
                            if(listener != null) {
                                listener.onNext();
                            }
                            break;
                    }
                }
            }
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };

    /**
     * Acquired in startPlayback and released on pause, stop, completion, play failure and destroy.
     * Each acquire and release is guarded by isHeld, so the lock is never taken twice.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * Reused for every update, so artwork put by an earlier call, including the asynchronous Glide
     * callback, stays in later metadata until it is replaced.
     */
    private final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
    NotificationManagerCompat notificationManager;
    Emission currentEmission;
    Podcast currentPodcast;
    String logoUrl = "";
    /**
     * Holds the logo whose artwork was last applied. It starts as "-" and startPlayback resets it
     * to "-", so the next updateMediaSession sees a change and reloads the artwork.
     */
    String displayedLogoUrl = "-";

    private final IBinder binder = new PlayerBinder();
    /**
     * Lets a locally bound client reach this service instance directly through getService.
     */
    public class PlayerBinder extends Binder {
        public MyPlayerService getService() {
            return MyPlayerService.this;
        }
    }

    TelephonyManager telephonyManager;
    Handler handler = new Handler();
    int retryCount = 0;
    boolean isSeeking = false;
    boolean isBuffering = false;
    /**
     * Created in onCreate on the service's main thread. stopPlayback and playEmission post their
     * listener calls through it.
     */
    private Handler uiHandler;

    /**
     * onStatusChanged is called with showErrorMessage true only from the player's error callback,
     * and with "" and false when playback starts or stops.
     */
    public interface PlayerListener {
        public void onPositionChanged(long position, long duration);
        public void onPrevious();
        public void onNext();
        public void onPlaybackStarted();
        public void onBuffering(int percent);
        public void onStatusChanged(String status, boolean showErrorMessage);
        public void onPause();
        public void onStop();
        public void onError(String message);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Creates everything the play paths use (player, Wi-Fi lock, notification manager, telephony
     * service) before registering the receivers and media session that can call startPlayback or
     * pausePlayback.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        player = new PlaybackState(this);
        playerState = PlaybackStateCompat.STATE_NONE;
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "myfuckinglock");
        notificationManager = NotificationManagerCompat.from(this);

        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        headsetReceiver = new MyReceiverHeadset();
        // Unplugging stops rather than pauses, which resets the player and zeroes its position.
        headsetReceiver.setOnHeadsetListener(new MyReceiverHeadset.OnHeadsetListener() {
            @Override
            public void onHeadsetUnplugged() {
                stopPlayback();
            }
        });

        player.setListener(new AbstractPlayer.Listener() {
            @Override
            public void onPositionChanged(long position, long duration) {
                PlayerListener localListener =listener;
                if(localListener != null) {
                    localListener.onPositionChanged(position, duration);
                }
            }

            @Override
            public void onStarted() {
                PlayerListener localListener =listener;
                if(localListener != null) {
                    localListener.onPlaybackStarted();
                }
            }


            @Override
            public void onBufferingChanged(int percent) {
                PlayerListener localListener =listener;
                if(localListener != null) {
                    localListener.onBuffering(percent);
                }
            }

            // Updates only the emission that is still current, so a late save for a previous
            // emission cannot overwrite the new one. playEmission passes this resumePosition to
            // play on the next start.
            @Override
            public void onResumePositionSaved(String id, long resumePosition) {
                if(currentEmission != null && currentEmission.id.equals(id)) {
                    currentEmission.resumePosition = resumePosition;
                }
            }

            // A null title becomes "", and both "" and "event playerStopped" are ignored, so stop
            // events do not reach the listener as playback errors.
            @Override
            public void onError(String title, String message, String details) {
                if(title == null) {
                    title = "";
                }
                Log.i("DEBUG", "OnPlayerServiceErrorListener error=" + title + " onPlayerServiceListener=" + listener);
                if(listener != null && !title.equals("event playerStopped") && !title.equals("")) {
                    listener.onStatusChanged(getString(R.string.erreur_lecture), true);
                    listener.onError("");
                }
            }

            @Override
            public void onCompleted(long duration) {
                // Nothing plays any more: the next play / pause starts the emission again.
                playerState = PlaybackStateCompat.STATE_NONE;
                if (wifiLock.isHeld())
                    wifiLock.release();
                stopForegroundNotification();
            }

            // Sends a report only when the emission id differs from the last one reported. If
            // currentEmission is null, the exception is caught and printed.
            @Override
            public void onProgress(long resumePosition) {
                try {
                    if(!lastEmissionId.equals(currentEmission.id)) {
                        lastEmissionId = currentEmission.id;
                        new ListenReporter(new PodcastApi(MyPlayerService.this, "aucun")).report(currentEmission);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        IntentFilter filterHeadset = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        this.registerReceiver(headsetReceiver, filterHeadset);

        callReceiver = new MyReceiverCall();
        callReceiver.setOnCallingListener(new MyReceiverCall.OnCallingListener() {
            @Override
            public void onCalling() {
                // Pauses only while playing, so a call that arrives while paused leaves
                // pausedByCall false, and playback does not start when the call ends.
                if(playerState == 1) {
                    Log.i("MY_DEBUG", "mMyReceiverCall.OnCallingListener");
                    pausePlayback();
                    pausedByCall = true;
                }
            }

            @Override
            public void onCallingStop() {
                if(pausedByCall) {
                    Log.i("MY_DEBUG", "mMyReceiverCall.OnCallingStop");
                    pausedByCall = false;
                    startPlayback(currentPodcast, currentEmission);
                }
            }
        });
        // Without READ_PHONE_STATE the call listener is never attached, so phone calls do not
        // pause playback.
        int permissionCheck = ContextCompat.checkSelfPermission(MyPlayerService.this, Manifest.permission.READ_PHONE_STATE);
        Log.i("MY_DEBUG", "mMyReceiverCall.permission="+permissionCheck);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            telephonyManager.listen(callReceiver
                    , PhoneStateListener.LISTEN_CALL_STATE);
        }

        uiHandler = new Handler();
        IntentFilter controlFilter = new IntentFilter();
        controlFilter.addAction("fun.fenralio.utils.stop");
        controlFilter.addAction("fun.fenralio.utils.pause");
        controlFilter.addAction("fun.fenralio.utils.play");
        controlFilter.addAction("fun.fenralio.utils.play_pause");
        controlFilter.addAction("fun.fenralio.utils.next");
        // Not exported (API 33+), so other apps cannot send these controls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(this.controlReceiver, controlFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(this.controlReceiver, controlFilter);

        initMediaSession();
    }

    /**
     * Undoes the registrations made in onCreate (both receivers, the call listener, the Wi-Fi
     * lock, audio focus and the media session) before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        stopForeground(true);
        this.unregisterReceiver(controlReceiver);
        this.unregisterReceiver(headsetReceiver);
        telephonyManager.listen(callReceiver, PhoneStateListener.LISTEN_NONE);
        if (wifiLock.isHeld())
            wifiLock.release();
        audioManager.abandonAudioFocus(this);
        mediaSession.release();
        super.onDestroy();
    }

    /**
     * On API 23+ a FLAG_IMMUTABLE broadcast PendingIntent for ACTION_MEDIA_BUTTON is passed with
     * the RemoteReceiver component, since that flag exists only from API 23. Older versions pass
     * null. The initial STOPPED state already lists stop, pause, play and play-pause, so buttons
     * reach mediaSessionCallback before anything has played.
     */
    void initMediaSession() {
        // Init mediaSession
        ComponentName mediaButtonReceiver =  new ComponentName(getPackageName(), RemoteReceiver.class.getName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            PendingIntent mbrIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
            mediaSession = new MediaSessionCompat(this, "PlayerService", mediaButtonReceiver, mbrIntent);
        } else {
            mediaSession = new MediaSessionCompat(this, "PlayerService", mediaButtonReceiver, null);
        }

        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        final PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_STOPPED, 0L, 0)
                .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE).build();
        mediaSession.setPlaybackState(state);
        // At this point logoUrl is still "" and displayedLogoUrl is "-", so this call sets empty
        // titles and the launcher icon as artwork.
        updateMediaSession("", "", true);
        mediaSession.setActive(true);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * True only for the literal 1 set by startPlayback and playEmission. Paused, stopped,
     * completed and failed states all read as not playing.
     */
    public boolean isPlaying() {
        return playerState == 1;
    }

    /**
     * The session is updated with the titles of what is loaded; with nothing loaded yet (a pause
     * key before any play) it is left as it is.
     */
    public void pausePlayback() {
        playerState = PlaybackStateCompat.STATE_PAUSED;
        player.pause();
        if (wifiLock.isHeld())
            wifiLock.release();
        // Pausing removes the playing notification, so resuming has to come from media buttons,
        // broadcasts or the bound client.
        stopForegroundNotification();
        if (currentEmission != null)
            updateMediaSession(currentPodcast.title, currentEmission.title, true);
    }

    /**
     * Focus is requested and both auto-resume flags are cleared even when a busy player makes this
     * return early. Otherwise, podcast and emission become current before
     * startForegroundNotification, because buildPlayingNotification reads both titles. Only after
     * the reset and the notification does playEmission start the stream. A null podcast or
     * emission throws NullPointerException to the caller.
     */
    public void startPlayback(Podcast podcast, Emission emission) {
        requestAudioFocus();
        pausedByCall =false;
        pausedByFocus = false;
        if(player.busy) {
            return;
        }

        this.logoUrl = podcast.logo;

        if(!wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        this.currentEmission = emission;
        this.currentPodcast = podcast;

        resetPlayer();
        startForegroundNotification();

        playerState = 1;
        // Forcing "-" makes the next updateMediaSession reload the artwork even for the same logo.
        // The second update inside playEmission then finds it unchanged and skips the reload.
        displayedLogoUrl = "-";
        updateMediaSession(podcast.title, emission.title, false);

        playEmission(podcast, emission);
    }

    /**
     * Unlike pausePlayback, this clears busy and position and resets the player. The listener's
     * status reset is posted through uiHandler rather than called inline.
     */
    public void stopPlayback() {
        this.player.position = 0L;
        this.player.busy = false;
        pausedByCall =false;
        pausedByFocus = false;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStatusChanged("", false);
                }
            }
        });
        resetPlayer();
        if(wifiLock.isHeld()) {
            wifiLock.release();
        }
        stopForegroundNotification();
        stopForeground(false);
    }

    private void resetPlayer() {
        playerState = PlaybackStateCompat.STATE_NONE;
        player.reset();
    }

    /**
     * Plays the downloaded file when file_name_downloaded is non-empty, otherwise the remote link,
     * starting at the emission's resumePosition. On any exception it releases the Wi-Fi lock, sets
     * state NONE and rethrows to startPlayback's caller.
     */
    private void playEmission(Podcast podcast, Emission selectedEmission) {
        try {
            playerState = 1;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null) {
                        listener.onStatusChanged("", false);
                    }
                }
            });

            player.play(selectedEmission.file_name_downloaded.isEmpty()? selectedEmission.link : selectedEmission.getFullPathFileNameDownloaded(this), selectedEmission.id, selectedEmission.resumePosition);
            // Reposts notification id 1; a failure here is printed and does not stop playback.
            refreshNotification();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null) {
                        listener.onBuffering(0);
                    }
                }
            });
            updateMediaSession(podcast.title, selectedEmission.title, false);
        } catch (Exception e) {
            if (wifiLock.isHeld())
                wifiLock.release();
            playerState = PlaybackStateCompat.STATE_NONE;
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * START_NOT_STICKY: if the system kills the service, it is not recreated until a client starts
     * or binds it again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /**
     * Broadcast counterpart of the media-button callback. The notification's STOP action sends the
     * pause action here, so that button pauses.
     */
    final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String broadcastAction = intent.getAction();
                Log.i("MY_DEBUG", "BroadcastReceiver broadcastReceiver action="+broadcastAction);
                if (broadcastAction != null) {
                    if (broadcastAction.equals("fun.fenralio.utils.stop")) {
                        stopPlayback();
                        if(listener != null) {
                            listener.onStop();
                        }
                    } else if (broadcastAction.equals("fun.fenralio.utils.pause")) {
                        pausePlayback();
                        listener.onPause();
                    } else if (broadcastAction.equals("fun.fenralio.utils.play")) {
                        startPlayback(currentPodcast, currentEmission);
                        listener.onPlaybackStarted();
                    } else if (broadcastAction.equals("fun.fenralio.utils.play_pause")) {
                        try {
                            if (isPlaying()) {
                                pausePlayback();
                                listener.onPause();
                            } else {
                                startPlayback(currentPodcast, currentEmission);
                                listener.onPlaybackStarted();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (broadcastAction.equals("fun.fenralio.utils.next")) {
                        Log.i("DEBUG", "BROADCAST_PLAYBACK_NEXT");
                        if (listener != null) {
                            listener.onNext();
                        }
                    } else if (broadcastAction.equals("fun.fenralio.utils.previous")) {
                        Log.i("DEBUG", "BROADCAST_PLAYBACK_PREVIOUS");
                        if (listener != null) {
                            listener.onPrevious();
                        }
                    }
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Any change other than GAIN, transient or permanent, stops playback when it is playing and
     * sets pausedByFocus. The next GAIN restarts the stored emission through startPlayback, which
     * clears the flag again.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.i("MY_DEBUG", "onAudioFocusChange focusChange="+focusChange);
        if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // resume playback
            if (pausedByFocus) {
                pausedByFocus = false;
                startPlayback(currentPodcast, currentEmission);
            }
        } else {
            if(playerState == 1) {
                this.stopPlayback();
                pausedByFocus = true;
            }
        }
    }

    /**
     * Asks for permanent focus on the music stream. The result is only logged; startPlayback goes
     * on either way.
     */
    private void requestAudioFocus() {
        try {
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            Log.i("MY_DEBUG", "MyPlayerServiceAbstract.onAudioFocusChange result="+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty song name falls back to the artist name for the title. isPaused maps to STOPPED,
     * otherwise PLAYING, with position 1, speed 1 and the current elapsed time. Artwork is redone
     * only when logoUrl differs from displayedLogoUrl: an empty logo sets the launcher icon at
     * once as both art keys, while any other logo is loaded by Glide as a 500×500 bitmap and later
     * set as album art only.
     */
    void updateMediaSession(String artistName, String songName, boolean isPaused) {
        try {
            Log.i("MY_DEBUG", "mediaSession="+mediaSession);
            if(mediaSession != null) {
                String correctedName = songName.equals("") ? artistName : songName;
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName);
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, correctedName);
                mediaSession.setMetadata(metadataBuilder.build());

                int state = isPaused ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_PLAYING;
                PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                        .setActions(PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PAUSE
                                        | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        )
                        .setState(state, 1, 1, SystemClock.elapsedRealtime()).build();
                mediaSession.setPlaybackState(playbackState);

                boolean imageHasChanged = true;
                if(displayedLogoUrl.equals(logoUrl)) {
                    imageHasChanged = false;
                } else {
                    displayedLogoUrl = logoUrl;
                }
                if(imageHasChanged) {
                    Log.i("DEBUG", "bluetooth imageHasChanged");
                    if (logoUrl.equals("")) {
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                        mediaSession.setMetadata(metadataBuilder.build());
                    } else {
                        com.bumptech.glide.Glide.with(this)
                                .asBitmap()
                                .load(Uri.parse(logoUrl))
                                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(500, 500) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                                        try {
                                            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                            mediaSession.setMetadata(metadataBuilder.build());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                    }
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * buildPlayingNotification already posts id 1 itself, so its return value is not needed here.
     */
    private void refreshNotification() {
        try {
            buildPlayingNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startForeground, refreshNotification and stopForegroundNotification all use id 1, so they
     * address the same notification.
     */
    private void startForegroundNotification() {
        Notification notification = this.buildPlayingNotification();
        startForeground(1, notification);
    }
    private void stopForegroundNotification() {
        notificationManager.cancel(1);
        stopForeground(true);
    }

    /**
     * Every action uses request code 0. PendingIntents whose intents differ by action are kept
     * distinct, so the codes do not collide.
     */
    private PendingIntent createBroadcastIntent(String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * Reads currentPodcast and currentEmission, so it needs startPlayback to have set them first.
     * On API 26+ it creates the "channel_playing_podcast" channel each time, then posts the
     * notification as id 1 and returns it; startForeground then posts it again under the same id.
     */
    private Notification buildPlayingNotification() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The id of the channel.
                String CHANNEL_ID = "channel_playing_podcast";

                // The user-visible name of the channel.
                CharSequence name = "Playing Podcast";

                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mChannel.enableVibration(false);
                mChannel.enableLights(false);
                mChannel.setSound(null, null);
                long[] mDelay = { 0 };
                mChannel.setVibrationPattern(mDelay);

                notificationManager.createNotificationChannel(mChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String CHANNEL_ID = "channel_playing_podcast";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon_push)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentText(currentPodcast.title)
                .setContentTitle(currentEmission.title)
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(0)
                .setSound(null);
        builder.setVibrate(new long[]{0L});
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setChannelId(CHANNEL_ID);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent openMainActivity = new Intent(this, GestionActivity.class);
        Bundle bundle = new Bundle();
        // The TYPE extra is PLAYING here, while push notifications forward their own data, with
        // TYPE NEW_EMISSION, to the same activity.
        bundle.putString("TYPE", "PLAYING");
        openMainActivity.putExtras(bundle);
        openMainActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Request code 1 keeps this PendingIntent apart from the push notifications', which use
        // 300000 plus the emission id for the same activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
                openMainActivity, PendingIntent.FLAG_IMMUTABLE);

        // The action labelled STOP sends the pause broadcast, so tapping it pauses playback and
        // removes this notification.
        PendingIntent piStopPlayback = createBroadcastIntent("fun.fenralio.utils.pause");

        NotificationCompat.Action stopAction = new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, "STOP", piStopPlayback).build();

        builder.addAction(stopAction);

        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        notificationManager.notify(1, notification);
        return notification;
    }
}
