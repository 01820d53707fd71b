/*
 * Helpers for the other tests, plus a run test of its own. start and watch build activities with
 * Robolectric and then poll the main looper through waitUntil. names reads the channel grid's
 * adapter, and tap clicks a cell and returns the started intent. watch can take that intent next,
 * as run does.
 */
package com.valmenix.live.cricket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The start: does the host's part for the app under Robolectric.
// mvn test -Dtest=Launch [-Dtap=N] (start the stand-in server first, see README.md)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    // Starts the manifest's MAIN/LAUNCHER activity and runs the main looper until its loading ends.
    static Activity start() throws Exception {
        // The launcher class comes from the manifest through the package manager and is loaded by
        // name, so no activity is fixed here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // A closed loading dialog marks the end of start-up work.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    // Starts FullWebView as the app does, and runs the main looper until playHtml has given its WebView a client, or it closes.
    static WebView watch(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(FullWebView.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.fullScreenWebview);
        // Finishing also counts as done, so a failed resolution returns a WebView without a client
        // instead of waiting out the limit.
        waitUntil(() -> shadowOf(webView).getWebViewClient() != null || activity.isFinishing());
        return webView;
    }

    static List<Object> names(Activity activity) {
        GridView grid = activity.findViewById(R.id.customGridView);
        List<Object> names = new ArrayList<>();
        // Without an adapter the loop never runs and the list is empty, so a grid whose channels
        // never arrived reads as [].
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(grid.getAdapter().getItem(i));
        }
        return names;
    }

    // Taps grid item N and returns the intent that the tap started.
    static Intent tap(Activity activity, int position) {
        ((GridView) activity.findViewById(R.id.customGridView)).performItemClick(null, position, position);
        // Returns null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Runs up to 300 rounds. Each round advances the main looper 50 ms, running the tasks due by
     * then, and sleeps 50 ms so other threads can work. It gives up after about 15 s without
     * failing, which leaves that to the caller's assertions. The last idle runs what is already
     * due.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        Activity activity = start();
        System.out.println("channels: " + names(activity));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        View root = activity.getWindow().getDecorView();
        // Native graphics mode makes draw put real pixels into this bitmap, which is sized to the
        // laid-out decor view.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Without -Dtap the run ends after the screenshot; a non-numeric value makes parseInt
        // throw.
        String tap = System.getProperty("tap");
        if (tap != null) {
            Intent started = tap(activity, Integer.parseInt(tap));
            System.out.println("started: " + started + " data=" + started.getDataString() + " url_param=" + started.getStringExtra("url_param"));
            // Only an intent aimed at FullWebView is followed into a WebView; others, such as a
            // VIEW intent with data, are only printed.
            if (started.getComponent() != null && started.getComponent().getClassName().equals(FullWebView.class.getName())) {
                System.out.println("WebView loaded: " + shadowOf(watch(started)).getLastLoadedUrl() + " toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
