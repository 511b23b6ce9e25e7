/*
 * A tap on Download trims and checks the URL, falls back to the last segment of the URL when no
 * name is typed, and works out a data type from the name's extension. It then starts
 * DownloadService with TYPE 1002, the only type that service acts on, and closes the screen.
 */
package com.fast.fastest.all.video.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fast.fastest.all.video.downloader.helper.MyIntents;
import com.fast.fastest.all.video.downloader.helper.util.Util;

import org.apache.commons.io.FilenameUtils;

/**
 * The add-download screen: a URL and a file name, filled from the MyIntents.URL and NAME extras
 * when given. Download hands them to DownloadService and closes.
 */
public class DownloadView extends AppCompatActivity {

    EditText url;
    EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_view);
        url = (EditText) findViewById(R.id.url);
        name = (EditText) findViewById(R.id.name);
        // A missing extra gives null, which leaves the field empty.
        url.setText(getIntent().getStringExtra(MyIntents.URL));
        name.setText(getIntent().getStringExtra(MyIntents.NAME));

        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _url = url.getText().toString().trim();
                if (_url.isEmpty() || !Util.isValidUrl(_url)) {
                    Toast.makeText(DownloadView.this, "Invalid URL", Toast.LENGTH_SHORT).show();
                    return;
                }
                String _name = name.getText().toString().trim();
                if (_name.isEmpty()) {
                    // FilenameUtils.getName keeps what follows the last separator: a URL ending in
                    // /v/clip.mp4 gives clip.mp4.
                    _name = FilenameUtils.getName(_url);
                }
                Intent intent = new Intent(DownloadView.this, DownloadService.class);
                intent.setAction(MyIntents.SERVICE_ACTION);
                // Must equal the 1002 that DownloadService.onStartCommand checks for, or the
                // service ignores the request.
                intent.putExtra(MyIntents.TYPE, 1002);
                intent.putExtra(MyIntents.URL, _url);
                intent.putExtra(MyIntents.NAME, _name);
                // A name without an extension yields whatever type Util gives an empty extension;
                // DownloadService retypes DATA_OTHER by the URL's extension.
                intent.putExtra(MyIntents.DATA_TYPE, Util.getDataType(Util.getExtension(_name)));
                startService(intent);
                // Closing at once is fine because the download runs in the service, not in this
                // activity.
                finish();
            }
        });
    }
}
