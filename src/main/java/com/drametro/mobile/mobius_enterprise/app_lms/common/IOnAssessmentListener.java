/*
 * The fragment implements all of these. The three result methods answer a download and carry the
 * position it was started with; the others are called from the card or by the fragment itself.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

import org.json.JSONObject;

/**
 * Callbacks of a paper card and of an attempt download (PaperUtils.downloadAssessment).
 */
public interface IOnAssessmentListener {

    /**
     * The attempt was stored; uprData is the server's attempt record.
     */
    void updateAssessmentStatus(int position, JSONObject uprData);

    /**
     * The server refused the download with this message.
     */
    void updateAssessmentStatus(int position, String message);

    /**
     * The request failed; the message may be null.
     */
    void onAssessmentDownloadError(int position, String errorMessage);

    /**
     * Starts an attempt already downloaded, after its own checks.
     */
    void validateAssessment(int position);

    /**
     * True stops the download.
     */
    boolean validateAssessmentBeforeDownload(int position);

    /**
     * Runs the download checks, then asks the user before calling downloadAssessment.
     */
    void openDownloadDialogForPaper(int position);

    /**
     * uprId is the attempt returned by the start stamp.
     */
    void launchAssessment(int position, long uprId);

    void downloadAssessment(int position);
}
