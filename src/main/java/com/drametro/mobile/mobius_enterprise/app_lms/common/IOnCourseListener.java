/*
 * Every action takes a card position, an index into the implementing screen's course list.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.common;

/**
 * Callbacks of a course card, called by CourseSessionsAdapter and TrainingObjectsAdapter and
 * implemented by the screens that list courses.
 */
public interface IOnCourseListener {

    int getUserID();

    void openDeleteDialog(int position);

    void openDownloadDialog(int position);

    void startCourse(int position);
}
