/*
 * Plays the station stream from a service that PlayerActivity both binds and starts. onBind and
 * onStartCommand read the "Radio" extra, and onStartCommand and startPlayback ask PlayerManager
 * for a player on the stream URL. The first start builds the media notification that moves the
 * service to the foreground, and onCreate starts a Timer that downloads remote data in the
 * background. onDestroy cancels that Timer, stops and releases the player, and detaches the
 * notification.
 */
package com.bridadex.stm.radioleaodatribodejuda;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class RadioService extends Service {

    private SimpleExoPlayer exoPlayer;
    private PlayerNotificationManager notificationManager;
    private PlayerManager playerManager;
    private RadioStation radio ;
    private Timer timer;

    /**
     * Given to every client by onBind; PlayerActivity casts it to LocalBinder to reach this
     * instance.
     */
    public final IBinder binder = new LocalBinder();
    private String channelId = "RadioPlayer";
    /**
     * The same id goes to the notification manager and to startForeground, so both refer to one
     * notification.
     */
    private int notificationId = 12221;

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can get the instance.
         */
        RadioService getService() {
            return RadioService.this;
        }
    }

    /**
     * The ready state together with the play flag means playing; this throws if no player has been
     * created yet.
     */
    public boolean isPlaying()
    {
        return (exoPlayer.getPlaybackState() == Player.STATE_READY
                && exoPlayer.getPlayWhenReady());
    }

    /**
     * Plays the stream again; PlayerManager keeps one player, so the reference stays the same.
     */
    public void startPlayback()
    {
        exoPlayer = playerManager.createPlayer(radio.getStreamUrl());
    }

    public void stopPlayback()
    {
        // Stopping goes through PlayerManager and leaves exoPlayer pointing at the same player.
        playerManager.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // radio is set here as well as in onStartCommand, so startPlayback called from
        // onServiceConnected has a stream URL whichever of the two runs first.
        radio = (RadioStation)intent.getSerializableExtra("Radio");

        return binder;
    }

    @Override
    public void onCreate() {
        // Sent before the player manager exists; "Conectando..." is one of the actions
        // PlayerActivity's receiver registers for.
        sendBroadcast(new Intent("Conectando..."));
        playerManager = new PlayerManager(this);

        scheduleConnectionChecks();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        stopPlayback();
        playerManager.release();
        // Detaching the player lets the notification manager remove its notification.
        notificationManager.setPlayer(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Each start replaces radio with the new extra. Because START_NOT_STICKY is returned, the
        // system does not redeliver a null intent after killing the service.
        radio = (RadioStation)intent.getSerializableExtra("Radio");
        exoPlayer = playerManager.createPlayer(radio.getStreamUrl());

        // Built once, on the first start, after exoPlayer has been set so the manager has a player
        // to attach.
        if (notificationManager == null)
            createNotificationManager();

        return Service.START_NOT_STICKY;
    }

    private void createNotificationManager()
    {
        // Also creates the "RadioPlayer" notification channel, named by the app_name string.
        notificationManager = PlayerNotificationManager.createWithNotificationChannel(RadioService.this,
                channelId, R.string.app_name, notificationId, new
                        PlayerNotificationManager.MediaDescriptionAdapter() {

                            @Override
                            public Bitmap getCurrentLargeIcon(Player player,PlayerNotificationManager.BitmapCallback callback) {
                                // Returns the logo right away, so the callback for loading an
                                // image later goes unused.
                                return ((BitmapDrawable) RadioService.this.getResources()
                                        .getDrawable(R.mipmap.logo)).getBitmap();
                            }

                            @Override
                            public PendingIntent createCurrentContentIntent(Player player) {
                                Context context = RadioService.this;
                                Intent intent = new Intent(context, PlayerActivity.class);
                                // Tapping the notification opens PlayerActivity; with request code
                                // 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused.
                                return PendingIntent.getActivity(context, 0, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                            }

                            @Override
                            public String getCurrentContentTitle(Player player) {
                                return getString(R.string.app_name);
                            }

                            @Override
                            public String getCurrentContentText(Player player) {
                                return radio.getStreamUrl();
                            }

                        }, new PlayerNotificationManager.NotificationListener() {

            @Override
            public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                // Dismissing the notification ends the started state; a bound client still keeps
                // the service alive.
                RadioService.this.stopSelf();
            }

            @Override
            public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                // Each posted notification calls startForeground with the service's own id, which
                // keeps the service in the foreground while it is shown.
                startForeground(RadioService.this.notificationId,
                        notification);
            }
        });

        notificationManager.setPlayer(exoPlayer);
        // Turning off navigation and stop, and setting the seek increments to 0, leaves only
        // play/pause on the notification.
        notificationManager.setUseNavigationActions(false);
        notificationManager.setFastForwardIncrementMs(0);
        notificationManager.setRewindIncrementMs(0);
        notificationManager.setUseStopAction(false);
    }

    /**
     * Refreshes remote data right away and then every 10000 ms, which is 10 seconds, whenever the
     * device is online, until onDestroy cancels the Timer.
     */
    private void scheduleConnectionChecks(){

        timer = new Timer();

        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                // A new checker is built on each tick, and downloads happen only while it reports
                // the device online.
                ConnectivityChecker checker = new ConnectivityChecker(RadioService.this);
                if (checker.isOnline()) {

                    RemoteClient remoteData = new RemoteClient(RadioService.this);
                    // Both downloads run on the Timer thread, one after the other, so a slow
                    // download delays the next tick.
                    remoteData.downloadFile();
                    remoteData.downloadContent();
                }
            }
        }, 0, 10000);
    }
}
