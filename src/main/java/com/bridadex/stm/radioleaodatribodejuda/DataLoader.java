package com.bridadex.stm.radioleaodatribodejuda;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the station, the program on the air and the developer's data: what RemoteClient last
 * saved, else the station file bundled with the app (res/raw/radio.json).
 */
public class DataLoader {

    private final Context context;

    public DataLoader(Context context) {
        this.context = context;
    }

    /**
     * The station file that RemoteClient last saved; the bundled one until there is one that reads.
     */
    public RadioStation loadRadioStation() {
        // A saved file that exists but cannot be read or parsed falls back to the bundled file
        // instead of failing.
        File saved = new File(context.getFilesDir(), RemoteClient.STATION_FILE);
        try {
            if (saved.exists())
                return new RadioStation(read(new FileInputStream(saved)));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Reached when nothing is saved yet or the saved copy did not read.
        return new RadioStation(bundled());
    }

    /**
     * The now-playing content that RemoteClient last saved, with the image that it names; null
     * when none is saved.
     */
    public ProgramItem loadCurrentProgram() {
        File saved = new File(context.getFilesDir(), RemoteClient.CONTENT_FILE);
        if (!saved.exists())
            return null;
        try {
            JSONObject json = read(new FileInputStream(saved));
            String image = json.optString("image");
            // Content without "image" gives an empty name and no bitmap. A named image that is not
            // on disk or won't decode also gives null, since decodeFile returns null then.
            Bitmap bitmap = image.isEmpty() ? null : BitmapFactory.decodeFile(
                    new File(context.getFilesDir(), RemoteClient.imageFile(image)).getPath());
            return new ProgramItem(json, bitmap);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The developer's email and site from the bundled file, with the bundled logo.
     */
    public DeveloperInfo loadDeveloperInfo() {
        JSONObject developer = bundled().optJSONObject("developer");
        return new DeveloperInfo(BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo),
                developer.optString("email"), developer.optString("site"));
    }

    /**
     * The bundled file ships with the app, so failing to read it is thrown as a build problem
     * rather than handled.
     */
    private JSONObject bundled() {
        try {
            return read(context.getResources().openRawResource(R.raw.radio));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("res/raw/radio.json", e);
        }
    }

    private static JSONObject read(InputStream in) throws IOException, JSONException {
        // Bytes are decoded as UTF-8 whatever the file declares.
        return new JSONObject(new String(readAll(in), "UTF-8"));
    }

    /**
     * Takes ownership of the stream: it reads to the end and closes it even when a read throws.
     */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
