/*
 * Shows a mixed list of training items in a RecyclerView, giving CourseModel entries a course card
 * and PaperModel entries an assessment card. getItemViewType picks the card kind from each item's
 * runtime class, onCreateViewHolder inflates the matching layout, and onBindViewHolder sends the
 * holder to a configure method that sets text, visibility and click handlers. Course attempt
 * counts come from stored records looked up by user and training object, and the user id is asked
 * of the course listener during binding. Clicks only call back into the course or assessment
 * listener with the bound position, so the course listener must be set before course cards are
 * bound and the assessment listener before paper cards are clicked.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnAssessmentListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.common.PaperModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;

import java.util.List;

public class TrainingObjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type code for CourseModel items; getItemViewType returns it, and both switches below
     * compare against it, so it must stay different from ASSESSMENT.
     */
    private final int COURSE = 0;

    private final int ASSESSMENT = 1;

    // Max attempts above this value are shown as unlimited
    public static final int UNLIMITED_ATTEMPTS = 999999;

    // Marks a score that has not been set
    public static final int SCORE_NOT_SET = -9999;

    /**
     * Text shown in place of a paper download status of "Downloading...".
     */
    public static final String LOADING = "Loading...";

    public static final String PLEASE_CHECK_YOUR_INTERNET_CONNECTION = "Please Check Your Internet Connection";

    public static final String REFRESH_STATUS = "Refresh Status";

    /**
     * Prefix put directly before the paper's warning text, so its leading and trailing spaces are
     * part of the shown message.
     */
    private static final String ASSESSMENT_WARNING = " Please Note : Assessment will not start after ";

    /**
     * Held by reference from the constructor, so positions and the item count always follow the
     * caller's list; items are expected to be CourseModel or PaperModel.
     */
    private List<Object> mTrainingObjects;

    /**
     * Supplies the user id for attempt record lookups and receives start, download and delete
     * requests for courses.
     */
    private IOnCourseListener mOnCourseListener;

    /**
     * Used only inside paper click handlers, to validate an assessment or to open its download
     * dialog.
     */
    private IOnAssessmentListener mOnAssessmentListener;

    public TrainingObjectsAdapter(List<Object> trainingObjects) {

        mTrainingObjects = trainingObjects;
    }

    public void setOnAssessmentListener(IOnAssessmentListener onAssessmentListener) {

        mOnAssessmentListener = onAssessmentListener;
    }

    public void setOnCourseListener(IOnCourseListener onCourseListener) {

        mOnCourseListener = onCourseListener;
    }

    /**
     * Picks the card kind by runtime class; an item of any other class yields -1, which matches
     * neither case in onCreateViewHolder or onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {

        Object item = mTrainingObjects.get(position);

        if (item instanceof CourseModel) {

            return COURSE;

        } else if (item instanceof PaperModel) {

            return ASSESSMENT;
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        // Inflating from the parent's context makes the cards use the parent's theme.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {

            case COURSE: {

                // attachToRoot is false because RecyclerView adds the item view to the parent
                // itself.
                View view = inflater.inflate(R.layout.list_item_google_cards_travel, parent, false);
                viewHolder = new TrainingObjectCourseViewHolder(view);
                break;
            }

            case ASSESSMENT: {

                View view = inflater.inflate(R.layout.list_item_google_cards_papers, parent, false);
                viewHolder = new TrainingObjectPaperViewHolder(view);
                break;
            }

            default:
                return null;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The holder's view type was taken from getItemViewType when the holder was created, so
        // each cast below matches the holder class built for that type.
        switch (viewHolder.getItemViewType()) {

            case COURSE:

                TrainingObjectCourseViewHolder courseViewHolder = (TrainingObjectCourseViewHolder) viewHolder;

                ConfigureTrainingObjectCourseViewHolder(courseViewHolder, position);

                break;

            case ASSESSMENT:

                TrainingObjectPaperViewHolder paperViewHolder = (TrainingObjectPaperViewHolder) viewHolder;

                ConfigureTrainingObjectPaperViewHolder(paperViewHolder, position);

                break;
        }
    }

    /**
     * Fills a course card. The attempt text comes from a SCORM record for type 1 courses and from
     * another record type for the rest, and "0" is shown when no record exists. The remaining
     * fields come straight from the model, and the click handlers capture the model and position
     * at bind time.
     */
    private void ConfigureTrainingObjectCourseViewHolder(TrainingObjectCourseViewHolder holder, final int position) {

        final CourseModel courseModel = ((CourseModel) mTrainingObjects.get(position));

        Course course = Course.findById(Course.class, courseModel.getId());

        Log.d("DownloadedCourse:", String.valueOf(courseModel));

        if (courseModel != null) {

            if (courseModel.getType() == 1) {

                CourseScormRecord courseScormRecord;
                // Type 1 courses read the attempt count from the SCORM record for the current user
                // and this training object.
                courseScormRecord = CourseScormRecord.getRecordForUserByTrainingObject(mOnCourseListener.getUserID(), courseModel.getTrainingObjectId());

                if (courseScormRecord != null) {

                    int attempt = courseScormRecord.attempt;

                    // The check is strictly greater than UNLIMITED_ATTEMPTS, so a maximum of exactly 999999 shows
                    // as "(Out of 999999)". For example, attempt 2 with a maximum of 5 shows "2
                    // (Out of 5)".
                    if (courseModel.getMaxAttempts() > UNLIMITED_ATTEMPTS) {

                        holder.getAttempts().setText(String.valueOf(courseScormRecord.attempt));

                    } else holder.getAttempts().setText(courseScormRecord.attempt + " (Out of " + courseModel.getMaxAttempts() + ")");

                } else {
                    // This query expects at least one training_object_course row for the training
                    // object id; get(0) throws on an empty result.
                    List<TrainingObjectCourse> trainingObjectCourse = TrainingObjectCourse.findWithQuery(TrainingObjectCourse.class, " SELECT * FROM training_object_course WHERE training_object_id=? ", String.valueOf(courseModel.getTrainingObjectId()));
                    long maxAttempts = trainingObjectCourse.get(0).maxAttempts;
                    boolean unlimited = (maxAttempts < UNLIMITED_ATTEMPTS);

                    unlimited = (maxAttempts == UNLIMITED_ATTEMPTS);

                    // With no stored record the user has made no attempts yet, so the count shows
                    // 0.
                    holder.getAttempts().setText("0");
                }
            } else {

                // Other course types use their own record type and show the bare attempt count,
                // without the "(Out of n)" suffix.
                CourseOtherRecord courseOtherRecord = CourseOtherRecord.getRecordForUserByTrainingObject(mOnCourseListener.getUserID(), courseModel.getTrainingObjectId());

                if (courseOtherRecord != null) {

                    int attempt = courseOtherRecord.attempt;

                    holder.getAttempts().setText(String.valueOf(courseOtherRecord.attempt));

                } else {

                    List<TrainingObjectCourse> trainingObjectCourse = TrainingObjectCourse.findWithQuery(TrainingObjectCourse.class, " SELECT * FROM training_object_course WHERE training_object_id=? ", String.valueOf(courseModel.getTrainingObjectId()));

                    // As in the SCORM branch, get(0) needs at least one matching row.
                    long maxAttempts = trainingObjectCourse.get(0).maxAttempts;

                    boolean unlimited = (maxAttempts < UNLIMITED_ATTEMPTS);

                    unlimited = (maxAttempts == UNLIMITED_ATTEMPTS);

                    holder.getAttempts().setText("0");
                }
            }

            // This uses the same threshold as the attempts text: only values above UNLIMITED_ATTEMPTS show as
            // unlimited.
            if (courseModel.getMaxAttempts() > UNLIMITED_ATTEMPTS) {

                holder.getMaxAttempts().setText(R.string.unlimited);

            } else {

                holder.getMaxAttempts().setText(String.valueOf(courseModel.getMaxAttempts()));
            }

            // The cover image is a drawable resource id held by the model.
            holder.getImage().setImageResource(courseModel.getCourseCoverImage());

            holder.getName().setText(courseModel.getName());

            holder.getDescription().setText(courseModel.getDescription());

            holder.getEndDate().setText(courseModel.getEndDate());

            holder.getStartDate().setText(courseModel.getStartDate());

            holder.getBestStatus().setText(courseModel.getBestStatus());

            holder.getStatus().setText(courseModel.getStatus());

            holder.getDownloadProgress().setText(courseModel.getDownloadProgress());

            // Score rows only apply to type 1 courses; for the rest GONE removes them so they take
            // no space in the card.
            if (courseModel.getType() == 1) {

                holder.getScore().setText(courseModel.getScore());

                holder.getLastScore().setText(courseModel.mLastScore);

                holder.getScoreLayout().setVisibility(View.VISIBLE);

                holder.getLastScoreLayout().setVisibility(View.VISIBLE);

            } else {

                holder.getScoreLayout().setVisibility(View.GONE);

                holder.getLastScoreLayout().setVisibility(View.GONE);
            }

            // Each branch sets visibility explicitly, because a recycled holder would otherwise
            // keep the state left by the item it showed before.
            if (courseModel.isShowDownloadProgress()) {

                holder.getDownloadProgress().setVisibility(View.VISIBLE);

            } else {

                holder.getDownloadProgress().setVisibility(View.GONE);
            }

            // Button states: a downloaded course gets a red Delete button, and a course not being
            // downloaded gets a grey Download button. A course in progress gets the grey Download
            // button while the fragment's static download service flag is false, and no button
            // while it is true.
            if (courseModel.isDownloaded()) {

                holder.getPlayIcon().setVisibility(View.VISIBLE);
                holder.getOperationButton().setVisibility(View.VISIBLE);
                holder.getOperationButton().setText(R.string.delete);
                holder.getOperationButton().setTextColor(Color.parseColor("#CC0000"));

            } else {
                Log.d("Course Download", "Course is not downloaded");
                holder.getPlayIcon().setVisibility(View.GONE);

                if (courseModel.isCourseDownloadInProgress()) {
                    holder.getPlayIcon().setVisibility(View.GONE);
                    // When a course is marked in progress but the download service is not running,
                    // the Download button is offered again so the download can be started anew.
                    if (!TrainingObjectsFragment.downloadServiceRunning) {
                        holder.getOperationButton().setVisibility(View.VISIBLE);
                        holder.getOperationButton().setText(R.string.download);
                        holder.getOperationButton().setTextColor(Color.parseColor("#777777"));
                    } else {

                        holder.getOperationButton().setVisibility(View.GONE);

                    }
                } else {

                    holder.getOperationButton().setVisibility(View.VISIBLE);

                    holder.getOperationButton().setText(R.string.download);
                    holder.getOperationButton().setTextColor(Color.parseColor("#777777"));
                }
            }

            // The click decision reads the model when clicked: a downloaded course starts, a
            // course not being downloaded opens the download dialog, and a course still
            // downloading ignores the click.
            holder.getPlayIcon().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Log.d("getCourseLayout:", "inside");

                    if (courseModel.isDownloaded()) {

                        Log.d("getCourseLayout:", "downloaded");
                        // The listener receives the position captured at bind time and resolves
                        // the item itself.
                        mOnCourseListener.startCourse(position);

                    } else {

                        if (!courseModel.isCourseDownloadInProgress()) {

                            Log.d("getCourseLayout:", "openDialog");
                            mOnCourseListener.openDownloadDialog(position);
                        }
                    }
                }
            });

            // Routes by download state when clicked: downloaded courses open the delete dialog and
            // every other course opens the download dialog, including one shown as in progress.
            holder.getOperationButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("operations:", "inside");

                    if (courseModel.isDownloaded()) {

                        Log.d("operations:", "downloaded");
                        mOnCourseListener.openDeleteDialog(position);

                    } else {
                        Log.d("operations:", "openDialog");
                        mOnCourseListener.openDownloadDialog(position);
                    }
                }
            });
        }
    }

    /**
     * Fills an assessment card. Missing or "N/A" values are mostly shown as "-". The Start button
     * and the play icon are toggled by the paper's progress status, and both route clicks to the
     * assessment listener.
     */
    private void ConfigureTrainingObjectPaperViewHolder(TrainingObjectPaperViewHolder holder, final int position) {

        final PaperModel paperModel = ((PaperModel) mTrainingObjects.get(position));

        if (paperModel != null) {

            holder.getImage().setImageResource(R.drawable.cover_image_assessment);

            holder.getName().setText(paperModel.getName());

            // For example, a warning value of "10:00" shows " Please Note : Assessment will not
            // start after 10:00".
            holder.getAssessmentWarning().setText(ASSESSMENT_WARNING + paperModel.getAssessmentWarning());

            holder.getAssessmentWarning().setTextColor(Color.RED);

            if ("N/A".equalsIgnoreCase(paperModel.getLastScore()))
                holder.getLastScore().setText("-");
            else holder.getLastScore().setText(paperModel.getLastScore());

            if (paperModel.getDownloadStatus() != null) {

                // A status of "Downloading...", in any letter case, shows the LOADING text; any
                // other value, including null, is passed through unchanged.
                if (paperModel.getDownloadStatus().equalsIgnoreCase("Downloading...")) {

                    holder.getDownloadStatus().setText(LOADING);
                } else

                    holder.getDownloadStatus().setText(paperModel.getDownloadStatus());
            } else

                holder.getDownloadStatus().setText(paperModel.getDownloadStatus());

            int attempt = paperModel.getAttempt();

            if (attempt == 0) {

                holder.getAttempt().setText("0");
            } else

                holder.getAttempt().setText(String.valueOf(attempt));

            // A null best score shows "-"; any other value is turned into text, so 75 shows "75".
            if (paperModel.getBestScore() == null) {

                holder.getPreviousScore().setText("-");

            } else

                holder.getPreviousScore().setText(String.valueOf(paperModel.getBestScore()));

            // The same rule as for courses applies: only values above UNLIMITED_ATTEMPTS show as unlimited.
            if (paperModel.getMaxAttempts() > UNLIMITED_ATTEMPTS) {

                holder.getTotalAttemptTextView().setText(R.string.unlimited);

            } else holder.getTotalAttemptTextView().setText(String.valueOf(paperModel.getMaxAttempts()));

            // A null or "N/A" last score, in any letter case, shows "-"; this sets the same view
            // again as the check above, so this result is the one displayed.
            if (paperModel.getLastScore() == null || "N/A".equalsIgnoreCase(paperModel.getLastScore())) {

                holder.getLastScore().setText("-");
            } else

                holder.getLastScore().setText(paperModel.getLastScore());

            holder.getEndDate().setText(paperModel.getEndDate());

            holder.getStartDateTextView().setText(paperModel.getStartDate());

            if (paperModel.getBestStatus() == null) {

                holder.getBestStatusTextView().setText("-");
            } else

                holder.getBestStatusTextView().setText(paperModel.getBestStatus());

            // For example, a duration of 30 shows "30 min.".
            holder.getDurationTextView().setText(String.valueOf((paperModel.getDuration()) + " min."));

            // SCORE_NOT_SET marks an unset maximum score, which is shown as "-".
            if (paperModel.getMaxScore() != SCORE_NOT_SET) {

                holder.getHigestScoreTextView().setText(String.valueOf(paperModel.getMaxScore()));
            } else

                holder.getHigestScoreTextView().setText("-");

            // A passing score of 0 is shown like an unset one, as "-"; 40 shows "40".
            if (paperModel.getPassingScore() == SCORE_NOT_SET || paperModel.getPassingScore() == 0) {

                holder.getPassingScoreTextView().setText("-");

            } else holder.getPassingScoreTextView().setText(String.valueOf(paperModel.getPassingScore()));

            // "Not Available" or "N/A", in any letter case, show "Not Started", a null result
            // shows "-", and any other text is shown as it is.
            if (paperModel.getResult() != null) {

                if (paperModel.getResult().equalsIgnoreCase("Not Available") || paperModel.getResult().equalsIgnoreCase("N/A")) {

                    holder.getResult().setText("Not Started");

                } else

                    holder.getResult().setText(paperModel.getResult());

            } else

                holder.getResult().setText("-");

            // When the progress status is true the play icon, with the play drawable, replaces the
            // Start button; otherwise Start is shown and labelled "Download Attempt".
            if (paperModel.getPaperProgressStatus()) {

                holder.getPlayIcon().setVisibility(View.VISIBLE);

                holder.getStart().setVisibility(View.GONE);

                holder.getPlayIcon().setBackgroundResource(R.drawable.play_icon);

            } else {

                holder.getPlayIcon().setVisibility(View.GONE);

                holder.getStart().setVisibility(View.VISIBLE);

                holder.getStart().setText("Download Attempt");
            }

            // Reads the progress status when clicked. If it is true the assessment is validated.
            // If it is false and validateAssessmentBeforeDownload returns true, the click ends
            // without a dialog, and any other result opens the download dialog.
            holder.getStart().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (paperModel.getPaperProgressStatus()) {

                        mOnAssessmentListener.validateAssessment(position);

                    } else if (mOnAssessmentListener.validateAssessmentBeforeDownload(position)) {

                        return;
                    } else mOnAssessmentListener.openDownloadDialogForPaper(position);
                }
            });

            // Unlike Start, the play icon opens the download dialog without first calling
            // validateAssessmentBeforeDownload.
            holder.getPlayIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (paperModel.getPaperProgressStatus()) {

                        mOnAssessmentListener.validateAssessment(position);

                    } else mOnAssessmentListener.openDownloadDialogForPaper(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so the caller has to notify the adapter
        // after changing that list.
        return mTrainingObjects.size();
    }
}
