/*
 * Launches PlayerActivity through Phone with the station bundled in the app, drives its widgets
 * the way a user would, and then reads back either the intent the activity started or the text it
 * shows. The drawer tests fire menu actions and check each started intent's action and data. The
 * tab tests switch the bottom navigation and idle the main looper before reading the views that
 * the tabs share. The About test builds SobreActivity from the intent the drawer produced. The
 * rating test answers the dialog across recreations of one controller and checks the "Avaliar"
 * preferences after each answer.
 */
package com.bridadex.stm.radioleaodatribodejuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The drawer's links, the bottom tabs, the About screen and the rating prompt, with the bundled
 * station (no server).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The application context opens the same "Avaliar" SharedPreferences file the activity writes,
     * so the rating test reads what its buttons stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fires the drawer item through its menu, as a tap would, and returns the next intent
     * Robolectric recorded for the activity. Reading that intent consumes it, so each call sees
     * only what its own selection started, or null if it started nothing.
     */
    private Intent select(PlayerActivity activity, int item) {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navView)).getMenu();
        drawer.performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheStationsLinks() {
        PlayerActivity activity = Phone.launch().get();
        // Each row holds a drawer item id, the expected intent action and the expected data URI.
        // The phone row expects ACTION_DIAL, which opens the dialer with the number filled in and
        // places no call.
        Object[][] links = {
                {R.id.nav_item_site, Intent.ACTION_VIEW, "https://radio.example.com/"},
                {R.id.nav_item_face, Intent.ACTION_VIEW, "https://facebook.example.com/radio"},
                {R.id.nav_item_insta, Intent.ACTION_VIEW, "https://instagram.example.com/radio"},
                {R.id.nav_item_whats, Intent.ACTION_VIEW, "https://whatsapp.example.com/5500000000000"},
                {R.id.nav_item_messenger, Intent.ACTION_VIEW, "https://messenger.example.com/radio"},
                {R.id.nav_item_mail, Intent.ACTION_VIEW, "mailto:contato@radio.example.com"},
                {R.id.nav_item_maps, Intent.ACTION_VIEW, "https://maps.example.com/?q=radio"},
                {R.id.nav_item_tel, Intent.ACTION_DIAL, "tel:+55 00 0000-0000"},
        };
        for (Object[] link : links) {
            Intent started = select(activity, (Integer) link[0]);
            assertEquals(link[1], started.getAction());
            assertEquals(link[2], started.getData().toString());
        }
        // About opens an explicit activity instead of a URI and passes the whole station as a
        // serializable extra under "Radio". Its site URL proves the bundled station was passed and
        // not an empty one.
        Intent sobre = select(activity, R.id.nav_item_sobre);
        assertEquals(SobreActivity.class.getName(), sobre.getComponent().getClassName());
        assertEquals("https://radio.example.com/",
                ((RadioStation) sobre.getSerializableExtra("Radio")).getSiteUrl());
    }

    @Test
    public void emptyFieldsHideTheirDrawerItemsAndTabs() throws Exception {
        // Saved before launch, so the activity reads this file instead of the bundled one. The
        // site, twitter, messenger, phone and maps fields are empty, so those drawer items must
        // hide. Mail stays because contactUrl is set, and About stays shown. Of the tabs, request
        // and radio stay, matching the non-empty description and streamUrl.
        Phone.save("radio.json", "{\"radioName\": \"\", \"description\": \"Peça\", \"streamUrl\": \"x\","
                + " \"siteUrl\": \"\", \"facebookUrl\": \"f\", \"twitterUrl\": \"\", \"instagramUrl\": \"i\","
                + " \"whatsappUrl\": \"w\", \"messengerUrl\": \"\", \"phoneNumber\": \"\", \"contactUrl\": \"c\","
                + " \"mapsUrl\": \"\", \"photoUrl\": \"\"}");
        PlayerActivity activity = Phone.launch().get();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navView)).getMenu();
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] hidden = {R.id.nav_item_site, R.id.nav_item_twitter, R.id.nav_item_messenger,
                R.id.nav_item_tel, R.id.nav_item_maps};
        int[] shown = {R.id.nav_item_face, R.id.nav_item_insta, R.id.nav_item_whats,
                R.id.nav_item_mail, R.id.nav_item_sobre};
        // The item's title is the assertion message, so a failure names the item.
        for (int item : hidden)
            assertFalse(drawer.findItem(item).getTitle().toString(), drawer.findItem(item).isVisible());
        for (int item : shown)
            assertTrue(drawer.findItem(item).getTitle().toString(), drawer.findItem(item).isVisible());
        assertTrue(tabs.findItem(R.id.navigation_radio).isVisible());
        assertFalse(tabs.findItem(R.id.navigation_video).isVisible());
        assertTrue(tabs.findItem(R.id.navigation_pedir_musica).isVisible());
        assertFalse(tabs.findItem(R.id.navigation_noticias).isVisible());
    }

    @Test
    public void eachTabShowsItsField() {
        PlayerActivity activity = Phone.launch().get();
        BottomNavigationView tabs = activity.findViewById(R.id.nav_view);
        // Selecting an item runs the tab listener as a tap would. Idling the main looper lets the
        // work it posts finish before the view is read.
        tabs.setSelectedItemId(R.id.navigation_pedir_musica);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Peça sua música pelo WhatsApp ou pelo site da rádio.",
                ((TextView) activity.findViewById(R.id.texto)).getText().toString());
        tabs.setSelectedItemId(R.id.navigation_noticias);
        shadowOf(Looper.getMainLooper()).idle();
        // The news tab reuses the same texto view, this time showing the station name.
        assertEquals("Rádio Leão da Tribo de Judá",
                ((TextView) activity.findViewById(R.id.texto)).getText().toString());
        tabs.setSelectedItemId(R.id.navigation_video);
        shadowOf(Looper.getMainLooper()).idle();
        // The video tab loads the site URL with "video" appended. The shadow only records the last
        // URL it was given, so no page is fetched.
        assertEquals("https://radio.example.com/video",
                shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl());
        tabs.setSelectedItemId(R.id.navigation_radio);
        shadowOf(Looper.getMainLooper()).idle();
        // The radio tab shows the bundled stream address, as it stands, in msgrolando.
        assertEquals("http://127.0.0.1:47321/stream.wav",
                ((TextView) activity.findViewById(R.id.msgrolando)).getText().toString());
    }

    @Test
    public void aboutShowsTheDeveloperAndItsLinks() {
        // Building About from the drawer's own intent gives it the same "Radio" extra a real tap
        // would.
        Intent fromDrawer = select(Phone.launch().get(), R.id.nav_item_sobre);
        SobreActivity sobre = Robolectric.buildActivity(SobreActivity.class, fromDrawer).setup().get();
        TextView email = sobre.findViewById(R.id.tvEmailDev);
        // The email is not filled in right after setup, so the test polls until text appears and
        // asserts that the wait succeeded.
        assertTrue(Phone.runUntil(() -> email.getText().length() > 0));
        assertEquals("dev@bridadex.example.com", email.getText().toString());
        assertEquals("https://bridadex.example.com/",
                ((TextView) sobre.findViewById(R.id.tvSiteDev)).getText().toString());
        assertEquals("Versão 1.0", ((TextView) sobre.findViewById(R.id.tvVersion)).getText().toString());
        assertNotNull(((ImageView) sobre.findViewById(R.id.ivLogoDev)).getDrawable());

        // Tapping the email starts a chooser that wraps the mail intent. The scheme-specific part
        // of its data is the bare address, and the subject names the app.
        email.performClick();
        Intent chooser = shadowOf(sobre).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("dev@bridadex.example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Contato pelo app Rádio Leão da Tribo de Judá", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        sobre.findViewById(R.id.tvSiteDev).performClick();
        assertEquals("https://bridadex.example.com/", shadowOf(sobre).getNextStartedActivity().getDataString());
        // voltar ignores the view passed in, here null, and finishes the screen.
        sobre.voltar(null);
        assertTrue(sobre.isFinishing());
    }

    @Test
    public void ratingPromptAnswersSetThePreference() {
        // The key is spelled "NotAvaliable", exactly as the activity writes it.
        SharedPreferences avaliar = app.getSharedPreferences("Avaliar", Context.MODE_PRIVATE);
        ActivityController<PlayerActivity> controller = Phone.launch();
        // The default passed to the read is false, so only a positive answer writing true makes
        // the check pass.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(avaliar.getBoolean("NotAvaliable", false));

        controller.recreate();
        // Here the default is true, so only an explicit false written by the negative answer
        // passes.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(avaliar.getBoolean("NotAvaliable", true));

        // The expectations have the prompt appear while the flag is true or unset and stay away
        // once it is false. Forcing the flag back to true makes the next recreation prompt again.
        avaliar.edit().putBoolean("NotAvaliable", true).commit();
        controller.recreate();
        // The neutral answer also clears the flag, and it opens the store page for this app's own
        // package.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(avaliar.getBoolean("NotAvaliable", true));
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(controller.get()).getNextStartedActivity().getDataString());

        // Clearing the record of the last dialog means a dialog left over from earlier cannot
        // satisfy the null check after the flag was set false.
        ShadowAlertDialog.reset();
        controller.recreate();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Asserting isShowing proves the recreation really prompted. The click's result reaches the
     * dialog through a handler message, so the looper is idled before the preference is read.
     */
    private void answer(int button) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
