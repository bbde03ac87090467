package com.evrovex.ustv.utils;

public class StringUtils {

    /**
     * A byte count as text, e.g. 512B, 1.5MB.
     */
    public static String bytesToHuman(long size) {
        return FileUtils.showFileSize(size);
    }
}
