/*
 * Describes one library item. Gson fills the annotated fields from the JSON keys id, title,
 * description, type, size, contentid and extension, while the download state fields are set in
 * code. getCourseCoverImage maps the file extension to a cover drawable resource id.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

import com.google.gson.annotations.SerializedName;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.Tag;

public class LibraryCourseModel {
    @SerializedName("id")
    private int mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("type")
    private int mType;

    /**
     * Stored as given; neither the setter nor the getter converts units.
     */
    @SerializedName("size")
    private double mSize;

    @SerializedName("contentid")
    private int mContentId;

    @SerializedName("extension")
    private String mExtension;

    /**
     * These are not annotated, so Gson maps them by field name (for example mDownloaded); they
     * stay false or null until set.
     */
    private boolean mDownloaded;
    private String mDownloadProgress;
    /**
     * Set only through setCourseDownloadProgressFlag; the full constructor leaves it false, and it
     * is separate from mShowDownloadProgress.
     */
    private boolean mUnderProgress;
    private boolean mShowDownloadProgress;

    public LibraryCourseModel() {
    }

    /**
     * Has no parameter for mUnderProgress, so a new instance never reports a download in progress.
     */
    public LibraryCourseModel(int mId, String mTitle, String mDescription, int mType, double mSize, int mContentId, String mExtension, boolean mDownloaded, String mDownloadProgress, boolean mShowDownloadProgress) {
        this.mId = mId;
        this.mTitle = mTitle;
        this.mDescription = mDescription;
        this.mType = mType;
        this.mSize = mSize;
        this.mContentId = mContentId;
        this.mExtension = mExtension;
        this.mDownloaded = mDownloaded;
        this.mDownloadProgress = mDownloadProgress;
        this.mShowDownloadProgress = mShowDownloadProgress;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setSize(double sizeInKb) {
        this.mSize = sizeInKb;
    }

    public double getSize() {
        return mSize;
    }

    public void setContentId(int contentId) {
        this.mContentId = contentId;
    }

    public int getContentId() {
        return mContentId;
    }

    public void setExtension(String extension) {
        this.mExtension = extension;
    }

    public String getExtension() {
        return mExtension;
    }

    public void setDownloaded(boolean downloaded) {
        this.mDownloaded = downloaded;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setDownloadProgress(String downloadProgress) {
        this.mDownloadProgress = downloadProgress;
    }

    public String getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setShowDownloadProgress(boolean showDownloadProgress) {
        this.mShowDownloadProgress = showDownloadProgress;
    }
    public boolean isCourseDownloadInProgress() {
        return mUnderProgress;
    }
    public void setCourseDownloadProgressFlag(boolean flagProgress) {
        this.mUnderProgress = flagProgress;
    }

    public boolean isShowDownloadProgress() {
        return mShowDownloadProgress;
    }

    /**
     * mExtension must be set, since a null value throws NullPointerException on the first check.
     * Matching is exact but ignores case, so "PDF" gets the pdf cover while ".pdf" does not match
     * that branch. Fixed types are tried in order (pdf, ppt family, zip for the SCORM cover,
     * spreadsheets, documents), then each entry of Tag.VIDEO_EXTENSIONS, else the default cover.
     */
    public int getCourseCoverImage() {
        //get the image based on extension


        if (mExtension.equalsIgnoreCase("pdf")) {
            return R.drawable.cover_image_pdf;
        } else if (mExtension.equalsIgnoreCase("ppt") || mExtension.equalsIgnoreCase("pptx") || mExtension.equalsIgnoreCase("pptm")) {
            return R.drawable.cover_image_ppt;
        } else if (mExtension.equalsIgnoreCase("zip")) {
            return R.drawable.cover_image_scorm;
        } else if (mExtension.equalsIgnoreCase("xlsx") || mExtension.equalsIgnoreCase("xls")) {
            return R.drawable.cover_image_xls;
        } else if (mExtension.equalsIgnoreCase("docx") || mExtension.equalsIgnoreCase("doc")) {
            return R.drawable.cover_image_doc;
        } else {
            // Runs only after every fixed type has failed, so an extension listed both here and
            // above gets the earlier cover.
            for (String extension : Tag.VIDEO_EXTENSIONS) {
                if (mExtension.equalsIgnoreCase(extension)) {
                    return R.drawable.cover_image_video;
                }
            }

            return R.drawable.cover_image_course_default;
        }
    }
}
