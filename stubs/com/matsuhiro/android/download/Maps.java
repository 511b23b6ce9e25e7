/*
 * A small working replacement of com.matsuhiro.android.download.Maps (the download library is not
 * served): the running download tasks by download id.
 */
package com.matsuhiro.android.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Maps {

    // id -> running task; read on the main thread and by DownloadActivity's background delete
    public static Map<Long, DownloadTask> dtMap = new ConcurrentHashMap<>();
}
