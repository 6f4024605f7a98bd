/*
 * Starts course content downloads and opens downloaded files. downloadCourse checks free space,
 * builds a request link from the domain name held by LMP, reads the login ID from the "user"
 * preferences, and hands everything to the DownloadContent service as Intent extras after clearing
 * the shared stopDownloading flag. launchFlash rebuilds the on-disk path of a downloaded file and
 * opens it in ImageActivity or an outside viewer, choosing by the type string that getMimeType
 * derives from the file extension. processError turns exception class names into toast messages.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.commonactivities.ImageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUtils {

    /**
     * Used as the log tag throughout the class.
     */
    public static final String LMSAPP = "LMSAPP";
    public static final int BYTES_PER_KB = 1024;
    public static final String MB_MORE_MEMORY_IS_NEEDED_TO_DOWNLOAD_THIS_COURSE =
            " MB more memory is needed to download this course.";
    /**
     * Sentinel written into the "index" and "last_course" extras of every download Intent.
     */
    public static final int NOT_SET = -9999;
    public static final String INSTALL_APPLICATION_TO_PLAY_FILE_OF_TYPE =
            "Install application to play file of type : ";

    // returns false if the download could not be started
    public boolean downloadCourse(Context activity, long courseID,
                                  long elementID, int elementType, double totalContentSizeInKB,
                                  ResultReceiver resultReceiver, int index, String context) {

        // Returns false when space is short, when no domain name is set, or when no login ID is
        // stored, each before the service is started; it returns true after startService is
        // called.
        Context appContext = activity.getApplicationContext();

        try {
            // check for memory
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The check runs only on API 18 and up because AvailableMemory relies on
                // StatFs.getFreeBytes. Both sides are in KB: needing 5120 KB with 4096 KB free
                // leaves 1024 KB, shown as "1.0 MB more memory...". A difference of exactly zero
                // also stops the download.
                double extraSpaceNeeded = totalContentSizeInKB - AvailableMemory();
                if (extraSpaceNeeded >= 0.0) {
                    double extraSpaceInMb = extraSpaceNeeded / 1024.0;
                    Toast.makeText(
                            appContext,
                            String.valueOf(extraSpaceInMb)
                                    + MB_MORE_MEMORY_IS_NEEDED_TO_DOWNLOAD_THIS_COURSE,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // The DatabaseManager is constructed and not kept, so only whatever its constructor
            // does matters here.
            new DatabaseManager(appContext);

            String link;

            // check if app_lms url is available
            String domainUrl = LMP.getInstance().getDomainName();

            // Without a domain name no request link can be built, so the method stops before
            // anything is started.
            if (domainUrl == null) {
                // nothing found download not possible
                Log.d(LMSAPP, "No url");
                return false;
            } else {
                // found url moving forward with download
                link = domainUrl
                        + "/index.php?r=mobile/api/getContent&contentID=";

            }

			/*
			 * creating request link from what we have
			 */
            String requestLink = link + elementID
                    + "&contentType="
                    + elementType
                    + "&courseID=" + courseID;
            // elementID fills the contentID parameter and courseID is sent as its own parameter,
            // so both ids are needed to build the request.
            Log.d(LMSAPP, "course link: " + requestLink);
            Intent intent = new Intent(appContext, DownloadContent.class);
            intent.putExtra("link", requestLink);
            intent.putExtra("id", courseID);
            intent.putExtra("type", elementType);
            // The caller's index travels under "position"; the separate "index" extra set further
            // down is always NOT_SET.
            intent.putExtra("position", index);
            intent.putExtra("context", context);
            intent.putExtra("public_digital_library_download_flag", 1);
            SharedPreferences sharedPreferences = appContext
                    .getSharedPreferences("user", Activity.MODE_PRIVATE);
            // With no stored login ID the method returns false and the partly filled Intent is
            // discarded without starting the service.
            String userId = sharedPreferences.getString("loginID", null);

            if (userId == null) {
                // intent not possible
                return false;
            }

            intent.putExtra("loginID", userId);

            // The JSON summary repeats the course id and element type, adds the size in KB, and is
            // sent as a string extra.
            JSONObject json = new JSONObject();
            json.put("id", courseID);
            Log.d(LMSAPP, "id: " + courseID);
            json.put("type", elementType);
            json.put("size", totalContentSizeInKB);

            intent.putExtra("json_object", json.toString());
            intent.putExtra("index", NOT_SET);
            intent.putExtra("last_course", NOT_SET);
            intent.putExtra("result_receiver", resultReceiver);

            // EncryptionUtils.encrypt throws as soon as it sees this shared flag set, so it is
            // cleared here before the service starts; a true value left over from an earlier stop
            // would otherwise end the new transfer on its first chunk.
            LMP.getInstance().stopDownloading = false;

            appContext.startService(intent);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     *  @descr processes the error and displays the error message
     *  @param error the name of the error
     */
    public void processError(Context activity, String error) {
        // A null context returns quietly, but error itself must not be null, because equals is
        // called on it.
        if (activity == null) {
            return;
        }

        Context context = activity.getApplicationContext();

        // Exact string matches only: the network errors carry a "java.net." prefix while
        // "FileNotFoundException" has none, and any other string shows no toast.
        if (error.equals("java.net.ConnectException")) {
            Toast.makeText(context, R.string.connect_exception, Toast.LENGTH_LONG).show();
        } else if (error.equals("java.net.SocketTimeoutException")) {
            Toast.makeText(context, R.string.socket_timeout_exception, Toast.LENGTH_LONG).show();
        } else if (error.equals("java.net.UnknownHostException")) {
            Toast.makeText(context, R.string.unknown_host_exception, Toast.LENGTH_LONG).show();
        } else if (error.equals("FileNotFoundException")) {
            Toast.makeText(context, R.string.file_not_found_exception, Toast.LENGTH_LONG).show();
        } else if (error.equals("java.net.SocketException")) {
            Toast.makeText(context, R.string.socket_exception, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @return double with the free memory value in Kb on the device
     *
     * <br></br>available in only api level 18 and above</br>
     */
    private double AvailableMemory() {
        // Measures free space on the data partition. The long division by 1024 drops the remainder
        // before the value widens to double, so 1500 free bytes count as 1 KB.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getFreeBytes() / BYTES_PER_KB;
    }

    /**
     * The file sits at external storage / Downloads directory / folderName / courseId /
     * courseId.extension, so the id appears both as a folder and as the file name: folder
     * "courses", id "42" and extension "pdf" give .../courses/42/42.pdf.
     */
    public static void launchFlash(Context context, String type, String extension, String folderName, String courseId) {
        File file = new File(Environment.getExternalStorageDirectory()
                .getPath()
                + "/"
                + Environment.DIRECTORY_DOWNLOADS
                + "/"
                + folderName
                + "/"
                + courseId
                + "/"
                + courseId
                + "."
                + extension);

        Log.d(LMSAPP, "launching course at location = " + file.getAbsolutePath());

        // FileProvider needs a provider declared with the authority packageName + ".provider"
        // whose paths cover this file; otherwise it throws IllegalArgumentException, and that
        // happens before the try block, so it is not caught here.
        Uri uri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() +
                        ".provider", file);

        try {
            // type must not be null, and getMimeType returns null for unknown extensions. "image"
            // is the word getMimeType gives for jpg, jpeg and png; such files open in
            // ImageActivity by absolute path, not through the content URI.
            if (type.equals("image")) {
                Intent intent = new Intent(context, ImageActivity.class);
                Bundle b = new Bundle();
                b.putString("imagePath", file.getAbsolutePath());
                intent.putExtras(b);
                context.startActivity(intent);
            } else {
                Intent intent;
                // setDataAndType below sets both the data and the type on the Intent from either
                // branch.
                if (type.equals("video/mp4")) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                }

                intent.setDataAndType(uri, type);
                // setFlags replaces every flag, so it has to come before the addFlags calls. The
                // read grant lets the outside viewer open the content URI, and NO_HISTORY keeps
                // that viewer off the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the type, the user sees a toast naming the file
            // extension instead of a crash.
            Log.d(LMSAPP, INSTALL_APPLICATION_TO_PLAY_FILE_OF_TYPE + extension);
            Toast.makeText(context, INSTALL_APPLICATION_TO_PLAY_FILE_OF_TYPE + extension, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Matching is exact and case-sensitive, so "JPG" or ".pdf" fall through to null. Images map to
     * the bare word "image", which launchFlash treats as an in-app image, not as a real content
     * type.
     */
    public static String getMimeType(String contentName) {
        Log.d(LMSAPP, "flash content extension = " + contentName);

        if (contentName.equals("mp4")) {
            return "video/mp4";
        } else if (contentName.equals("mp3")) {
            return "audio/mp3";
        } else if (contentName.equals("jpeg")) {
            return "image";
        } else if (contentName.equals("jpg")) {
            return "image";
        } else if (contentName.equals("png")) {
            return "image";
        } else if (contentName.equals("pdf")) {
            return "application/pdf";
        } else if (contentName.equals("ppt")) {
            return "application/vnd.ms-powerpoint";
        } else if (contentName.equals("doc")) {
            return "application/msword";
        } else if (contentName.equals("docx")) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (contentName.equals("dot")) {
            return "application/msword";
        } else if (contentName.equals("dotx")) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
        } else if (contentName.equals("docm")) {
            return "application/vnd.ms-word.document.macroEnabled.12";
        } else if (contentName.equals("dotm")) {
            return "application/vnd.ms-word.template.macroEnabled.12";
        } else if (contentName.equals("pot")) {
            return "application/vnd.ms-powerpoint";
        } else if (contentName.equals("pps")) {
            return "application/vnd.ms-powerpoint";
        } else if (contentName.equals("ppa")) {
            return "application/vnd.ms-powerpoint";
        } else if (contentName.equals("pptx")) {
            return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (contentName.equals("potx")) {
            return "application/vnd.openxmlformats-officedocument.presentationml.template";
        } else if (contentName.equals("ppsx")) {
            return "application/vnd.openxmlformats-officedocument.presentationml.slideshow";
        } else if (contentName.equals("ppam")) {
            return "application/vnd.ms-powerpoint.addin.macroEnabled.12";
        } else if (contentName.equals("pptm")) {
            return "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
        } else if (contentName.equals("potm")) {
            return "application/vnd.ms-powerpoint.template.macroEnabled.12";
        } else if (contentName.equals("ppsm")) {
            return "application/vnd.ms-powerpoint.slideshow.macroEnabled.12";
        } else if (contentName.equals("xls")) {
            return "application/vnd.ms-excel";
        } else if (contentName.equals("xlsx")) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (contentName.equals("xlt")) {
            return "application/vnd.ms-excel";
        } else if (contentName.equals("xltx")) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
        } else if (contentName.equals("xlsm")) {
            return "application/vnd.ms-excel.sheet.macroEnabled.12";
        } else if (contentName.equals("xltm")) {
            return "application/vnd.ms-excel.template.macroEnabled.12";
        } else if (contentName.equals("xlam")) {
            return "application/vnd.ms-excel.addin.macroEnabled.12";
        } else if (contentName.equals("xlsb")) {
            return "application/vnd.ms-excel.sheet.binary.macroEnabled.12";
        } else if (contentName.equals("csv")) {
            return "application/vnd.ms-excel";
        } else if (contentName.equals("xla")) {
            return "application/vnd.ms-excel";
        } else {
            return null;
        }
    }
}
