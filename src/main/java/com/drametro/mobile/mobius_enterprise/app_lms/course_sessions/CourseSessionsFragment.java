/*
 * Lists the courses assigned to the current user and lets them download, play and delete each one.
 * Every onResume rebuilds the list and adapter from the presenter and registers a broadcast
 * receiver, and onPause unregisters it. A confirmed download goes to the presenter. The download
 * service then reports progress, completion or a network error as broadcasts. The receiver keeps
 * only those whose "context" extra matches caller and uses their "position" extra as an index into
 * mList. Completion marks the row and starts the course, and launches come back through
 * launchScormContent or launchFlashContent. The static downloadServiceRunning flag is shared with
 * CourseSessionsModel.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.course_sessions;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.ITrainingObjectsView;
import com.drametro.mobile.mobius_enterprise.app_lms.commonactivities.ImageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.scorm.ScormActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ErrorUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseSessionsFragment extends BaseFragment implements ITrainingObjectsView, IOnCourseListener {

    public static final String PROCEED_WITH_DOWNLOAD = "Proceed with download?";
    private static final String OTHER_COURSE_DOWNLOAD_UNDER_PROGRESS = "Another Course is currently being downloaded. Please wait while the previous download finishes.";
    private static final String COURSE_GOT_EXPIRED = "This course got expired.";
    /**
     * Sent with every download started from this screen and compared case-insensitively with the
     * "context" extra of incoming broadcasts, so events meant for other screens are ignored.
     */
    public static final String caller = "course_session";
    /**
     * Multiplies the content size in updateContentProgress so that the size and the progress byte
     * count are in the same units.
     */
    public static final int KB_PER_MB = 1024;
    public static final int PERCENT = 100;
    /**
     * Static, so it is shared by every instance and read by CourseSessionsModel.getCourseModel.
     * onResume sets it from the real service state, and a confirmed download sets it to true.
     */
    public static boolean downloadServiceRunning = false;
    @BindView(R.id.recyclerViewCourses)
    RecyclerView mCoursesRecyclerView;
    /**
     * Static and mutable; shown as a toast when the user has no course training objects.
     */
    public static String mError = "Sync first to update the content.";
    private ProgressDialog dialog;
    private CourseSessionsPresenter mPresenter;
    /**
     * Broadcast positions and adapter callbacks both index into this list, so its order must match
     * the adapter's rows. It is replaced with a new list on every onResume.
     */
    private List<CourseModel> mList;
    private CourseSessionsAdapter mAdapter;
    /**
     * Nulls the field after dismissing, so repeated calls from onPause and from the completion
     * broadcast do nothing.
     */
    private void dismissDialogBox() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static Fragment newInstance() {
        return new CourseSessionsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new CourseSessionsPresenter(this, this);
        LMP.getInstance().addUserActivity("Im in Course Sessions Screen", getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_course_sessions, container, false);
    }

    @Override
    public boolean isCourseDownloaded(CourseModel model) {

        return mPresenter.isCourseDownloaded(getActivity(), model);

    }

    @Override
    public boolean isCourseDownloadUnderProgress(CourseModel model) {
        return mPresenter.isCourseDownloadUnderProgress(model);
    }

    @Override
    public void onResume() {

        // Resyncs the static flag with the actual service before the list is built, because a
        // download may have finished or stopped while this screen was not visible.
        if (isServiceRunning(DownloadContent.class)) {
            downloadServiceRunning = true;
            Log.d("ServiceRunning", "running");
        } else {
            downloadServiceRunning = false;
            Log.d("ServiceRunning", "not running");
        }

        super.onResume();
        getActivity().setTitle("Most Popular Courses");
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // the screen is paused are not seen here.
        getContext().registerReceiver(mReceiver, GetIntentFilter());
        // A fresh list and adapter are needed on each resume because displayTrainingObjects
        // appends to mList; reusing the old list would duplicate every course.
        mList = new ArrayList<>();
        mAdapter = new CourseSessionsAdapter(mList);
        mAdapter.setCallback(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mCoursesRecyclerView.setLayoutManager(mLayoutManager);
        mCoursesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mCoursesRecyclerView.setAdapter(mAdapter);
        displayTrainingObjects();
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(mReceiver);
        dismissDialogBox();
    }

    /**
     * Scans every running service that ActivityManager reports and compares fully qualified class
     * names; returns false when no entry matches.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void openDownloadDialog(final int position) {

        // Checks run in order: network first, then whether another course is downloading. Either
        // failure shows a toast and no dialog appears.
        if (!NetworkUtils.isInternetAvaliable()) {
            mPresenter.showToast("Please Check Your Internet Connectivity");
            return;
        }

        // Blocks only when both the static flag and CourseUtils report a download in progress.
        if (downloadServiceRunning && CourseUtils.isAnyCourseDownloading()) {
            showToast(OTHER_COURSE_DOWNLOAD_UNDER_PROGRESS);
            return;
        }

        final CourseModel courseModel = mList.get(position);

        LMP.getInstance().addUserActivity("I want to download course with tobjid : " + courseModel.getTrainingObjectId() + ". Name : " + courseModel.getName(), getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(PROCEED_WITH_DOWNLOAD);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The row is marked as downloading and redrawn before the presenter starts the
                // download, so the user sees "Downloading..." at once, before the first progress
                // broadcast.
                courseModel.setShowDownloadProgress(true);
                courseModel.setCourseDownloadProgressFlag(true);
                courseModel.setDownloadProgress("Downloading...");
                downloadServiceRunning = true;
                mAdapter.notifyItemChanged(position);
                mPresenter.downloadCourse(courseModel, position);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                showToast("Download cancelled");

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void processDialogBox() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading ....");
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        dialog.show();
    }

    @Override
    public void updateContentProgress(String progress, int position) {
        CourseModel model = mList.get(position);
        if (model == null) {
            return;
        }
        // Progress is divided by the content size scaled by KB_PER_MB (1024), then multiplied by PERCENT
        // (100) to give a percentage. For example, progress "512000" with content size "1000"
        // gives 512000 / 1024000 * 100 = 50.0, which shows as "50 %". A non-numeric value throws
        // NumberFormatException, which the receiver catches.
        String percentText = String.valueOf(Double.parseDouble(progress) / (Double.parseDouble(model.getContentSize()) * KB_PER_MB) * PERCENT);
        // Keeps only the integer part by cutting the text at the first '.': "50.0" gives "50" and
        // "12.75" gives "12". Text with no '.', such as "Infinity" or "NaN", is kept whole.
        String wholePercent = "";
        int i = 0;
        while (i < percentText.length() && percentText.charAt(i) != '.') i++;
        wholePercent = percentText.substring(0, i);
        model.setDownloadProgress(wholePercent + " %");
        model.setShowDownloadProgress(true);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void processDownloadedContent(int position) {

        Log.d("processDownloadContent:", "inside");

        CourseModel model = mList.get(position);

        Log.d("cid:", String.valueOf(model.getId()));

        model.setDownloaded(true);
        model.setShowDownloadProgress(false);
        mAdapter.notifyItemChanged(position);
        startCourse(position);
    }

    @Override
    public void onCourseDownloadError(int position, String error_code) {

        ErrorUtils.processError(getActivity(), error_code);

        CourseModel model = mList.get(position);
        model.setDownloadProgress(null);
        model.setShowDownloadProgress(false);
        model.setCourseDownloadProgressFlag(false);
        model.setDownloaded(false);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void startCourse(int position) {
        CourseModel model = mList.get(position);
        LMP.getInstance().addUserActivity("I want to play course with tobjid : " + model.getTrainingObjectId() + ". Name : " + model.getName(), getActivity());
        if (!mPresenter.TimeCheckCourse(model)) {
            showToast(COURSE_GOT_EXPIRED);
            return;
        }
        mPresenter.runCourse(model);
    }


    @Override
    public void openDeleteDialog(final int position) {

        final CourseModel courseModel = mList.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Delete " + courseModel.getName() + "?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LMP.getInstance().addUserActivity("I want to delete course with tobjid : " + courseModel.getTrainingObjectId() + ". Name : " + courseModel.getName(), getActivity());

                mPresenter.deleteCourse(courseModel);


                courseModel.setDownloadProgress(null);
                courseModel.setDownloaded(false);
                courseModel.setCourseDownloadProgressFlag(false);
                mAdapter.notifyItemChanged(position);

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void launchScormContent(int userId, long courseId, long csrId) {
        Intent intent = new Intent(getActivity(), ScormActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("course_id", courseId);
        intent.putExtra("csr_id", csrId);
        startActivity(intent);
    }

    /**
     * Builds the file path as <external
     * storage>/Download/<path>/<courseId>/<courseId>.<extension>. For example, path "a", courseId
     * "7" and extension "mp4" give .../Download/a/7/7.mp4. The path is then turned into a content
     * Uri through FileProvider with the app's provider authority.
     */
    @Override
    public void launchFlashContent(final String type, String extension, final String path, final String courseId) {

        final File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/" + path + "/" + courseId + "/" + courseId + "." + extension);

        Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.drametro.mobile.mobius_enterprise.app_lms_chromium.provider", file);

        try {
            // An "image" type opens in ImageActivity using the plain file path. Every other type
            // goes to whichever app handles ACTION_VIEW for that MIME type. That app gets read
            // permission on the Uri, and NO_HISTORY keeps it out of the back stack.
            if (type.equals("image")) {
                Intent intent = new Intent(getActivity(), ImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("imagePath", file.getAbsolutePath());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent;
                if (type.equals("video/mp4")) {
                    intent = new Intent(android.content.Intent.ACTION_VIEW, contentUri);
                } else {
                    intent = new Intent(android.content.Intent.ACTION_VIEW);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setDataAndType(contentUri, type);
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            showToast("Install application to play file of type : " + extension);
        } catch (Exception e) {
            Log.d("LMSAPP", "Exception found: " + e);
        }
    }

    @Override
    public int getUserID() {
        return mPresenter.getUserID();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void displayTrainingObjects() {
        // Appends one CourseModel per training object, in the order the query returns them. When
        // there are none, mError is shown and the list stays empty.
        List<TrainingObject> trainingObjects = mPresenter.getCourseTrainingObjects();

        if (trainingObjects.isEmpty()) {
            Toast.makeText(getContext(), mError, Toast.LENGTH_SHORT).show();
            return;
        }

        for (TrainingObject trainingObject : trainingObjects) {
            CourseModel model = mPresenter.getCourseModel(trainingObject.getId());
            mList.add(model);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Guards every broadcast position before indexing mList. A missing "position" extra defaults
     * to -1, which fails here.
     */
    private boolean isValidPosition(int position) {
        return mList != null && position >= 0 && position < mList.size();
    }

    /**
     * These are the only three actions the receiver handles.
     */
    private IntentFilter GetIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("network_error");
        intentFilter.addAction("course_download_progress");
        intentFilter.addAction("course_download_completed");
        return intentFilter;
    }

    /**
     * Drops broadcasts that have no "context" extra or a different caller, then dispatches on the
     * action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastCaller = intent.getStringExtra("context");
            if (broadcastCaller == null) {
                Log.d("CourseSession:Broadcast", "called by none");
                return;
            }
            if (!broadcastCaller.equalsIgnoreCase(caller)) {
                Log.d("CourseSession:Broadcast", "called by other");
                return;
            }
            String action = intent.getAction();
            String error_code = "";
            int position = -1;
            if (action == null) return;
            switch (action) {
                case "network_error":
                    error_code = intent.getStringExtra("error_code");
                    position = intent.getIntExtra("position", -1);
                    if (!isValidPosition(position)) {
                        Log.d("CourseSession:Broadcast", "invalid position");
                        break;
                    }
                    onCourseDownloadError(position, error_code);
                    break;
                case "course_download_progress":
                    // Progress arrives as a string. A null value or a bad position skips the
                    // update, and a non-numeric value is caught as NumberFormatException, so one
                    // bad broadcast cannot crash the screen.
                    String progress = intent.getStringExtra("progress");
                    position = intent.getIntExtra("position", -1);
                    if (progress == null || !isValidPosition(position)) {
                        Log.d("CourseSession:Broadcast", "invalid progress data");
                        break;
                    }
                    try {
                        updateContentProgress(progress, position);
                    } catch (NumberFormatException e) {
                        Log.d("CourseSession:Broadcast", "invalid progress value");
                    }
                    break;
                case "course_download_completed":

                    position = intent.getIntExtra("position", -1);
                    // The loading dialog is dismissed before the position check, so it closes even
                    // when the position is invalid.
                    dismissDialogBox();
                    if (!isValidPosition(position)) {
                        Log.d("CourseSession:Broadcast", "invalid position");
                        break;
                    }
                    processDownloadedContent(position);
                    break;
                default:
                    Log.d("MVP_broadcast", "default action");
                    break;
            }
        }
    };

}
