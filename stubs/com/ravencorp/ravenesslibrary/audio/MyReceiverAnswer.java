// Stand-in for com.ravencorp.ravenesslibrary.audio.MyReceiverAnswer (the maker's library, not
// served by any registry): reports an incoming call being answered
// ("android.intent.action.ANSWER").
package com.ravencorp.ravenesslibrary.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiverAnswer extends BroadcastReceiver {

    public interface AnswerListener {
        void onAnswer();
    }

    private AnswerListener listener = null;

    public void setListener(AnswerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_ANSWER.equals(intent.getAction()) && listener != null) {
            listener.onAnswer();
        }
    }
}
