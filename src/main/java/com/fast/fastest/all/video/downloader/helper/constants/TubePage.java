/*
 * Holds the fixed opening of the page that replaces YouTube: the same centring layout as the home
 * page, plus a notice that YouTube is not handled.
 */
package com.fast.fastest.all.video.downloader.helper.constants;

/**
 * Start of the page shown instead of YouTube. AppWebView.buildTubePage appends the HOME form,
 * the closing tags of the three divs and the script.
 */
public class TubePage {

    /**
     * Leaves the outer, middle and inner divs open; #search_submit has no element here and styles
     * the button of the form appended after it.
     */
    public static final String HEAD = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<title>YouTube</title><style>"
            + "html,body{height:100%;margin:0;background:#f2f2f2;font-family:sans-serif}"
            + ".outer{display:table;width:100%;height:100%}"
            + ".middle{display:table-cell;vertical-align:middle}"
            + ".inner{margin:0 auto;width:90%;max-width:600px;text-align:center;color:#333}"
            + "#search_submit{height:36px;border:0;border-radius:4px;background:#689F38;color:#fff;padding:0 24px}"
            + "</style></head><body><div class=\"outer\"><div class=\"middle\"><div class=\"inner\">"
            + "<h2>YouTube is not supported</h2>"
            + "<p>YouTube videos can't be shown or downloaded here.</p>";
}
