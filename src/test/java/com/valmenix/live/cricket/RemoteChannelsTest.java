/*
 * Each test writes or picks a folder for StandInServer, starts the launcher activity and compares
 * the grid's names or the latest toast. serve writes the two files the server reads. stop runs
 * after every test, so ports 80 and 443 are free again for the next one.
 */
package com.valmenix.live.cricket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

// The channel list, read from the stand-in server as the app reads it from the look-up service and the config host.
@RunWith(RobolectricTestRunner.class)
public class RemoteChannelsTest {
    /**
     * The names that the tests expect when the remote list is not used.
     */
    private static final String BUNDLED = "[Cricket Highlights, Match Replays]";
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private void serve(String config, String countries) throws Exception {
        // A new temp folder for each call holds livefootballtv.txt for the config and
        // countries.txt for the /json/ look-up.
        File dir = Files.createTempDirectory("www").toFile();
        Files.write(new File(dir, "livefootballtv.txt").toPath(), config.getBytes());
        Files.write(new File(dir, "countries.txt").toPath(), countries.getBytes());
        server = new StandInServer(dir);
    }

    /**
     * Only enable_all varies; the single datalink is always named Remote One.
     */
    private static String config(String enabled) {
        return "{'adobjects': {'facebookadid': 'facebook-id', 'enable_all': '" + enabled + "'},"
                + " 'datalinks': [{'name': 'Remote One', 'linkdets': 'http://stream-site.example/one.html'}]}";
    }

    private static String names(Activity activity) {
        return Launch.names(activity).toString();
    }

    @Test
    public void remoteChannelsOpenPastTheAdsAndTheStreamIsResolved() throws Exception {
        server = new StandInServer(new File("stubs/www"));
        Activity activity = Launch.start();
        assertEquals("[Cricket Live HD, Sports Channel, Watch in App]", names(activity));
        Intent plain = Launch.tap(activity, 0);
        assertEquals(FullWebView.class.getName(), plain.getComponent().getClassName());
        assertEquals("http://stream-site.example/live.html", plain.getStringExtra("url_param"));
        Intent app = Launch.tap(activity, 2);
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("http://stream-site.example/watch?OPEN_URL_WITH_APP", app.getDataString());
        // Tapping cell 1 opens FullWebView, whose WebView is expected to end on an m3u8 address
        // resolved from the stubs/www files.
        assertEquals("http://media.stream-site.example:8088/live/channel1/index.m3u8",
                shadowOf(Launch.watch(Launch.tap(activity, 1))).getLastLoadedUrl());
    }

    @Test
    public void countryNotEnabledGetsTheBundledList() throws Exception {
        serve(config("IN,PK"), "127.0.0.1 US");
        assertEquals(BUNDLED, names(Launch.start()));
    }

    @Test
    public void lookUpDownStillLoadsTheConfigAndEnableAllShowsIt() throws Exception {
        serve(config("enable_all"), "");
        // Only the HTTP listener stops; HTTPS on port 443 keeps serving the config file.
        server.http.stop(0);
        assertEquals("[Remote One]", names(Launch.start()));
    }

    @Test
    public void configHostDownOrConfigWithoutAdsGiveAToast() throws Exception {
        // This test has started no server yet, so the first start reaches no host; the second
        // serves a config without adobjects.
        Launch.start();
        assertEquals("Internet error! close the app and open again", ShadowToast.getTextOfLatestToast());
        serve("{'datalinks': []}", "");
        Launch.start();
        assertEquals("App not loaded due to an Error. Try again.!!!", ShadowToast.getTextOfLatestToast());
    }
}
