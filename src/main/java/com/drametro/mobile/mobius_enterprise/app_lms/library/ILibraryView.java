/*
 * Operations the library presenter uses to update the screen: show one level of categories and
 * courses, report errors or toasts, and change one course row's progress, completion or removal by
 * position.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.library;

import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCategoryModel;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCourseModel;

import java.util.List;

/**
 * View side of the public digital library, implemented by LibraryFragment and driven by
 * LibraryPresenter.
 */
public interface ILibraryView {

    void deleteCourse(int position);

    /**
     * A null error shows the default "Unable to fetch data from library." message.
     */
    void processError(String error);

    /**
     * manifest is the whole server answer as text; it is kept to go back to this level.
     */
    void addLibraryObjects(List<LibraryCategoryModel> categoryModels, List<LibraryCourseModel> courseModels, String manifest);

    /**
     * progress is display text, not a number; position picks the row to update.
     */
    void updateContentProgress(String progress, int position);

    void processDownloadedContent(int position);

    void showToast(String message);
}
