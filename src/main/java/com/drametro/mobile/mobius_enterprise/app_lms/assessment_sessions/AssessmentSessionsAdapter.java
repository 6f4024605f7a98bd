/*
 * Shows each PaperModel in a list as an assessment card in a RecyclerView. Each view holder looks
 * up its child views once. On every bind, setData fills them from the model at that position,
 * turns absent or sentinel values into "-", and picks between the start text and the play icon
 * from the paper's progress status. It also installs click listeners that report the position to
 * the IOnAssessmentListener, so setCallback must be called before the first click. The list is
 * kept by reference, so size and contents follow the caller's list.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

import java.util.List;

class AssessmentSessionsAdapter extends RecyclerView.Adapter<AssessmentSessionsAdapter.AssessmentViewHolder> {

    /**
     * Prefix put before each paper's own warning text, which is then shown in red.
     */
    private static final String ASSESSMENT_WARNING = " Please Note : Assessment will not start after ";
    /**
     * Score value meaning no score: a maximum score equal to it shows "-", and so does a passing
     * score equal to it.
     */
    public static final int MISSING_SCORE = -9999;
    private List<PaperModel> mList;
    private IOnAssessmentListener mOnAssessmentListener;

    /**
     * Receives the validate and download requests sent by the card click listeners.
     */
    void setCallback(IOnAssessmentListener onAssessmentListener) {

        mOnAssessmentListener = onAssessmentListener;
    }


    @Override
    public AssessmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_google_cards_papers, parent, false);
        return new AssessmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AssessmentViewHolder holder, int position) {

        holder.setData(position);
    }

    @Override
    public int getItemCount() {

        // Reads the caller's list directly, because the constructor keeps the same reference.
        return mList.size();
    }

    AssessmentSessionsAdapter(List<PaperModel> list) {

        mList = list;
    }

    class AssessmentViewHolder extends RecyclerView.ViewHolder {
          RobotoTextView mStatusTextView;
          RelativeLayout mPaperLayout;
          ImageView mImageView;
          RobotoTextView mNameTextView;
          RobotoTextView mStartTextView;
          RobotoTextView mAttemptTextView;
          RobotoTextView mTotalAttemptTextView;
          RobotoTextView mPreviousScoreTextView;
          RobotoTextView mResultTextView;
          RobotoTextView mBestStatusTextView;
          RobotoTextView mHigestScoreTextView;
          RobotoTextView mPassingScoreTextView;
          RobotoTextView mDurationTextView;
          RobotoTextView mEndDateTextView;
          RobotoTextView mStartDateTextView;
          RobotoTextView mDownloadStatusTextView;
          RobotoTextView mPlayIconTextView;
          RobotoTextView mAssessmentWarning;
          RobotoTextView mLastScore;



        /**
         * Child views are found once here, so each bind only sets their content.
         */
        AssessmentViewHolder(View itemView) {

            super(itemView);
            mPaperLayout = itemView.findViewById(R.id.paper_layout);
            mImageView = itemView.findViewById(R.id.image);
            mNameTextView = itemView.findViewById(R.id.name);
            mStartTextView = itemView.findViewById(R.id.start);
            mAttemptTextView = itemView.findViewById(R.id.attempt);
            mTotalAttemptTextView = itemView.findViewById(R.id.totalAttemptsPaper);
            mPreviousScoreTextView = itemView.findViewById(R.id.previous_score);
            mResultTextView = itemView.findViewById(R.id.result);
            mBestStatusTextView = itemView.findViewById(R.id.bestStatus);
            mHigestScoreTextView = itemView.findViewById(R.id.highestScore);
            mPassingScoreTextView = itemView.findViewById(R.id.passingScore);
            mDurationTextView = itemView.findViewById(R.id.duration);
            mEndDateTextView = itemView.findViewById(R.id.endDate);
            mStartDateTextView = itemView.findViewById(R.id.startDatePaper);
            mDownloadStatusTextView = itemView.findViewById(R.id.downloadStatus);
            mPlayIconTextView = itemView.findViewById(R.id.playIcon);
            mAssessmentWarning = itemView.findViewById(R.id.assessmentWarning);
            mLastScore = itemView.findViewById( R.id.last_attempt_score);

        }

        /**
         * A null entry returns before any view is set, so a recycled holder keeps what an earlier
         * bind gave it.
         */
        public void setData(final int position) {

            final PaperModel paperModel = mList.get(position);
            if (paperModel == null) {

                return;
            }
            mImageView.setImageResource(R.drawable.cover_image_assessment);
            mNameTextView.setText(paperModel.getName());
            // For example, a duration of 30 gives "30 min.".
            mDurationTextView.setText(String.valueOf(paperModel.getDuration()) + " min.");
            mEndDateTextView.setText(paperModel.getEndDate());
            mStartDateTextView.setText(paperModel.getStartDate());
            mBestStatusTextView.setText(paperModel.getBestStatus());

            mAssessmentWarning.setText(ASSESSMENT_WARNING+paperModel.getAssessmentWarning());
            mAssessmentWarning.setTextColor(Color.RED);


            // A status of "Downloading..." in any letter case is shown as "Loading..."; any other
            // status, null included, is passed to setText unchanged.
            if (paperModel.getDownloadStatus()!= null){
                if (paperModel.getDownloadStatus().equalsIgnoreCase("Downloading...")){

                  mDownloadStatusTextView.setText("Loading...");
              }
              else{
                  mDownloadStatusTextView.setText(paperModel.getDownloadStatus());
              }
            }
            else {
                mDownloadStatusTextView.setText(paperModel.getDownloadStatus());
            }
            Log.d("LMSAPP","downloadStatus: " + paperModel.getDownloadStatus() );
            // True means the paper can be played, so the start text is hidden and the play icon
            // shown; false shows the start text as "Download Attempt".
            if (paperModel.getPaperProgressStatus()) {

                mStartTextView.setVisibility(View.GONE);
                mPlayIconTextView.setVisibility(View.VISIBLE);
                mPlayIconTextView.setBackgroundResource(R.drawable.play_icon);
            } else{

                mPlayIconTextView.setVisibility(View.GONE);
                mStartTextView.setVisibility(View.VISIBLE);
                mStartTextView.setText("Download Attempt");

            }

            // Zero shows "0"; every other count shows the number itself, whatever the maximum is.
            if (paperModel.getAttempt() == 0) {
                mAttemptTextView.setText("0");
            } else if (paperModel.getMaxAttempts() <= 999999L) {

                mAttemptTextView.setText(String.valueOf(paperModel.getAttempt()));
            } else {

                mAttemptTextView.setText(String.valueOf(paperModel.getAttempt()));
            }

            // Counts above 999999 are shown as unlimited
            if (paperModel.getMaxAttempts() <= 999999L) {

                // For example, 999999 shows "999999" and 1000000 shows the unlimited string
                // resource.
                mTotalAttemptTextView.setText(String.valueOf(paperModel.getMaxAttempts()));
            } else {

                mTotalAttemptTextView.setText(R.string.unlimited);
            }

            // A paper with no best score yet shows "-".
            if (paperModel.getBestScore() == null)
            {
                mPreviousScoreTextView.setText("-");

            } else {

                Log.d("ASP::setData:", "else" + paperModel.getBestScore());
                // The best score goes through String.valueOf, while the last score below is passed
                // to setText directly.
                mPreviousScoreTextView.setText(String.valueOf(paperModel.getBestScore()));
            }

            if(paperModel.getLastScore() == null){
                mLastScore.setText("-");
            }
            else{
                mLastScore.setText(paperModel.getLastScore());
            }

            if (paperModel.getMaxScore() == MISSING_SCORE) {

                mHigestScoreTextView.setText("-");
            } else {

                mHigestScoreTextView.setText(String.valueOf(paperModel.getMaxScore()));
            }

            // Zero also counts as no passing score: 0 and MISSING_SCORE show "-", while 40 shows
            // "40".
            if (paperModel.getPassingScore() != MISSING_SCORE && paperModel.getPassingScore() != 0) {

                mPassingScoreTextView.setText(String.valueOf(paperModel.getPassingScore()));
            } else {

                mPassingScoreTextView.setText("-");
            }

            if (paperModel.getResult() != null) {

                // "Not Available" and "N/A", in any letter case, both become the not-started
                // string; other results are shown as given.
                if (paperModel.getResult().equalsIgnoreCase("Not Available")
                        || paperModel.getResult().equalsIgnoreCase("N/A")) {

                    mResultTextView.setText(R.string.not_started);
                } else {

                    mResultTextView.setText(paperModel.getResult());
                }
            } else {

                mResultTextView.setText("-");
            }

            /*** Start paper click listener ***/
            mStartTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (paperModel.getPaperProgressStatus()) {

                        // Papers in progress go to validation; all others open the download dialog
                        // for the same position.
                        mOnAssessmentListener.validateAssessment(position);
                    }
                    else {
                        mOnAssessmentListener.openDownloadDialogForPaper(position);
                    }
                }
            });

            // The play icon routes clicks the same way as the start text.
            mPlayIconTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (paperModel.getPaperProgressStatus()) {

                        mOnAssessmentListener.validateAssessment(position);
                    }
                    else {
                        mOnAssessmentListener.openDownloadDialogForPaper(position);
                    }
                }
            });
        }
    }
}
