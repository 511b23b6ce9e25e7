/*
 * Keeps the search URL table. The position of each entry is the stored engine choice, so inserting
 * or reordering entries changes which engine every saved choice means.
 */
package com.fast.fastest.all.video.downloader.helper.constants;

public class Constants {

    /**
     * Search URLs, the query appended at the end, in the order of SearchEngineClickListener's
     * cases 1..13 (PreferenceManager.getSearchUrl reads entry all_search - 1).
     */
    public static final String[] searchEngineUrls = {
            "https://www.google.com/search?q=",
            "https://www.bing.com/search?q=",
            "https://search.yahoo.com/search?p=",
            "https://www.dailymotion.com/search/",
            "https://vimeo.com/search?q=",
            "https://www.sogou.com/web?query=",
            "https://www.baidu.com/s?wd=",
            "http://www.metacafe.com/videos_about/",
            "https://www.pandora.com/search/",
            "https://video.fc2.com/search/video/?keyword=",
            "https://soundcloud.com/search?q=",
            "https://www.nicovideo.jp/search/",
            "https://yandex.com/search/?text="
    };
}
