/*
 * Plain holder filled through setters and read by the course lists; its only behaviour is the
 * cover lookup, which is handed to LibraryCourseModel. Download state is kept in three independent
 * flags plus a progress text: mShowDownloadProgress, mDownloaded and mUnderProgress are each set
 * on their own, so keeping them consistent is up to the callers. Status, best status and score are
 * stored as text and none of them is parsed here.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCourseModel;

/**
 * One course card, built by CourseUtils.getCourseModel from the local tables. Dates are display
 * text; mEndTimeStamp is in seconds. mContentSize is the size in MB as text.
 */
public class CourseModel {
    private long mId;
    private String mName;
    private String mDescription;
    private long mContentId;
    private String mExtension;
    private int mType;
    private long mTrainingObjectCourseId;
    private long mMaxAttempts;
    /**
     * Seconds since the epoch, so compare it with System.currentTimeMillis() / 1000, as the paper
     * expiry check does, not with milliseconds.
     */
    private long mEndTimeStamp;
    private String mStartDate;
    private String mEndDate;
    private long mTrainingObjectId;
    private String mContentSize;

    private boolean mShowDownloadProgress;
    private boolean mDownloaded;
    private boolean mUnderProgress;
    /**
     * Shown as text and null until set; the model does no arithmetic on it.
     */
    private String mDownloadProgress;

    private String mStatus;
    private String mBestStatus;
    private String mScore;
    /**
     * Public, unlike every other field, and without accessors: callers read and write it directly.
     */
    public String mLastScore;

    /**
     * Fields start at Java defaults (ids 0, flags false, texts null) until the setters fill them.
     */
    public CourseModel() {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public long getContentId() {
        return mContentId;
    }

    public void setContentId(long contentId) {
        this.mContentId = contentId;
    }

    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String extension) {
        this.mExtension = extension;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setTrainingObjectCourseId(long trainingObjectCourseId) {
        this.mTrainingObjectCourseId = trainingObjectCourseId;
    }

    public long getMaxAttempts() {
        return mMaxAttempts;
    }

    public void setMaxAttempts(long maxAttempts) {
        this.mMaxAttempts = maxAttempts;
    }

    public long getEndTimeStamp() {
        return mEndTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.mEndTimeStamp = endTimeStamp;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        this.mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        this.mEndDate = endDate;
    }

    public long getTrainingObjectId() {
        return mTrainingObjectId;
    }

    public void setTrainingObjectId(long trainingObjectId) {
        this.mTrainingObjectId = trainingObjectId;
    }

    public String getContentSize() {
        return mContentSize;
    }

    public void setContentSize(String contentSize) {
        this.mContentSize = contentSize;
    }

    public boolean isShowDownloadProgress() {
        return mShowDownloadProgress;
    }

    public void setShowDownloadProgress(boolean showDownloadProgress) {
        this.mShowDownloadProgress = showDownloadProgress;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.mDownloaded = downloaded;
    }

    /**
     * isCourseDownloadInProgress and getCourseDownloadProgressFlag read the same flag.
     */
    public void setCourseDownloadProgressFlag(boolean flagProgress) {
        this.mUnderProgress = flagProgress;
    }

    public boolean isCourseDownloadInProgress() {
        return mUnderProgress;
    }

    public boolean getCourseDownloadProgressFlag() {
        return mUnderProgress;
    }

    public String getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadProgress(String downloadProgress) {
        this.mDownloadProgress = downloadProgress;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getBestStatus() {
        return mBestStatus;
    }

    public void setBestStatus(String bestStatus) {
        this.mBestStatus = bestStatus;
    }

    public String getScore() {
        return mScore;
    }

    public void setScore(String score) {
        this.mScore = score;
    }

    /**
     * The cover LibraryCourseModel.getCourseCoverImage picks for this extension, which must be
     * non-null.
     */
    public int getCourseCoverImage() {
        // A new LibraryCourseModel is made on every call, so the extension-to-cover rule lives in
        // one place; nothing is cached here.
        LibraryCourseModel cover = new LibraryCourseModel();
        cover.setExtension(mExtension);
        return cover.getCourseCoverImage();
    }
}
