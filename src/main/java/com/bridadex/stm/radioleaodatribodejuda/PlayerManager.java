package com.bridadex.stm.radioleaodatribodejuda;

import android.content.Context;
import android.content.Intent;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Owns the one ExoPlayer that plays the stream, and announces its state as broadcasts whose
 * actions PlayerActivity registers: "Carregando...", "Tocando", "Pausado", "Parado", "Sem conexão"
 * and "Stream indisponível".
 */
public class PlayerManager {

    private final Context context;
    private SimpleExoPlayer exoPlayer;

    public PlayerManager(Context context) {
        this.context = context;
    }

    /**
     * Plays the address. The first call builds the player; later calls hand the same player the
     * address again, so only one ever sounds and the notification keeps controlling it.
     */
    public SimpleExoPlayer createPlayer(String url) {
        // The listener is added once, with the player, so later calls don't stack listeners and
        // each state is announced once.
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(context).build();
            exoPlayer.addListener(new Player.Listener() {

                @Override
                public void onPlaybackStateChanged(int state) {
                    announceState();
                }

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                    announceState();
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    error.printStackTrace();
                    // The online check picks the message: still online means the stream failed,
                    // offline means no connection.
                    announce(new ConnectivityChecker(context).isOnline()
                            ? "Stream indisponível" : "Sem conexão");
                }
            });
        }
        // Replaces the previous address on the same player; prepare reloads it and playWhenReady
        // starts sound as soon as it is ready.
        exoPlayer.setMediaItem(MediaItem.fromUri(url));
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        return exoPlayer;
    }

    public void stop() {
        if (exoPlayer != null)
            exoPlayer.stop();
        // Announces "Parado" even with no player yet, so the button turns to play either way.
        announce("Parado");
    }

    public void release() {
        if (exoPlayer != null)
            exoPlayer.release();
        // After release, the next createPlayer builds a new player and listener.
        exoPlayer = null;
    }

    /**
     * The idle state is left out: stop and errors announce it themselves.
     */
    private void announceState() {
        // Called only from the player's own listener, so exoPlayer is set here. STATE_IDLE matches
        // no case and sends nothing.
        switch (exoPlayer.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                announce("Carregando...");
                break;
            case Player.STATE_READY:
                // Ready but not set to play is a pause, for instance from the notification, so it
                // reads "Pausado", not "Parado".
                announce(exoPlayer.getPlayWhenReady() ? "Tocando" : "Pausado");
                break;
            case Player.STATE_ENDED:
                announce("Parado");
                break;
        }
    }

    private void announce(String action) {
        // The action is the state text itself; receivers must match the exact string, accents
        // included.
        context.sendBroadcast(new Intent(action));
    }
}
