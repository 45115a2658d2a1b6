package fun.fenralio.utils;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Phone call listener of MyPlayerService: tells when a call starts (ringing or off hook) and when
 * the phone is idle again after a call.
 */
public class MyReceiverCall extends PhoneStateListener {

    public interface OnCallingListener {
        void onCalling();
        void onCallingStop();
    }

    private OnCallingListener listener = null;
    private boolean inCall = false;

    public void setOnCallingListener(OnCallingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // Ringing then answering is one call: only its start is reported.
            if (!inCall) {
                inCall = true;
                if (listener != null) {
                    listener.onCalling();
                }
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE && inCall) {
            inCall = false;
            if (listener != null) {
                listener.onCallingStop();
            }
        }
    }
}
