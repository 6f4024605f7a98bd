/*
 * Shows a scrollable, numbered text summary of training entries handed to the activity through its
 * launching Intent. newInstance packs the list as a Serializable extra under TRAINING_KEY, and
 * onCreate reads it back under the same key, so the two must stay in step. Each entry's start and
 * end dates pass through parseDateToddMMyyyy, which swaps the month and day positions before
 * display.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.trainingday;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.CalendarTrainingModel;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TrainingDay extends BaseActivity {

    private static final String TRAINING_KEY = "com.drametro.mobile.mobius_enterprise.app_lms.trainingday.trainingKey";
    private List<CalendarTrainingModel> mCalendarTrainingModels;

    @BindView(R.id.trainingList) RobotoTextView trainingList;

    /**
     * The list is cast to Serializable, so the caller must pass a serializable implementation such
     * as ArrayList, or this cast throws ClassCastException.
     */
    public static Intent newInstance(Context context, List<CalendarTrainingModel> trainingModel) {
        Intent intent = new Intent(context, TrainingDay.class);
        intent.putExtra(TRAINING_KEY, (Serializable) trainingModel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_day);

        if(getIntent() == null) return;

        mCalendarTrainingModels = (List<CalendarTrainingModel>) getIntent()
                .getSerializableExtra(TRAINING_KEY);

        // A missing extra and an empty list are treated alike: the no-training message is shown
        // and the scrolling setup and list building are skipped.
        if(mCalendarTrainingModels == null || mCalendarTrainingModels.size() == 0) {
            trainingList.setText(R.string.no_training);
            return;
        }

        //setting the training information in a list in the training list textview with movement method
        trainingList.setMovementMethod(new ScrollingMovementMethod());
        // setText replaces any earlier content, and every later line is appended after this
        // heading and a blank line.
        trainingList.setText(R.string.scheduled_training);
        trainingList.append("\n\n");
        Log.d("TrainingDay", "here");
        int i = 0;
        // Entries are numbered from 1 by the pre-increment, so the first block starts "1. "
        // followed by the name, then four-space indented detail lines, then a blank line between
        // entries.
        for(CalendarTrainingModel calendarTrainingModel : mCalendarTrainingModels) {
            //since local date got in "MM/dd/yyyy" format, we need to parse it to "dd/MM/yyyy"
            trainingList.append(String.valueOf(++i) + ". " + calendarTrainingModel.getName() + "\n");
            trainingList.append("    Ilt: " + calendarTrainingModel.getIltName() + "\n");
            trainingList.append("    Trainer: " + calendarTrainingModel.getTrainer() + "\n");
            trainingList.append("    Location: " + calendarTrainingModel.getLocation() + "\n");
            trainingList.append("    Start Date: " + parseDateToddMMyyyy(calendarTrainingModel.getStartDate()) + "\n");
            trainingList.append("    End Date: " + parseDateToddMMyyyy(calendarTrainingModel.getEndDate()) + "\n\n");
        }
    }

    /**
     * Parses the text as MM/dd/yyyy and re-emits it as dd/MM/yyyy, so a value with month 03 and
     * day 25 comes out with 25 first and 03 second. On a ParseException it logs and returns null,
     * which the caller's string concatenation shows as the text "null".
     */
    public String parseDateToddMMyyyy(String time) {
        String inputPattern = "MM/dd/yyyy";
        String outputPattern = "dd/MM/yyyy";
        // Both formatters are built fresh on each call with the default locale, so no formatter
        // instance is shared between calls.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String str = null;

        try {
            Date date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            Log.d("parseDateToddMMyyyy", "error");
            e.printStackTrace();
        }
        Log.d("parseDateToddMMyyyy", String.valueOf(str));
        return str;
    }
}
