/*
 * Holds the state of one download and carries it between Android components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR
 * is the entry point Android uses to rebuild an item. The file location is stored in three parts:
 * folder, base name and dotted extension. setPath splits a full path into these parts with
 * FilenameUtils, and getFilePath joins them back. equals and hashCode rest on the id alone, so
 * changing any other field keeps an item's place in a hash set and its match in a list.
 */
package com.fast.fastest.all.video.downloader.down;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

/**
 * One download: its file is path/name+extension (extension with its dot, e.g. ".mp4"). Two items
 * are equal when their ids are.
 */
public class DownloadItem implements Parcelable {

    /**
     * This is the only key of equality; setting it after the item is in a HashSet or HashMap
     * strands the item under its old hash.
     */
    private long id;
    private String name = "";
    private String path = "";
    private String extension = "";
    private String dataType = "";
    private String url = "";
    /**
     * Unlike the string fields around it, this one starts null; DownloadsAdapter shows a null
     * status as empty text.
     */
    private String status;
    private String dash = "";
    private String json = "";
    private long total;
    private long downloaded;
    private int progress;
    private long timestamp;

    public DownloadItem() {
    }

    /**
     * Each read must match the type and position of its write in writeToParcel; a new field has to
     * go in the same place in both, or every later field is read from the wrong bytes.
     */
    protected DownloadItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        path = in.readString();
        extension = in.readString();
        dataType = in.readString();
        url = in.readString();
        status = in.readString();
        dash = in.readString();
        json = in.readString();
        total = in.readLong();
        downloaded = in.readLong();
        progress = in.readInt();
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(extension);
        dest.writeString(dataType);
        dest.writeString(url);
        dest.writeString(status);
        dest.writeString(dash);
        dest.writeString(json);
        dest.writeLong(total);
        dest.writeLong(downloaded);
        dest.writeInt(progress);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no CONTENTS_ flag is set.
        return 0;
    }

    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) is false.
        return o instanceof DownloadItem && ((DownloadItem) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, as Long.hashCode does: id 5 gives 5, and equal
        // ids always give equal hashes, as equals needs.
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    // The base name, without the extension
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileName(String name) {
        this.name = name;
    }

    // The folder of the file
    public String getPath() {
        return path;
    }

    // Takes the full file path: "/dl/clip.mp4" gives path "/dl", name "clip", extension ".mp4".
    public void setPath(String filePath) {
        path = FilenameUtils.getFullPathNoEndSeparator(filePath);
        name = FilenameUtils.getBaseName(filePath);
        String ext = FilenameUtils.getExtension(filePath);
        // FilenameUtils gives the extension without its dot and "" when there is none, so the dot
        // is added only when one exists: "/dl/clip" gives extension "", not ".".
        extension = ext.isEmpty() ? "" : "." + ext;
    }

    public void setFilePath(String filePath) {
        setPath(filePath);
    }

    public String getFilePath() {
        // new File(parent, child) puts one separator between the parts: "/dl" and "clip.mp4" give
        // "/dl/clip.mp4".
        return new File(path, name + extension).getPath();
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getDataType() {
        return dataType;
    }

    public void setType(String dataType) {
        this.dataType = dataType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDownloadUrl(String url) {
        this.url = url;
    }

    // The size in bytes, 0 while unknown
    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setFileSize(long total) {
        this.total = total;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDash(String dash) {
        this.dash = dash;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
