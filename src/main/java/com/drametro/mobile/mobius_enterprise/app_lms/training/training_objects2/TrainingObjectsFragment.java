/*
 * Shows the items of one training as a list of courses and assessment papers, and handles the
 * user's actions on them: downloading, deleting, launching and checking validity. A presenter
 * supplies the models and does the storage and network work. It reports back through the view and
 * listener callbacks here, which always address an item by its position in mTrainingObjects.
 * Course download progress arrives as broadcasts, which are accepted only when their "context"
 * extra equals this screen's callerId. The list and adapter are rebuilt in every onResume, and the
 * receiver is registered only between onResume and onPause.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2;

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

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AssessmentActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.ITrainingObjectsView;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.commonactivities.ImageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.scorm.ScormActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Dependency;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ErrorUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NetworkUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter is built with this object in all three roles it takes: view, assessment listener
 * and course listener. Each callback's position must index the current mTrainingObjects. The cast
 * there to CourseModel or PaperModel relies on the adapter reporting the kind of item at that
 * position.
 */
public class TrainingObjectsFragment extends BaseFragment implements ITrainingObjectsView, IOnAssessmentListener, IOnCourseListener {


    private static final String DONT_HAVE_ENOUGH_TIME = "You do not have enough time left to complete the assessment";
    /**
     * Hidden in onCreateView whenever arguments are present; the training name goes to the
     * activity title instead.
     */
    RobotoTextView mTrainingNameTextView;
    RecyclerView mTrainingObjectsRecyclerView;
    /**
     * Built as caller plus the training id, for example "training42" for id 42. The same string is
     * passed with each course download and compared against incoming broadcasts.
     */
    public String callerId;
    public final String caller = "training";

    public static final String MAXIMUM_ATTEMPTS_CROSSED = "Maximum attempts crossed!";
    public static final String THIS_ASSESSMENT_GOT_EXPIRED = "This assessment has expired.";
    private static final String COURSE_GOT_EXPIRED = "This course got expired";
    public static final String PROCEED_WITH_DOWNLOAD = "Proceed with download?";
    public static final String DOWNLOAD_CANCELLED = "Download cancelled";
    private static final String OTHER_COURSE_DOWNLOAD_UNDER_PROGRESS = "Another Course is currently being downloaded. Please wait while the previous download finishes.";
    public static final String CONNECTION_PROBLEM_PLEASE_CHECK_YOUR_INTERNET_CONNECTION_AND_TRY_AGAIN = "Connection Problem. Please check your internet connection and try again!";
    public static final String SERVER_ISSUE_NULL_RECEIVED_FROM_SERVER = "Server issue: Null received from server";
    public static final String OBJECT_NOT_FOUND_TRY_AGAIN_AFTER_SYNCING = "Object not found. Try again after syncing.";
    public static final String UNKNOWN_PROBLEM_OCCURRED_KINDLY_TRY_AGAIN_LATER = "Unknown problem occurred. Kindly try again later.";
    public static final String INVALID_TRAINING_ID = "Invalid training id";
    /**
     * Converts the seconds value returned by validateEndTime into the milliseconds that Date
     * expects.
     */
    public static final long MILLIS_PER_SECOND = 1000L;
    /**
     * The course's content size is multiplied by this before downloaded bytes are divided by it in
     * updateContentProgress.
     */
    public static final int BYTES_PER_KB = 1024;
    public static final int PERCENT = 100;
    /**
     * Holds CourseModel and PaperModel objects in presenter order. It is replaced with a new list
     * on every resume, so positions are valid only for the adapter created alongside it.
     */
    private List<Object> mTrainingObjects;
    private TrainingObjectsAdapter mAdapter;
    private TrainingObjectsPresenter mPresenter;
    /**
     * The single progress dialog currently showing, or null; dismissDialogBox clears it.
     */
    private ProgressDialog dialog;
    private List<PaperModel> mList;
    private long mTrainingId;
    /**
     * Static, so the flag is shared by every instance of this fragment. It is reset in
     * onCreateView, recomputed from the running-services list in onResume and set when the user
     * confirms a course download.
     */
    public static boolean downloadServiceRunning;
    private int mUserId;
    private String mTrainingName;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated with the container's context, so a null container would fail here.
        LayoutInflater containerInflater = LayoutInflater.from(container.getContext());
        View view = containerInflater.inflate(R.layout.activity_training_objects, container, false);

