/*
 * Locates, checks and deletes downloaded course files for a user. Version 1 courses live in the
 * app-private folder Context.getDir makes for the login id, with one subfolder per course id.
 * Other versions live under external storage at /Download/<loginId>/<courseId>. The login id is
 * read from the "user" preferences or passed in. deleteFile is the recursive remover that the
 * deletion methods share, and deleteExpiredCourses also removes each course's database row and
 * thumbnail.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

import java.io.File;
import java.util.List;

public class FileManager {
    public static final String LMSAPP = "LMSAPP";

    /**
     * Returns true when nothing had to be deleted, including when no login id is stored or the
     * version 1 folder is absent. A failed delete shows a Toast with the path and returns false.
     */
    public boolean deleteCourse(Context context, long courseId, int scormVersion) {
        String path = GetCourseFolderPath(context,courseId,scormVersion);
        boolean deleted = false;
        if (path == null) {
            // no course folder on the device, nothing to delete
        } else {
            deleted = deleteFile(path);
            if(!deleted) {
                Toast.makeText(context,"Error deleting file at path (" + path + ")", Toast.LENGTH_LONG).show();
                Log.d(LMSAPP +" download utils","deleted course path = " + path);
                return false;
            }
            return true;
        }
        return true;
    }


    /**
     * Version 1 yields a path only when the course folder exists. Any other version yields the
     * external path unchecked, and deleteFile then treats a missing path as deleted.
     */
    private String GetCourseFolderPath(Context context, long courseId, int scormVersion) {
        SharedPreferences sharedPref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String loginID = sharedPref.getString("loginID",null);
        if(loginID == null) {
            return null;
        }

        if(scormVersion == 1) {
            // getDir creates the user folder when it is missing, so the following exists check
            // normally passes.
            File folder = context.getDir(loginID,Context.MODE_PRIVATE);
            if(!folder.exists()) {
                return null;
            }
            File folderCourse = new File(folder,String.valueOf(courseId));
            if(!folderCourse.exists()) {
                return null;
            } else {
                return folderCourse.getAbsolutePath();
            }
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + DOWNLOAD_FOLDER + loginID + "/" + String.valueOf(courseId);
        }
    }

    /**
     * Deletes a file, or a folder depth-first, removing each child through a recursive call before
     * the folder itself. A path that does not exist counts as success. At the first child that
     * cannot be deleted it stops and returns false, leaving the folder and the remaining children.
     */
    public boolean deleteFile(String path) {
        boolean result = true;
        File file = new File(path);

        if(!file.exists()) {
            return true;
        }

        if(file.isDirectory()) {
            boolean error = false;
            File[] files = file.listFiles();
            for(File f : files) {
                if(!deleteFile(path + "/" + f.getName())) {
                    error = true;
                    break;
                }
            }
            if(error) {
                result = false;
            }

            if(result) {
                if(!file.delete()) {
                    result = false;
                }
            }
        } else {
            result = file.delete();
        }
        return result;
    }

    /**
     * For courseId 42, internal gives <user folder>/42/42.zip and creates the 42 folder if needed.
     * External gives <external storage>/Download/<loginId>/42.zip. Null comes only from a failed
     * folder creation.
     */
    public static String getZipLocation(boolean isInternal, Context context, String loginId, int courseId) {
        if (isInternal) {
            File courseFolder = GetOrCreateCourseFolder(context, loginId, courseId);
            if (courseFolder == null) {
                //error toast shown inside the above method
                return null;
            }
            //got the path for course, now add the filename
            File courseFile = new File(courseFolder, courseFolder.getName() + ".zip");
            return courseFile.getAbsolutePath();
        } else {
            return Environment.getExternalStorageDirectory().getPath() + DOWNLOAD_FOLDER + loginId + "/" + courseId + ".zip";
        }
    }

    /**
     * Always ends in a slash, e.g. <user folder>/42/ or <external storage>/Download/<loginId>/42/;
     * these are the same folders CourseExists checks.
     */
    public static String getUnzipLocation(boolean isInternal, Context context, String loginId, int courseId) {
        if (isInternal) {
            File courseFolder = GetOrCreateCourseFolder(context, loginId, courseId);
            if (courseFolder == null) {
                //error toast shown inside the above method
                return null;
            }
            return courseFolder.getAbsolutePath() + "/";
        } else {
            return Environment.getExternalStorageDirectory().getPath() + DOWNLOAD_FOLDER + loginId + "/" + courseId + "/";
        }
    }

    /**
     * Null when no login id is stored or the course folder cannot be created.
     */
    private String GetCourseAbsolutePath(Context context, int courseId) {
        SharedPreferences sharedPref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String loginId = sharedPref.getString("loginID", null);

        if (loginId == null) {
            return null;
        }

        File courseFolder = GetOrCreateCourseFolder(context, loginId, courseId);

        if (courseFolder == null) {
            //error toast shown inside the above method
            return null;
        }

        return courseFolder.getAbsolutePath();
    }

    /**
     * mkdir, not mkdirs, relies on the user folder existing. The failure Toast means this must run
     * on a thread that can show one.
     */
    private static File GetOrCreateCourseFolder(Context context, String loginId, int courseId) {
        File userFolder = getUserFolder(context, loginId);

        File courseFolder = new File(userFolder, String.valueOf(courseId));
        if (!courseFolder.exists()) {
            boolean success = courseFolder.mkdir();
            if (!success) {
                Log.d(LMSAPP, "could not create course folder");
                Toast.makeText(context, R.string.error_creating_course_directory, Toast.LENGTH_SHORT).show();
                return null;
            }
        }

        return courseFolder;
    }

    /**
     * getDir normally creates the folder itself, so mkdir runs only if it is still missing; null
     * means it could not be made.
     */
    public static File getUserFolder(Context context, String loginId) {
        File userFolder = context.getDir(loginId, Context.MODE_PRIVATE);

        if (!userFolder.exists()) {
            boolean success = userFolder.mkdir();
            if (!success) {
                return null;
            }
        }

        return userFolder;
    }

    public boolean isCourseInDevice(Context context, int courseId, int version) {
        SharedPreferences sharedPref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String loginID = sharedPref.getString("loginID", null);
        if (loginID == null) {
            return false;
        }

        return CourseExists(context, loginID, courseId, version);
    }

    /**
     * Only existence is tested, not contents: version 1 looks in the internal user folder, every
     * other version in the external download folder.
     */
    private boolean CourseExists(Context context, String loginId, int courseId, int version) {
        if (version == 1) {
            File courseFolder = new File(getUserFolder(context, loginId), String.valueOf(courseId));
            return courseFolder.exists();
        }else {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + DOWNLOAD_FOLDER + loginId + "/" + courseId;
            File courseFolder = new File(path);
            return courseFolder.exists();
        }
    }

    /**
     * Slashes on both sides let it sit between the external storage root and the login id when
     * concatenated.
     */
    private static String DOWNLOAD_FOLDER = "/Download/";

    /**
     * For each id, deletes the course files, then the database row, then the thumbnail at <user
     * folder>/thumbnails/<id>.png. The first failure shows a Toast and returns, so earlier courses
     * stay deleted and later ones are untouched. Missing files count as deleted.
     */
    public void deleteExpiredCourses(Context context, DatabaseManager dbMgr, List<Integer> courseIDS, String loginID, int participantID) {
        String imgPath = null;
        if (courseIDS.size() > 0) {

            for (int i = 0; i < courseIDS.size() ; i++) {
                int scormVersion = dbMgr.getCourseType(courseIDS.get(i));
                String path = null;
                // Type 2 courses are deleted from external storage and type 1 from internal
                // storage, matching where the location methods place them.
                if (scormVersion == 2 ) {
                    Log.d(LMSAPP, "course is non scorm so deleting it from sdcard");
                    path = Environment.getExternalStorageDirectory().getPath() + DOWNLOAD_FOLDER + loginID + "/" + courseIDS.get(i);
                }
                File userFolder = getUserFolder(context, loginID);
                if (scormVersion == 1 ) {
                    Log.d(LMSAPP, "course is scorm so deleting it from internal memory");
                    File toDeleteCourseFolder = new File(userFolder, String.valueOf(courseIDS.get(i)));
                    path = toDeleteCourseFolder.getAbsolutePath();
                }
                /** Get the cover image location*/
                File dir = new File(userFolder, "thumbnails");
                File coverImgPath = new File(dir, courseIDS.get(i) + ".png");
                imgPath = coverImgPath.getAbsolutePath();
                boolean success = deleteFile(path);
                if (!success) {
                    Log.d(LMSAPP, "an error occurred while deleting the course file");
                    Toast.makeText(context, R.string.error_deleting_course_file, Toast.LENGTH_SHORT).show();
                    return;
                }

                success = dbMgr.deleteCourse(courseIDS.get(i), participantID);
                if (!success) {
                    Log.d(LMSAPP, "an error occurred deleting the course from database");
                    Toast.makeText(context, R.string.error_deleting_course_database, Toast.LENGTH_SHORT).show();
                    return;
                }

                success = deleteFile(imgPath);
                if (!success) {
                    Log.d(LMSAPP, "an error occurred deleting the cover image file");
                    Toast.makeText(context, R.string.error_deleting_image, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }
}
