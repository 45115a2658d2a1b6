/*
 * Drives the emission screen and the player service together. Each test opens the single emission
 * of a one-episode feed whose media is a WAV written locally. It then plays it and checks
 * ExoPlayer, the service's playing flag, the player notification, the backend listen count and the
 * system services the service uses. A shadow AudioTrack set through @Config makes audio time pass
 * at real speed, so positions and the end of the media come only from waiting. The tests cover
 * seeking, notification actions, media buttons, headset unplug, calls, audio focus, cleanup on
 * destroy, sharing and the category picker.
 */
package fun.fenralio.bih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import app.promo.PodcastApi;
import app.screen.EmissionFragment;
import app.screen.PodcastFragment;
import fun.fenralio.utils.MyPlayerService;
import fun.fenralio.utils.PlayerManager;

/**
 * Every test in this class runs with the clocked AudioTrack shadow in place of the default one.
 */
@Config(shadows = PlaybackTest.ClockedAudioTrack.class)
public class PlaybackTest extends AppTestCase {

    /**
     * Robolectric's audio output counts samples as played once written, so ExoPlayer would play a
     * whole file at once; this one plays them at their sample rate in real time.
     */
    @Implements(AudioTrack.class)
    public static class ClockedAudioTrack extends ShadowAudioTrack {
        /**
         * The shadowed AudioTrack, read for its play state and sample rate.
         */
        @RealObject AudioTrack track;
        /**
         * head counts the frames reported as played; at is the time in milliseconds of the last
         * read, first set when the shadow is created.
         */
        private long head, at = System.nanoTime() / 1000000;

