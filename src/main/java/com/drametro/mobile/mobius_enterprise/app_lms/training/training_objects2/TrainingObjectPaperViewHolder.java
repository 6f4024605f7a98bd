package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

/**
 * Defines view holder for paper type
 */
class TrainingObjectPaperViewHolder extends RecyclerView.ViewHolder {
    /**
     * Ids such as endDate and bestStatus also appear in the course holder. Each holder searches
     * only its own item view, so the shared names do not clash.
     */
    private RelativeLayout mPaperLayout; //layout representing paper object
    private ImageView mImageView; //paper image
    private RobotoTextView mNameTextView; //paper name
    private RobotoTextView mStartTextView; //start label and start image
    private RobotoTextView mAttemptTextView; //attempts label
    private RobotoTextView mPreviousScoreTextView; //previous score label
    private RobotoTextView mResultTextView;//result label
    private RobotoTextView mEndDateTextView; //end date label
    /**
     * The leaderboard layout and button are never looked up in the constructor. They stay null
     * until setLeaderboard and setViewLeaderboard are called, so their getters may return null.
     */
    private LinearLayout mLeaderboardLayout;//Leaderboard Layout
    private RobotoTextView mViewLeaderboardTextView;//View Leaderboard button
    private RobotoTextView mDownloadStatusTextView;//download status label
    private RobotoTextView mPlayIconTextView;
    private RobotoTextView mStartDateTextView;
    private RobotoTextView mBestStatusTextView;
    private RobotoTextView mHigestScoreTextView;
    private RobotoTextView mPassingScoreTextView;
    private RobotoTextView mDurationTextView;
    private RobotoTextView mTotalAttemptTextView;
    private RobotoTextView mAssessmentWarning;
    private RobotoTextView mLastScore;

    /**
     * Looks up the views of a paper item
     *
     * @param view the item view
     */
    TrainingObjectPaperViewHolder(View view) {
        // The view passed here becomes itemView and is the only tree searched below. An id absent
        // from the paper layout leaves its field null instead of failing here.
        super(view);
        mPaperLayout = (RelativeLayout) view.findViewById(R.id.paper_layout);
        mImageView = (ImageView) view.findViewById(R.id.image);
        mNameTextView = (RobotoTextView) view.findViewById(R.id.name);
        // start and startDatePaper are separate views. getStart returns the first and
        // getStartDateTextView the second.
        mStartTextView = (RobotoTextView) view.findViewById(R.id.start);
        mAttemptTextView = (RobotoTextView) view.findViewById(R.id.attempt);
        mPreviousScoreTextView = (RobotoTextView) view.findViewById(R.id.previous_score);
        mResultTextView = (RobotoTextView) view.findViewById(R.id.result);
        mEndDateTextView = (RobotoTextView) view.findViewById(R.id.endDate);
        mDownloadStatusTextView = (RobotoTextView) view.findViewById(R.id.downloadStatus);
        mPlayIconTextView = (RobotoTextView) view.findViewById(R.id.playIcon);

        mStartDateTextView = (RobotoTextView) view.findViewById(R.id.startDatePaper);
        mBestStatusTextView = (RobotoTextView) view.findViewById(R.id.bestStatus);
        // The field holds the view under R.id.highestScore, and getHigestScoreTextView returns it.
        mHigestScoreTextView = (RobotoTextView) view.findViewById(R.id.highestScore);
        mPassingScoreTextView = (RobotoTextView) view.findViewById(R.id.passingScore);
        mDurationTextView = (RobotoTextView) view.findViewById(R.id.duration);
        mTotalAttemptTextView = (RobotoTextView) view.findViewById(R.id.totalAttemptsPaper);
        mAssessmentWarning  = (RobotoTextView) view.findViewById(R.id.assessmentWarning);
        // The id differs from the course holder's last_attempt_score_course. getLastScore returns
        // this view.
        mLastScore = (RobotoTextView) view.findViewById(R.id.last_attempt_score);

    }

