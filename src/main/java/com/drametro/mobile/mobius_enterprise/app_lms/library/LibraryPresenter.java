/*
 * Library presenter. It relays a level request to LibraryModel. When the answer comes back, it
 * checks the server's error flag and has the same model parse both arrays. It then gives the view
 * either the lists plus the raw answer, or an error.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.library;

import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCategoryModel;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCourseModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks LibraryModel for one level of the library and hands the parsed categories and courses to
 * the view.
 */
public class LibraryPresenter implements LibraryModel.ILibraryModelListener {

    public static final String LMSAPP = "LMSAPP";

    private ILibraryView mView;
    private LibraryModel mLibraryModel;

    public LibraryPresenter(ILibraryView view) {
        mView = view;
    }

    /**
     * Must be called before getPublicDigitalLibrary, because the constructor leaves the model
     * null.
     */
    public void setLibraryModel(LibraryModel libraryModel) {
        mLibraryModel = libraryModel;
    }

    /**
     * categoryId -1 asks for the top level.
     */
    public void getPublicDigitalLibrary(int categoryId, String token) {
        mLibraryModel.getPublicDigitalLibrary(categoryId, token);
    }

    @Override
    public void onLibrarySuccess(JSONObject response) {
        // An error answer has no lists; its message is shown when there is one.
        if (response.optInt("error", 0) == 1) {
            // optString returns the null fallback when "msg" is absent, which makes the view use
            // its default text.
            mView.processError(response.optString("msg", null));
            return;
        }
        try {
            // Both arrays are required: if either key is missing, the view gets the default error
            // and no lists, even when the other array was present.
            List<LibraryCategoryModel> categories = mLibraryModel.getLibraryCategoryModel(response.getJSONArray("categories"));
            List<LibraryCourseModel> courses = mLibraryModel.getLibraryCourseModel(response.getJSONArray("courses"));
            mView.addLibraryObjects(categories, courses, response.toString());
        } catch (JSONException e) {
            Log.d(LMSAPP, "library response: " + e);
            mView.processError(null);
        }
    }

    @Override
    public void onLibraryError(String error) {
        Log.d(LMSAPP, "library error: " + error);
        // The transport error text is only logged; the view always gets null and so shows its
        // default message.
        mView.processError(null);
    }
}
