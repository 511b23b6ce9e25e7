/*
 * Runs the app under Robolectric from a plain main method, so it can be started outside a test
 * task. main hands the class to JUnitCore, which runs the single test under the RunWith runner,
 * prints each failure's stack trace and sets the exit status. The test walks Start through its
 * lifecycle, lets the main looper run, renders the decor view into a PNG under target, then prints
 * what the screen shows.
 */
package com.fast.fastest.all.video.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a person opening it: Robolectric creates App, then the launcher activity
 * Start. Saves a screenshot and prints the screen's visible texts and the current tab's URL.
 * Run with: mvn -q test-compile exec:exec@launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // JUnitCore honours the RunWith annotation, so the Robolectric sandbox and the NATIVE
        // graphics mode are set up just as under a test runner.
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // A failed or erroring test gives exit status 1, so a calling script can tell a broken
        // launch from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void open() throws Exception {
        // setup() moves the activity through creation to resumed and visible, so the decor view
        // has been measured and laid out before it is drawn.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // Robolectric's paused main looper only runs posted work when told to; idling one second
        // runs everything due in that time, including delayed posts made during creation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = start.getWindow().getDecorView();
        File png = new File("target/start.png").getAbsoluteFile();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero, which happens if layout has not run.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Animations only advance when the drawing time moves on, so draw three times.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // mAttachInfo is a hidden View field and is null when the view is not attached, in
            // which case the drawing time is left as it is.
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attachInfo != null) {
                // Each pass sets the drawing time to the clock that idleFor has just moved on by
                // 500 ms, so animations step forward between draws.
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            }
            // Clearing to transparent before each pass keeps pixels from an earlier frame from
            // showing through the new one.
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
        }
        // Creates target when it is missing; the result of mkdirs is not checked, so a failure
        // shows up as the stream failing to open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("screenshot: " + png);
        System.out.println("title: " + start.getSupportActionBar().getTitle());
        System.out.println("visible texts:");
        printTexts(root);
        // currentTab is package-private in Web, and this class shares its package.
        System.out.println("current tab URL: " + start.currentTab.getCurrentUrl());
    }

    /**
     * Walks the tree depth-first in drawing order; isShown is false when the view or any ancestor
     * is hidden, so a hidden subtree is skipped whole. Buttons are printed too, since Button
     * extends TextView, but empty texts are not.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
