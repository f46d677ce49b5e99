/*
 * Runs the whole app on Robolectric while the station server serves the sample folder, and lets it
 * run for about 40 s of real time. It then prints the status lines, the Rádio tab text, the
 * visible drawer and tab items and the button state, and draws the window into target/screen.png.
 */
package com.bridadex.stm.radioleaodatribodejuda;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as the phone (README): the station server's stand-in on its
 * sample data, PlayerActivity launched as the launcher would, about 40 s of running, then what the
 * main screen shows, and a screenshot in target/screen.png. The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Phone.serve(new File("stubs/dados"));
        PlayerActivity activity = Phone.launch().get();
        // Real time is needed here: Phone.run idles the main looper in 10 ms steps so the player
        // thread and the timers can move on.
        Phone.run(40000);

        System.out.println("Status: " + text(activity, R.id.textostatus1) + " | " + text(activity, R.id.textostatus2));
        System.out.println("Rádio tab: " + text(activity, R.id.msgrolando));
        System.out.println("Drawer: " + visible(((NavigationView) activity.findViewById(R.id.navView)).getMenu()));
        System.out.println("Tabs: " + visible(((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu()));
        System.out.println("Button: " + (Phone.showsPause(activity) ? "pause (playing)" : "play (stopped)"));

        View screen = activity.getWindow().getDecorView();
        // The decor view has a size only after the launch made it visible. The bitmap takes that
        // size, and createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Stops the server so that a later test can bind the same port.
        Phone.serve(null);
    }

    private static CharSequence text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    /**
     * Lists the titles of visible items only, each followed by "; ", so hidden drawer and tab
     * entries drop out of the printout.
     */
    private static String visible(Menu menu) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                items.append(menu.getItem(i).getTitle()).append("; ");
        return items.toString();
    }
}
