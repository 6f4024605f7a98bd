/*
 * Binds a list of course models to card views in a RecyclerView and turns taps on each card into
 * delete, download or start requests on a listener. Each bind reads attempt counts from local
 * database records keyed by the listener's user id and the course's training object id. If no
 * record exists, it falls back to the maximum attempts stored for that training object. The
 * listener must be set through setCallback before any card is bound, because binding asks it for
 * the user id. Both click handlers pass back the adapter position, not the model.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.course_sessions;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.common.CourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IOnCourseListener;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseOtherRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;

import java.util.List;

class CourseSessionsAdapter extends RecyclerView.Adapter<CourseSessionsAdapter.CourseViewHolder> {

    // max attempts above this value are shown as unlimited
    public static final int MAX_SHOWN_ATTEMPTS = 999999;
    /**
     * The constructor stores this reference as given; entries may be null, and such positions are
     * skipped when binding.
     */
    private List<CourseModel> mList;
    /**
     * Stays null until setCallback runs; setData and both click handlers call it without a null
     * check.
     */
    private IOnCourseListener onCourseListener;

    void setCallback(IOnCourseListener onCourseListener) {
        this.onCourseListener = onCourseListener;
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_google_cards_travel, parent, false);
        return new CourseViewHolder(v);
    }


    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        // All binding is delegated to the holder, which reads the model from mList at this
        // position.
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        // The count includes null entries, so a null slot still takes a row that setData leaves
        // unfilled.
        return mList.size();
    }


    CourseSessionsAdapter(List<CourseModel> mList) {
        this.mList = mList;
    }

    /**
     * Looks up every child view once when a card is inflated, so rebinding a recycled card only
     * resets values.
     */
    class CourseViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;
        RobotoTextView mNameTextView;
        RobotoTextView mDescriptionTextView;
        RobotoTextView mOperationButtonTextView;
        RobotoTextView mStatusTextView;
        RobotoTextView mBestStatusTextView;
        RobotoTextView mScoreTextView;
        RobotoTextView mEndDateTextView;
        RobotoTextView mStartDateTextView;
        RobotoTextView mAttemptsTextView;
        RobotoTextView mTotalAttemptsTextView;
        RobotoTextView mDownloadProgressTextView;
        RobotoTextView mPlayIconTextView;
        LinearLayout mScoreLayout;
        RobotoTextView mLastScore;
        RobotoTextView mLastScoreTextView;
        LinearLayout mLastScoreLayout;



        RelativeLayout mCourseLayout;

        CourseViewHolder(View itemView) {
            super(itemView);
            mCourseLayout = (RelativeLayout) itemView.findViewById(R.id.courseLayout);
            mImageView = (ImageView) itemView.findViewById(R.id.coverImage);
            mNameTextView = (RobotoTextView) itemView.findViewById(R.id.courseTitle);
            mDescriptionTextView = (RobotoTextView) itemView.findViewById(R.id.courseDescription);
            mOperationButtonTextView = (RobotoTextView) itemView.findViewById(R.id.operationButton);
            mStatusTextView = (RobotoTextView) itemView.findViewById(R.id.status);
            mBestStatusTextView = (RobotoTextView) itemView.findViewById(R.id.bestStatus);
            mScoreTextView = (RobotoTextView) itemView.findViewById(R.id.score);
            mEndDateTextView = (RobotoTextView) itemView.findViewById(R.id.endDate);
            mStartDateTextView = (RobotoTextView) itemView.findViewById(R.id.startDate);
            mAttemptsTextView = (RobotoTextView) itemView.findViewById(R.id.attempts);
            mTotalAttemptsTextView = (RobotoTextView) itemView.findViewById(R.id.totalAttempts);
            mDownloadProgressTextView = (RobotoTextView) itemView.findViewById(R.id.downloadProgress);
            mPlayIconTextView = (RobotoTextView) itemView.findViewById(R.id.play_icon_course);
            mScoreLayout = (LinearLayout) itemView.findViewById(R.id.scoreLayout);
            mLastScore = (RobotoTextView) itemView.findViewById(R.id.last_attempt_score_course);
            mLastScoreTextView = (RobotoTextView) itemView.findViewById(R.id.last_attempt_score_course_text);
            mLastScoreLayout = (LinearLayout) itemView.findViewById(R.id.LastScoreLayout);
        }

        /**
         * Every bound field and visibility is reset on each call because the view may be recycled.
         * The exception is a null model, where the early return leaves whatever the previous
         * course showed.
         */
        public void setData(final int position) {
            final CourseModel courseModel = mList.get(position);
            if (courseModel == null) {
                return;
            }
            final Course local_course = Course.findById(Course.class, Long.valueOf(courseModel.getId()));

            // Type 1 reads CourseScormRecord and shows the score and last-score rows. Every other
            // type reads CourseOtherRecord and hides both rows.
            if(courseModel.getType() == 1){
                mScoreTextView.setText(courseModel.getScore());
                long attempts;
                // The record is looked up per user and training object, so the attempt count
                // belongs to the current user only.
                CourseScormRecord csRec = CourseScormRecord.getRecordForUserByTrainingObject(onCourseListener.getUserID(), courseModel.getTrainingObjectId());
                //if record exists
                if (csRec != null) {
                    attempts = csRec.attempt;
                    // The limit shown comes from the model, not the record. With maxAttempts
                    // 999999 the total reads "999999"; with 1000000 it reads the unlimited string.
                    if(courseModel.getMaxAttempts() <= MAX_SHOWN_ATTEMPTS){
                        mAttemptsTextView.setText(String.valueOf(csRec.attempt));
                        mTotalAttemptsTextView.setText(String.valueOf(courseModel.getMaxAttempts()));
                    }else{
                        mAttemptsTextView.setText(String.valueOf(csRec.attempt));
                        mTotalAttemptsTextView.setText(R.string.unlimited);
                    }
                } else {
                    // With no attempt record yet, the limit comes from the training_object_course
                    // row. The query passes the id as a bound parameter. Only the first row is
                    // used, so at least one row must exist for this training object.
                    List<TrainingObjectCourse> trainingObjectCourseList = TrainingObjectCourse.findWithQuery(TrainingObjectCourse.class, " SELECT * FROM training_object_course WHERE training_object_id=? ", String.valueOf(courseModel.getTrainingObjectId()));
                    attempts = trainingObjectCourseList.get(0).maxAttempts;
                    if(attempts <= MAX_SHOWN_ATTEMPTS){
                        mTotalAttemptsTextView.setText(String.valueOf(attempts));
                    }else{
                        mTotalAttemptsTextView.setText(R.string.unlimited);
                    }
                    // No record means the user has not attempted this course, so the count shows
                    // zero against the limit.
                    mAttemptsTextView.setText("0");
                }
                mScoreLayout.setVisibility(View.VISIBLE);
                mLastScoreLayout.setVisibility(View.VISIBLE);
            }else{
                // Score is hidden for non-type-1 courses here. The last-score row is hidden at the
                // end of this branch.
                mScoreLayout.setVisibility(View.GONE);
                long attempts = 0;
                // Same lookup as the type 1 branch, but against the record table for other course
                // types.
                CourseOtherRecord coRec = CourseOtherRecord.getRecordForUserByTrainingObject(onCourseListener.getUserID(), courseModel.getTrainingObjectId());
                //if record exists
                if (coRec != null) {
                    attempts = coRec.attempt;
                    if(courseModel.getMaxAttempts() <= MAX_SHOWN_ATTEMPTS){
                        mAttemptsTextView.setText(String.valueOf(coRec.attempt));
                        mTotalAttemptsTextView.setText(String.valueOf(courseModel.getMaxAttempts()));
                    }else{
                        mAttemptsTextView.setText(String.valueOf(coRec.attempt));
                        mTotalAttemptsTextView.setText(R.string.unlimited);
                    }
                } else {
                    // Same fallback as the type 1 branch: the limit comes from the first
                    // training_object_course row for this training object.
                    List<TrainingObjectCourse> trainingObjectCourseList = TrainingObjectCourse.findWithQuery(TrainingObjectCourse.class, " SELECT * FROM training_object_course WHERE training_object_id=? ", String.valueOf(courseModel.getTrainingObjectId()));
                    attempts = trainingObjectCourseList.get(0).maxAttempts;
                    if(attempts <= MAX_SHOWN_ATTEMPTS){
                        mTotalAttemptsTextView.setText(String.valueOf(attempts));
                    }else{
                        mTotalAttemptsTextView.setText(R.string.unlimited);
                    }
                    mAttemptsTextView.setText("0");
                }
                mLastScoreLayout.setVisibility(View.GONE);
            }

            mImageView.setImageResource(courseModel.getCourseCoverImage());
            mNameTextView.setText(courseModel.getName());
            mDescriptionTextView.setText(courseModel.getDescription());
            mStatusTextView.setText(courseModel.getStatus());
            mBestStatusTextView.setText(courseModel.getBestStatus());
            mEndDateTextView.setText(courseModel.getEndDate());
            mStartDateTextView.setText(courseModel.getStartDate());
            // The field is read directly rather than through a getter. It is set for every type,
            // even when its row is hidden.
            mLastScore.setText(courseModel.mLastScore);

            //set course icon
            if (courseModel.isDownloaded()) {
                Log.d("sessionsAdapter:","downloaded");
                mPlayIconTextView.setVisibility(View.VISIBLE);
                mOperationButtonTextView.setVisibility(View.VISIBLE);
                mOperationButtonTextView.setText(R.string.delete);
                mOperationButtonTextView.setTextColor(Color.parseColor("#CC0000"));
            } else {
                Log.d("sessionsAdapter:","not sownloaded");
                mPlayIconTextView.setVisibility(View.GONE);
                if(courseModel.isCourseDownloadInProgress()) {
                    Log.d("sessionsAdapter:","2");
                    mPlayIconTextView.setVisibility(View.GONE);
                    // A static flag on the fragment, shared by all cards, decides whether an
                    // in-progress download is still active.
                    if(!CourseSessionsFragment.downloadServiceRunning){
                        mOperationButtonTextView.setVisibility(View.VISIBLE);
                        mOperationButtonTextView.setText(R.string.download);
                        mOperationButtonTextView.setTextColor(Color.parseColor("#777777"));
                    }
                    else{
                        mOperationButtonTextView.setVisibility(View.GONE);
                    }
                }
                else {
                    Log.d("sessionsAdapter:","3");
                    mOperationButtonTextView.setVisibility(View.VISIBLE);
                    mOperationButtonTextView.setText(R.string.download);
                    mOperationButtonTextView.setTextColor(Color.parseColor("#777777"));
                }
            }
            // The progress text is always refreshed, but only shown when the model asks for it. A
            // stale value stays set but hidden.
            mDownloadProgressTextView.setText(courseModel.getDownloadProgress());
            if (courseModel.isShowDownloadProgress()) {
                mDownloadProgressTextView.setVisibility(View.VISIBLE);
            } else {
                mDownloadProgressTextView.setVisibility(View.GONE);
            }

            // A new listener replaces the previous one on each bind. It captures this model and
            // position, and checks isDownloaded when tapped, so it follows later changes to the
            // same model object.
            mOperationButtonTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (courseModel.isDownloaded()) {
                        onCourseListener.openDeleteDialog(position);
                    } else {
                        onCourseListener.openDownloadDialog(position);
                    }
                }
            });

            // A downloaded course starts. A course neither downloaded nor downloading opens the
            // download dialog. A download in progress does nothing beyond logging. The icon is
            // only made visible for downloaded courses, but the model's state may have changed
            // since binding.
            mPlayIconTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("getCourseLayout:","inside");
                    if (courseModel.isDownloaded()) {
                        Log.d("getCourseLayout:","downloaded");
                        onCourseListener.startCourse(position);
                        return;
                    }
                    else if (!courseModel.isCourseDownloadInProgress()){
                        Log.d("getCourseLayout:","openDialog");
                        onCourseListener.openDownloadDialog(position);
                    }
                    Log.d("getCourseLayout:","nothing");
                }
            });
        }


    }
}