    /**
     * Sets name label
     */
    public void setName(RobotoTextView name) {
        // Setters replace only the stored reference. The view already inside itemView is left in
        // place, and the new one is not attached to it.
        this.mNameTextView = name;
    }

    /**
     * Sets image
     */
    public void setImage(ImageView image) {
        this.mImageView = image;
    }

    /**
     * Sets end date label
     */
    public void setEndDate(RobotoTextView endDate) {
        this.mEndDateTextView = endDate;
    }

    /**
     * Sets attempts label
     */
    public void setAttempt(RobotoTextView attempt) {
        this.mAttemptTextView = attempt;
    }

    /**
     * Sets leaderboard layout
     */
    public void setLeaderboard(LinearLayout leaderboard) {
        // This setter is the only place in this class that gives the leaderboard layout a value.
        this.mLeaderboardLayout = leaderboard;
    }

    /**
     * Sets previous score label
     */
    public void setPreviousScore(RobotoTextView previousScore) {
        this.mPreviousScoreTextView = previousScore;
    }

    /**
     * Sets result label
     */
    public void setResult(RobotoTextView result) {
        this.mResultTextView = result;
    }

    /**
     * Sets start label and icon
     */
    public void setStart(RobotoTextView start) {
        this.mStartTextView = start;
    }

    /**
     * Sets leaderboard button label
     */
    public void setViewLeaderboard(RobotoTextView viewLeaderboard) {
        this.mViewLeaderboardTextView = viewLeaderboard;
    }

    public void setPlayIcon(RobotoTextView playIcon) {
        mPlayIconTextView = playIcon;
    }

    /**
     * Gets paper layout
     */
    public RelativeLayout getPaperLayout() {
        return mPaperLayout;
    }

    /**
     * Gets paper name
     */
    public RobotoTextView getName() {
        return mNameTextView;
    }

    /**
     * Gets end date label
     */
    public RobotoTextView getEndDate() {
        return mEndDateTextView;
    }

    /**
     * Gets paper image
     */
    public ImageView getImage() {
        return mImageView;
    }

    /**
     * Gets leaderboard layout
     */
    public LinearLayout getLeaderboard() {
        return mLeaderboardLayout;
    }

    /**
     * Gets attempts label
     */
    public RobotoTextView getAttempt() {
        return mAttemptTextView;
    }

    /**
     * Gets previous score label
     */
    RobotoTextView getPreviousScore() {
        return mPreviousScoreTextView;
    }

    /**
     * Gets result label
     */
    public RobotoTextView getResult() {
        return mResultTextView;
    }

    /**
     * Gets start label
     */
    public RobotoTextView getStart() {
        return mStartTextView;
    }

    /**
     * Gets view leaderboard button label
     */
    public RobotoTextView getViewLeaderboard() {
        return mViewLeaderboardTextView;
    }

    /**
     * Sets paper download status
     */
    public void setDownloadStatus(RobotoTextView downloadStatus) {
        this.mDownloadStatusTextView = downloadStatus;
    }

    /**
     * Gets paper download status
     */
    public RobotoTextView getDownloadStatus() {
        return mDownloadStatusTextView;
    }

    public RobotoTextView getStartDateTextView() {
        return mStartDateTextView;
    }

    public RobotoTextView getBestStatusTextView() {
        return mBestStatusTextView;
    }

    public RobotoTextView getHigestScoreTextView() {
        return mHigestScoreTextView;
    }

    public RobotoTextView getPassingScoreTextView() {
        return mPassingScoreTextView;
    }

    public RobotoTextView getDurationTextView() {
        return mDurationTextView;
    }

    public RobotoTextView getTotalAttemptTextView() {
        return mTotalAttemptTextView;
    }

    public RobotoTextView getPlayIcon() {
        return mPlayIconTextView;
    }

    public RobotoTextView getAssessmentWarning() {
        return mAssessmentWarning;
    }

    public RobotoTextView getLastScore() {
        return mLastScore;
    }
}
