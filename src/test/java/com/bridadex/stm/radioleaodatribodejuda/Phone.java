package com.bridadex.stm.radioleaodatribodejuda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import station.StationServer;

/**
 * Does the system's part that Robolectric leaves out when the app starts: it creates RadioService
 * for PlayerActivity's bind and start, hands the service's binder to the bind and delivers the
 * start command. Also starts the station server's stand-in on the app's server setting.
 */
final class Phone {

    /**
     * Static so tests reach the service made by the latest launch; each launch replaces it.
     */
    static ServiceController<RadioService> service;
    private static StationServer server;

    /**
     * Serves the folder at the app's server setting, in place of the one served before; null
     * leaves no server running.
     */
    static void serve(File folder) throws IOException {
        // The old server stops first, so its port is free before the new one binds it.
        if (server != null)
            server.stop();
        server = null;
        if (folder == null)
            return;
        Application app = RuntimeEnvironment.getApplication();
        server = new StationServer(folder, Uri.parse(app.getString(R.string.servidor)).getPort());
        server.start();
    }

    /**
     * Robolectric hands a bind the binder that is registered when bindService is called, and calls
     * onServiceConnected later, on the main looper. RadioService's onBind returns the binder that
     * it made when it was created, so the service is created and that binder registered before
     * the launch, and onBind gets the bind's intent before the main looper runs on.
     */
    static ActivityController<PlayerActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate, where the service makes the binder registered next.
        service = Robolectric.buildService(RadioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioService.class), service.get().binder);
        // Create and start are where PlayerActivity binds and starts the service; the start intent
        // is queued, not delivered.
        ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class).create().start();
        Intent intent = shadowOf(app).getNextStartedService();
        // The start intent also serves the bind. onBind is called here because Robolectric does
        // not call it, and this happens before the looper runs the bind's callback.
        service.get().onBind(intent);
        // startId 1 for this first start; a later start in a test uses 2.
        service.get().onStartCommand(intent, 0, 1);
        // visible() attaches the window, so views get laid out and can be drawn or clicked.
        return controller.postCreate(null).resume().visible();
    }

    /**
     * Runs the main looper in small steps for about that many real milliseconds, so that the
     * player's thread, the timers and the main thread all move on.
     */
    static void run(long millis) {
        // A wall-clock deadline. Each step moves the looper's clock 10 ms but takes at least 2 ms
        // of real time, so the main thread's clock can run up to 5 times ahead of real time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real sleep gives the player's thread time to work between steps.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag. Later sleeps then return at once, so the rest of the
                // time runs without pauses.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Whether the play button shows the pause image (red) rather than play (green).
     */
    static boolean showsPause(PlayerActivity activity) {
        ImageView button = activity.findViewById(R.id.btnPlayPause);
        // Compares the resource the drawable came from, so any image other than R.mipmap.pause
        // counts as play.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == R.mipmap.pause;
    }

    /**
     * Runs the app until the condition holds, for 10 s at the most.
     */
    static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Checked between 20 ms runs, so the wait can overshoot 10 s by one run. The final check
        // still counts a condition that comes true at the deadline.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            run(20);
        return condition.getAsBoolean();
    }

    /**
     * The last player state that was broadcast.
     */
    static String lastState() {
        // Any broadcast the app sent counts, not only player states; null when nothing was sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    /**
     * Saves a file into the app's files, as RemoteClient does after a download.
     */
    static void save(String name, String content) throws IOException {
        // Writes in place, without RemoteClient's temporary file, and replaces any earlier file.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath(),
                content.getBytes(StandardCharsets.UTF_8));
    }
}
