/*
 * Gathers shared string constants used as action names and extra keys across the app, most of them
 * set to their own field name. The fields are public static but not final, so any code can
 * reassign them while the app runs, and every reader would then see the new value.
 */
package com.fast.fastest.all.video.downloader.helper;

public class MyIntents {

    public static String DOWNLOAD_TOAST ="DOWNLOAD_TOAST";
    public static String MAIN_ACTION = "MAIN_ACTION";
    public static String DOWNLOAD_ACTION = "DOWNLOAD_ACTION";
    public static String SERVICE_ACTION = "SERVICE_ACTION";

    public static String TYPE = "TYPE";
    public static String ID = "ID";
    public static String URL = "URL";
    public static String NAME = "NAME";
    public static String SIZE = "SIZE";
    public static String REFRESH = "REFRESH";
    public static String DATA_TYPE = "DATA_TYPE";
    public static String DATA = "DATA";
    public static String ERROR = "ERROR";
    public static String COUNT = "COUNT";

    public static String ADD_WAIT = "ADD_WAIT";
    public static String REMOVE_WAIT = "REMOVE_WAIT";

    public static String OPEN_HISTORY = "OPEN_HISTORY";
    public static String OPEN_BOOKMARKS = "OPEN_BOOKMARKS";
    public static String OPEN_SETTINGS = "OPEN_SETTINGS";

    public static String INTERSTITIAL_SHOWN = "interestital_shown";
    public static String INTERSTITIAL_SHOWN_ALT = "interestital_shown";

    public static class Types {
    }

    public static class FileType {
    }

}
