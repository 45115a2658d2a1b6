package fun.fenralio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media-button receiver of MyPlayerService's media session. Each key press becomes one of the
 * control broadcasts that MyPlayerService's controlReceiver handles.
 */
public class RemoteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other intents sent to this receiver are ignored.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the first key-down of a press acts, as in MyPlayerService's media session callback.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            // Holding a key gives repeats, and releasing it gives ACTION_UP; neither sends
            // anything.
            return;
        }
        String action;
        switch (event.getKeyCode()) {
            // STOP is handled as a pause and keeps the current emission, as the media session does.
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                // The control action texts must match the ones MyPlayerService's controlReceiver
                // listens for.
                action = "fun.fenralio.utils.pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = "fun.fenralio.utils.play";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // A single-button headset press toggles play and pause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                action = "fun.fenralio.utils.play_pause";
                break;
            default:
                // Other keys, such as next and previous, are ignored.
                return;
        }
        Intent control = new Intent(action);
        // Limited to this app's package, so no other app receives these controls.
        control.setPackage(context.getPackageName());
        context.sendBroadcast(control);
    }
}
