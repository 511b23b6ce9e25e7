package com.fast.fastest.all.video.downloader;

public final class BuildConfig {
}
