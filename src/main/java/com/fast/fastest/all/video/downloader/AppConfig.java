/*
 * Logging helpers that cut each message into 80-character pieces and log every piece at error
 * level. The tag is either the one given or this class's simple name, and nothing is logged while
 * loggingEnabled is false.
 */
package com.fast.fastest.all.video.downloader;

import android.util.Log;

import java.util.ArrayList;

public class AppConfig {

    public final static String logTag = AppConfig.class.getSimpleName();

    public static boolean loggingEnabled = true;


    public static String facebookNativeAdId = "YOUR_AD_PLACEMENT_ID_1";
    public static String facebookNativeAdId2 = "YOUR_AD_PLACEMENT_ID_2";
    public static String startAppAppId = "YOUR_STARTAPP_ID_1";
    public static String startAppDevId = "YOUR_STARTAPP_ID_2";

    public static void logInfo(String message) {

       if (loggingEnabled) {
           logChunks(logTag,message);
        }
    }

    public static void logWithTag(String TAG,String message) {

        if (loggingEnabled) {
            logChunks(TAG,message);
        }
    }

    /**
     * Cuts s into pieces chunkSize long, the last possibly shorter: "abcde" with 2 gives ab, cd,
     * e, and an empty string gives an empty list. chunkSize must be positive.
     */
    public static ArrayList<String> splitByLength(String s, int chunkSize)
    {
        ArrayList<String> chunks = new ArrayList<String>();
        int index = 0;
        int len = s.length();
        while (len != 0)
        {
            int newStart;
            if (len >= chunkSize) {
                newStart = index+chunkSize;
                len -= chunkSize;
            }
            else {
                newStart = s.length();
                len = 0;
            }

            String chunk = s.substring(index, newStart);
            chunks.add(chunk);
            index = newStart;
        }
        return chunks;
    }

    public static ArrayList<String> splitLogMessage(String mLongMessage)
    {
        int allowedLogMessageLength = 80;
        ArrayList<String> lines = splitByLength(mLongMessage, allowedLogMessageLength);
        return lines;
    }

    public static void logChunks(String tag,String longMessage)
    {
        ArrayList<String> lines = splitLogMessage(longMessage);
        for (String line : lines)
        {
            // The flag is checked again for each piece, so clearing loggingEnabled partway through
            // stops the remaining pieces.
            if (loggingEnabled) {
                Log.e(tag, line);
            }
        }
    }





}
