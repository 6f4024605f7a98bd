/*
 * Lists the signed-in user's standalone papers and takes each card through download, checks and
 * launch. On every resume it makes a new list and adapter, asks AssessmentSessionsPresenter for
 * the paper training objects and turns each into a PaperModel, with this fragment as the adapter's
 * IOnAssessmentListener. A download runs openDownloadDialogForPaper, its checks, a Yes/No dialog,
 * then downloadAssessment; the answer comes back through updateAssessmentStatus or
 * onAssessmentDownloadError with the same position. Starting runs validateAssessment, which stamps
 * the attempt and opens AssessmentActivity. mList is the shared state: every position from the
 * adapter or a download answer indexes into it.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.AssessmentActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Dependency;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * "Self Evaluation": the user's papers as cards. A card downloads an attempt, then starts it in
 * AssessmentActivity; the list is built again on every resume, so a finished attempt shows its
 * score when the user comes back.
 */
public class AssessmentSessionsFragment extends BaseFragment implements IOnAssessmentListener {

    /**
     * Compared case-insensitively with a server refusal in updateAssessmentStatus(String); on a
     * match the maximum-attempts text is shown instead of the server's.
     */
    private static final String NO_QUESTIONS_IN_ASSESSMENT = "Server Issue. No questions in assessment.";
    private static final String CONNECTION_PROBLEM = "Connection Problem. Please check your internet connection and try again!";
    private static final String UNKNOWN_PROBLEM = "Unknown problem occurred. Kindly try again later.";
    private static final String NULL_RECEIVED_FROM_SERVER = "Server issue: Null received from server";
    /**
     * Static and public, so its value is shared by every instance of this fragment and can be set
     * from elsewhere; displayPapers shows it when the list stays empty.
     */
    public static String mError = "Sync first to update the content.";
    /**
     * Set by AssessmentSessionsFragment_ViewBinding once BaseFragment binds the view, and null
     * again after onDestroyView.
     */
    @BindView(R.id.recyclerViewPapers)
    RecyclerView mPapersRecyclerView;
    private AssessmentSessionsPresenter mPresenter;
    /**
     * Replaced in onResume, so a position held from before a resume may point past the end or at
     * another paper.
     */
    private List<PaperModel> mList;
    private AssessmentSessionsAdapter mAdapter;

