package com.drametro.mobile.mobius_enterprise.app_lms.core;

import android.content.Context;
import android.os.Environment;

import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The unzip service finds the zip where the download service wrote it, the course shows as on the
 * device once unpacked, and deleting it removes it (SCORM type 1 internal, other type 2 external).
 */
@RunWith(RobolectricTestRunner.class)
public class CourseFilesTest {

    @Test
    public void downloadedCourseIsFoundUnpackedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("loginID", "alice").commit();
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        DownloadContent download = Robolectric.buildService(DownloadContent.class).get();
        Method open = DownloadContent.class.getDeclaredMethod("getFileOutputStream", String.class, long.class, int.class);
        open.setAccessible(true);

        for (int type : new int[]{1, 2}) {
            boolean internal = type != 2;
            FileOutputStream out = (FileOutputStream) open.invoke(download, "alice", 5L, type);
            out.write(1);
            out.close();
            String zip = FileUtils.getZipLocation(internal, context, "alice", 5L);
            assertTrue(zip, new File(zip).isFile());

            File unzipped = new File(FileUtils.getUnzipLocation(internal, context, "alice", 5L) + "lms/scormAPI.js");
            assertTrue(unzipped.getParentFile().mkdirs() && unzipped.createNewFile());
            assertTrue(FileUtils.deleteFile(zip) && !new File(zip).exists());
            assertTrue(FileUtils.isCourseInDevice(context, 5L, type));

            assertTrue(FileUtils.deleteCourse(context, "alice", 5L, type));
            assertFalse(FileUtils.isCourseInDevice(context, 5L, type));
        }
    }
}
