package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where downloaded courses live on the device. The places are those DownloadContent writes to:
 * a course of type 2 (non-SCORM) goes to external storage under Download/<loginId>/, any other
 * type to the private folder <loginId>/<courseId>/.
 */
public class FileUtils {

    private static final String DOWNLOAD_FOLDER = "/Download/";

    private FileUtils() {
    }

    /**
     * The downloaded zip: <private loginId folder>/<courseId>/<courseId>.zip when internal,
     * <external>/Download/<loginId>/<courseId>.zip otherwise.
     */
    public static String getZipLocation(boolean isInternal, Context context, String loginId, long courseId) {
        if (isInternal) {
            return new File(getInternalCourseFolder(context, loginId, courseId), courseId + ".zip").getAbsolutePath();
        }
        return getExternalUserFolder(loginId) + courseId + ".zip";
    }

    /**
     * The folder the course is unzipped into, ending with "/".
     */
    public static String getUnzipLocation(boolean isInternal, Context context, String loginId, long courseId) {
        if (isInternal) {
            return getInternalCourseFolder(context, loginId, courseId).getAbsolutePath() + "/";
        }
        return getExternalUserFolder(loginId) + courseId + "/";
    }

    /**
     * Deletes a file or a folder with everything in it. True when nothing is left at the path,
     * also when there was nothing to delete.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!deleteFile(child.getAbsolutePath())) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * True when the unzipped folder of the course exists for the signed-in user.
     */
    public static boolean isCourseInDevice(Context context, long courseId, int type) {
        String loginId = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("loginID", null);
        if (loginId == null) {
            return false;
        }
        return new File(getUnzipLocation(type != 2, context, loginId, courseId)).exists();
    }

    /**
     * Deletes the unzipped folder of the course.
     */
    public static boolean deleteCourse(Context context, String loginId, long courseId, int type) {
        return deleteFile(getUnzipLocation(type != 2, context, loginId, courseId));
    }

    private static File getInternalCourseFolder(Context context, String loginId, long courseId) {
        return new File(context.getDir(loginId, Context.MODE_PRIVATE), String.valueOf(courseId));
    }

    private static String getExternalUserFolder(String loginId) {
        return Environment.getExternalStorageDirectory().getPath() + DOWNLOAD_FOLDER + loginId + "/";
    }
}
