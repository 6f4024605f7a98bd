/*
 * Plays a SCORM course offline and records the learner's progress. onCreate reads the attempt and
 * course ids from the intent, loads the attempt's record, and finds the unzipped package for the
 * logged-in user and course. It takes the launch page from imsmanifest.xml and loads it in a
 * WebView with JavaScript and file access enabled. The page's scripts call ScormBridge: setValue
 * keeps one track row per parameter and copies status and scores into the record in memory, commit
 * saves the record as unsynced, and finish stamps the end time, commits and closes the activity on
 * the UI thread.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.scorm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.Tag;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.others.FileManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormTrack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Plays an unzipped SCORM package in a WebView. The package's lms/scormAPI.js calls the
 * "LMSBridge" object; what it reports is stored as CourseScormTrack rows of the attempt "csr_id",
 * and its status, score and end time go into that CourseScormRecord.
 * CourseSessionsFragment passes user_id (int) and csr_id (long); the library passes the text
 * "-9999" for both, and then nothing is stored.
 */
public class ScormActivity extends BaseActivity {

    /**
     * Compared with the parsed csr_id; when they are equal, mCourseScormRecord stays null.
     */
    public static final long NO_RECORD = -9999;
    public static final String UNABLE_TO_OPEN_COURSE = "Unable to open this course.";

    /**
     * Id of the attempt. It is also written into each new track row and used in the track lookup.
     */
    private long mCsrId;
    /**
     * Null for the sentinel case or when no record was loaded; every bridge method checks it
     * before storing anything.
     */
    private CourseScormRecord mCourseScormRecord;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorm);

        Bundle extras = getIntent().getExtras();
        // String.valueOf reads the number and the "-9999" text alike.
        mCsrId = Long.parseLong(String.valueOf(extras.get("csr_id")));
        // Parsed the same way, so the course id may arrive as a number or as text.
        long courseId = Long.parseLong(String.valueOf(extras.get("course_id")));
        if (mCsrId != NO_RECORD) {
            mCourseScormRecord = CourseScormRecord.findById(CourseScormRecord.class, mCsrId);
        }

        // The login id and the course id together are passed to getUnzipLocation to locate this
        // user's unzipped package.
        String loginId = getSharedPreferences("user", Context.MODE_PRIVATE).getString("loginID", null);
        String folder = FileManager.getUnzipLocation(true, this, loginId, (int) courseId);
        String launchPage = GetLaunchPage(new File(folder, "imsmanifest.xml"));
        // Null means the manifest was missing or unreadable, or it named no usable resource; the
        // activity closes before any WebView setup.
        if (launchPage == null) {
            Toast.makeText(this, UNABLE_TO_OPEN_COURSE, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mWebView = (WebView) findViewById(R.id.scormWebView);
        WebSettings settings = mWebView.getSettings();
        // Needed because the package runs its own scripts, including the API script that calls the
        // bridge.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        // Registered before loadUrl so the page's scripts can find LMSBridge on the first load.
        mWebView.addJavascriptInterface(new ScormBridge(), "LMSBridge");
        Log.d(Tag.SCORM_LOG, "launching " + folder + launchPage);
        // folder and launchPage are joined with no separator, so the folder string must end with a
        // slash.
        mWebView.loadUrl("file://" + folder + launchPage);
    }

    /**
     * The launch page is the href of the resource that the first organization item refers to.
     */
    private String GetLaunchPage(File manifest) {
        try {
            // The default factory is not namespace-aware, so getElementsByTagName matches tag
            // names exactly as written in the file.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest);
            String reference = null;
            NodeList items = document.getElementsByTagName("item");
            // The loop stops at the first item with a non-empty identifierref; getAttribute
            // returns an empty string for a missing attribute, and such items are skipped.
            for (int i = 0; i < items.getLength() && reference == null; i++) {
                String identifierRef = ((Element) items.item(i)).getAttribute("identifierref");
                if (!identifierRef.isEmpty()) {
                    reference = identifierRef;
                }
            }
            NodeList resources = document.getElementsByTagName("resource");
            for (int i = 0; i < resources.getLength(); i++) {
                Element resource = (Element) resources.item(i);
                // When no item refers to a resource, the first resource that has an href wins;
                // otherwise only the resource whose identifier matches is used.
                if ((reference == null || reference.equals(resource.getAttribute("identifier")))
                        && !resource.getAttribute("href").isEmpty()) {
                    return resource.getAttribute("href");
                }
            }
        } catch (Exception e) {
            // Any parse or I/O error is logged and treated the same as finding no launch page.
            Log.d(Tag.SCORM_LOG, "manifest: " + e);
        }
        return null;
    }

    /**
     * Called by scormAPI.js on the WebView's bridge thread. Times are in seconds.
     */
    public class ScormBridge {

        @JavascriptInterface
        public void setValue(String parameter, String value) {
            Log.d(Tag.SCORM_LOG, "setValue " + parameter + " = " + value);
            if (mCourseScormRecord == null) {
                return;
            }
            // Seconds since the epoch, used for the track's timestamps.
            long now = System.currentTimeMillis() / 1000;
            // Looks up the existing row for this attempt and parameter, so each parameter keeps
            // one row holding its latest value.
            List<CourseScormTrack> tracks = CourseScormTrack.find(CourseScormTrack.class, "csr_id = ? AND parameter = ?", String.valueOf(mCsrId), parameter);
            if (tracks.isEmpty()) {
                new CourseScormTrack(mCsrId, parameter, value, now, now).save();
            } else {
                // If several rows match, only the first is updated.
                CourseScormTrack track = tracks.get(0);
                track.value = value;
                track.updated = now;
                track.save();
            }
            // SCORM 1.2 reports cmi.core.lesson_status and cmi.core.score.*.
            if (parameter.equals("cmi.core.lesson_status")) {
                // These record fields change only in memory; they reach the database when commit
                // runs.
                mCourseScormRecord.status = value;
            } else if (parameter.equals("cmi.core.score.raw")) {
                mCourseScormRecord.score = value;
            } else if (parameter.equals("cmi.core.score.max")) {
                mCourseScormRecord.maxScore = value;
            }
        }

        /**
         * Saves the status and score so far; the attempt goes up on the next sync.
         */
        @JavascriptInterface
        public void commit() {
            if (mCourseScormRecord == null) {
                return;
            }
            mCourseScormRecord.updated = System.currentTimeMillis() / 1000;
            // synced is reset to 0 on every commit, even if an earlier state of the record was
            // already uploaded.
            mCourseScormRecord.synced = 0;
            mCourseScormRecord.save();
        }

        /**
         * Ends the attempt and closes the player.
         */
        @JavascriptInterface
        public void finish() {
            if (mCourseScormRecord != null) {
                // Set before commit, so the end time is saved in the same write.
                mCourseScormRecord.endTime = System.currentTimeMillis() / 1000;
                commit();
            }
            // Bridge calls arrive on the WebView's bridge thread, so closing the activity is
            // posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Qualified because a plain finish() inside ScormBridge would call this bridge
                    // method again instead of the activity's.
                    ScormActivity.this.finish();
                }
            });
        }
    }
}
