/*
 * Shows the signed-in user's training days on a month calendar and opens that day's training
 * details when a date is tapped. In onCreate it builds a presenter and a model over one
 * DatabaseManager and reads the user id from the "user" preferences. onViewCreated then installs
 * the tap listener and asks the presenter for classroom dates. Dates come back through
 * setClassroomTrainingDays and setDigitalTrainingDays, which store the raw date lists and add
 * decorators. A tap formats the day as MM/dd/yyyy and passes it with those lists to the presenter,
 * whose answer arrives in populateCalendardata.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.models.CalendarObject;
import com.drametro.mobile.mobius_enterprise.app_lms.models.CalendarTrainingModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.ClassroomDecorator;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DigitalDecorator;
import com.drametro.mobile.mobius_enterprise.app_lms.trainingday.TrainingDay;

import java.util.ArrayList;
import java.util.List;

/**
 * View side of the calendar screen; the presenter calls back into it through the ICalendarView
 * methods below.
 */
public class CalendarFragment extends BaseFragment implements ICalendarView {


    @BindView(R.id.calendarView)
    MaterialCalendarView mMaterialCalendarView;


    CalendarPresenter mCalendarPresenter;
    CalendarModel mCalendarModel;

    /**
     * Holds the last list given to populateCalendardata, kept only so it can be passed on to
     * TrainingDay.
     */
    List<CalendarTrainingModel> mCalendarTrainingModels;
    DatabaseManager mDatabaseManager = null;
    SharedPreferences mSharedPreferences = null;
    private static final String PREFERENCE = "user";
    /**
     * Stays -1 when no "id" is stored; the query in onViewCreated still runs, with "-1" as the
     * user id.
     */
    private int mUserID = -1;


    /**
     * These start empty and are replaced by the setters below, so a tap before any data arrives
     * matches nothing.
     */
    List<CalendarObject> mClassroomDates = new ArrayList<>();
    List<CalendarObject> mDigitalDates = new ArrayList<>();

    public final static String LMSAPP = "LMSAPP";

    public CalendarFragment() {
        // Required empty public constructor

    }

    public static Fragment newInstance() {
        return new CalendarFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LMP.getInstance().addUserActivity("Im in Calendar Screen", getActivity());

        // The presenter and the model refer to each other, so the presenter is built first and
        // then given the model through setCalendarModel. The presenter is passed to the model
        // twice, once as data listener and once as presenter.
        mCalendarPresenter = new CalendarPresenter(this);
        mDatabaseManager = new DatabaseManager(getActivity());
        mCalendarModel = new CalendarModel(getActivity(), mCalendarPresenter, mCalendarPresenter, mDatabaseManager);
        mCalendarPresenter.setCalendarModel(mCalendarModel);

        mSharedPreferences = getActivity().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        mUserID = mSharedPreferences.getInt("id", -1);
        if(mUserID == -1) {
            Toast.makeText(getActivity(), R.string.error_unknown_user, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the DatabaseManager opened in onCreate, whose readable database the model's tasks
        // share.
        mDatabaseManager.close();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_calendar, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Setting up an day selected listener on the calendar view
        mMaterialCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay date, boolean selected) {
                // Builds the zero-padded MM/dd/yyyy form that stored dates take after sanitizing,
                // so the model can compare plain strings; e.g. month 2 and day 5 give "03/05/"
                // followed by the year.
                int day =  date.getDay();
                int month = date.getMonth();
                int year = date.getYear();
                String dayString = "";
                //month is zero-based, build a MM/dd/yyyy string
                if(month < 10){
                    // Month 9 is October, whose two digits need no padding even though 9 is below
                    // 10.
                    if(month == 9){
                        dayString += "10/";
                    }else{
                        dayString += "0" + String.valueOf(month + 1) + "/";
                    }
                }
                else{
                    dayString += String.valueOf(month + 1) + "/";
                }
                if(day < 10){
                    dayString += "0"+String.valueOf(day) + "/";
                }
                else{
                    dayString += String.valueOf(day) + "/";
                }
                dayString += String.valueOf(year);
                Log.d(LMSAPP, "selected date is " + dayString);
                // Passes the lists as they stand at tap time, so only dates delivered by then can
                // match.
                mCalendarPresenter.getCalendarDataByDates(dayString, mClassroomDates, mDigitalDates);
            }
        });

        //prepare LMS data to populate calendar view
        Log.d(LMSAPP, "onViewCreated() calendar fragment");
        // Only classroom dates are requested here; the id goes as text, "-1" for an unknown user.
        mCalendarPresenter.getClassroomDatesWithData(String.valueOf(mUserID));
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void populateCalendardata(List<CalendarTrainingModel> calendarTrainingModels) {
        //send data to another actiivty TrainingDay
        mCalendarTrainingModels = calendarTrainingModels;
        // TrainingDay is opened for every result, including an empty list.
        Intent intent = TrainingDay.newInstance(getActivity(), mCalendarTrainingModels);
        getActivity().startActivity(intent);
    }

    @Override
    public void setDigitalTrainingDays(List<CalendarDay> digitalTrainingDays, List<CalendarObject> digitalDates) {
        this.mDigitalDates = digitalDates;
        // A null days list leaves the calendar without that decorator, but the stored date list is
        // still replaced.
        if(digitalTrainingDays != null) {
            mMaterialCalendarView.addDecorator(new DigitalDecorator(digitalTrainingDays));
        }
    }

    @Override
    public void setClassroomTrainingDays(List<CalendarDay> classroomTrainingDays, List<CalendarObject> classroomDates) {
        this.mClassroomDates = classroomDates;
        if(classroomTrainingDays != null){
            mMaterialCalendarView.addDecorator(new ClassroomDecorator(classroomTrainingDays));
        }
    }
}
