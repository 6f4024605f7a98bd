/*
 * Passes the view's two requests to CalendarModel and hands the model's three results to
 * ICalendarView unchanged. setCalendarModel must be called before either request method, since
 * mCalendarModel starts null and would throw a NullPointerException. Results go to the view
 * through the onCalendarDatalistener methods this class implements.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.calendar;

import com.drametro.mobile.mobius_enterprise.app_lms.models.CalendarObject;
import com.drametro.mobile.mobius_enterprise.app_lms.models.CalendarTrainingModel;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.List;

/**
 * Forwards the view's requests to CalendarModel and the model's results back to the view.
 */
class CalendarPresenter implements CalendarModel.onCalendarDatalistener {

    private ICalendarView mView;
    private CalendarModel mCalendarModel;

    /**
     * The view is held for the presenter's whole life; nothing detaches it, so results that arrive
     * later still reach it.
     */
    CalendarPresenter(ICalendarView view) {
        mView = view;
    }

    void setCalendarModel(CalendarModel calendarModel) {
        mCalendarModel = calendarModel;
    }

    void getClassroomDatesWithData(String userId) {
        mCalendarModel.getClassroomDatesWithData(userId);
    }

    void getCalendarDataByDates(String selectedDate, List<CalendarObject> classroomDates, List<CalendarObject> digitalDates) {
        mCalendarModel.getCalendarDataByDates(selectedDate, classroomDates, digitalDates);
    }

    @Override
    public void ongetCalendarDataByDates(List<CalendarTrainingModel> calendarTrainingModels) {
        mView.populateCalendardata(calendarTrainingModels);
    }

    @Override
    public void ongetDigitalDatesWithData(List<CalendarDay> digitalTrainingDays, List<CalendarObject> digitalDates) {
        // Digital and classroom days arrive in separate callbacks, each with its own
        // CalendarObject list.
        mView.setDigitalTrainingDays(digitalTrainingDays, digitalDates);
    }

    @Override
    public void ongetClassroomDatesWithData(List<CalendarDay> classroomTrainingDays, List<CalendarObject> classroomDates) {
        mView.setClassroomTrainingDays(classroomTrainingDays, classroomDates);
    }
}
