/*
 * Network and parsing half of the library screen. getPublicDigitalLibrary posts a token and a
 * category id, then passes the raw JSON answer or the error text to ILibraryModelListener. The
 * presenter then calls getLibraryCategoryModel and getLibraryCourseModel on this same object to
 * turn the answer's arrays into models. Parsing is lenient per entry: a bad element is logged and
 * dropped while the rest are kept. In this class the context is used only to look for downloaded
 * course folders.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.library;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCategoryModel;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.FileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one level of the public digital library from the server and turns its lists into
 * models. Answers go to the listener on the main thread.
 */
public class LibraryModel {

    /**
     * Log tag shared by the parse failures below.
     */
    public static final String LMSAPP = "LMSAPP";

    private Context mContext;
    private ILibraryModelListener mListener;
    private LibraryPresenter mLibraryPresenter;

    public LibraryModel(Context context, ILibraryModelListener listener, LibraryPresenter presenter) {
        mContext = context;
        mListener = listener;
        mLibraryPresenter = presenter;
    }

    public interface ILibraryModelListener {
        void onLibrarySuccess(JSONObject response);

        void onLibraryError(String error);
    }

    /**
     * POSTs {"token", "category_id"} to jxGetLibrary; the answer holds "categories" and "courses".
     */
    void getPublicDigitalLibrary(int categoryId, String token) {
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("token", token);
            bodyParams.put("category_id", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
            // If the body cannot be built, no request is made, so neither listener method is ever
            // called.
            return;
        }
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Content-Type", "application/x-www-form-urlencoded");
        // Length of the JSON text in bytes, in the platform default charset; for
        // {"token":"ab","category_id":-1} that is 31.
        headerParams.put("Content-Length", Integer.toString(bodyParams.toString().getBytes().length));
        headerParams.put("Content-Language", "en-US");

        // The endpoint is the stored domain name with the API path appended; a null domain would
        // yield a URL starting with "null".
        LMP.getInstance().getJSONObject(
                Request.Method.POST,
                LMP.getInstance().getDomainName() + "/index.php?r=mobile/api/jxGetLibrary",
                bodyParams,
                headerParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mListener.onLibrarySuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the error's message is passed on, and it may be null; the status
                        // code and response body are dropped.
                        mListener.onLibraryError(error.getMessage());
                    }
                });
    }

    /**
     * Each course is marked downloaded when its folder is on the device.
     */
    public List<LibraryCourseModel> getLibraryCourseModel(JSONArray courses) {
        List<LibraryCourseModel> list = new ArrayList<>();
        FileManager fileManager = new FileManager();
        // courses must not be null; an empty array gives an empty list.
        for (int i = 0; i < courses.length(); i++) {
            try {
                // Any missing or mistyped field throws JSONException, so that whole course is
                // skipped: three entries where the second lacks "size" give a list of two.
                JSONObject course = courses.getJSONObject(i);
                LibraryCourseModel model = new LibraryCourseModel();
                model.setId(course.getInt("id"));
                model.setTitle(course.getString("title"));
                model.setDescription(course.getString("description"));
                model.setType(course.getInt("type"));
                model.setSize(course.getDouble("size"));
                model.setContentId(course.getInt("contentId"));
                model.setExtension(course.getString("extension"));
                // Download state is read from local storage at parse time, and this class never
                // refreshes it afterwards.
                model.setDownloaded(fileManager.isCourseInDevice(mContext, course.getInt("id"), course.getInt("type")));
                // New entries start with no progress text and the progress line hidden, matching a
                // course with no download running.
                model.setShowDownloadProgress(false);
                model.setDownloadProgress(null);
                list.add(model);
            } catch (JSONException e) {
                Log.d(LMSAPP, "library course: " + e);
            }
        }
        return list;
    }

    public List<LibraryCategoryModel> getLibraryCategoryModel(JSONArray categories) {
        List<LibraryCategoryModel> list = new ArrayList<>();
        // Same per-entry rule as for courses: a category without an int "id" or a "title" is
        // dropped, and the rest are kept.
        for (int i = 0; i < categories.length(); i++) {
            try {
                JSONObject category = categories.getJSONObject(i);
                LibraryCategoryModel model = new LibraryCategoryModel();
                model.setId(category.getInt("id"));
                model.setTitle(category.getString("title"));
                list.add(model);
            } catch (JSONException e) {
                Log.d(LMSAPP, "library category: " + e);
            }
        }
        return list;
    }
}
