/*
 * Tests VideoPlayer, which plays the path given in the com.app.MESSAGE extra. The control bar must
 * react to preparation, touches, play/pause, 30-second skips and seek-bar drags. The browse menu
 * must list the download folder's videos through Files, and closing the player must stop its
 * seek-bar polling thread. A second test checks that a missing path, or a content URI whose query
 * finds no row, shows a toast and finishes. Test files are written into App's download folder, and
 * polling threads are counted by scanning live stack traces.
 */
package com.fast.fastest.all.video.downloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Every file gets the same short content whatever its extension, so only the name decides
     * whether Files lists it.
     */
    private File video(String name) throws IOException {
        File file = new File(App.getDownloadDir(App.appContext), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        out.close();
        return file;
    }

    private int icon(ImageButton button) {
        // getCreatedFromResId gives the drawable resource the button's icon was made from, so
        // icons are compared by resource id.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** The seek bar's polling threads alive after a few of their rounds. */
    private int pollers() throws InterruptedException {
        // The pause lets newly started threads appear and stopped ones end before counting.
        Thread.sleep(300);
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A thread counts if any frame is a run method of a nested or anonymous class of
                // VideoPlayer. The break keeps a thread with several such frames from counting
                // twice.
                if (frame.getClassName().startsWith(VideoPlayer.class.getName() + "$") && frame.getMethodName().equals("run")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    private void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) with no matching UP is the whole touch, so the toggle
        // must react to the down alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void playsAFileAndPicksOneFromTheDownloadFolder() throws Exception {
        File first = video("first.mp4");
        File second = video("second.mp4");
        // A non-video file in the same folder, which Files must leave out.
        video("notes.txt");

        Intent intent = new Intent(App.appContext, VideoPlayer.class);
        intent.putExtra("com.app.MESSAGE", first.getPath());
        ActivityController<VideoPlayer> controller = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        VideoPlayer player = controller.get();
        VideoView videoView = (VideoView) player.findViewById(R.id.vid_view);
        ShadowVideoView video = shadowOf(videoView);
        assertEquals(first.getPath(), video.getVideoPath());
        // The player starts playback as soon as it has the path.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The media is ready: the controls get their length and listeners.
        video.setDuration(185000);
        // The prepared callback is fired by hand, with a null player, because the shadow never
        // prepares media itself.
        video.getOnPreparedListener().onPrepared(null);
        // Lets the UI updates posted from the callback run before the controls are read.
        shadowOf(Looper.getMainLooper()).idle();
        View controls = player.findViewById(R.id.ctrl_layout);
        // The controls stay hidden after preparation until the first touch.
        assertEquals(View.INVISIBLE, controls.getVisibility());
        assertEquals("03:05", ((TextView) player.findViewById(R.id.total_time)).getText().toString());
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seek_bar);
        assertEquals(185000, seekBar.getMax());
        // One thread moves the seek bar, however often the video is prepared.
        assertEquals(1, pollers());

        // Touching the video toggles the controls with the action bar.
        touch(videoView);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertTrue(player.getSupportActionBar().isShowing());
        touch(videoView);
        assertEquals(View.INVISIBLE, controls.getVisibility());
        assertFalse(player.getSupportActionBar().isShowing());

        // Play/pause switches state and icon.
        ImageButton pause = (ImageButton) player.findViewById(R.id.pause_play);
        pause.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(R.drawable.ic_app_play, icon(pause));
        pause.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(R.drawable.ic_pause, icon(pause));

        // Back and forward move 30 s and keep playing.
        videoView.seekTo(60000);
        player.findViewById(R.id.right).performClick();
        assertEquals(90000, videoView.getCurrentPosition());
        player.findViewById(R.id.left).performClick();
        player.findViewById(R.id.left).performClick();
        assertEquals(30000, videoView.getCurrentPosition());
        assertTrue(videoView.isPlaying());

        // The seek bar: a drag pauses, a user move seeks, the release plays again.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Starting a drag pauses, so the button shows the play icon.
        seek.onStartTrackingTouch(seekBar);
        assertEquals(R.drawable.ic_app_play, icon(pause));
        // Only a change with fromUser true seeks. The programmatic update to 5000 leaves the
        // position at 120 s.
        seek.onProgressChanged(seekBar, 120000, true);
        assertEquals(120000, videoView.getCurrentPosition());
        seek.onProgressChanged(seekBar, 5000, false);
        assertEquals(120000, videoView.getCurrentPosition());
        seek.onStopTrackingTouch(seekBar);
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(pause));

        // "browse" opens Files, which lists the videos of the download folder only.
        shadowOf(player).clickMenuItem(R.id.browse);
        Intent browse = shadowOf(player).getNextStartedActivity();
        assertEquals(Files.class.getName(), browse.getComponent().getClassName());
        Files files = Robolectric.buildActivity(Files.class, browse).setup().get();
        // The list is found as the first child of the content frame, with no id of its own.
        ListView list = (ListView) ((android.view.ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0);
        // notes.txt is left out, and the two videos come in name order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("first.mp4", list.getAdapter().getItem(0));
        assertEquals("second.mp4", list.getAdapter().getItem(1));

        // Picking one plays it.
        list.performItemClick(null, 1, 1);
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(second.getPath(), play.getStringExtra("com.app.MESSAGE"));
        // Files closes itself once a video is picked.
        assertTrue(files.isFinishing());

        // Closed, the player leaves no thread behind.
        controller.pause().stop().destroy();
        // The count covers every thread in the JVM, so 0 needs the polling thread to have ended
        // after destroy.
        assertEquals(0, pollers());
    }

    @Test
    public void withoutAPathItSaysSoAndCloses() {
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class,
                new Intent(App.appContext, VideoPlayer.class)).setup().get();
        // The toast text is matched verbatim.
        assertEquals("Unable to play this file", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());

        // So does a content URI with no row.
        Uri uri = Uri.parse("content://media/external/video/media/7");
        // A cursor with only the _data column and no rows is what the resolver returns for this
        // URI, so no path can be read.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("_data"));
        cursor.setResults(new Object[0][]);
        shadowOf(App.appContext.getContentResolver()).setCursor(uri, cursor);
        // Resetting keeps the second assertion from passing on the first toast.
        ShadowToast.reset();
        player = Robolectric.buildActivity(VideoPlayer.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        assertEquals("Unable to play this file", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
