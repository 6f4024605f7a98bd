/*
 * Plain holder filled through setters, mostly by PaperUtils.getPaperModel, and read by the Self
 * Evaluation screen and its presenter. Only mDownloadStatus changes on a built card: the fragment
 * sets it to Downloading... and back to an empty string. A finished download replaces the whole
 * model instead of updating fields. mAttempt and mMaxAttempts decide whether the presenter allows
 * another download.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

/**
 * What a paper card shows. id is the paper id; the training object id identifies the session.
 */
public class PaperModel {

    /**
     * Sent to AssessmentActivity as paper_id, while mTrainingObjectId is used for every lookup,
     * check and download.
     */
    private long mId;
    private String mName;
    private int mImageResource;
    private int mDuration;
    private String mInstructions;
    private long mEndTimeStamp;
    private String mEndDate;
    private String mStartDate;
    private long mTrainingObjectPaperId;
    private long mTrainingObjectId;
    private long mMaxAttempts;
    private boolean mPaperProgressStatus;
    private boolean mDownloaded;
    private String mStatus;
    /**
     * The presenter refuses a new download once this reaches mMaxAttempts; for example 2 of 2 is
     * refused, and the int is widened to long for the comparison.
     */
    private int mAttempt;
    /**
     * Scores here are text, except mMaxScore and mScore (int) and mPassingScore (double).
     */
    private String mBestScore;
    private String mResult;
    private int mMaxScore;
    private double mPassingScore;
    private String mBestStatus;
    private String mLastScore;
    private int mScore;
    /**
     * Shown on the card: Downloading... while a download runs, an empty string after it answers,
     * and null until first set.
     */
    private String mDownloadStatus;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setImageResource(int imageResource) {
        mImageResource = imageResource;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setInstructions(String instructions) {
        mInstructions = instructions;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        mEndTimeStamp = endTimeStamp;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public void setTrainingObjectPaperId(long trainingObjectPaperId) {
        mTrainingObjectPaperId = trainingObjectPaperId;
    }

    public long getTrainingObjectId() {
        return mTrainingObjectId;
    }

    public void setTrainingObjectId(long trainingObjectId) {
        mTrainingObjectId = trainingObjectId;
    }

    public long getMaxAttempts() {
        return mMaxAttempts;
    }

    public void setMaxAttempts(long maxAttempts) {
        mMaxAttempts = maxAttempts;
    }

    public boolean getPaperProgressStatus() {
        return mPaperProgressStatus;
    }

    public void setPaperProgressStatus(boolean paperProgressStatus) {
        mPaperProgressStatus = paperProgressStatus;
    }

    public void setDownloaded(boolean downloaded) {
        mDownloaded = downloaded;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public int getAttempt() {
        return mAttempt;
    }

    public void setAttempt(int attempt) {
        mAttempt = attempt;
    }

    public String getBestScore() {
        return mBestScore;
    }

    public void setBestScore(String bestScore) {
        mBestScore = bestScore;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    /**
     * -9999 when no attempt has been downloaded.
     */
    public int getMaxScore() {
        return mMaxScore;
    }

    public void setMaxScore(int maxScore) {
        mMaxScore = maxScore;
    }

    public double getPassingScore() {
        return mPassingScore;
    }

    public void setPassingScore(double passingScore) {
        mPassingScore = passingScore;
    }

    public String getBestStatus() {
        return mBestStatus;
    }

    public void setBestStatus(String bestStatus) {
        mBestStatus = bestStatus;
    }

    public String getLastScore() {
        return mLastScore;
    }

    public void setLastScore(String lastScore) {
        mLastScore = lastScore;
    }

    public void setScore(int score) {
        mScore = score;
    }

    public String getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    /**
     * The end of the session, shown after "Assessment will not start after".
     */
    public String getAssessmentWarning() {
        // Returns the same value as getEndDate, so changing the end date also changes the warning.
        return mEndDate;
    }
}
