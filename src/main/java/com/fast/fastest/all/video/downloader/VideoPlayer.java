/*
 * Full-screen video player. The file path comes either from an ACTION_VIEW content URI, resolved
 * through the MediaStore data column, or from a string extra. playVideo sets up the VideoView and
 * a touch toggle for the controls. Once the video is prepared, setupSeekBar and setupButtons add
 * seeking, 30-second skips and play/pause, which share the paused flag and pauseButton. A
 * background thread moves the seek bar every 100 ms and posts time updates to the UI thread until
 * pollThread is replaced or cleared.
 */
package com.fast.fastest.all.video.downloader;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoPlayer extends AppCompatActivity {

    public VideoView videoView;
    private ImageButton pauseButton;
    private LinearLayout controlLayout;
    /**
     * Shared by the pause button and the seek bar's touch callbacks; the pause button's icon
     * follows it.
     */
    private boolean paused = false;
    private SeekBar seekBar;
    private TextView timeView;
    private ActionBar actionBar;
    // The seek bar's polling thread; a thread that is no longer this one ends its loop.
    private volatile Thread pollThread;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The polling loop sees this change on its next check, usually within one 100 ms sleep.
        pollThread = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Let the ActionBar overlay the video
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        // The overlay feature above must be requested before content is set, so it comes ahead of
        // this call.
        setContentView(R.layout.video_player);

        // The bar starts hidden; touching the video shows it together with the controls.
        actionBar = getSupportActionBar();
        //Hide ActionBar
        actionBar.hide();
        //Set the title
        setTitle(R.string.playing);

        String path;
        Intent intent = getIntent();

        // An ACTION_VIEW intent carries a URI to resolve. Any other launch must supply a file path
        // in the 'com.app.MESSAGE' extra.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            path = getPathFromUri(this, intent.getData());
        } else {
            path = intent.getStringExtra("com.app.MESSAGE");
        }

        // A null path comes from an empty DATA value, a null query cursor, no row or no DATA
        // column; either way the activity closes with a toast. Playback setup errors below are only
        // logged, and the activity stays open.
        if (path != null) {

            try {

                AppConfig.logInfo("playing path " + path);
                playVideo(path);
                // Runs again from onPrepared once the duration is known. Each call starts a new
                // progress-polling thread, and the one before it stops.
                setupSeekBar();

            } catch (Exception e) {
                AppConfig.logInfo("exception " + e);
            }

        } else {
            Toast.makeText(this, "Unable to play this file", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // Get path from the uri /storage/emulated/0/name/file.mp4
    public String getPathFromUri(Context context, Uri uri) {

        Cursor cursor = null;

        try {

            // Images.Media.DATA names the shared _data column, so the same projection also works
            // for video rows.
            String[] proj = {MediaStore.Images.Media.DATA};

            cursor = context.getContentResolver().query(uri, proj, null, null, null);

            if (cursor == null) {
                return null;
            }

            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

            // A missing column or an empty result gives null, which onCreate treats as unplayable.
            if (columnIndex < 0 || !cursor.moveToFirst()) {
                return null;
            }

            return cursor.getString(columnIndex);

        } finally {

            // Runs on every return path, including the early null returns.
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_play_vid, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {

            // The browse item opens the file picker, and this activity stays on the back stack
            // beneath it.
            case R.id.browse:

                listFile(item);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    public void listFile(MenuItem item) {

        //Launch Activity for picking a file
        Intent intent = new Intent(VideoPlayer.this, Files.class);
        startActivity(intent);
    }

    private void playVideo(String filePath) {

        pauseButton = (ImageButton) findViewById(R.id.pause_play);

        controlLayout = (LinearLayout) findViewById(R.id.ctrl_layout);

        timeView = (TextView) findViewById(R.id.time);
        timeView.setText(formatTime(0));

        videoView = (VideoView) findViewById(R.id.vid_view);
        videoView.setVideoPath(filePath);

        // The VideoView prepares asynchronously. start() here only records the request to play,
        // and playback begins once preparation finishes.
        videoView.start();
        videoView.requestFocus();

        // Preparation completes later on the main thread, so this listener still receives it even
        // though it is set after setVideoPath. It reruns setupSeekBar with the real duration and
        // only then enables the buttons.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                setupSeekBar();
                setupButtons();

                TextView videoLen = (TextView) findViewById(R.id.total_time);

                videoLen.setText(formatTime(videoView.getDuration()));

            }

        });

        videoView.setOnTouchListener(new View.OnTouchListener() {

            // controlsVisible starts false, so the first touch shows the controls and the action
            // bar, and the next touch hides them.
            private boolean controlsVisible = false;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (controlsVisible) {
                    controlLayout.setVisibility(View.INVISIBLE);
                    actionBar.hide();
                    controlsVisible = false;
                } else {
                    controlLayout.setVisibility(View.VISIBLE);
                    actionBar.show();
                    controlsVisible = true;
                }
                // Returning false leaves the touch unconsumed, so the VideoView's own touch
                // handling still runs.
                return false;
            }
        });

    }

    private void setupSeekBar() {

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // Before preparation, getDuration reports -1, so only the call from onPrepared gives the
        // bar a usable range.
        seekBar.setMax(videoView.getDuration());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags move playback; progress set by the polling thread arrives with
                // fromUser false.
                if (fromUser) {
                    videoView.seekTo(progress);

                    // The start-then-pause pair leaves playback paused at the new position while
                    // the thumb is held.
                    videoView.start();
                    videoView.pause();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Touching the thumb pauses playback and sets paused, so the pause button shows
                // the play icon.
                videoView.pause();
                paused = true;
                pauseButton.setImageResource(R.drawable.ic_app_play);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Releasing the thumb always resumes, even if the video was paused before the
                // drag.
                paused = false;
                videoView.start();
                pauseButton.setImageResource(R.drawable.ic_pause);

            }
        });

        // Polls every 100 ms until another thread takes its place or the activity is destroyed.
        // Exceptions are printed and the loop continues. The time label is updated on the UI
        // thread, and only while playing.
        pollThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Comparing with the field, rather than a local flag, lets a newer setupSeekBar
                // call or onDestroy stop this loop.
                while (Thread.currentThread() == pollThread) {

                    try {

                        // Moves the bar from this background thread; onProgressChanged sees this
                        // change with fromUser false.
                        seekBar.setProgress(videoView.getCurrentPosition());

                        runOnUiThread(new Runnable() {

                            public void run() {

                                if (videoView.isPlaying()) {
                                    timeView.setText(formatTime(videoView.getCurrentPosition()));
                                }


                            }
                        });

                        Thread.sleep(100);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });
        pollThread.start();

    }

    private void setupButtons() {

        ImageButton backButton = (ImageButton) findViewById(R.id.left);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                videoView.pause();
                int position = videoView.getCurrentPosition();
                // Skips back 30000 ms, for example from 95000 to 65000, and then resumes playback.
                videoView.seekTo(position - 30000);

                videoView.start();
            }
        });

        ImageButton forwardButton = (ImageButton) findViewById(R.id.right);

        forwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                videoView.pause();
                int position = videoView.getCurrentPosition();
                // Skips forward by the same 30000 ms, for example from 65000 to 95000, and then
                // resumes playback.
                videoView.seekTo(position + 30000);
                videoView.start();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Toggles on the shared flag rather than asking the VideoView whether it is
                // playing.
                if (paused) {
                    paused = false;
                    videoView.start();
                    pauseButton.setImageResource(R.drawable.ic_pause);
                } else {

                    paused = true;
                    videoView.pause();
                    pauseButton.setImageResource(R.drawable.ic_app_play);
                }
            }
        });

    }

    /**
     * Turns milliseconds into mm:ss with two-digit minutes and seconds, adding unpadded hours in
     * front only when there is at least one hour. For 3725000 ms this gives 3725 s, 62 min and 1
     * h, leaving 5 s and 2 min, so the result is "1:02:05". 65000 ms gives "01:05", and 0 gives
     * "00:00".
     */
    private static String formatTime(int time) {

        String output = "";
        // Integer division drops leftover milliseconds, so 1999 ms shows as one second.
        int seconds = time / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;


        if (hours > 0) {
            output = hours + ":";
        }

        if (minutes < 10) {
            output += "0";
        }

        output += minutes + ":";

        if (seconds < 10) {
            output += "0";
        }

        output += seconds;

        return output;

    }

}
