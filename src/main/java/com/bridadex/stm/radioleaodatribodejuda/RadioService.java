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

import d.a.a.a.f0;
import d.a.a.a.y;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Bound and started service that owns the player, its media notification and a periodic refresh of
 * remote data.
 */
public class RadioService extends Service {

    private f0 exoPlayer;
    private PlayerNotificationManager notificationManager;
    private PlayerManager player;
    private RadioStation radio ;

    public final IBinder binder = new LocalBinder();
    private String channelId = "RadioPlayer";
    private int notificationId = 12221;

    public class LocalBinder extends Binder {
        RadioService getService() {
            return RadioService.this;
        }
    }

    /**
     * State 3 together with the play flag means playing; this throws if no player has been created
     * yet.
     */
    public boolean isPlaying()
    {
        return (exoPlayer.A() == 3
                && exoPlayer.t());
    }

    /**
     * Creates a new player each call, and the previous reference is replaced.
     */
    public void startPlayback()
    {
        exoPlayer = player.createPlayer(radio.getLogoUrl());
    }

    public void stopPlayback()
    {
        player.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // The station is also set here because a bind can arrive before onStartCommand does.
        radio = (RadioStation)intent.getSerializableExtra("Radio");

        return binder;
    }

    @Override
    public void onCreate() {
        // Announces the connecting state to PlayerActivity's receiver before any player exists.
        sendBroadcast(new Intent("Conectando..."));
        player = new PlayerManager(this);

        scheduleConnectionChecks();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        stopPlayback();
        player.release();
        // notificationManager is null if onStartCommand never ran.
        notificationManager.x(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // START_NOT_STICKY means the system does not restart the service with a null intent, so
        // the extra is expected here.
        radio = (RadioStation)intent.getSerializableExtra("Radio");
        exoPlayer = player.createPlayer(radio.getLogoUrl());

        // Built once; later start commands reuse it, still holding the player from the first call.
        if (notificationManager == null)
            createNotificationManager();

        return Service.START_NOT_STICKY;
    }

    private void createNotificationManager()
    {
        notificationManager = PlayerNotificationManager.createWithNotificationChannel(RadioService.this,
                channelId, R.string.app_name, notificationId, new
                        PlayerNotificationManager.MediaDescriptionAdapter() {

                            @Override
                            public Bitmap getCurrentLargeIcon(y player,PlayerNotificationManager.BitmapCallback callback) {
                                return ((BitmapDrawable) RadioService.this.getResources()
                                        .getDrawable(R.mipmap.logo)).getBitmap();
                            }

                            @Override
                            public PendingIntent b(y player) {
                                Context context = RadioService.this;
                                Intent intent = new Intent(context, PlayerActivity.class);
                                return PendingIntent.getActivity(context, 0, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                            }

                            @Override
                            public String c(y player) {
                                return getString(R.string.app_name);
                            }

                            @Override
                            public String d(y player) {
                                return radio.getStreamUrl();
                            }

                        });

        notificationManager.setNotificationListener(new PlayerNotificationManager.NotificationListener() {

            @Override
            public void onNotificationCancelled(int notificationId) {
                // Removing the notification stops the whole service.
                RadioService.this.stopSelf();
            }

            @Override
            public void onNotificationStarted(int notificationId, Notification notification) {
                // Being promoted to the foreground keeps playback running after the activity is
                // gone.
                startForeground(RadioService.this.notificationId,
                        notification);
            }
        });

        notificationManager.w(true);
        notificationManager.x(exoPlayer);
        notificationManager.A(false);
        notificationManager.u(0);
        notificationManager.y(0);
        notificationManager.z(null);
    }

    /**
     * Refreshes remote data right away and then every 10000 ms, which is 10 seconds, whenever the
     * device is online.
     */
    private void scheduleConnectionChecks(){

        Timer timer = new Timer();

        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                ConnectivityChecker checker = new ConnectivityChecker(RadioService.this);
                if (checker.isOnline()) {

                    RemoteClient remoteData = new RemoteClient(RadioService.this);
                    remoteData.downloadFile();
                    remoteData.downloadContent();
                }
            }
        }, 0, 10000);
    }
}
