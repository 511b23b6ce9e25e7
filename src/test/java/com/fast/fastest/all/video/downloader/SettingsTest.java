/*
 * Checks that choices made in the Settings activity reach Start's browser tabs. Settings is opened
 * through Start's own button, and location, user agent and home page are changed there. Start is
 * then brought back to the foreground. The test checks the current tab's WebView settings, a new
 * tab's first URL, and a second Settings screen. After each test the stored preferences are wiped
 * so no choice carries into the next one.
 */
package com.fast.fastest.all.video.downloader;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.fast.fastest.all.video.downloader.helper.MyIntents;
import com.fast.fastest.all.video.downloader.helper.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The exact user agent a tab must report once the desktop choice is stored; it is compared
     * verbatim.
     */
    private static final String DESKTOP = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36";

    /** PreferenceManager keeps its SharedPreferences in a static field, which outlives the test. */
    @After
    public void clearSettings() throws Exception {
        // setAccessible lets the test read the field whatever its access, and field.get(null)
        // works only because the field is static.
        Field field = PreferenceManager.class.getDeclaredField("preferences");
        field.setAccessible(true);
        ((SharedPreferences) field.get(null)).edit().clear().commit();
    }

    /**
     * Going through Start's button also checks the intent's target and its OPEN_SETTINGS extra.
     * setup runs create, start and resume, so the returned screen is ready for clicks.
     */
    private ActivityController<Settings> openSettings(Start start) {
        start.findViewById(R.id.button_settings).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(MyIntents.OPEN_SETTINGS, false));
        return Robolectric.buildActivity(Settings.class, intent).setup();
    }

    /**
     * The cast relies on Robolectric backing WebView settings with RoboWebSettings, whose getters
     * report what the app set.
     */
    private RoboWebSettings tabSettings(Start start) {
        return (RoboWebSettings) start.currentTab.getWebView().getSettings();
    }

    @Test
    public void settingsReachTheBrowserTabs() {
        ActivityController<Start> browser = Robolectric.buildActivity(Start.class).setup();
        Start start = browser.get();
        // The default is off, so the later true can only come from the saved choice.
        assertFalse(tabSettings(start).getGeolocationEnabled());

        // Change location, user agent and home page, then leave Settings.
        ActivityController<Settings> controller = openSettings(start);
        // Start is paused and stopped as it would be behind Settings, so the later restart and
        // resume are where it must pick the new values up.
        browser.pause().stop();
        Settings settings = controller.get();
        CheckBox location = (CheckBox) settings.findViewById(R.id.location);
        assertFalse(location.isChecked());
        assertEquals(R.id.agent_default, ((RadioGroup) settings.findViewById(R.id.agent)).getCheckedRadioButtonId());
        assertEquals("about:home", ((EditText) settings.findViewById(R.id.home_page)).getText().toString());
        location.performClick();
        settings.findViewById(R.id.agent_desktop).performClick();
        ((EditText) settings.findViewById(R.id.home_page)).setText("https://example.org");
        // Settings is torn down completely before Start returns, so the values must already be
        // stored rather than held in the closed screen.
        controller.pause().stop().destroy();

        // Back in the browser, the current tab has them.
        browser.restart().resume();
        assertTrue(tabSettings(start).getGeolocationEnabled());
        assertEquals(DESKTOP, tabSettings(start).getUserAgentString());

        // A new tab opens on the new home page, with the same settings.
        start.findViewById(R.id.button_new_tab).performClick();
        // The new tab's first load must be the stored home page, not the about:home default
        // checked earlier.
        assertEquals("https://example.org", shadowOf(start.currentTab.getWebView()).getLastLoadedUrl());
        assertTrue(tabSettings(start).getGeolocationEnabled());
        assertEquals(DESKTOP, tabSettings(start).getUserAgentString());

        // Settings opened again shows the stored values.
        settings = openSettings(start).get();
        assertTrue(((CheckBox) settings.findViewById(R.id.location)).isChecked());
        assertEquals(R.id.agent_desktop, ((RadioGroup) settings.findViewById(R.id.agent)).getCheckedRadioButtonId());
        assertEquals("https://example.org", ((EditText) settings.findViewById(R.id.home_page)).getText().toString());
    }
}
