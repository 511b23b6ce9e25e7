/*
 * Reads the download folder once, when the screen is created, and keeps only names whose extension
 * is in Util.getVideoExtensions. It sorts them into a plain ListView that is not refreshed
 * afterwards. Tapping a name starts VideoPlayer with the file's full path and closes this list.
 */
package com.fast.fastest.all.video.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.fast.fastest.all.video.downloader.helper.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the video files of the download folder; the picked one plays in VideoPlayer.
 */
public class Files extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final File dir = new File(App.getDownloadDir(this));
        final ArrayList<String> names = new ArrayList<>();
        // File.list returns null when the folder is missing or cannot be read, which is treated
        // like an empty folder.
        String[] all = dir.list();
        if (all != null) {
            for (String name : all) {
                if (Util.getVideoExtensions().contains(Util.getExtension(name))) {
                    names.add(name);
                }
            }
        }
        // String order is case-sensitive, so capitalised names come before lower-case ones.
        Collections.sort(names);
        // The toast only informs; the empty list is still shown.
        if (names.isEmpty()) {
            Toast.makeText(this, R.string.no_videos, Toast.LENGTH_SHORT).show();
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Files.this, VideoPlayer.class);
                // The full path, not just the name, travels under the com.app.MESSAGE key.
                intent.putExtra("com.app.MESSAGE", new File(dir, names.get(position)).getPath());
                startActivity(intent);
                // Finishing removes the list from the back stack, so back from the player skips
                // it.
                finish();
            }
        });
        setContentView(list);
    }
}
