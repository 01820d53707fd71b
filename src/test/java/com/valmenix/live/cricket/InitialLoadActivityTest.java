/*
 * Starts the launcher activity through Launch.start and drives its views directly. Each test reads
 * the toolbar, menu or drawer, or casts the activity to its navigation listener and calls it. It
 * then checks the intent that Robolectric recorded.
 */
package com.valmenix.live.cricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The first screen: toolbar, share, rate and drawer; no server is needed for them.
@RunWith(RobolectricTestRunner.class)
public class InitialLoadActivityTest {
    /**
     * Package name that both the share text and the store page link are expected to carry.
     */
    private static final String PACKAGE = "com.valmenix.live.cricket";

    @Test
    public void startShowsToolbarGridShareButtonAndDrawer() throws Exception {
        Activity activity = Launch.start();
        // The cast needs an AppCompatActivity with a support action bar, or the title read fails.
        assertEquals("Live Cricket TV", ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        assertNotNull(activity.findViewById(R.id.customGridView));
        assertTrue(activity.findViewById(R.id.fab).isShown());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Rate App", nav.getMenu().findItem(R.id.rate_app).getTitle());
    }

    @Test
    public void shareButtonAndDrawerItemShareTheStoreLink() throws Exception {
        Activity activity = Launch.start();
        // performClick runs the button's listener at once, so the chooser intent is already
        // recorded.
        activity.findViewById(R.id.fab).performClick();
        assertShared(shadowOf(activity).getNextStartedActivity());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) activity).onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_share));
        // getNextStartedActivity removes the intent it returns, so this check sees the drawer
        // item's own chooser and not the button's again.
        assertShared(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A share is expected as a chooser that wraps, under EXTRA_INTENT, a plain-text SEND intent
     * whose text holds the store link built from PACKAGE.
     */
    private static void assertShared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + PACKAGE));
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        Activity activity = Launch.start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) activity).onNavigationItemSelected(nav.getMenu().findItem(R.id.rate_app));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + PACKAGE, rate.getDataString());
    }

    @Test
    public void backClosesAnOpenDrawerThenFinishes() throws Exception {
        Activity activity = Launch.start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation leaves the drawer open at once, so the first back press meets
        // an open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Polls until the animated close ends; if it never does, waitUntil gives up and the
        // assertion below fails.
        Launch.waitUntil(() -> {
            drawer.computeScroll(); // the frames that a device draws move the closing drawer
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first press is expected only to close the drawer; the second, with nothing open,
        // finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
