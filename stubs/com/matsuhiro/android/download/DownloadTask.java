/*
 * A small working replacement of com.matsuhiro.android.download.DownloadTask (the download library
 * is not served): downloads url over HTTP into dirPath/name+extension and reports progress,
 * completion and failure to its listener on the main thread. cancel() stops it and leaves the partial
 * file; a task started later for the same file continues it with a Range request.
 */
package com.matsuhiro.android.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownloadTask extends AsyncTask<Void, Long, String> {

    // One lock per id, so a resumed task waits until the stopped one has closed the file.
    private static final Map<Long, Object> locks = new HashMap<>();

    private final long id;
    private final String url;
    private final File file;
    private final DownloadTaskListener listener;
    private volatile boolean stopped = false;
    private long downloaded = 0;
    private long total = 0;

    // context, dataType, the flag and timestamp are taken for the library's signature and not used
    public DownloadTask(Context context, long id, String url, String name, String dirPath, String extension,
                        String dataType, DownloadTaskListener listener, boolean flag, long timestamp) {
        this.id = id;
        this.url = url;
        this.file = new File(dirPath, name + extension);
        this.listener = listener;
    }

    public long getId() {
        return id;
    }

    // Stops the download; the task reports nothing more.
    public void cancel() {
        stopped = true;
        cancel(false);
    }

    private static Object lockFor(long id) {
        synchronized (locks) {
            if (!locks.containsKey(id)) {
                locks.put(id, new Object());
            }
            return locks.get(id);
        }
    }

    // Returns null when the file is whole, else the error text.
    @Override
    protected String doInBackground(Void... params) {
        synchronized (lockFor(id)) {
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                if (stopped) return null;
                long existing = file.exists() ? file.length() : 0;
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // a gzip transfer would hide the length and break ranges
                conn.setRequestProperty("Accept-Encoding", "identity");
                if (existing > 0) {
                    conn.setRequestProperty("Range", "bytes=" + existing + "-");
                }
                int code = conn.getResponseCode();
                if (code == 416 && existing > 0) {
                    // nothing left after the bytes we have: the file is whole
                    downloaded = total = existing;
                    return null;
                }
                if (code >= 400) {
                    return "HTTP " + code + " " + conn.getResponseMessage();
                }
                // 206 continues the file; a 200 answer sends the whole file, so start over
                boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                String length = conn.getHeaderField("Content-Length");
                downloaded = append ? existing : 0;
                total = length == null ? 0 : downloaded + Long.parseLong(length.trim());
                file.getParentFile().mkdirs();
                in = conn.getInputStream();
                out = new FileOutputStream(file, append);
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int n;
                while (!stopped && !isCancelled() && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    if (System.currentTimeMillis() - lastReport >= 500) {
                        lastReport = System.currentTimeMillis();
                        publishProgress(downloaded, total);
                    }
                }
                if (total == 0) total = downloaded;
                return null;
            } catch (Exception e) {
                return e.toString();
            } finally {
                try {
                    if (out != null) out.close();
                    if (in != null) in.close();
                } catch (Exception e) {
                }
                if (conn != null) conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (!stopped && listener != null) {
            listener.onProgress(this, values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (stopped || listener == null) return;
        if (error == null) {
            listener.onCompleted(this, downloaded, total);
        } else {
            listener.onFailed(this, downloaded, total, error);
        }
    }
}
