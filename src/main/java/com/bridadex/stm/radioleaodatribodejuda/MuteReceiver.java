/*
 * Turns each player-state broadcast into the look of the play button. Playing actions show pause,
 * and stopped, paused and failure actions show play. Any other action, such as the loading one,
 * leaves the button as it was.
 */
package com.bridadex.stm.radioleaodatribodejuda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps PlayerActivity's play button in step with the player's state broadcasts.
 */
public class MuteReceiver extends BroadcastReceiver {

    private final PlayerActivity activity;

    public MuteReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "Tocando":
            case "play":
                activity.updatePlayButton(true);
                break;
            case "Parado":
            case "Pausado":
            case "Sem conexão":
            case "Stream indisponível":
                activity.updatePlayButton(false);
                break;
        }
    }
}
