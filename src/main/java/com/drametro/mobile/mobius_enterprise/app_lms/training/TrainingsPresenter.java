/*
 * Builds the training list for the screen. It reads the signed-in user's id from shared
 * preferences and runs raw SQL through the model classes' findWithQuery helpers. Per training it
 * looks up the category and collects the names of its courses and assessments. It then hands every
 * TrainingModel to the view in one displayTrainings call.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Training;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingCategory;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectCourse;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObjectPaper;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the current user's trainings from the local database and hands them to the view.
 */
class TrainingsPresenter {

    private static final String LMSAPP = "LMSAPP";

    private ITrainingView mView;

    TrainingsPresenter(ITrainingView view) {
        mView = view;
    }

    /**
     * Trainings linked to the user through user_training, newest first. No rows gives null, which
     * the view shows as "sync first".
     */
    void getTrainings() {
        // The id is read again on each call, so a change of signed-in user is picked up by the
        // next getTrainings without making a new presenter.
        int userId = new SharedPreferenceManager(LMP.getInstance()).getUserID();
        List<Training> trainings = Training.findWithQuery(Training.class, "SELECT t.* FROM training t JOIN user_training ut ON ut.training_id = t.id WHERE ut.user_id = ? ORDER BY t.created DESC", String.valueOf(userId));
        Log.d(LMSAPP, "Trainings for user " + userId + ": " + trainings.size());
        if (trainings.isEmpty()) {
            mView.displayTrainings(null);
            return;
        }
        ArrayList<TrainingModel> trainingModels = new ArrayList<>();
        for (Training training : trainings) {
            String id = String.valueOf(training.getId());
            // The int category id is widened to the long that findById takes. If no category row
            // exists, category stays null and the model gets a null category name.
            TrainingCategory category = TrainingCategory.findById(TrainingCategory.class, (long) training.trainingCategoryId);
            List<String> courses = new ArrayList<>();
            // Courses are training objects of type 1 and assessments, in the next loop, are type
            // 3. Each training costs two more queries, with its id passed as a string bind
            // argument.
            for (TrainingObjectCourse course : TrainingObjectCourse.findWithQuery(TrainingObjectCourse.class, "SELECT toc.* FROM training_object_course toc JOIN training_object tobj ON tobj.id = toc.training_object_id WHERE tobj.training_id = ? AND tobj.type = 1", id)) {
                courses.add(course.name);
            }
            List<String> assessments = new ArrayList<>();
            for (TrainingObjectPaper paper : TrainingObjectPaper.findWithQuery(TrainingObjectPaper.class, "SELECT tp.* FROM training_object_paper tp JOIN training_object tobj ON tobj.id = tp.training_object_id WHERE tobj.training_id = ? AND tobj.type = 3", id)) {
                assessments.add(paper.name);
            }
            // A training with no courses or papers still gets empty lists, never null. The end
            // date goes through TimeUtils.getDate.
            trainingModels.add(new TrainingModel(training.getId(), training.name, training.description,
                    category == null ? null : category.name, TimeUtils.getDate(training.endDate), courses, assessments));
        }
        mView.displayTrainings(trainingModels);
    }
}
