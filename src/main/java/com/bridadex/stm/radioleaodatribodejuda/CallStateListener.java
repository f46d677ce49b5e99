package com.bridadex.stm.radioleaodatribodejuda;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Stops the stream while a call rings or is taken, and starts it again when the phone is idle, if
 * the call stopped it.
 */
public class CallStateListener extends PhoneStateListener {

    private final PlayerActivity activity;
    private boolean stoppedByCall = false;

    public CallStateListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // Idle resumes only a stream this listener stopped, and only if nothing restarted it
        // meanwhile; the flag clears either way.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (stoppedByCall && !activity.isPlaying())
                activity.togglePlayback();
            stoppedByCall = false;
        } else if (activity.isPlaying()) {
            activity.togglePlayback();
            stoppedByCall = true;
        }
    }
}
