/*
 * Shows the courses and assessment papers of one training, chosen by the "training_id" extra, as
 * rows of a RecyclerView, and runs their download, launch, delete and validation flows. The
 * presenter supplies the row models and does the storage and network work. The adapter calls back
 * into this activity through the listener interfaces, passing a row position. That position
 * indexes mTrainingObjects, and each callback casts the item there to the model type it expects.
 * Course download progress, completion and errors arrive as broadcasts, which are handled only
 * between onResume and onPause, and each one updates a single row.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects;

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
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AssessmentActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.ITrainingObjectsView;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.commonactivities.ImageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.scorm.ScormActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Dependency;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2.TrainingObjectsAdapter;
import com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2.TrainingObjectsPresenter;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ErrorUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for the presenter and as the assessment and course listener for the adapter, so
 * callbacks from both land here with a row position.
 */
public class TrainingObjectsActivity extends BaseActivity implements ITrainingObjectsView, IOnAssessmentListener, IOnCourseListener {

    /**
     * Holds CourseModel and PaperModel items in the order displayTrainingObjects adds them, so an
     * index here equals the adapter position. Callbacks cast by position, so the type stored at an
     * index must match the callback that receives it.
     */
    private List<Object> mTrainingObjects;
    private TrainingObjectsAdapter mAdapter;
    private TrainingObjectsPresenter mPresenter;
    /**
     * A value of -1 means the "training_id" extra was missing, and onCreate closes the activity in
     * that case.
     */
    private long mTrainingId;
    /**
     * Read once from shared preferences in onCreate and passed to course runs and assessments.
     * getUserID asks the presenter instead of using this field.
     */
    private int mUserId;
    @BindView(R.id.recyclerViewTrainingObjects)
    RecyclerView mTrainingObjectsRecyclerView;

    @BindView(R.id.training_name)
    RobotoTextView mTrainingNameTextView;

    // Bytes per kilobyte, percent scale and milliseconds per second.
    public static final int BYTES_PER_KB = 1024;
    public static final long MILLIS_PER_SECOND = 1000L;
    public static final int PERCENT = 100;

