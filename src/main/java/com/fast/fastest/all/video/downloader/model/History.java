/*
 * Holds one bookmark or history row: a numeric id, a title, a URL and an int icon, with public
 * fields and setters for the last three.
 */
package com.fast.fastest.all.video.downloader.model;

/**
 * A bookmark or history entry.
 */
public class History {

    public int _id;
    public String title;
    public String url;
    public int icon;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
