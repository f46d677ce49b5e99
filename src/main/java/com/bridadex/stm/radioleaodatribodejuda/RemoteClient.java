package com.bridadex.stm.radioleaodatribodejuda;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the station file and the now-playing content from the station's server (the string
 * resource servidor) into the app's files, where DataLoader reads them. A failed download keeps the
 * last saved copy.
 */
public class RemoteClient {

    /**
     * Each name is both the path on the server and the file name in the app's files, where
     * DataLoader reads it.
     */
    static final String STATION_FILE = "radio.json";
    static final String CONTENT_FILE = "programa.json";

    private final Context context;
    private final String server;

    public RemoteClient(Context context) {
        this.context = context;
        server = context.getString(R.string.servidor);
    }

    /**
     * Blocks on the network, and Android refuses network calls on the main thread, so this must be
     * called off it.
     */
    public void downloadFile() {
        save(STATION_FILE, download(STATION_FILE));
    }

    /**
     * Saves the image that the content names, then the content.
     */
    public void downloadContent() {
        byte[] content = download(CONTENT_FILE);
        // A failed download leaves both saved files untouched.
        if (content == null)
            return;
        try {
            // The same "image" value is the server path and, through imageFile, the local name.
            String image = new JSONObject(new String(content, "UTF-8")).optString("image");
            if (!image.isEmpty())
                save(imageFile(image), download(image));
            save(CONTENT_FILE, content);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The name under which the image that the content names is saved.
     */
    static String imageFile(String image) {
        // Keeps only the last path segment: "img/capa.jpg" saves as "capa.jpg". Images with the
        // same name in different folders share one file.
        return new File(image).getName();
    }

    /**
     * The body of the server's answer for the path, or null when it fails.
     */
    private byte[] download(String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(server + path).openConnection();
            // 5 s each for connecting and for reading, so a silent server fails after that instead
            // of hanging the caller.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Any final status other than 200 counts as a failure, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            return DataLoader.readAll(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Writes a temporary file and renames it, so a reader never sees half a file.
     */
    private void save(String name, byte[] data) {
        // Null means the download failed; nothing is written.
        if (data == null)
            return;
        // The temporary file sits beside the target, so the rename stays within one directory.
        File temp = new File(context.getFilesDir(), name + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        temp.renameTo(new File(context.getFilesDir(), name));
    }
}
