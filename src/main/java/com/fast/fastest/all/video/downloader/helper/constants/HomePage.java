/*
 * Holds the fixed opening of the generated home page: its styles and the start of a vertically
 * centred search form, ending open inside the icon's src attribute.
 */
package com.fast.fastest.all.video.downloader.helper.constants;

/**
 * Start of the home page. AppWebView.buildHomePage appends the search engine's icon URL, the
 * rest of the search form, the closing tags of the three divs and the search script.
 */
public class HomePage {

    /**
     * Ends right after src=", so the next text appended must be the icon URL and its closing
     * quote. The outer table and middle table-cell centre the bar vertically. The form submits
     * only when search() returns true. The .search and #search_submit rules style the input and
     * button appended later.
     */
    public static final String HEAD = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<title>Home</title><style>"
            + "html,body{height:100%;margin:0;background:#f2f2f2;font-family:sans-serif}"
            + ".outer{display:table;width:100%;height:100%}"
            + ".middle{display:table-cell;vertical-align:middle}"
            + ".inner{margin:0 auto;width:90%;max-width:600px}"
            + ".search_bar{background:#fff;border-radius:4px;padding:8px;box-shadow:0 1px 3px rgba(0,0,0,.3)}"
            + ".search_bar img{float:left;width:24px;height:24px;margin:6px 8px 0 0}"
            + "#search_submit{float:right;height:36px;border:0;border-radius:4px;background:#689F38;color:#fff;padding:0 12px}"
            + ".search_bar span{display:block;overflow:hidden;padding-right:8px}"
            + ".search{width:100%;height:36px;box-sizing:border-box;border:0;border-bottom:1px solid #ccc;font-size:16px;outline:none}"
            + "</style></head><body><div class=\"outer\"><div class=\"middle\"><div class=\"inner\">"
            + "<form onsubmit=\"return search()\" class=\"search_bar\"><img src=\"";
}