    // here we declare some texts to show.
    public static final String NO_DATA_FOUND = "No data found";
    public static final String INVALID_TRAINING_ID = "Invalid training id";
    public static final String CONNECTION_PROBLEM_PLEASE_CHECK_YOUR_INTERNET_CONNECTION_AND_TRY_AGAIN =
            "Connection Problem. Please check your internet connection and try again!";
    public static final String SERVER_ISSUE_NULL_RECEIVED_FROM_SERVER = "Server issue: Null received from server";
    public static final String PLEASE_CHECK_YOUR_INTERNET_CONNECTION = "Please Check Your Internet Connection";
    public static final String DOWNLOAD_CANCELLED = "Download cancelled";
    public static final String PROCEED_WITH_DOWNLOAD = "Proceed with download?";
    public static final String THIS_ASSESSMENT_GOT_EXPIRED = "This assessment got expired.";
    public static final String OBJECT_NOT_FOUND_TRY_AGAIN_AFTER_SYNCING = "Object not found. Try again after syncing.";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_objects);
        Intent intent = getIntent();
        // With no intent there is no training to show, so the activity closes. The return stops
        // the rest of onCreate from running.
        if(intent == null) {
            showToast(NO_DATA_FOUND);
            finish();
            return;
        }
        mPresenter = new TrainingObjectsPresenter(this, this, this);
        mUserId=(new SharedPreferenceManager(getApplicationContext())).getUserID();
        // The -1 default matches the check below, so a missing extra closes the activity with a
        // toast.
        mTrainingId = intent.getLongExtra("training_id", -1);
        if(mTrainingId == -1) {
            showToast(INVALID_TRAINING_ID);
            finish();
            return;
        }
        // A theme color of -1 means there is none, and the header keeps the background set by the
        // layout.
        if(mPresenter.getThemeColor() != -1) {
            Log.d("LMSAPP", "Theme color found: " + mPresenter.getThemeColor());
            mTrainingNameTextView.setBackgroundColor(mPresenter.getThemeColor());
        }
        // With no "training_name" extra the header is hidden rather than left empty.
        if(intent.hasExtra("training_name")) {
            mTrainingNameTextView.setText(intent.getStringExtra("training_name"));
        }
        else {
            mTrainingNameTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and removed in onPause, so broadcasts reach the list
        // only while it is on screen. The two calls must stay paired, because unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerReceiver(mReceiver, GetIntentFilter());
        // The list and adapter are rebuilt on every resume, so returning from a course or an
        // assessment reloads each row from the presenter. Positions taken from an earlier list no
        // longer apply.
        mTrainingObjects = new ArrayList<>();
        mAdapter = new TrainingObjectsAdapter(mTrainingObjects);
        mAdapter.setOnAssessmentListener(this);
        mAdapter.setOnCourseListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mTrainingObjectsRecyclerView.setLayoutManager(layoutManager);
        mTrainingObjectsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mTrainingObjectsRecyclerView.setAdapter(mAdapter);

        displayTrainingObjects();


    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void launchScormContent(int userId, long courseId, long csrId) {
        Intent intent = new Intent(TrainingObjectsActivity.this, ScormActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("course_id", courseId);
        intent.putExtra("csr_id", csrId);
        startActivity(intent);
    }

    @Override
    public void launchFlashContent(String contentType, String extension, String emailId, String courseId) {

        // For example, emailId "u1", courseId "7" and extension "pdf" give the path <external
        // storage>/Download/u1/7/7.pdf.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Download/"
                + emailId + "/" + courseId + "/",courseId+"."+extension);
        // Other apps get a content URI from FileProvider. The image branch passes the absolute
        // path instead, because ImageActivity runs inside this app.
        Uri path = FileProvider.getUriForFile(this, "com.drametro.mobile.mobius_enterprise.app_lms_chromium.provider", file);
        Intent intent;

        try {
            if (contentType.equals("image")) {
                intent = new Intent(this, ImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("imagePath", file.getAbsolutePath());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // setDataAndType below replaces the data set here, so both branches end with the
                // same URI and MIME type.
                if (contentType.equals("video/mp4") || contentType.equals("application/pdf")) {
                    intent = new Intent(Intent.ACTION_VIEW, path);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                }
                // The read grant lets the outside viewer open the content URI. NO_HISTORY keeps
                // the viewer out of the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setDataAndType(path, contentType);
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // startActivity throws this when no installed app handles the type, and the toast
            // names the file extension.
            showToast(getString(R.string.error_unsupported_content) + extension);
        }
    }

    @Override
    public int getUserID() {
        return mPresenter.getUserID();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast with no action is ignored.
            if(action == null) {
                return;
            }
            switch (action) {
                case "network_error":
                    String errorCode= intent.getStringExtra("error_code");
                    // A missing "position" extra defaults to -1. isCoursePosition rejects that,
                    // along with indices past the current list and rows that hold a paper, so the
                    // handlers' CourseModel casts only see course rows.
                    int position=intent.getIntExtra("position",-1);
                    if(!isCoursePosition(position)) {
                        return;
                    }
                    onCourseDownloadError(position,errorCode);
                    break;
                case "course_download_completed":
                    int completedPosition=intent.getIntExtra("position",-1);
                    if(!isCoursePosition(completedPosition)) {
                        return;
                    }
                    processDownloadedContent(completedPosition);
                    break;
                case "course_download_progress":
                    String progress=intent.getStringExtra("progress");
                    int progressPosition=intent.getIntExtra("position",-1);
                    if(!isCoursePosition(progressPosition)) {
                        return;
                    }
                    updateContentProgress(progress,progressPosition);
                    break;
                default:
                    Log.d("mortimer", "default action");
                    break;
            }
        }
    };
    /**
     * True only for an index inside the current list that holds a CourseModel. For example, with
     * the list [course, paper], 0 is true while 1, 2 and -1 are false.
     */
    private boolean isCoursePosition(int position) {
        return mTrainingObjects != null && position >= 0 && position < mTrainingObjects.size()
                && mTrainingObjects.get(position) instanceof CourseModel;
    }

    private IntentFilter GetIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("network_error");
        intentFilter.addAction("course_download_progress");
        intentFilter.addAction("course_download_completed");
        return intentFilter;
    }

    @Override
    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void displayTrainingObjects() {
        // Type 1 becomes a course row and type 3 becomes a paper row. Any other type gets no row.
        // An empty result returns early and leaves the fresh list empty.
        List<TrainingObject> trainingObjects = mPresenter.getTrainingObjects(mTrainingId);
        if(trainingObjects.isEmpty()) {
            return;
        }
        for(TrainingObject trainingObject : trainingObjects) {
            if(trainingObject.type == 1) {
                AddCourse(trainingObject.getId());
            }
            else if(trainingObject.type == 3) {
                AddPaper(trainingObject.getId());
            }
        }
        // The whole list is refreshed once, after all rows are added.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isCourseDownloaded(CourseModel course) {
        return false;
    }

    @Override
    public boolean isCourseDownloadUnderProgress(CourseModel course) {
        return false;
    }

    /**
     * The progress extra is a byte count and the content size is in kilobytes, so the size is
     * scaled by BYTES_PER_KB first. For example, a size of "2" gives 2048 bytes, a progress of "1024" gives
     * "50.0", and the text before the dot becomes "50 %". A progress that does not parse as a
     * number is ignored and leaves the row unchanged.
     */
    @Override
    public void updateContentProgress(String progress,int position) {
        CourseModel course = (CourseModel) mTrainingObjects.get(position);
        if(course==null){
            return;
        }
        if(progress == null){
            return;
        }
        double downloadedBytes;
        try {
            downloadedBytes = Double.parseDouble(progress);
        } catch (NumberFormatException e) {
            return;
        }
        double totalBytes = Double.parseDouble(course.getContentSize()) * BYTES_PER_KB;
        String percent = String.valueOf((downloadedBytes / totalBytes) * PERCENT);
        // The scan cuts the text at the first dot instead of rounding, so "99.9" shows as "99 %".
        // When there is no dot, i ends at the length and the whole text is kept, so "Infinity"
        // from a zero content size shows as "Infinity %".
        int i;
        for(i = 0; i < percent.length(); i++) {
            if(percent.charAt(i) == '.') {
                break;
            }
        }
        course.setDownloadProgress(percent.substring(0, i) + " %");
        // This flag makes the adapter show the progress text instead of the row's normal state.
        course.setShowDownloadProgress(true);
        // Updates the position to update only the object's view instead of the whole list.
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void processDownloadedContent(int position) {
        CourseModel course = (CourseModel) mTrainingObjects.get(position);
        // The row is marked downloaded and its progress hidden before startCourse. startCourse
        // opens the course as soon as the download completes, with no further tap.
        course.setDownloaded(true);
        course.setShowDownloadProgress(false);
        mAdapter.notifyItemChanged(position);
        startCourse(position);
    }

    @Override
    public void onCourseDownloadError(int position, String error_message) {
        // ErrorUtils turns the error code into user feedback. The row then returns to its idle
        // look, with the progress text cleared and hidden.
        ErrorUtils.processError(this, error_message);
        CourseModel course = (CourseModel) mTrainingObjects.get(position);
        course.setDownloadProgress(null);
        course.setShowDownloadProgress(false);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void updateAssessmentStatus(int position, JSONObject contentIDJSON) {
        // Marks the paper downloaded with an empty status, then copies the attempt, result and max
        // score and sets "Not Started". A previous_score of "N/A" leaves the score as it was. A
        // missing or mistyped key throws JSONException and skips the setters after it, but the row
        // is still refreshed.
        PaperModel paper = (PaperModel) mTrainingObjects.get(position);
        paper.setDownloadStatus("");
        paper.setDownloaded(true);
        try {
            paper.setAttempt(contentIDJSON.getInt("attempt"));
            paper.setResult(contentIDJSON.getString("result"));
            paper.setMaxScore(contentIDJSON.getInt("max_score"));
            paper.setStatus("Not Started");
            if(!contentIDJSON.getString("previous_score").equals("N/A")) {
                paper.setScore(contentIDJSON.getInt("previous_score"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void updateAssessmentStatus(int position, String status) {
        // This overload changes only the status line of the paper row.
        PaperModel paper = (PaperModel) mTrainingObjects.get(position);
        paper.setDownloadStatus(status);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void downloadAssessment(int position) {
        PaperModel paper = (PaperModel) mTrainingObjects.get(position);
        // The row shows "Downloading..." before the presenter starts. The presenter gets this
        // activity and the position so it can report back for the same row.
        paper.setDownloadStatus("Downloading...");
        mAdapter.notifyItemChanged(position);
        mPresenter.downloadAssessment(this, position, paper);
    }

    @Override
    public void launchAssessment(int position, long uprId) {
        PaperModel paper = (PaperModel) mTrainingObjects.get(position);
        // Dependency rows are matched on the paper's name. Each match is flagged
        // satisfiedNotSynced = 1 and saved before AssessmentActivity starts.
        List<Dependency> dependencies = Dependency.find(Dependency.class, "training_object_name=?", String.valueOf(paper.getName()));
        Log.d("LMSAPP", "Dependencies for " + paper.getName() + " found: " + dependencies.size());
        if(dependencies.size() > 0) {
            for(Dependency dependency : dependencies) {
                Log.d("LMSAPP", "Changing satisfiedNotSynced value for dependency id: " + dependency.getId());
                dependency.satisfiedNotSynced = 1;
                dependency.save();
            }
        }
        // The assessment gets the paper id, the given upr id, the user id read from shared
        // preferences, and the paper name.
        Intent intent = new Intent(this, AssessmentActivity.class);
        intent.putExtra("paper_id", paper.getId());
        intent.putExtra("upr_id", uprId);
        intent.putExtra("user_id", mUserId);
        intent.putExtra("paper_name", paper.getName());
        startActivity(intent);

    }

    @Override
    public void onAssessmentDownloadError(int position,String errorMessage) {
        // An error containing ConnectException is shown as the connection message, and any other
        // text is shown as it is. A null error gets the server-issue message. The status is
        // cleared afterward so the row drops "Downloading...".
        if(errorMessage != null) {
            if(errorMessage.contains("java.net.ConnectException")) {
                showToast(CONNECTION_PROBLEM_PLEASE_CHECK_YOUR_INTERNET_CONNECTION_AND_TRY_AGAIN);
            }
            else {
                showToast(errorMessage);
            }
        }
        else {
            showToast(SERVER_ISSUE_NULL_RECEIVED_FROM_SERVER);
        }
        PaperModel paper = (PaperModel) mTrainingObjects.get(position);
        paper.setDownloadStatus("");
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void startCourse(int position) {
        CourseModel course=(CourseModel) mTrainingObjects.get(position);
        // The presenter runs the course first, and then the matching Dependency rows are flagged
        // and saved in the same way as in launchAssessment.
        mPresenter.runCourse(course,mUserId);
        List<Dependency> dependencies = Dependency.find(Dependency.class, "training_object_name=?", String.valueOf(course.getName()));
        Log.d("LMSAPP", "Dependencies for " + course.getName() + " found: " + dependencies.size());
        if(dependencies.size() > 0) {
            for(Dependency dependency : dependencies) {
                Log.d("LMSAPP", "Changing satisfiedNotSynced value for dependency id: " + dependency.getId());
                dependency.satisfiedNotSynced = 1;
                dependency.save();
            }
        }
    }

    @Override
    public void openDeleteDialog(int position) {
        // The course is captured by the Yes handler. A tap on Yes has the presenter delete it,
        // then resets the row to not downloaded with no progress. No only closes the dialog.
        CourseModel course = (CourseModel) mTrainingObjects.get(position);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Delete " + course.getName()+ "?");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.deleteCourse(course);
                course.setDownloadProgress(null);
                course.setDownloaded(false);
                mAdapter.notifyItemChanged(position);
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialogBuilder.create().show();
    }

    @Override
    public void openDownloadDialog(int position) {
        // When offline, a toast appears and no dialog opens.
        if(!NetworkUtils.isInternetAvaliable()) {
            showToast(PLEASE_CHECK_YOUR_INTERNET_CONNECTION);
            return;
        }
        final CourseModel course = (CourseModel) mTrainingObjects.get(position);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(PROCEED_WITH_DOWNLOAD);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes shows the progress text and hands the course and its position to the
                // presenter. The receiver later checks the "position" extra of each download
                // broadcast against the current list before updating that row.
                course.setShowDownloadProgress(true);
                course.setDownloadProgress("Downloading...");
                mAdapter.notifyItemChanged(position);
                mPresenter.downloadCourse(course,position);
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showToast(DOWNLOAD_CANCELLED);
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Rows are appended in the presenter's order, so a row's index matches its adapter position.
     */
    private void AddCourse(long trainingObjectId) {
        CourseModel course = mPresenter.getCourseModel(trainingObjectId);
        mTrainingObjects.add(course);
    }

    private void AddPaper(long trainingObjectId) {
        PaperModel paper = mPresenter.getPaperModel(trainingObjectId);
        mTrainingObjects.add(paper);
    }

    @Override
    public void validateAssessment(int position) {
        PaperModel paper = (PaperModel) mTrainingObjects.get(position);
        // 1 means the end time is valid, 3 means the object was not found.
        long endTime = mPresenter.validateEndTime(paper.getTrainingObjectId());
        // A result of 1 hands the row position and training object id to the presenter for the
        // rest of the check.
        if (endTime == 1L) {
            mPresenter.validateAssessment(position, paper.getTrainingObjectId());
        } else if(endTime == 3L) {
            paper.setDownloadStatus(OBJECT_NOT_FOUND_TRY_AGAIN_AFTER_SYNCING);
            mAdapter.notifyItemChanged(position);
        } else {
            // Any other result is read as an end time in seconds, so 1700000000 becomes
            // 1700000000000 ms, and the row shows the expired status.
            Date mDateTime=new Date(endTime*MILLIS_PER_SECOND);
            SimpleDateFormat timeZoneDate = new SimpleDateFormat("HH:mm dd-MM-yyyy");
            timeZoneDate.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
            String currenttime=timeZoneDate.format(mDateTime);
            paper.setDownloadStatus(THIS_ASSESSMENT_GOT_EXPIRED);
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public boolean validateAssessmentBeforeDownload(int position) {
        PaperModel paper = (PaperModel) mTrainingObjects.get(position);
        long endTime = mPresenter.validateEndTime(paper.getTrainingObjectId());
        Log.d("Quinlan"+"validateAssessmentBeforeDownload ",""+endTime);
        if (endTime == 1L) {
            boolean success = mPresenter.validateAssessmentBeforeDownload(position, paper.getTrainingObjectId());
            if (success) {
                return true;
            }
        } else if(endTime == 3L) {
            paper.setDownloadStatus(OBJECT_NOT_FOUND_TRY_AGAIN_AFTER_SYNCING);
            mAdapter.notifyItemChanged(position);
            return true;
        } else {
            // In the expired case a toast shows the notice instead of the row status, and the row
            // is still refreshed.
            showToast(THIS_ASSESSMENT_GOT_EXPIRED);
            mAdapter.notifyItemChanged(position);
            return true;
        }
        return false;
    }

    @Override
    public void openDownloadDialogForPaper(int position) {
    }
}