        /**
         * Moves head forward by the elapsed time only while playing, then caps it at the frames
         * the base shadow counts as written. Paused or stopped time just moves the clock and adds
         * nothing.
         */
        @Implementation
        protected int getPlaybackHeadPosition() {
            long now = System.nanoTime() / 1000000;
            // Frames equal elapsed ms times the sample rate divided by 1000; e.g. 250 ms at 8000
            // Hz adds 2000 frames.
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) head += (now - at) * track.getSampleRate() / 1000;
            at = now;
            // Without the cap the head could pass the data ExoPlayer has actually written.
            head = Math.min(head, super.getPlaybackHeadPosition());
            // The head fits in an int: a 20 s clip at 8000 Hz is 160000 frames.
            return (int) head;
        }
    }

    /**
     * Set in openEmission from the service's player; the tests read play state and position from
     * it.
     */
    private ExoPlayer exo;

    /**
     * Home, podcast, its emission row: the emission screen. The emission's media is 20 s of
     * silence, a WAV under the .mp3 name the feed gives it (ExoPlayer sniffs the container).
     */
    private EmissionFragment openEmission() throws Exception {
        new PodcastApi(RuntimeEnvironment.getApplication(), "FR").addPodcastByLink(feed("show.xml", "Show", 1));
        // A 44-byte header plus 320000 data bytes: 8000 Hz mono 16-bit is 16000 bytes a second, so
        // 320000 bytes are 20 s.
        ByteBuffer wav = ByteBuffer.allocate(44 + 320000).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 plus the data size; fmt gives PCM format 1, 1 channel, 8000 Hz, 16000
        // bytes a second, block align 2 and 16 bits.
        wav.put("RIFF".getBytes()).putInt(36 + 320000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(320000);
        // Left all zero, so the media is silence.
        Files.write(new File(folder, "show.xml-1.mp3").toPath(), wav.array());
        launch();
        exo = playerService.player.exoPlayer;
        // Home and then the podcast screen each list a single row; tapping it opens the next
        // screen.
        tapOnlyRow(screen().getView().findViewById(R.id.rv_list));
        waitFor("podcast screen", () -> screen() instanceof PodcastFragment);
        tapOnlyRow(screen().getView().findViewById(R.id.rv_list));
        waitFor("emission screen", () -> screen() instanceof EmissionFragment);
        return screen();
    }

    /**
     * Waits until the list has exactly one row, then clicks it.
     */
    private void tapOnlyRow(RecyclerView list) {
        waitFor("a row", () -> rowTexts(list, R.id.titre).size() == 1);
        rowTexts(list, R.id.titre); // lays the rows out again after the looper ran
        row(list, 0).performClick();
    }

    private void playPause(EmissionFragment screen) {
        screen.getView().findViewById(R.id.bt_player_play_pause).performClick();
    }

    @Test
    public void playSeekPauseFromNotificationResumeAndOneListen() throws Exception {
        EmissionFragment screen = openEmission();
        playPause(screen);
        waitFor("playing", exo::isPlaying);
        assertEquals(screen.emission.link, exo.getCurrentMediaItem().localConfiguration.uri.toString());
        // The listen is counted once playback starts; the end of this test checks that it stays at
        // 1.
        waitFor("listen reported", () -> backend.views(screen.emission.id) == 1);

        SeekBar seekBar = screen.getView().findViewById(R.id.isb_seek_player);
        // The seek bar works in seconds: progress 4 must land near 4000 ms, within 500 ms.
        seekBar.setProgress(4);
        // Calls the listener as a finished drag would, and the seek is asserted right after.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(4000, exo.getCurrentPosition(), 500);

        // The player notification has id 1. Its first action, titled STOP, pauses playback, and
        // the next checks confirm this.
        Notification playing = shadowOf(playerService.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(screen.emission.title, playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("STOP", playing.actions[0].title.toString());
        playing.actions[0].actionIntent.send();
        waitFor("paused", () -> !playerService.player.playing);
        assertFalse(exo.getPlayWhenReady());

        // Played again, it resumes where it was paused; the listen is not reported again.
        playPause(screen);
        waitFor("playing again", exo::isPlaying);
        // At least 4000 ms: playback resumes from the paused spot, not from zero.
        assertTrue(exo.getCurrentPosition() >= 4000);
        // With the clocked track, passing 5500 ms takes about 1.5 s of real waiting.
        waitFor("more progress", () -> exo.getCurrentPosition() > 5500);
        assertEquals(1, backend.views(screen.emission.id));
    }

    @Test
    public void playingNotificationOpensTheEmissionThatPlays() throws Exception {
        String id = openEmission().emission.id;
        playPause(screen());
        waitFor("playing", exo::isPlaying);
        // Leaves the emission screen first, so that reopening it from the notification can be
        // seen.
        activity.onBackPressed();
        waitFor("podcast screen", () -> screen() instanceof PodcastFragment);

        Notification playing = shadowOf(playerService.getSystemService(NotificationManager.class)).getNotification(1);
        // Delivers the notification's content intent to the running activity as a new intent.
        controller.newIntent(shadowOf(playing.contentIntent).getSavedIntent());
        waitFor("emission screen", () -> screen() instanceof EmissionFragment);
        assertEquals(id, ((EmissionFragment) screen()).emission.id);
    }

    @Test
    public void shareSendsBothTitles() throws Exception {
        openEmission().getView().findViewById(R.id.bt_player_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text joins the podcast title and the emission title with " - ".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Show - Show episode 1"));
    }

    @Test
    public void mediaKeysPauseAndPlayRestartAfterTheEndAndHeadsetUnplugStops() throws Exception {
        openEmission();
        // A pause key on the media session before anything played.
        sessionKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        playPause(screen());
        waitFor("playing", exo::isPlaying);
        // Goes through a broadcast to the app's package, whereas sessionKey calls the session
        // callback directly.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        waitFor("paused", () -> !playerService.player.playing && !exo.getPlayWhenReady());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        waitFor("playing again", () -> playerService.player.playing && exo.isPlaying());
        // Played to its end, play / pause starts it again.
        PlayerManager.getInstance(activity).seekTo(19, ((EmissionFragment) screen()).emission);
        waitFor("ended", () -> !playerService.player.playing);
        // Once playback has ended, no Wi-Fi lock is still held.
        assertEquals(0, shadowOf(playerService.getApplicationContext().getSystemService(WifiManager.class)).getActiveLockCount());
        // After the end, play/pause starts again from the beginning, which is checked as under
        // 5000 ms.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor("playing from the start", () -> exo.isPlaying() && exo.getCurrentPosition() < 5000);
        // A headset plug broadcast with state 0 is an unplug.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor("stopped", () -> !playerService.player.playing && !exo.isPlaying());
    }

    /** A media button as the system hands it to the service's media session. */
    private void sessionKey(int keyCode) throws Exception {
        // Reads the service's private callback by reflection, so renaming that field breaks this
        // helper.
        Field callback = MyPlayerService.class.getDeclaredField("mediaSessionCallback");
        callback.setAccessible(true);
        ((MediaSessionCompat.Callback) callback.get(playerService)).onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    @Test
    public void aCallOrAFocusLossPausesThenResumesInTheForegroundAndDestroyReleasesAll() throws Exception {
        openEmission();
        playPause(screen());
        waitFor("playing", exo::isPlaying);
        TelephonyManager phone = playerService.getSystemService(TelephonyManager.class);
        // A ringing call must pause playback, and going idle must resume it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitFor("paused by the call", () -> !exo.getPlayWhenReady());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitFor("playing after the call", exo::isPlaying);
        // The pause for the call does not take the service out of the foreground.
        assertFalse(shadowOf(playerService).isForegroundStopped());

        AudioManager audio = playerService.getSystemService(AudioManager.class);
        // The listener from the last audio focus request the service made.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A transient loss clears both the service's playing flag and ExoPlayer's playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor("stopped by the focus loss", () -> !playerService.player.playing && !exo.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor("playing with the focus back", exo::isPlaying);
        assertFalse(shadowOf(playerService).isForegroundStopped());

        // Counted before destroy, which should unregister exactly two receivers.
        int receivers = shadowOf(activity.getApplication()).getRegisteredReceivers().size();
        playerService.onDestroy();
        assertEquals(receivers - 2, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
        // The service itself is the focus listener that it abandons.
        assertEquals(playerService, shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertEquals(0, shadowOf(playerService.getApplicationContext().getSystemService(WifiManager.class)).getActiveLockCount());
        // After destroy a ringing call no longer pauses anything: playWhenReady stays true.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertTrue(exo.getPlayWhenReady());
    }

    @Test
    public void playBeforeTheServiceBindsAndFullscreenBeforeAVideoLeaveTheScreenAsItWas() throws Exception {
        EmissionFragment screen = openEmission();
        View playerView = screen.getView().findViewById(R.id.player_view);
        ViewParent frame = playerView.getParent();
        // With no video playing, fullscreen leaves the player view in its original parent.
        screen.getView().findViewById(R.id.bt_player_fullscreen).performClick();
        assertSame(frame, playerView.getParent());

        // Once unbound from the service, a play tap must not start the service's player.
        PlayerManager.getInstance(activity).unbind();
        playPause(screen);
        idle();
        assertFalse(playerService.player.playing);
    }

    /**
     * The broadcast is limited to the app's own package.
     */
    private void mediaKey(int keyCode) {
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(activity.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    @Test
    public void personalCategoryIsPickedAndStoredByTheBackend() throws Exception {
        EmissionFragment screen = openEmission();
        screen.getView().findViewById(R.id.tv_add_cat).performClick();
        waitFor("category picker", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first choice offered in the picker is News.
        assertEquals("News", picker.getListView().getAdapter().getItem(0).toString());
        shadowOf(picker).clickOnItem(0);
        TextView personal = screen.getView().findViewById(R.id.tv_cat_perso);
        waitFor("personal category shown", () -> personal.getVisibility() == android.view.View.VISIBLE);
        assertEquals("News", personal.getText().toString());
        // The choice is kept on the screen's podcast as its user category, as well as being shown.
        assertEquals("News", screen.podcast.categorie_user.libelle);
    }
}
