package com.bridadex.stm.radioleaodatribodejuda;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The station's data: its name, description, stream address and links, as read from the station
 * file. Serializable, since it travels as the "Radio" extra and argument.
 */
public class RadioStation implements Serializable {

    /**
     * Only Strings, so default Java serialization works; a field that isn't Serializable would
     * break passing the station as an extra.
     */
    private final String radioName, description, streamUrl, siteUrl, facebookUrl, twitterUrl,
            instagramUrl, whatsappUrl, messengerUrl, phoneNumber, contactUrl, mapsUrl, photoUrl;

    /**
     * Reads each field from the key of the same name; a missing key gives an empty field.
     */
    public RadioStation(JSONObject json) {
        // Keys are case-sensitive. A misspelled key in the file gives an empty field, not an
        // error, and optString also turns numbers into text.
        radioName = json.optString("radioName");
        description = json.optString("description");
        streamUrl = json.optString("streamUrl");
        siteUrl = json.optString("siteUrl");
        facebookUrl = json.optString("facebookUrl");
        twitterUrl = json.optString("twitterUrl");
        instagramUrl = json.optString("instagramUrl");
        whatsappUrl = json.optString("whatsappUrl");
        messengerUrl = json.optString("messengerUrl");
        phoneNumber = json.optString("phoneNumber");
        contactUrl = json.optString("contactUrl");
        mapsUrl = json.optString("mapsUrl");
        photoUrl = json.optString("photoUrl");
    }

    public String getRadioName() { return radioName; }
    public String getDescription() { return description; }
    public String getStreamUrl() { return streamUrl; }
    public String getSiteUrl() { return siteUrl; }
    public String getFacebookUrl() { return facebookUrl; }
    public String getTwitterUrl() { return twitterUrl; }
    public String getInstagramUrl() { return instagramUrl; }
    public String getWhatsappUrl() { return whatsappUrl; }
    public String getMessengerUrl() { return messengerUrl; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getContactUrl() { return contactUrl; }
    public String getMapsUrl() { return mapsUrl; }
    public String getPhotoUrl() { return photoUrl; }
}
