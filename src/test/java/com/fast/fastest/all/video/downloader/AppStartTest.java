/*
 * Robolectric test of a cold start. The Application created from the manifest must have set its
 * data file and started the download service. The manifest's launcher activity must then open with
 * its app-name title, both drawers closed and a single tab. That tab must show a home page
 * generated into the files directory.
 */
package com.fast.fastest.all.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;

import com.fast.fastest.all.video.downloader.helper.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The launcher activity starts through App, as a person opening the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void freshPreferences() {
        // A real process creates App once; each test here has a new App, so drop the old settings object.
        ReflectionHelpers.setStaticField(PreferenceManager.class, "instance", null);
    }

    @Test
    public void launcherStartsThroughApp() {
        // Robolectric created App from the manifest before the test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(App.dataFile);
        assertEquals("data_filename", App.dataFile.getName());
        // getNextStartedService pops the first service intent recorded since startup, so this
        // checks that creating App by itself launched DownloadService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Start.class.getName(), launch.getComponent().getClassName());
        Start start = Robolectric.buildActivity(Start.class, launch).setup().get();
        // Draining the main looper runs the tasks posted during setup before the screen is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(start.getString(R.string.name), start.getSupportActionBar().getTitle());
        assertFalse(start.drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(start.drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(1, start.webViews.size());
        String url = shadowOf(start.currentTab.getWebView()).getLastLoadedUrl();
        File home = new File(start.getFilesDir(), "home.html");
        // The home page is written into the app's files directory and loaded by a file URL. A
        // non-empty file shows that it was actually generated, not only named.
        assertEquals("file://" + home, url);
        assertTrue(home.length() > 0);
        // The tab's WebView must be the first child of the container, which means it is the view
        // actually shown.
        assertEquals(start.currentTab.getWebView(), start.container.getChildAt(0));
    }
}
