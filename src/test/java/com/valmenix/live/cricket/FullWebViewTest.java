/*
 * Drives FullWebView through Launch.watch with the link in its url_param extra. One test follows a
 * plain page link and the loading dialog around it. The other roots StandInServer at stubs and
 * expects a failed stream resolution to end in a toast and a finishing activity.
 */
package com.valmenix.live.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FullWebViewTest {
    /**
     * Builds the intent as the app does and returns once the WebView has a client or the activity
     * is finishing.
     */
    private static WebView watch(String link) throws Exception {
        return Launch.watch(new Intent(RuntimeEnvironment.getApplication(), FullWebView.class).putExtra("url_param", link));
    }

    @Test
    public void plainLinkLoadsAndFollowedLinksStayInTheWebView() throws Exception {
        WebView webView = watch("http://stream-site.example/live.html");
        assertEquals("http://stream-site.example/live.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true means the client took the link itself and loaded it in the same WebView,
        // which the next assertion checks.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://stream-site.example/next.html"));
        assertEquals("http://stream-site.example/next.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog opened for the new page is expected to close only when the client hears that
        // the page finished.
        client.onPageFinished(webView, "http://stream-site.example/next.html");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sasoLinkWhoseStreamCantBeResolvedSaysSoAndCloses() throws Exception {
        StandInServer server = new StandInServer(new File("stubs")); // serves www/, but no lb.txt for its load balancer
        try {
            // Two links are joined by a comma; with the server rooted at stubs, the first path
            // maps to stubs/www/and/saso_channel.txt.
            WebView webView = watch("http://stream-site.example/www/and/saso_channel.txt,http://stream-site.example/www/config_value.html");
            assertTrue(((Activity) webView.getContext()).isFinishing());
            assertEquals("Channel not loaded due to an Error. Try again.!!!", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping both listeners frees ports 80 and 443 for the next test's server.
            server.stop();
        }
    }
}
