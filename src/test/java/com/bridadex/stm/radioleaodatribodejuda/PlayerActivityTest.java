/*
 * Tests PlayerActivity and RadioService from the app's start on Robolectric. Each test serves the
 * sample folder and launches through Phone. It then drives the button, the notification's intents,
 * the exit item, the call state or the receiver, and checks the last broadcast state, the button
 * image and the service's isPlaying. Phone.runUntil polls in real time, so each check on the
 * stream waits up to 10 s and does not assume a fixed delay.
 */
package com.bridadex.stm.radioleaodatribodejuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Launch, playback, the media notification, exit and calls, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;
    private Set<Thread> threadsBefore;

    @Before
    public void start() throws Exception {
        Phone.serve(new File("stubs/dados"));
        // Taken before the launch, so the threads that the app starts are what later differs from
        // this set.
        threadsBefore = Thread.getAllStackTraces().keySet();
        controller = Phone.launch();
        activity = controller.get();
    }

    @After
    public void stopServer() throws Exception {
        // Runs even when a test fails, which frees the port for the next test's server.
        Phone.serve(null);
    }

    private boolean playing() {
        // Both conditions must hold, because the broadcast and the button's image change
        // separately, and waiting for only one could race the other.
        return Phone.runUntil(() -> "Tocando".equals(Phone.lastState()) && Phone.showsPause(activity));
    }

    @Test
    public void launchBindsTheServiceAndShowsTheStation() {
        // Gives the main looper time to finish the bind before radioService is read.
        Phone.run(200);
        assertNotNull(activity.radioService);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("http://127.0.0.1:47321/stream.wav",
                ((TextView) activity.findViewById(R.id.msgrolando)).getText().toString());
    }

    @Test
    public void playButtonStopsAndRestartsTheStream() {
        assertTrue(playing());
        assertTrue(activity.radioService.isPlaying());
        activity.findViewById(R.id.btnPlayPause).performClick();
        // The button stops the stream rather than pausing it, so the state checked next is Parado,
        // not Pausado.
        assertTrue(Phone.runUntil(() -> !Phone.showsPause(activity)));
        assertEquals("Parado", Phone.lastState());
        assertFalse(activity.radioService.isPlaying());
        activity.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(playing());
    }

    @Test
    public void notificationShowsTheStationAndItsRemovalStopsTheService() throws Exception {
        assertTrue(playing());
        Notification notification = shadowOf(Phone.service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("http://127.0.0.1:47321/stream.wav", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Sending the delete intent acts as swiping the notification away, and after that the
        // service has to stop itself.
        notification.deleteIntent.send();
        assertTrue(Phone.runUntil(() -> shadowOf(Phone.service.get()).isStoppedBySelf()));
    }

    @Test
    public void notificationPausesThePlayerAfterAnotherStart() throws Exception {
        assertTrue(playing());
        // Back to the app: its start sends the service another start command.
        controller.pause().stop().restart().resume();
        // The restart only records a start request. Handing it to onStartCommand by hand, with
        // start id 2, is what makes the service act on it.
        Phone.service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertTrue(playing());
        // Finds the pause action by its saved intent's action and sends it, as a tap on the
        // notification's pause button would.
        for (Notification.Action action : shadowOf(Phone.service.get()).getLastForegroundNotification().actions)
            if (PlayerNotificationManager.ACTION_PAUSE.equals(shadowOf(action.actionIntent).getSavedIntent().getAction()))
                action.actionIntent.send();
        // A pause leaves the player ready with play-when-ready off, so PlayerManager announces
        // Pausado rather than Parado.
        assertTrue(Phone.runUntil(() -> "Pausado".equals(Phone.lastState()) && !Phone.showsPause(activity)));
        assertFalse(activity.radioService.isPlaying());
    }

    @Test
    public void exitShowsItsMessageThenStopsEverything() throws Exception {
        assertTrue(playing());
        // java.util.Timer names its threads Timer-n, so the new threads with that prefix are the
        // timers the launch created, and exactly two must be running.
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(threadsBefore);
        timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        assertEquals(2, timers.size());
        shadowOf(activity).clickMenuItem(R.id.menu_btn_sair);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_saida), shadowOf(dialog).getMessage().toString());
        // The exit message holds for about 3 s: at 2.9 s the screen is still open, and at 3.1 s it
        // is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
        assertEquals("Parado", Phone.lastState());
        assertFalse(activity.radioService.isPlaying());
        assertEquals(RadioService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The system's part: the finished screen goes, and the stopped service that it unbinds.
        controller.destroy();
        Phone.service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The screen's and the service's timers end with them, and the wake lock is let go.
        for (Thread timer : timers) {
            // Each timer thread gets up to 5 s to end, and its name labels the failure.
            timer.join(5000);
            assertFalse(timer.getName(), timer.isAlive());
        }
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aCallStopsPlaybackAndItsEndResumesIt() {
        assertTrue(playing());
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The assertions that follow run with no looper step, so the listener has to stop the
        // stream as soon as the phone rings.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("Parado", Phone.lastState());
        assertFalse(activity.radioService.isPlaying());
        // Off-hook while already stopped changes nothing. Only the idle state restarts play, and
        // it does so because the call was what stopped it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(playing());
    }

    @Test
    public void playerErrorsAreAnnouncedByConnectivity() {
        // A PlayerManager apart from the service's, on an address the test expects to fail. While
        // the network is up, that failure is announced as Stream indisponível.
        PlayerManager manager = new PlayerManager(app);
        manager.createPlayer("http://127.0.0.1:47321/nada.wav");
        assertTrue(Phone.runUntil(() -> "Stream indisponível".equals(Phone.lastState())));
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectivityChecker reports offline, so the same failure is
        // announced as Sem conexão.
        shadowOf(network).setActiveNetworkInfo(null);
        manager.createPlayer("http://127.0.0.1:47321/nada.wav");
        assertTrue(Phone.runUntil(() -> "Sem conexão".equals(Phone.lastState())));
        manager.release();
    }

    @Test
    public void receiverKeepsTheButtonInStepWithTheState() {
        MuteReceiver receiver = new MuteReceiver(activity);
        // The button each action shows: pause (true), play (false), or the one it had (null).
        Object[][] rules = {{"Tocando", true}, {"play", true}, {"Parado", false}, {"Pausado", false},
                {"Sem conexão", false}, {"Stream indisponível", false},
                {"Conectando...", null}, {"Carregando...", null}, {"conectado", null}};
        // Each action is tried from both button states, so an unhandled action is shown to keep
        // pause as well as play.
        for (boolean before : new boolean[] {false, true}) {
            for (Object[] rule : rules) {
                // Sets the starting image before each action, so one rule's result does not carry
                // into the next.
                activity.updatePlayButton(before);
                receiver.onReceive(activity, new Intent((String) rule[0]));
                assertEquals((String) rule[0], rule[1] == null ? before : rule[1], Phone.showsPause(activity));
            }
        }
    }
}
