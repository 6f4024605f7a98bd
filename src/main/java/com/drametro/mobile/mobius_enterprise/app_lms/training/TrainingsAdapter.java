/*
 * Renders a list of TrainingModel entries as RecyclerView rows, each showing name, description,
 * category, a fixed cover image, the end date, and optional comma-joined course and assessment
 * names. The adapter keeps the list it is given, and each holder reads its model from that list by
 * position whenever it is bound. A tap on a row's play icon passes that row's position to the
 * listener set through setOnTrainingOpenedListener. That listener has to be set before the first
 * tap, because the click handler calls it directly.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

import java.util.List;

/**
 * Stores the caller's list by reference, so positions reported to the listener index that same
 * list.
 */
class TrainingsAdapter extends RecyclerView.Adapter<TrainingsAdapter.TrainingViewHolder> {
    private List<TrainingModel> mTrainingModels;
    /**
     * Stays null until setOnTrainingOpenedListener is called.
     */
    private IOnTrainingOpenedListener mOnTrainingOpenedListener;

    TrainingsAdapter(List<TrainingModel> trainingModels) {
        mTrainingModels = trainingModels;
    }

    @Override
    public TrainingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row's layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_training, parent, false);

        return new TrainingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TrainingViewHolder holder, int position) {
        // Binding is left to the holder, which reads the model at this position from
        // mTrainingModels.
        holder.setView(position);
    }

    @Override
    public int getItemCount() {
        return mTrainingModels.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so each later bind reuses them without
     * searching the view tree again.
     */
    class TrainingViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mRelativeLayout;
        ImageView mImageView;
        RobotoTextView mTrainingTitleTextView;
        RobotoTextView mTrainingDescriptionTextView;
        RobotoTextView mTrainingCategoryTextView;
        RobotoTextView mEndDateTextView;
        RobotoTextView mPlayIcon;

        RobotoTextView mCoursesTextView;
        RobotoTextView mCourseNamesTextView;
        RobotoTextView mAssessmentsTextView;
        RobotoTextView mAssessmentNamesTextView;

        TrainingViewHolder(View itemView) {
            super(itemView);

            mRelativeLayout = itemView.findViewById(R.id.relativeLayout);
            mImageView = itemView.findViewById(R.id.coverImage);
            mTrainingTitleTextView = itemView.findViewById(R.id.trainingTitle);
            mTrainingDescriptionTextView = itemView.findViewById(R.id.trainingDescription);
            mTrainingCategoryTextView = itemView.findViewById(R.id.trainingCatgeory);
            mCoursesTextView = itemView.findViewById(R.id.coursesText);
            mCourseNamesTextView = itemView.findViewById(R.id.courses);
            mAssessmentsTextView = itemView.findViewById(R.id.assessmentsText);
            mAssessmentNamesTextView = itemView.findViewById(R.id.assessments);
            mEndDateTextView = itemView.findViewById(R.id.endDate);
            mPlayIcon = itemView.findViewById(R.id.playIcon);
        }

        /**
         * The position is final so the click listener created below reports the position bound
         * here; when the row is rebound, it gets a new listener with the new position.
         */
        public void setView(final int position) {
            TrainingModel model = mTrainingModels.get(position);
            mTrainingTitleTextView.setText(model.getName());
            mTrainingDescriptionTextView.setText(model.getDescription());
            mTrainingCategoryTextView.setText(model.getCategory());
            mImageView.setImageResource(R.drawable.cover_image_training);
            mEndDateTextView.setText(model.getEndDate());

            // Rows are recycled, so both branches set visibility explicitly; otherwise a row
            // hidden for an empty course list would stay hidden when reused for a training that
            // has courses.
            String courses = joinNames(model.getCourses());
            if (courses == null) {
                mCoursesTextView.setVisibility(View.GONE);
                mCourseNamesTextView.setVisibility(View.GONE);
            } else {
                mCoursesTextView.setVisibility(View.VISIBLE);
                mCourseNamesTextView.setVisibility(View.VISIBLE);
                mCourseNamesTextView.setText(courses);

            }
            String assessments = joinNames(model.getAssessments());
            if (assessments == null) {
                mAssessmentsTextView.setVisibility(View.GONE);
                mAssessmentNamesTextView.setVisibility(View.GONE);
            } else {
                mAssessmentsTextView.setVisibility(View.VISIBLE);
                mAssessmentNamesTextView.setVisibility(View.VISIBLE);
                mAssessmentNamesTextView.setText(assessments);
            }

            // Each bind replaces the previous click listener on this row's icon.
            mPlayIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnTrainingOpenedListener.openTraining(position);
                }

            });
        }

        // Joins the entries with ", "; returns null for an empty list.
        private String joinNames(List<String> list) {
            // The list must be non-null, because size() is called on it directly.
            if (list.size() > 0) {
                if (list.size() == 1) {
                    return list.get(0);
                } else {
                    String result = "";
                    // For ["A", "B", "C"], the loop appends A, ", ", B, ", ", C and breaks at the
                    // last index, giving "A, B, C" with no trailing separator.
                    for (int j = 0, len = list.size(); j < len; j++) {
                        result += list.get(j);
                        if (j == len - 1) {
                            break;
                        }
                        result += ", ";
                    }

                    return result;
                }

            }
            return null;


        }
    }

    /**
     * Implemented by the host to react to a play-icon tap; the position indexes the list given to
     * the adapter's constructor.
     */
    interface IOnTrainingOpenedListener {
        void openTraining(int position);
    }

    void setOnTrainingOpenedListener(IOnTrainingOpenedListener mOnTrainingOpenedListener) {
        this.mOnTrainingOpenedListener = mOnTrainingOpenedListener;
    }
}
