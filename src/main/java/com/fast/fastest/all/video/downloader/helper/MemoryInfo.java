/*
 * Holds four byte counts, total and free for both internal and external storage, in public fields
 * that callers fill directly. Two instances are equal only when they have the same class and all
 * four counts match, and toString turns each count into a readable size through
 * Util.formatFileSize.
 */
package com.fast.fastest.all.video.downloader.helper;

import com.fast.fastest.all.video.downloader.helper.util.Util;

/**
 * Data holding class for the current memory of the device.
 */
public final class MemoryInfo {

    public long internalTotal;
    public long internalFree;
    public long externalFree;
    public long externalTotal;

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        MemoryInfo that = (MemoryInfo) obj;
        return internalTotal == that.internalTotal && internalFree == that.internalFree && externalFree == that.externalFree
                && externalTotal == that.externalTotal;
    }

    @Override
    public String toString()
    {
        // Prints the external free space first and uses m-prefixed labels that differ from the
        // field names, passing true as the second argument of formatFileSize for each value.
        return ("MemoryInfo{" + "mExternalFree=" + Util.formatFileSize(externalFree, true) + ", mInternalTotal="
                + Util.formatFileSize(internalTotal, true) + ", mInternalFree=" + Util.formatFileSize(internalFree,true) + ", mExternalTotal="
                + Util.formatFileSize(externalTotal, true) + '}');
    }
}