        LMP.getInstance().addUserActivity("Im in Training Objects Screen",getActivity());

        mPresenter = new TrainingObjectsPresenter(this, this, this);
        mUserId = new SharedPreferenceManager(getActivity().getApplicationContext()).getUserID();


        mTrainingObjectsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewTrainingObjects);
        mTrainingNameTextView = (RobotoTextView) view.findViewById(R.id.training_name);

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // Without an arguments bundle the id keeps its field default of 0. Only a present
            // bundle that lacks the key, or holds -1, leads to the early finish below.
            mTrainingId = arguments.getLong("training_id", -1);
            mTrainingNameTextView.setVisibility(View.GONE);
            mTrainingName = arguments.getString("training_name", "");
        }

        if (mTrainingId == -1) {
            showToast(INVALID_TRAINING_ID);
            getActivity().finish();
            // Returning null means no view is created and the hosting activity is closed.
            return null;
        } else {

            callerId = caller + mTrainingId;
        }
        downloadServiceRunning = false;

        return view;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "context" extra carries the callerId that was sent with the download. Broadcasts
            // for another training, or with no caller, are ignored. The match ignores case.
            String callerId = intent.getStringExtra("context");
            if (callerId == null) {
                return;
            }
            if (!callerId.equalsIgnoreCase(TrainingObjectsFragment.this.callerId)) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            String progress;
            int position;
            switch (action) {
                case "network_error":
                    String error = intent.getStringExtra("error_code");
                    // A missing position extra becomes -1, and the handlers pass it straight to
                    // mTrainingObjects.get.
                    position = intent.getIntExtra("position", -1);
                    onCourseDownloadError(position, error);
                    break;
                case "course_download_progress":
                    progress = intent.getStringExtra("progress");
                    position = intent.getIntExtra("position", -1);
                    updateContentProgress(progress, position);
                    break;
                case "course_download_completed":
                    position = intent.getIntExtra("position", -1);
                    // Any progress dialog is closed before the completed course is marked
                    // downloaded and started.
                    dismissDialogBox();
                    processDownloadedContent(position);
                    break;
                default:
                    Log.d("mira", "default action");
                    break;
            }
        }
    };


    @Override
    public void onResume() {
        // Recomputes the shared flag each time the screen returns, because the download service
        // can keep running or stop while the fragment is paused.
        if (isServiceRunning(DownloadContent.class)) {
            //Service is running
            downloadServiceRunning = true;
            Log.d("ServiceRunning", "running");
        } else {
            downloadServiceRunning = false;
            Log.d("ServiceRunning", "not running");
        }
        super.onResume();
        // Registered on every resume and unregistered in onPause, so progress broadcasts sent
        // while the screen is hidden are not delivered here. Rebuilding the list reloads the state
        // instead.
        getActivity().registerReceiver(mReceiver, GetIntentFilter());
        getActivity().setTitle(mTrainingName);
        // A fresh list and adapter are created on every resume, so model changes made before a
        // pause are replaced by what the presenter returns now.
        mTrainingObjects = new ArrayList<>();
        mAdapter = new TrainingObjectsAdapter(mTrainingObjects);
        mAdapter.setOnAssessmentListener(this);
        mAdapter.setOnCourseListener(this);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mTrainingObjectsRecyclerView.setLayoutManager(llm);
        mTrainingObjectsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mTrainingObjectsRecyclerView.setAdapter(mAdapter);

        displayTrainingObjects();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);

        dismissDialogBox();
    }

    public static TrainingObjectsFragment newInstance() {
        return new TrainingObjectsFragment();
    }

    /**
     * Lists the three actions that the receiver's switch handles; other actions never reach it.
     */
    private IntentFilter GetIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("network_error");
        filter.addAction("course_download_progress");
        filter.addAction("course_download_completed");
        return filter;
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void displayTrainingObjects() {
        // With an empty result nothing is added and the adapter is not notified, so the list stays
        // blank.
        List<TrainingObject> objects = mPresenter.getTrainingObjects(mTrainingId);
        if (objects.isEmpty()) {
            return;
        }

        // Type 1 is a course, type 3 is a paper
        for (TrainingObject object : objects) {
            // Objects of any other type are skipped, so positions count only courses and papers.
            if (object.type == 1) {
                AddCourse(object.getId());
            } else if (object.type == 3) {
                AddPaper(object.getId());
            }

        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isCourseDownloaded(CourseModel courseModel) {
        return mPresenter.isCourseDownloaded(getActivity(), courseModel);
    }

    @Override
    public boolean isCourseDownloadUnderProgress(CourseModel courseModel) {
        return mPresenter.isCourseDownloadUnderProgress(courseModel);
    }

    private void AddCourse(long trainingObjectId) {
        // Whatever the presenter returns is appended as is, including null, and it keeps the same
        // position in the adapter.
        CourseModel mCourseModel = mPresenter.getCourseModel(trainingObjectId);
        mTrainingObjects.add(mCourseModel);
    }

    private void AddPaper(long trainingObjectId) {

        PaperModel mPaperModel = mPresenter.getPaperModel(trainingObjectId);

        mTrainingObjects.add(mPaperModel);

    }

    @Override
    public void onAssessmentDownloadError(int position, String errorMessage) {

        if (errorMessage != null) {
            // The two exception class names are matched anywhere in the message text. Any other
            // non-null message gets the generic text, and a null message gets the server text.
            if (errorMessage.contains("java.net.ConnectException") || errorMessage.contains("java.net.UnknownHostException")) {
                showToast(CONNECTION_PROBLEM_PLEASE_CHECK_YOUR_INTERNET_CONNECTION_AND_TRY_AGAIN);
            } else {
                showToast(UNKNOWN_PROBLEM_OCCURRED_KINDLY_TRY_AGAIN_LATER);
            }
        } else {
            showToast(SERVER_ISSUE_NULL_RECEIVED_FROM_SERVER);
        }
        PaperModel paperModel = (PaperModel) mTrainingObjects.get(position);
        // Clearing the status string returns the paper row to its idle look after the toast.
        paperModel.setDownloadStatus("");
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void validateAssessment(int position) {
        PaperModel paperModel = (PaperModel) mTrainingObjects.get(position);

        // validateEndTime returns 1 when the end time still allows the paper and 3 when the object
        // is not found. Any other value is taken as an end time in epoch seconds, which means
        // expired. For example, 1700000000 becomes a Date of 1700000000000 ms.
        long statusCode = mPresenter.validateEndTime(paperModel.getTrainingObjectId());

        if (statusCode == 1) {
            // A valid end time is not enough on its own; the separate time check must also pass
            // before the presenter validates the attempt.
            boolean statusTimeCheck = mPresenter.TimeCheckAssessment(paperModel.getTrainingObjectId());
            if (!statusTimeCheck) {
                showToast(THIS_ASSESSMENT_GOT_EXPIRED);
                mAdapter.notifyItemChanged(position);
                return;
            }

            mPresenter.validateAssessment(position, paperModel.getTrainingObjectId());
        }
        else if (statusCode==3)
        {
            // The not-found text is stored as the paper's download status so the row shows it,
            // instead of a toast.
            paperModel.setDownloadStatus(OBJECT_NOT_FOUND_TRY_AGAIN_AFTER_SYNCING);
            mAdapter.notifyItemChanged(position);
        }
        else {

            Date date = new Date(statusCode * MILLIS_PER_SECOND);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd-MM-yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
            sdf.format(date);
            showToast(THIS_ASSESSMENT_GOT_EXPIRED);
            mAdapter.notifyItemChanged(position);

        }


    }

    @Override
    public boolean validateAssessmentBeforeDownload(int position) {
        PaperModel paperModel = (PaperModel) mTrainingObjects.get(position);
        boolean enoughTime = true;
        // Uses the same status codes as validateAssessment. Only code 1 can return false, and only
        // when the presenter reports too little time. The not-found and expired paths update the
        // row and return true.
        long statusCode = mPresenter.validateEndTime(paperModel.getTrainingObjectId());
        Log.d("KaivalidateAssessmentBeforeDownload ", String.valueOf(statusCode));
        if (statusCode == 1) {
            enoughTime = mPresenter.validateAssessmentBeforeDownload(position, paperModel.getTrainingObjectId());
            if (enoughTime)
                return true;
            else
                return false;
        }
        else if (statusCode==3)
        {
            paperModel.setDownloadStatus(OBJECT_NOT_FOUND_TRY_AGAIN_AFTER_SYNCING);
            mAdapter.notifyItemChanged(position);
            return true;
        }
        else
        {
            showToast(THIS_ASSESSMENT_GOT_EXPIRED);
            mAdapter.notifyItemChanged(position);
            return true;
        }

    }

    @Override
    public void updateAssessmentStatus(int position, JSONObject paper) {

        // Closes the dialog opened by the download confirmation before the row is updated.
        dismissDialogBox();
        PaperModel paperModel = (PaperModel) mTrainingObjects.get(position);
        paperModel.setDownloadStatus("");


        // Updating paper status
        paperModel.setPaperProgressStatus(true);
        try {
            paperModel.setResult(PaperUtils.GetLastAttemptResult(paperModel.getTrainingObjectId(), mUserId));
            paperModel.setMaxScore(paper.getInt("max_score"));
            paperModel.setStatus("Not Started");
            paperModel.setBestStatus(PaperUtils.GetBestStatus(paperModel.getTrainingObjectId(), mUserId));
            paperModel.setPassingScore(paper.getDouble("passing_score"));
            paperModel.setLastScore(PaperUtils.GetLastScore(paperModel.getTrainingObjectId(), mUserId));

            String result = paper.getString("previous_score");
            // The server sends the literal "N/A" when there is no previous score. Any other value
            // must parse as an int, or the JSONException skips the rest.
            if (!result.equalsIgnoreCase("N/A")) {
                paperModel.setScore(paper.getInt("previous_score"));
            } else {
                paperModel.setScore(PaperUtils.NOT_AVAILABLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.notifyItemChanged(position);

    }

    @Override
    public void openDownloadDialogForPaper(final int position) {
        final PaperModel paperModel = (PaperModel) mTrainingObjects.get(position);

        LMP.getInstance().addUserActivity("I want to download paper with tobjid : " + paperModel.getTrainingObjectId() + ". Name : " + paperModel.getName(), getActivity());
        AlertDialog.Builder assessmentPopup = new AlertDialog.Builder(getActivity());
        assessmentPopup.setMessage(R.string.assessemnt_popup_instruction);

        assessmentPopup.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The row shows "Downloading..." and a blocking dialog before the time check. An
                // expired paper undoes both and stops before any download starts.
                paperModel.setDownloadStatus("Downloading...");
                mAdapter.notifyItemChanged(position);
                processDialogBox();
                boolean statusTimeCheck = mPresenter.TimeCheckAssessment(paperModel.getTrainingObjectId());
                if (!statusTimeCheck) {
                    showToast(THIS_ASSESSMENT_GOT_EXPIRED);
                    paperModel.setDownloadStatus("");
                    mAdapter.notifyItemChanged(position);
                    dismissDialogBox();
                    return;
                }

                mPresenter.downloadAssessment(TrainingObjectsFragment.this,position, paperModel);
                // The dialog is closed straight after the presenter call returns. Later result
                // callbacks also call dismissDialogBox, which does nothing when no dialog is open.
                dismissDialogBox();
            }
        });
        assessmentPopup.setNegativeButton("No", new DialogInterface.OnClickListener() {//Download Cancelled
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog alertDialog = assessmentPopup.create();
        alertDialog.show();
    }

    @Override
    public void updateAssessmentStatus(int position, String message) {

        dismissDialogBox();
        PaperModel paperModel = (PaperModel) mTrainingObjects.get(position);
        // This exact server message, matched ignoring case, is shown as the maximum-attempts text.
        // Every other message is shown unchanged. The download status is cleared either way.
        if (!(message.equalsIgnoreCase("Server Issue. No questions in assessment."))) {
            paperModel.setDownloadStatus("");
            showToast(message);
        } else {
            paperModel.setDownloadStatus("");
            showToast(MAXIMUM_ATTEMPTS_CROSSED);
        }
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void launchAssessment(int position, long uprId) {
        PaperModel paper = (PaperModel) mTrainingObjects.get(position);
        LMP.getInstance().addUserActivity("I want to Launch assessment with tobjid : " + paper.getTrainingObjectId() + ". Name : " + paper.getName(), getActivity());
        // Sugar ORM lookup of every Dependency whose training_object_name column equals the
        // paper's name.
        List<Dependency> dependencies = Dependency.find(Dependency.class, "training_object_name=?", String.valueOf(paper.getName()));
        Log.d("LMSAPP", "Dependencies for " + paper.getName() + " found: " + dependencies.size());

        if (dependencies.size() > 0) {
            for (Dependency d : dependencies) {
                Log.d("LMSAPP", "Changing satisfiedNotSynced value for dependency id: " + d.getId());
                // Each matching dependency is saved with satisfiedNotSynced = 1 before the
                // assessment screen opens, so the flag is set even if the user leaves the test.
                d.satisfiedNotSynced = 1;
                d.save();
            }
        }
        Intent i = new Intent(getActivity(), AssessmentActivity.class);
        // paper.getId() is sent as paper_id here, while the logs and validity checks use
        // getTrainingObjectId.
        i.putExtra("paper_id", paper.getId());
        i.putExtra("upr_id", uprId);
        i.putExtra("user_id", mUserId);
        i.putExtra("paper_name", paper.getName());
        startActivity(i);
    }


    @Override
    public void openDownloadDialog(final int position) {

        // Without a connection no dialog is shown and the model stays unchanged.
        if (!NetworkUtils.isInternetAvaliable()) {
            showToast("Please Check Your Internet Connectivity");
            return;
        }

        //Check if a download is already being carried out
        if(downloadServiceRunning) {
            if(CourseUtils.isAnyCourseDownloading()) {
                showToast(OTHER_COURSE_DOWNLOAD_UNDER_PROGRESS);
                return;
            }
        }

        final CourseModel courseModel = (CourseModel) mTrainingObjects.get(position);
        Log.d("CourseModel fragment", String.valueOf(courseModel));
        LMP.getInstance().addUserActivity("I want to download course with tobjid : " + courseModel.getTrainingObjectId() + ". Name : " + courseModel.getName(), getActivity());
        AlertDialog.Builder downloadPopup = new AlertDialog.Builder(getActivity());
        downloadPopup.setMessage(PROCEED_WITH_DOWNLOAD);
        downloadPopup.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Download the selected content through service for that object course item
                //refresh the view
                courseModel.setShowDownloadProgress(true);
                courseModel.setCourseDownloadProgressFlag(true);
                courseModel.setDownloadProgress("Downloading...");
                downloadServiceRunning = true;
                mAdapter.notifyItemChanged(position);


                // Rebuilt here so that the id sent with the download matches the value the
                // receiver compares against.
                callerId = caller + mTrainingId;
                // Clears the app-wide stop flag on LMP, so that a stop request made earlier does
                // not halt this new download.
                LMP.getInstance().stopDownloading = false;
                mPresenter.downloadCourse(courseModel, position, callerId);

            }
        });
        downloadPopup.setNegativeButton("No", new DialogInterface.OnClickListener() {//Download Cancelled
            public void onClick(DialogInterface dialog, int which) {
                showToast(DOWNLOAD_CANCELLED);
            }
        });

        final AlertDialog alertDialog = downloadPopup.create();
        alertDialog.show();
    }

    private void processDialogBox() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading ....");
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        dialog.show();
    }

    private void dismissDialogBox() {

        // Safe to call repeatedly or when no dialog was ever shown, because the field is nulled
        // after dismissal.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void updateContentProgress(String value, int position) {
        CourseModel courseModel = (CourseModel) mTrainingObjects.get(position);
        if (courseModel == null)
            return;
        // value is the downloaded amount as a decimal string. For example, "512000" with a content
        // size of "1000" gives a total of 1024000 and a result of 50.0.
        double downloadedValue = Double.parseDouble(value);
        double totalSize = Double.parseDouble(courseModel.getContentSize()) * BYTES_PER_KB;

        int i;
        double current = (downloadedValue / totalSize) * PERCENT;
        String percentage = String.valueOf(current);
        // Keep only the integer part of the percentage
        for (i = 0; i < percentage.length(); i++) {
            if (percentage.charAt(i) == '.') break;
        }
        percentage = percentage.substring(0, i);
        percentage+= " %";
        courseModel.setDownloadProgress(percentage);
        courseModel.setShowDownloadProgress(true);
        // The flag is set here as well, so progress shows even when a broadcast arrives after a
        // resume rebuilt the model without it.
        if (!courseModel.getCourseDownloadProgressFlag()) {
            courseModel.setCourseDownloadProgressFlag(true);
        }
        mAdapter.notifyItemChanged(position);

    }

    @Override
    public void processDownloadedContent(int position) {
        CourseModel courseModel = (CourseModel) mTrainingObjects.get(position);
        // The Sugar record is looked up by the model's id. Its downloaded and in-progress flags
        // are saved, so the state survives the list being rebuilt on resume.
        Course course = Course.findById(Course.class, courseModel.getId());
        Log.d("CourseSugar:", String.valueOf(course.getId()));
        Log.d("CourseSugar:", course.name);
        course.isDownloaded = true;
        course.downloadUnderProgress = false;
        course.save();

        courseModel.setDownloaded(true);

        courseModel.setShowDownloadProgress(false);
        mAdapter.notifyItemChanged(position);
        // A finished download opens the course at once, passing through the same expiry check as a
        // manual start.
        startCourse(position);
    }

    @Override
    public void onCourseDownloadError(int position, String errorMessage) {

        // ErrorUtils decides what the user sees. This method only resets the row so the course can
        // be downloaded again.
        ErrorUtils.processError(getActivity(), errorMessage);
        Log.d("onCourseDownloadError", "error downloading");
        CourseModel courseModel = (CourseModel) mTrainingObjects.get(position);
        courseModel.setDownloadProgress(null);
        courseModel.setShowDownloadProgress(false);
        courseModel.setCourseDownloadProgressFlag(false);
        courseModel.setDownloaded(false);
        mAdapter.notifyItemChanged(position);

    }

    @Override
    public void startCourse(int position) {
        CourseModel courseModel = (CourseModel) mTrainingObjects.get(position);
        LMP.getInstance().addUserActivity("I want to play course with tobjid : " + courseModel.getTrainingObjectId() + ". Name : " + courseModel.getName(), getActivity());
        // If the course has expired, the toast is the only effect, and dependencies are not
        // marked.
        boolean statusTimeCheck = mPresenter.TimeCheckCourse(courseModel, mUserId);
        if (!statusTimeCheck) {
            showToast(COURSE_GOT_EXPIRED);
        } else {
            mPresenter.runCourse(courseModel, mUserId);

            // Same dependency marking as for assessments, keyed by the course name and done only
            // after runCourse is called.
            List<Dependency> dependencies = Dependency.find(Dependency.class, "training_object_name=?", String.valueOf(courseModel.getName()));
            Log.d("LMSAPP", "Dependencies for " + courseModel.getName() + " found: " + dependencies.size());

            if (dependencies.size() > 0) {
                for (Dependency d : dependencies) {
                    Log.d("LMSAPP", "Changing satisfiedNotSynced value for dependency id: " + d.getId());
                    d.satisfiedNotSynced = 1;
                    d.save();
                }
            }
        }
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        // Checks whether any entry in ActivityManager's running-services list has the same fully
        // qualified class name as the given service class.
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void openDeleteDialog(final int position) {
        final CourseModel courseModel = (CourseModel) mTrainingObjects.get(position);
        AlertDialog.Builder deletePopup = new AlertDialog.Builder(getActivity());
        deletePopup.setMessage("Delete " + courseModel.getName() + "?");

        deletePopup.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                LMP.getInstance().addUserActivity("I want to delete course with tobjid : " + courseModel.getTrainingObjectId() + ". Name : " + courseModel.getName(), getActivity());
                // The presenter removes the stored course; the model fields are then reset so the
                // row shows it as not downloaded.
                mPresenter.deleteCourse(courseModel);
                courseModel.setDownloadProgress(null);
                courseModel.setDownloaded(false);
                courseModel.setCourseDownloadProgressFlag(false);
                mAdapter.notifyItemChanged(position);
            }
        });
        deletePopup.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog alertDialog = deletePopup.create();
        alertDialog.show();
    }

    @Override
    public void launchScormContent(int userId, long courseId, long csrId) {
        Intent i = new Intent(getActivity(), ScormActivity.class);
        i.putExtra("user_id", userId);
        i.putExtra("course_id", courseId);
        i.putExtra("csr_id", csrId);
        startActivity(i);
    }

    @Override
    public void launchFlashContent(String mediaType, String fileExtension, String emailId, String courseId) {

        // Path layout is external storage, then Download/<emailId>/<courseId>/<courseId>.<ext>.
        // For example, user "u1", course "7" and extension "mp4" give .../Download/u1/7/7.mp4.
        File contentFile = new File(Environment.getExternalStorageDirectory().getPath()  + "/Download/"+ emailId + "/" + courseId + "/" + courseId+ "." + fileExtension);
        // The authority must match a FileProvider declared in the manifest. getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths, and this
        // runs before the try block.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.drametro.mobile.mobius_enterprise.app_lms_chromium.provider", contentFile);

        try {

            // Images open in the app's own ImageActivity from the absolute file path, so the
            // content URI is not used for them.
            if (mediaType.equals("image")) {
                Intent intent = new Intent(getActivity(), ImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("imagePath", contentFile.getAbsolutePath());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {


                Intent intent;

                if (mediaType.equals("video/mp4") || mediaType.equals("application/pdf")) {
                    intent = new Intent(Intent.ACTION_VIEW,uri);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                }

                // The read grant lets the external viewer open the content URI. NO_HISTORY keeps
                // the viewer out of the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Sets both URI and MIME type on either intent form, so the viewer is chosen by
                // mediaType.
                intent.setDataAndType(uri, mediaType);
                startActivity(intent);

            }

        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can handle the media type; the file extension is
            // appended to the message.
            showToast(getString(R.string.error_unsupported_content) + fileExtension);
        }


    }

    @Override
    public int getUserID() {
        return mPresenter.getUserID();
    }


    @Override
    public void downloadAssessment(int position) {

    }
}
