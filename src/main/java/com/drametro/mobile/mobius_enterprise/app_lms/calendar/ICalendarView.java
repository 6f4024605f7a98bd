/*
 * Callbacks through which CalendarPresenter hands the view its results: the trainings for a chosen
 * date, and separately the digital and the classroom days with their CalendarObject lists.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.calendar;

import com.drametro.mobile.mobius_enterprise.app_lms.models.CalendarObject;
import com.drametro.mobile.mobius_enterprise.app_lms.models.CalendarTrainingModel;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.List;

interface ICalendarView {

    void populateCalendardata(List<CalendarTrainingModel> calendarTrainingModels);

    void setDigitalTrainingDays(List<CalendarDay> digitalTrainingDays, List<CalendarObject> digitalDates);

    void setClassroomTrainingDays(List<CalendarDay> classroomTrainingDays, List<CalendarObject> classroomDates);
}
