// Stand-in for com.ravencorp.ravenesslibrary.audio.MyReceiverHeadset (the maker's library, not
// served by any registry): reports a headset being unplugged (ACTION_HEADSET_PLUG with state 0).
// The sticky broadcast delivered at registration only tells the current state, so it is ignored.
package com.ravencorp.ravenesslibrary.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiverHeadset extends BroadcastReceiver {

    public interface OnHeadsetListener {
        void onHeadsetUnplugged();
    }

    private OnHeadsetListener onHeadsetListener = null;

    public void setOnHeadsetListener(OnHeadsetListener onHeadsetListener) {
        this.onHeadsetListener = onHeadsetListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || isInitialStickyBroadcast()) {
            return;
        }
        if (intent.getIntExtra("state", -1) == 0 && onHeadsetListener != null) {
            onHeadsetListener.onHeadsetUnplugged();
        }
    }
}
