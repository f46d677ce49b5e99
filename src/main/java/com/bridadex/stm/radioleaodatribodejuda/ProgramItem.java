package com.bridadex.stm.radioleaodatribodejuda;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * What is on the air now, as read from the now-playing content. The title names its kind:
 * "programacao", "site", "musica" or "Sem conexão".
 */
public class ProgramItem {

    private final String title, time, host, link, description, schedule;
    private final Bitmap image;

    public ProgramItem(JSONObject json, Bitmap image) {
        // A missing title gives null, unlike the other fields, which give an empty string, so "no
        // kind" can be told from an empty one.
        title = json.optString("title", null);
        time = json.optString("time");
        host = json.optString("host");
        link = json.optString("link");
        description = json.optString("description");
        schedule = json.optString("schedule");
        // May be null when the content names no image or it could not be decoded.
        this.image = image;
    }

    public String getTitle() { return title; }
    public String getTime() { return time; }
    public String getHost() { return host; }
    public Bitmap getImage() { return image; }
    public String getLink() { return link; }
    public String getDescription() { return description; }
    public String getSchedule() { return schedule; }
}
