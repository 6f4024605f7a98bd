package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

/**
 * Defines view holder for course type
 */
class TrainingObjectCourseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Each field keeps a view found once in the constructor, so rebinding a recycled row reuses
     * these references instead of searching the tree again.
     */
    private RelativeLayout mCourseLayout; //Layout representing course
    private ImageView mImage; //Image
    private RobotoTextView mNameTextView; //Course name
    private RobotoTextView mDescriptionTextView; //Course description
    private RobotoTextView mOperationButtonTextView; //Button at the bottom
    private RobotoTextView mStatusTextView; //Status label
    private RobotoTextView mScoreTextView; //Score label
    private RobotoTextView mEndDateTextView; //End date label
    private RobotoTextView mAttemptsTextView; //Attempts label
    private RobotoTextView mDownloadProgressTextView; //Download progress label
    private RobotoTextView mPlayIconTextView;
    /**
     * From here on the fields have no private modifier, so classes in this package can read or
     * reassign them directly, not only through the getters. None of them has a setter.
     */
    RobotoTextView mTotalAttemptsTextView;
    RobotoTextView mStartDateTextView;
    RobotoTextView mBestStatusTextView;
    LinearLayout mScoreLayout;
    LinearLayout mLastScoreLayout;

    RobotoTextView mLastScore;
    RobotoTextView mLastScoreTextView;

    /**
     * Looks up the views of a course item
     *
     * @param view the item view
     */
    TrainingObjectCourseViewHolder(View view) {
        // The base class keeps this view as itemView and rejects null, so the lookups below always
        // run on a real view.
        super(view);

        // Each lookup searches only this item view. An id missing from the inflated layout yields
        // null, which the cast lets through, so the matching getter returns null. A view of
        // another class under the id throws ClassCastException here.
        mCourseLayout = (RelativeLayout) view.findViewById(R.id.courseLayout);
        mImage = (ImageView) view.findViewById(R.id.coverImage);
        mNameTextView = (RobotoTextView) view.findViewById(R.id.courseTitle);
        mDescriptionTextView = (RobotoTextView) view.findViewById(R.id.courseDescription);
        mOperationButtonTextView = (RobotoTextView) view.findViewById(R.id.operationButton);
        mStatusTextView = (RobotoTextView) view.findViewById(R.id.status);
        mScoreTextView = (RobotoTextView) view.findViewById(R.id.score);
        mEndDateTextView = (RobotoTextView) view.findViewById(R.id.endDate);
        mAttemptsTextView = (RobotoTextView) view.findViewById(R.id.attempts);
        mDownloadProgressTextView = (RobotoTextView) view.findViewById(R.id.downloadProgress);
        mPlayIconTextView = (RobotoTextView) view.findViewById(R.id.play_icon_course);

        mTotalAttemptsTextView = (RobotoTextView) view.findViewById(R.id.totalAttempts);
        mStartDateTextView = (RobotoTextView) view.findViewById(R.id.startDate);
        mBestStatusTextView = (RobotoTextView) view.findViewById(R.id.bestStatus);
        mScoreLayout = (LinearLayout) view.findViewById(R.id.scoreLayout);
        mLastScoreLayout = (LinearLayout) view.findViewById(R.id.LastScoreLayout);
        // These ids differ only by the _text suffix. getLastScore returns the first view and
        // getLastScoreTextView the second.
        mLastScore= (RobotoTextView) view.findViewById(R.id.last_attempt_score_course);
        mLastScoreTextView= (RobotoTextView) view.findViewById(R.id.last_attempt_score_course_text);
    }

    /**
     * Sets status label
     */
    public void setStatus(RobotoTextView status) {
        // Setters only replace the stored reference. The given view is not added to itemView, and
        // the view found in the constructor stays in the layout.
        this.mStatusTextView = status;
    }

    /**
     * Sets score label
     */
    public void setScore(RobotoTextView score) {
        this.mScoreTextView = score;
    }

    /**
     * Sets description label
     */
    public void setDescription(RobotoTextView description) {
        this.mDescriptionTextView = description;
    }

    /**
     * Sets download progress label
     */
    public void setDownloadProgress(RobotoTextView downloadProgress) {
        this.mDownloadProgressTextView = downloadProgress;
    }

    /**
     * Sets course layout
     */
    public void setCourseLayout(RelativeLayout courseLayout) {
        this.mCourseLayout = courseLayout;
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
    public void setAttempts(RobotoTextView attempts) {
        this.mAttemptsTextView = attempts;
    }

    /**
     * Sets course image
     */
    public void setImage(ImageView image) {
        this.mImage = image;
    }

    /**
     * Sets course name
     */
    public void setName(RobotoTextView name) {
        this.mNameTextView = name;
    }

    /**
     * Sets operation button label
     */
    public void setOperationButton(RobotoTextView operationButton) {
        this.mOperationButtonTextView = operationButton;
    }

    /**
     * Sets play icon label
     */
    public void setPlayIcon(RobotoTextView playIcon) {
        this.mPlayIconTextView = playIcon;
    }

    /**
     * Returns download progress label
     */
    RobotoTextView getDownloadProgress() {
        return mDownloadProgressTextView;
    }

    /**
     * Returns course image
     */
    public ImageView getImage() {
        return mImage;
    }

    /**
     * Returns course layout
     */
    RelativeLayout getCourseLayout() {
        return mCourseLayout;
    }

    /**
     * Returns description label
     */
    public RobotoTextView getDescription() {
        return mDescriptionTextView;
    }

    /**
     * Returns end date label
     */
    public RobotoTextView getEndDate() {
        return mEndDateTextView;
    }

    /**
     * Returns name label
     */
    public RobotoTextView getName() {
        return mNameTextView;
    }

    /**
     * Returns operation button label
     */
    RobotoTextView getOperationButton() {
        return mOperationButtonTextView;
    }

    /**
     * Returns score label
     */
    public RobotoTextView getScore() {
        return mScoreTextView;
    }

    /**
     * Returns status label
     */
    public RobotoTextView getStatus() {
        return mStatusTextView;
    }

    /**
     * Returns attempts label
     */
    public RobotoTextView getAttempts() {
        return mAttemptsTextView;
    }

    /**
     * Returns play icon label
     */
    public RobotoTextView getPlayIcon() {
        return mPlayIconTextView;
    }

    public RobotoTextView getStartDate() {
        return mStartDateTextView;
    }

    public RobotoTextView getBestStatus() {
        return mBestStatusTextView;
    }

    /**
     * Despite its name, this returns the view found under R.id.totalAttempts.
     */
    public RobotoTextView getMaxAttempts() {
        return mTotalAttemptsTextView;
    }

    public LinearLayout getScoreLayout(){return mScoreLayout;}

    public RobotoTextView getLastScore() {
        return mLastScore;
    }

    public RobotoTextView getLastScoreTextView() {
        return mLastScoreTextView;
    }

    public LinearLayout getLastScoreLayout(){return mLastScoreLayout;}
}
