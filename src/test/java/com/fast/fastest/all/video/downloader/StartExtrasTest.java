/*
 * Tests what Start does besides browsing: the storage permission request and its rationale
 * snackbar, the launcher shortcut broadcast, the rate dialog after enough launches, the drawer's
 * outgoing intents, and the download notification opening the downloads list. Each test launches
 * Start through startActivity, which idles the main looper so posted work has run before
 * assertions. Snackbars are found by walking the decor view. waitForSnackbar advances looper time
 * until the expected text shows, since an older snackbar may still be on screen.
 */
package com.fast.fastest.all.video.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fast.fastest.all.video.downloader.down.JsonHelper;
import com.fast.fastest.all.video.downloader.helper.PreferenceManager;
import com.kobakei.ratethisapp.RateThisApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * What Start does beside browsing: permission, shortcut, rate dialog, drawer extras and
 * the download notification.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExtrasTest {

    /**
     * The only permission these tests expect Start to request.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;
    /**
     * Play Store path for this package, shared by the market: link and the web links the tests
     * expect.
     */
    private String store;

    @Before
    public void freshApp() {
        // A real process creates App once; each test here has a new App, so drop the old settings object.
        ReflectionHelpers.setStaticField(PreferenceManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        store = "details?id=" + app.getPackageName();
    }

    @Test
    public void storagePermissionAskedUntilGranted() {
        Start start = startActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // Request code 1 is also what the direct onRequestPermissionsResult calls below pass in.
        assertEquals(1, request.requestCode);

        // The result callback is called directly. A grant and a denial each produce their own
        // snackbar text.
        start.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // waitForSnackbar lets each message replace the previous one before it is read.
        assertEquals(start.getString(R.string.permissions_available_storage), waitForSnackbar(start, R.string.permissions_available_storage));
        start.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(start.getString(R.string.permissions_not_granted), waitForSnackbar(start, R.string.permissions_not_granted));

        // When Android asks for a rationale, the snackbar explains first and its OK asks.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        start = startActivity();
        // With a rationale pending, nothing is requested until the snackbar's action is clicked.
        assertNull(shadowOf(start).getLastRequestedPermission());
        assertEquals(start.getString(R.string.string_permission_message), waitForSnackbar(start, R.string.string_permission_message));
        // snackbar_action is the snackbar's button; clicking it must issue the request with code
        // 1.
        findSnackbarView(start.getWindow().getDecorView(), R.id.snackbar_action).performClick();
        assertEquals(1, shadowOf(start).getLastRequestedPermission().requestCode);

        // Once granted, a start asks nothing.
        shadowOf(app).grantPermissions(STORAGE);
        assertNull(shadowOf(startActivity()).getLastRequestedPermission());
    }

    @Test
    public void shortcutOnFirstStartOnly() {
        startActivity();
        Intent shortcut = null;
        // Every shortcut broadcast is collected, and the assertNull inside fails the test if a
        // second one was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                assertNull("one shortcut broadcast", shortcut);
                shortcut = intent;
            }
        }
        // The shortcut must carry the app's name and an intent that opens Start.
        assertEquals(app.getString(R.string.name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Start.class.getName(), opens.getComponent().getClassName());

        // Clearing the record makes the second launch's broadcasts the only ones checked. Any
        // shortcut there would mean the first-start flag was not kept.
        shadowOf(app).clearBroadcastIntents();
        startActivity();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertTrue(!"com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()));
        }
    }

    @Test
    public void rateDialogAfterEnoughStarts() {
        // With a threshold of N, launches 1 to N-1 must show no dialog and launch N must show it.
        // Each startActivity counts as one launch.
        for (int i = 1; i < RateThisApp.LAUNCH_THRESHOLD; i++) {
            startActivity();
            assertNull(ShadowDialog.getLatestDialog());
        }
        Start start = startActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal and the started activity go through the looper before they are
        // checked.
        idle();
        assertTrue(!dialog.isShowing());
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://" + store, intent.getDataString());
    }

    @Test
    public void drawerExtrasSendTheirIntents() {
        Start start = startActivity();
        clickDrawerItem(start, R.id.rate);
        assertEquals("market://" + store, shadowOf(start).getNextStartedActivity().getDataString());
        // The drawer header's rate button must send the same market link as the menu item.
        start.navigationView.getHeaderView(0).findViewById(R.id.btn_rate).performClick();
        assertEquals("market://" + store, shadowOf(start).getNextStartedActivity().getDataString());

        clickDrawerItem(start, R.id.share);
        Intent chooser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share and feedback are wrapped in a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the invitation message, three spaces, and the web store link for this
        // package.
        assertEquals(start.getString(R.string.invitation_message) + "   https://play.google.com/store/apps/" + store,
                share.getStringExtra(Intent.EXTRA_TEXT));

        clickDrawerItem(start, R.id.like);
        assertEquals("fb://page/100000000000000", shadowOf(start).getNextStartedActivity().getDataString());

        clickDrawerItem(start, R.id.feedback);
        chooser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@developer.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Only the start of the subject is fixed: the app name followed by a separator.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(start.getString(R.string.name) + " | "));

        // With no app for market: and fb: links, the web pages open instead.
        String web = "http://play.google.com/store/apps/" + store;
        String page = "http://www.facebook.com/ExampleDeveloper";
        // With checkActivities on, starting an intent that nothing resolves fails. The market: and
        // fb: links are then refused, and only the two URLs registered below can open.
        shadowOf(app).checkActivities(true);
        resolves(web);
        resolves(page);
        clickDrawerItem(start, R.id.rate);
        assertEquals(web, shadowOf(start).getNextStartedActivity().getDataString());
        clickDrawerItem(start, R.id.like);
        assertEquals(page, shadowOf(start).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationOpensDownloadsList() throws Exception {
        // A single completed download record gives the notification something to summarise.
        JsonHelper.saveDownload(7, "http://example.org/a.mp4", "", "", "DATA_VIDEO",
                app.getFilesDir() + "/a.mp4", "STATUS_COMPLETED", 10, 10);
        App.showDownloadNotification(JsonHelper.getDownloads(), null);
        // Notification id 1 is where the download summary is expected.
        Notification notification = shadowOf(App.notificationManager).getNotification(1);
        // Sending the content PendingIntent starts its activity as a tap would, and the start is
        // recorded on the application's shadow.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(Start.class.getName(), tapped.getComponent().getClassName());
        // The downloads extra is what tells Start to open on the list.
        assertTrue(tapped.getBooleanExtra("downloads", false));

        // Starting Start with the tapped intent must show the downloads layout, hide the browser
        // container, list the one record, and hide the empty view.
        Start start = Robolectric.buildActivity(Start.class, tapped).setup().get();
        idle();
        assertEquals(View.VISIBLE, start.findViewById(R.id.downloads_layout).getVisibility());
        assertEquals(View.GONE, start.container.getVisibility());
        assertEquals(1, ((RecyclerView) start.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, start.findViewById(R.id.empty).getVisibility());
    }

    private Start startActivity() {
        // setup runs create, start and resume; idle then runs what those posted.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        idle();
        return start;
    }

    private static void clickDrawerItem(Start start, int id) {
        // performIdentifierAction returns false when the menu has no item with this id, so a
        // missing entry fails here.
        assertTrue(start.navigationView.getMenu().performIdentifierAction(id, 0));
    }

    /**
     * Registers a placeholder browser for a VIEW intent of exactly this URL, so with
     * checkActivities on only this URL resolves.
     */
    private void resolves(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /**
     * The text of the snackbar on screen once it reads as expected, waiting (on the paused main
     * looper, with a limit) for the older one to leave.
     */
    private static String waitForSnackbar(Start start, int expected) {
        String text = null;
        // Up to 50 rounds of 50 ms looper time, 2.5 s in all. The loop stops once the expected
        // text shows; otherwise it returns the last text seen, or null, for the assert to report.
        for (int i = 0; i < 50 && !start.getString(expected).equals(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View view = findSnackbarView(start.getWindow().getDecorView(), R.id.snackbar_text);
            // isShown is false while the view or any parent is not visible, so a snackbar still
            // hidden counts as absent.
            text = view != null && view.isShown() ? ((TextView) view).getText().toString() : null;
        }
        return text;
    }

    // The last view with this id (a newer snackbar is added after an older one).
    private static View findSnackbarView(View view, int id) {
        // Depth-first walk; a later match replaces an earlier one.
        View found = view.getId() == id ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = findSnackbarView(((ViewGroup) view).getChildAt(i), id);
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }

    private static void idle() {
        // Runs everything already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
