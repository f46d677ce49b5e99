/*
 * Reads the station and now-playing data through DataLoader from files in the app's files
 * directory. Those files are either written directly with Phone.save or downloaded from a local
 * server that Phone.serve starts on a stub folder. Refreshes run either through RadioService's
 * creation or through direct RemoteClient calls. After each test the server is stopped. The
 * now-playing test rewrites programa.json, restarts the activity's info updates each round and
 * waits on the two status lines.
 */
package com.bridadex.stm.radioleaodatribodejuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The station's data: the bundled and the saved station file, the remote refresh and the
 * now-playing lines.
 */
@RunWith(RobolectricTestRunner.class)
public class StationDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the files a refresh writes: the station file, the now-playing content and its
     * cover image.
     */
    private final String[] downloads = {"radio.json", "programa.json", "capa.png"};

    @After
    public void stopServer() throws Exception {
        Phone.serve(null);
    }

    /**
     * Only the files directory is checked, because that is where DataLoader reads saved copies.
     */
    private boolean saved(String name) {
        return new File(app.getFilesDir(), name).exists();
    }

    @Test
    public void stationComesFromTheSavedFileElseTheBundledOne() throws Exception {
        // With nothing saved yet, the description comes from the bundled station.
        assertEquals("Peça sua música pelo WhatsApp ou pelo site da rádio.",
                new DataLoader(app).loadRadioStation().getDescription());
        // A saved file with two fields replaces the bundled station instead of merging with it.
        // The missing streamUrl comes back as an empty string, even though the bundled station has
        // one.
        Phone.save("radio.json", "{\"description\": \"salva\", \"siteUrl\": \"https://salva.example.com/\"}");
        RadioStation saved = new DataLoader(app).loadRadioStation();
        assertEquals("salva", saved.getDescription());
        assertEquals("https://salva.example.com/", saved.getSiteUrl());
        assertEquals("", saved.getStreamUrl());
    }

    @Test
    public void refreshSavesBothDownloadsWhenOnline() throws Exception {
        Phone.serve(new File("stubs/dados"));
        Robolectric.buildService(RadioService.class).create();
        // Creating the service starts the refresh. The wait ends once programa.json exists, and
        // the other two downloads are then expected to be present too.
        assertTrue(Phone.runUntil(() -> saved("programa.json")));
        for (String name : downloads)
            assertTrue(name, saved(name));
        assertEquals("Peça sua música pelo WhatsApp: atualizado pelo servidor da rádio.",
                new DataLoader(app).loadRadioStation().getDescription());
        ProgramItem program = new DataLoader(app).loadCurrentProgram();
        assertEquals("Pastor João", program.getHost());
        // The program's image is decoded from the downloaded cover, and 96 is the stub cover's
        // width.
        assertEquals(96, program.getImage().getWidth());
    }

    @Test
    public void refreshDownloadsNothingWhenOffline() throws Exception {
        Phone.serve(new File("stubs/dados"));
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. After 1.5 s of run time, nothing
        // may have been saved.
        shadowOf(network).setActiveNetworkInfo(null);
        Robolectric.buildService(RadioService.class).create();
        Phone.run(1500);
        for (String name : downloads)
            assertFalse(name, saved(name));
    }

    @Test
    public void failedDownloadKeepsTheLastCopy() throws Exception {
        // No server was started in this test, so both downloads fail. The earlier programa.json
        // must survive, and no radio.json may be created.
        Phone.save("programa.json", "{\"title\": \"musica\"}");
        new RemoteClient(app).downloadContent();
        new RemoteClient(app).downloadFile();
        assertEquals("musica", new DataLoader(app).loadCurrentProgram().getTitle());
        assertFalse(saved("radio.json"));
    }

    @Test
    public void nowPlayingShowsEachKindItsLines() throws Exception {
        PlayerActivity activity = Phone.launch().get();
        TextView line1 = activity.findViewById(R.id.textostatus1);
        TextView line2 = activity.findViewById(R.id.textostatus2);
        // A fresh files directory has no programa.json, so the loader returns null.
        assertNull(new DataLoader(app).loadCurrentProgram());
        String[][] kinds = {
                {"{\"title\": \"programacao\", \"host\": \"Ana\", \"time\": \"9h\"}", "Com Ana", "Horário: 9h"},
                {"{\"title\": \"programacao\", \"host\": \"Ana\", \"time\": \"example\"}", "Com Ana", "example"},
                {"{\"title\": \"programacao\", \"host\": \"\", \"time\": \"9h\"}", "", ""},
                {"{\"title\": \"site\", \"link\": \"https://x.example.com\", \"description\": \"Novo site\"}",
                        "https://x.example.com", "Novo site"},
                {"{\"title\": \"musica\", \"schedule\": \"Hino 1\"}", "Hino 1", ""},
                {"{\"title\": \"Sem conexão\", \"schedule\": \"Fora do ar\"}", "Fora do ar", ""},
                {"{\"title\": \"outro\", \"schedule\": \"X\"}", "?", "?"},
                {"{\"host\": \"Ana\"}", "?", "?"},
        };
        for (String[] kind : kinds) {
            Phone.save("programa.json", kind[0]);
            // The "?" marker makes any change visible and shows that unknown kinds leave the lines
            // alone.
            line1.setText("?");
            line2.setText("?");
            activity.startInfoUpdates();
            // Kinds that leave the lines unchanged give nothing to wait for, so a fixed 500 ms
            // runs instead.
            if ("?".equals(kind[1]))
                Phone.run(500);
            else
                assertTrue(Phone.runUntil(() -> !"?".equals(line1.getText().toString())));
            // The row's JSON is the assertion message, so a failure shows which kind broke.
            assertEquals(kind[0], kind[1], line1.getText().toString());
            assertEquals(kind[0], kind[2], line2.getText().toString());
        }
        // None of the rows named an image, so the cover view ended up hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.imgProg).getVisibility());
        // A later program with a cover shows it again.
        Files.copy(new File("stubs/dados/capa.png").toPath(), new File(app.getFilesDir(), "capa.png").toPath());
        // This program names the cover copied in just before it, so the image view must become
        // visible again.
        Phone.save("programa.json", "{\"title\": \"musica\", \"schedule\": \"Hino 2\", \"image\": \"capa.png\"}");
        activity.startInfoUpdates();
        assertTrue(Phone.runUntil(() -> "Hino 2".equals(line1.getText().toString())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgProg).getVisibility());
    }
}
