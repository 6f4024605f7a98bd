/*
 * View contract the training list presenter drives: one call shows the list, the other shows a
 * toast.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

import java.util.ArrayList;

interface ITrainingView {

    /**
     * A null list means there are no trainings (not synced yet).
     */
    void displayTrainings(ArrayList<TrainingModel> trainingModels);

    /**
     * With a messageId of -1 the message is shown; otherwise messageId is a string resource.
     */
    void showToast(String message, int messageId);
}
