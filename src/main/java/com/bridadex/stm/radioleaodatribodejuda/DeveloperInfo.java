package com.bridadex.stm.radioleaodatribodejuda;

import android.graphics.Bitmap;

/**
 * The app developer's logo, email and site, shown on the About screen.
 */
public class DeveloperInfo {

    /**
     * Set once by the constructor; the logo comes from the app's resources, not from the station
     * file.
     */
    private final Bitmap logo;
    private final String email, site;

    public DeveloperInfo(Bitmap logo, String email, String site) {
        this.logo = logo;
        this.email = email;
        this.site = site;
    }

    public Bitmap getLogo() { return logo; }
    public String getEmail() { return email; }
    public String getSite() { return site; }
}
