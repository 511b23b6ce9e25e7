/*
 * Keeps download records in one JSON object stored in App.dataFile, with each record under its id
 * written as a decimal string. Each writing method reads the whole file through readDownloadsJson,
 * parses it, replaces or removes one key, and writes the whole object back with four-space
 * indents. getDownload returns one raw record, and getDownloads turns every record into a
 * DownloadItem with a whole-number percent progress. The write paths swallow parse and field
 * errors without logging them; only getDownloads logs an error, and it also deletes the data file.
 */
package com.fast.fastest.all.video.downloader.down;

import com.fast.fastest.all.video.downloader.App;
import com.fast.fastest.all.video.downloader.AppConfig;
import com.fast.fastest.all.video.downloader.helper.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    static String TAG = "JsonHelper";

    /**
     * Copies the listed fields of obj into a new record, stamps data_timestamp with the current
     * time, and stores it under the id's string, replacing any record with that key. Fields of obj
     * not named here are not copied. Any named field that is missing throws JSONException, which
     * is swallowed, so this record is not stored.
     */
    public static void saveDownloadObject(JSONObject obj) {
        String fileContent = readDownloadsJson();
        JSONObject rootObject = null;
        JSONObject obj2 = new JSONObject();
        try {
            rootObject = new JSONObject(fileContent);
            obj2.put("_id",obj.getLong("_id") );
            obj2.put("data_download_url", obj.getString("data_download_url"));
            obj2.put("dash", obj.getString("dash"));
            obj2.put(".json", obj.getString(".json"));

            obj2.put("data_type", obj.getString("data_type"));
            obj2.put("data_path", obj.getString("data_path"));
            obj2.put("data_status", obj.getString("data_status"));
            obj2.put("data_downloaded", obj.getLong("data_downloaded"));
            obj2.put("data_total", obj.getLong("data_total"));
            obj2.put("data_timestamp",System.currentTimeMillis() );
            // The key is the id as text, so id 42 is stored under "42"; getDownload and
            // removeDownload build the same key.
            rootObject.put(String.valueOf(obj.getLong("_id")), obj2);
        } catch (JSONException e) {

        }
        // Runs even when the block above failed. If parsing failed, rootObject is still null,
        // toString throws a caught NullPointerException, and the file is not written. If only a
        // field read failed, the parsed records are written back without the new one.
        try {
            String jsonString = rootObject.toString(4);
            Util.writeToFile(App.dataFile, jsonString);
        } catch (JSONException | NullPointerException e) {

        }
    }

    /**
     * Builds the same record layout as saveDownloadObject from separate arguments and writes it
     * the same way. If the stored text does not parse, nothing is written.
     */
    public static void saveDownload(long id, String downloadUrl, String dash, String jsonContent,
            String dataType, String dataPath, String dataStatus, long downloaded, long totalSize) {
        String fileContent = readDownloadsJson();
        JSONObject rootObject = null;
        JSONObject obj = new JSONObject();
        try {
            rootObject = new JSONObject(fileContent);
            obj.put("_id",id );
            obj.put("data_download_url", downloadUrl);
            obj.put("dash", dash);
            obj.put(".json", jsonContent);

            obj.put("data_type", dataType);
            obj.put("data_path", dataPath);
            obj.put("data_status", dataStatus);
            obj.put("data_downloaded", downloaded);
            obj.put("data_total", totalSize);
            obj.put("data_timestamp",System.currentTimeMillis() );
            rootObject.put(String.valueOf(id), obj);
        } catch (JSONException e) {

        }
        try {
            String jsonString = rootObject.toString(4);
            Util.writeToFile(App.dataFile, jsonString);
        } catch (JSONException | NullPointerException e) {

        }
    }

    /**
     * Returns the record under the id's string. It returns null when the text does not parse, when
     * the key is absent, or when that value is not an object, because getJSONObject throws in each
     * of these cases.
     */
    public static JSONObject getDownload(long id) {
        String fileContent = readDownloadsJson();
        try {
            JSONObject rootObject = new JSONObject(fileContent);
            return rootObject.getJSONObject(String.valueOf(id));
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * Drops the record for id and rewrites the whole file. An unknown id leaves the records
     * unchanged, but the file is still rewritten. If the text does not parse, rootObject stays
     * null and nothing is written.
     */
    public static void removeDownload(long id) {
        String fileContent = readDownloadsJson();
        JSONObject rootObject = null;
        try {
            rootObject = new JSONObject(fileContent);
            rootObject.remove(String.valueOf(id));
        } catch (JSONException e) {

        }
        try {
            String jsonString = rootObject.toString(4);
            Util.writeToFile(App.dataFile, jsonString);
        } catch (JSONException | NullPointerException e) {

        }
    }

    public static String readDownloadsJson() {
        // This is the result when the file is missing or reading it throws, so callers parse an
        // empty object and find no records.
        String fileContent = "{}";
        if (App.dataFile.exists()) {
            try {
                // The JSON writer puts a backslash before each "/"; without it, callers find a URL in the text.
                fileContent = Util.readFile(App.dataFile).replace("\\/", "/");
            } catch (IOException e) {
            }
        }
        return fileContent;
    }

    /**
     * Builds one DownloadItem per top-level key. Each record must hold _id, data_downloaded,
     * data_total and data_timestamp as numbers. If one is missing, or the text does not parse, the
     * error is logged, the data file is deleted, and only the items built before the failure are
     * returned.
     */
    public static ArrayList<DownloadItem> getDownloads() {
        String fileContent = readDownloadsJson();
        ArrayList<DownloadItem> downloads = new ArrayList<>();
        try{
            JSONObject rootObject = new JSONObject(fileContent);
            Iterator iterator = rootObject.keys();
            while (iterator.hasNext()){
                String current_key = (String)iterator.next();
                JSONObject record = rootObject.getJSONObject(current_key);
                // Whole percent, cut down by intValue: 250 downloaded of 1000 gives 250*100/1000 =
                // 25.0, so 25, and 999 of 1000 gives 99.9, so 99. A zero or negative count on
                // either side leaves 0.
                Float f = 0f;
                if (record.getLong("data_downloaded") > 0 && record.getLong("data_total") > 0) {
                    f = Float.valueOf(((float) (record.getLong("data_downloaded") * 100)) / ((float) record.getLong("data_total")));
                }
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.setId(record.getLong("_id"));
                downloadItem.setDownloaded(record.getLong("data_downloaded"));
                // A value saved as null is absent from its record: it reads as empty, the status
                // as null.
                downloadItem.setDownloadUrl(record.optString("data_download_url"));
                downloadItem.setTotal(record.getLong("data_total"));
                downloadItem.setDash(record.optString("dash"));
                downloadItem.setJson(record.optString(".json"));
                downloadItem.setType(record.optString("data_type"));
                downloadItem.setPath(record.optString("data_path"));
                downloadItem.setProgress(f.intValue());
                downloadItem.setTimestamp(record.getLong("data_timestamp"));
                downloadItem.setStatus(record.optString("data_status", null));
                downloads.add(downloadItem);
            }
        } catch (JSONException e) {
            AppConfig.logWithTag(TAG, e.getMessage() + "");
            App.dataFile.delete();
        }
        return downloads;
    }
}
