/*
 * Reports free space on the device's data partition in whole megabytes, read through StatFs.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.os.Environment;
import android.os.StatFs;

public class MemoryUtil {

    private static final int KB = 1024;

    private MemoryUtil() {
    }

    /**
     * Free space of the internal data storage in MB (API 18 and above).
     */
    public static long availableMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Integer division truncates, so 1,572,864 free bytes gives 1.
        return stat.getFreeBytes() / KB / KB;
    }
}