    public static Fragment newInstance() {
        return new AssessmentSessionsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter reads the user id and token only in its constructor, so a change of user
        // is only seen by a new fragment.
        mPresenter = new AssessmentSessionsPresenter(getActivity().getApplicationContext());
        LMP.getInstance().addUserActivity("Im in Assessment Sessions Screen", getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assessment_sessions, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Self Evaluation");
        // A new list and adapter on each resume, so every card is read again from the tables and
        // shows a result saved while the user was away.
        mList = new ArrayList<>();
        mAdapter = new AssessmentSessionsAdapter(mList);
        mAdapter.setCallback(this);
        // The view is already bound here, because BaseFragment binds in onViewCreated, which runs
        // before onResume.
        mPapersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPapersRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mPapersRecyclerView.setAdapter(mAdapter);
        displayPapers();
    }

    private void displayPapers() {
        for (TrainingObject trainingObject : mPresenter.getPaperTrainingObjects()) {
            // A training object whose session, paper or parameters are missing gives null and gets
            // no card, so the list can be shorter than the query result.
            PaperModel model = mPresenter.getPaperModel(trainingObject.getId());
            if (model != null) mList.add(model);
        }
        // With no papers the sync hint (set by the sync screen) is shown.
        if (mList.isEmpty()) {
            showToast(mError);
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void validateAssessment(int position) {
        // Starting a downloaded attempt: the expiry and prerequisite checks come first, then the
        // start stamp; -1 means the presenter found no downloaded attempt to start.
        PaperModel paperModel = mList.get(position);
        String refusal = mPresenter.validateBeforeStart(paperModel);
        if (refusal != null) {
            showToast(refusal);
            return;
        }
        long uprId = mPresenter.startAttempt(paperModel);
        if (uprId == -1) {
            showToast(mPresenter.getNoAttemptMessage());
            return;
        }
        launchAssessment(position, uprId);
    }

    /**
     * True, after a toast with the reason, when no attempt may be downloaded.
     */
    @Override
    public boolean validateAssessmentBeforeDownload(int position) {
        String refusal = mPresenter.validateBeforeDownload(mList.get(position));
        if (refusal == null) return false;
        showToast(refusal);
        return true;
    }

    @Override
    public void openDownloadDialogForPaper(final int position) {
        // The dialog is only offered when the presenter finds no reason to refuse; in that case
        // the refusal toast has already been shown.
        if (validateAssessmentBeforeDownload(position)) return;
        PaperModel paperModel = mList.get(position);
        // Logged before the dialog, so the wish to download is recorded even if the user then
        // answers No.
        LMP.getInstance().addUserActivity("I want to download paper with tobjid : " + paperModel.getTrainingObjectId() + ". Name : " + paperModel.getName(), getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.assessemnt_popup_instruction);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                downloadAssessment(position);
            }
        });
        // No only closes the dialog; the card keeps its state.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }

    @Override
    public void downloadAssessment(int position) {
        PaperModel paperModel = mList.get(position);
        // The card shows this text until one of the three answer methods sets it back to an empty
        // string.
        paperModel.setDownloadStatus("Downloading...");
        mAdapter.notifyItemChanged(position);
        // The outcome arrives through updateAssessmentStatus or onAssessmentDownloadError carrying
        // this same position, which is why those methods check the position before touching mList.
        mPresenter.downloadAssessment(this, position, paperModel);
    }

    /**
     * The attempt is stored: the card is read again, so it shows the play icon.
     */
    @Override
    public void updateAssessmentStatus(int position, JSONObject uprData) {
        if (!isValidPosition(position)) return;
        // The card is rebuilt from the tables by training object id rather than patched, so
        // whatever the download stored is shown; a null model leaves the old card as it was, still
        // reading Downloading....
        PaperModel paperModel = mPresenter.getPaperModel(mList.get(position).getTrainingObjectId());
        if (paperModel == null) return;
        paperModel.setDownloadStatus("");
        mList.set(position, paperModel);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void updateAssessmentStatus(int position, String message) {
        if (!isValidPosition(position)) return;
        mList.get(position).setDownloadStatus("");
        // A server reply saying the paper has no questions is shown to the user as the
        // maximum-attempts message.
        if (message.equalsIgnoreCase(NO_QUESTIONS_IN_ASSESSMENT)) {
            showToast(AssessmentSessionsPresenter.MAXIMUM_ATTEMPTS_CROSSED);
        } else {
            showToast(message);
        }
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void onAssessmentDownloadError(int position, String errorMessage) {
        // The toast comes before the position check, so the user hears of the failure even when
        // the row is gone. Example: a message containing java.net.UnknownHostException gives the
        // connection-problem text; any other non-null text gives the unknown-problem one.
        if (errorMessage == null) {
            showToast(NULL_RECEIVED_FROM_SERVER);
        } else if (errorMessage.contains("java.net.ConnectException") || errorMessage.contains("java.net.UnknownHostException")) {
            showToast(CONNECTION_PROBLEM);
        } else {
            showToast(UNKNOWN_PROBLEM);
        }
        if (!isValidPosition(position)) return;
        mList.get(position).setDownloadStatus("");
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Marks the dependencies on this paper as met on the device, then opens the attempt.
     */
    @Override
    public void launchAssessment(int position, long uprId) {
        PaperModel paper = mList.get(position);
        LMP.getInstance().addUserActivity("I want to Launch assessment with tobjid : " + paper.getTrainingObjectId() + ". Name : " + paper.getName(), getActivity());
        // Dependencies are matched by the paper's name, not its id; a null name becomes the text
        // "null" through String.valueOf.
        List<Dependency> dependencies = Dependency.find(Dependency.class, "training_object_name=?", String.valueOf(paper.getName()));
        for (Dependency dependency : dependencies) {
            // Set to 1 and saved on every matching row before the activity starts, so the flag is
            // stored even if the attempt is then left.
            dependency.satisfiedNotSynced = 1;
            dependency.save();
        }
        Intent intent = new Intent(getActivity(), AssessmentActivity.class);
        // paper_id is the paper's own id, not the training object id used for every lookup and
        // download on this screen.
        intent.putExtra("paper_id", paper.getId());
        intent.putExtra("upr_id", uprId);
        intent.putExtra("user_id", mPresenter.getUserID());
        intent.putExtra("paper_name", paper.getName());
        startActivity(intent);
    }

    /**
     * The list is rebuilt on resume, so an answer may arrive for a row that is gone.
     */
    private boolean isValidPosition(int position) {
        return mList != null && position >= 0 && position < mList.size();
    }
}
