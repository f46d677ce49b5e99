/*
 * Maps the id of the chosen drawer item to an action. Most items take one of the station's links
 * and open it with a view intent. The phone item opens the dialer on the station's number, and the
 * About item starts SobreActivity with the station as its "Radio" extra. An id not listed here
 * does nothing.
 */
package com.bridadex.stm.radioleaodatribodejuda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

/**
 * Opens what each drawer item stands for: the station's links, its phone, and the About screen.
 */
public class MenuHandler {

    private final Context context;
    private final RadioStation radio;

    public MenuHandler(Context context, RadioStation radio) {
        this.context = context;
        this.radio = radio;
    }

    public void onMenuItemSelected(MenuItem item, Activity activity) {
        // Stays null for the phone and About items and for unknown ids, so the view intent at the
        // end is sent only for the link items.
        String link = null;
        switch (item.getItemId()) {
            case R.id.nav_item_site: link = radio.getSiteUrl(); break;
            case R.id.nav_item_face: link = radio.getFacebookUrl(); break;
            case R.id.nav_item_twitter: link = radio.getTwitterUrl(); break;
            case R.id.nav_item_insta: link = radio.getInstagramUrl(); break;
            case R.id.nav_item_whats: link = radio.getWhatsappUrl(); break;
            case R.id.nav_item_messenger: link = radio.getMessengerUrl(); break;
            case R.id.nav_item_mail: link = radio.getContactUrl(); break;
            case R.id.nav_item_maps: link = radio.getMapsUrl(); break;
            case R.id.nav_item_tel:
                // ACTION_DIAL only fills in the dialer; the user still has to place the call.
                activity.startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + radio.getPhoneNumber())));
                break;
            case R.id.nav_item_sobre:
                Intent sobre = new Intent(context, SobreActivity.class);
                sobre.putExtra("Radio", radio);
                activity.startActivity(sobre);
                break;
        }
        if (link != null)
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
