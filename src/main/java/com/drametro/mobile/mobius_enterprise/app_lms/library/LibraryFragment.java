/*
 * Shows the public digital library as a list of categories and courses that the user can move
 * through, and downloads, unzips, opens and deletes courses from it. Moving into categories uses
 * two parallel stacks: one holds the manifest JSON strings of earlier levels, the other holds
 * category ids. The back button can then re-render an earlier level from its saved manifest
 * without a new request. Library data arrives from LibraryPresenter through addLibraryObjects or
 * processError. Download progress and completion arrive either through LibraryDataReceiver or
 * through broadcasts registered between onResume and onPause. Both download paths are keyed by the
 * adapter position captured when the download started and by the "PDL" plus category id caller
 * string.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.library;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCategoryModel;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.Decompress;
import com.drametro.mobile.mobius_enterprise.app_lms.others.FileManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.scorm.ScormActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.DownloadContent;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Course;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.DownloadUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryFragment extends BaseFragment implements ILibraryView, LibraryAdapter.ILibraryAdapterCallback {

    private static final String FRAGMENT = "LibraryFragment";
    public static final String LMSAPP = "LMSAPP";
    public static final String DOWNLOAD_CANCELLED = "Download cancelled";
    /**
     * Static, so every instance of the screen shares it. It is refreshed from the running-service
     * list in onViewCreated and onResume, and set to true when a download is started here.
     */
    public static boolean downloadServiceRunning = false;
    private static final String OTHER_COURSE_DOWNLOAD_UNDER_PROGRESS = "Another Course is currently being downloaded. Please wait while the previous download finishes.";
    public static final String MB_SPACE_IS_NEEDED_FOR_THIS_COURSE_PROCEED_WITH_DOWNLOAD = " MB space is needed for this course. Proceed with download?";
    public static final String UNABLE_TO_FETCH_DATA_FROM_LIBRARY = "Unable to fetch data from library.";
    public static final String INSTALL_APPLICATION_TO_PLAY_FILE_OF_TYPE = "Install application to play file of type : ";
    public static final int KB_PER_MB = 1024;//used for calculating in MB's
    /**
     * Result codes handled by LibraryDataReceiver: a progress update, a finished download, and a
     * fresh library manifest.
     */
    private static final int CONTENT_PROGRESS = 2;
    private static final int CONTENT_DOWNLOADED = 3;
    private static final int LIBRARY = 10;
    private static final String DASHBOARD = "Dashboard";
    public static final int PERCENT = 100;

    /**
     * Category ids of the levels entered so far, with -1 pushed first as the root. It always holds
     * one more entry than mStack, and its top is the category currently shown.
     */
    private Stack parent;
    /**
     * Current category id. It becomes part of the caller string given to downloads and is compared
     * against the "context" extra of every broadcast.
     */
    public int parentCategory;
    /**
     * Manifest JSON strings of the levels above the current one. It is empty at the root, which is
     * when the back button is hidden, and is set to null in onDestroy.
     */
    private Stack mStack;

    @BindView(R.id.backLibrary)
    FloatingActionButton mFloatingActionButton;

    @BindView(R.id.recycler_view_library)
    RecyclerView recyclerViewCategory;

    private LibraryAdapter mLibraryAdapter;

    private List<Object> mLibraryObjects;

    private String mToken;
    /**
     * Raw JSON of the level currently shown; pushManifest saves it on mStack before descending.
     */
    private String mManifest;

    private LibraryModel mLibraryModel;
    private LibraryPresenter mLibraryPresenter;
    private ProgressDialog dialog;
    /**
     * Last course the user chose to download. The network_error broadcast resets this model rather
     * than the one at the broadcast position.
     */
    private LibraryCourseModel selectedLibraryCourseModel;
    private long mUserID;
    /**
     * "PDL" followed by the category id at download time, e.g. "PDL5"; broadcasts must echo it
     * back to be processed.
     */
    private String caller;

    public LibraryFragment() { }

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LMP.getInstance().addUserActivity("Im in " + "PDL" + " Screen", getActivity());
        mStack = new Stack();
        parent = new Stack();
        parentCategory = -1;
        parent.push(parentCategory);
        mLibraryPresenter = new LibraryPresenter(this);
        mLibraryModel = new LibraryModel(getActivity(), mLibraryPresenter, mLibraryPresenter);
        mLibraryPresenter.setLibraryModel(mLibraryModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUserID = getContext().getSharedPreferences("user", Context.MODE_PRIVATE).getInt("id", -1);
        mToken = new SharedPreferenceManager(getContext()).getToken();

        mLibraryObjects = new ArrayList<Object>();
        mLibraryAdapter = new LibraryAdapter(mLibraryObjects);
        mLibraryAdapter.setCallback(this);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerViewCategory.setLayoutManager(llm);
        recyclerViewCategory.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCategory.setAdapter(mLibraryAdapter);

        mFloatingActionButton.setBackgroundColor(getResources().getColor(R.color.main_color_500));
        mFloatingActionButton.setVisibility(View.GONE);

        // Picks up a download service left running from an earlier visit, so the
        // concurrent-download check in openDownloadDialog still applies.
        if (isServiceRunning(DownloadContent.class))
        {
            downloadServiceRunning = true;
            Log.d("ServiceRunning:oncreate", "running");
        }

        else
        {
            downloadServiceRunning = false;
            Log.d("ServiceRunning:oncreate", "not running");
        }
        mLibraryPresenter.getPublicDigitalLibrary(-1, mToken);
    }

    @OnClick(R.id.backLibrary)
    public void onClick(View v) {
        GoBack();
    }

    @Override
    public void onResume() {
        if (isServiceRunning(DownloadContent.class))
        {
            downloadServiceRunning = true;
            Log.d("ServiceRunning", "running");
        }
        else
        {
            downloadServiceRunning = false;
            Log.d("ServiceRunning", "not running");
        }

        super.onResume();
        // Registered here and unregistered in onPause, so progress broadcasts sent while the
        // screen is paused are not received.
        getActivity().registerReceiver(mReceiver, GetIntentFilter());

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getActivity().setTitle("Public Digital Library");
    }

    /**
     * Only these three actions reach mReceiver; any other action would fall to its default branch.
     */
    private IntentFilter GetIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("network_error");
        intentFilter.addAction("course_download_progress");
        intentFilter.addAction("course_download_completed");
        return intentFilter;
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStack = null;
    }

    /**
     * Returns to the previous level by popping the saved manifest and the current category id; the
     * new top of the category stack becomes parentCategory. For example, after entering category 5
     * from the root, mStack holds the root manifest and the id stack holds -1 and 5. Going back
     * leaves only -1 and re-renders the root manifest locally. The list is cleared first so stale
     * rows vanish before ProcessResponse refills it.
     */
    private void GoBack() {
        if(mStack.isEmpty())
            return;

        mLibraryObjects.clear();
        mLibraryAdapter.notifyDataSetChanged();

        mManifest = (String) mStack.pop();
        parent.pop();
        this.parentCategory = (Integer) parent.peek();

        Log.d(LMSAPP + FRAGMENT, "previous manifest = " + mManifest);
        ProcessResponse(mManifest);
    }

    private void setLibraryObjects() {
        mLibraryAdapter.setObjects(mLibraryObjects);
        mLibraryAdapter.notifyDataSetChanged();
    }

    /**
     * Compares fully qualified class names against ActivityManager's list of running services,
     * asking for up to Integer.MAX_VALUE entries. Returns false when no entry matches.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Reports that a course was opened by posting the token and course id to the library-clicks
     * endpoint of the current domain. The request is not awaited, so startCourse opens the course
     * whatever the outcome. A JSONException while building the body only prints a stack trace and
     * sends nothing.
     */
    private void setLibraryClicks(int courseId) {
        JSONObject bodyParams = new JSONObject();
        try {
            bodyParams.put("token", mToken);
            bodyParams.put("courseId", courseId);

            Map<String,String> headerParams = new HashMap<>();
            headerParams.put("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length is the byte count of the JSON text in the platform default charset.
            headerParams.put("Content-Length", Integer.toString(bodyParams.toString().getBytes().length));
            headerParams.put("Content-Language", "en-US");

            String domainName = LMP.getInstance().getDomainName();

            // the token is left out of the log
            Log.d(LMSAPP, "params : courseId=" + courseId);
            Log.d(LMSAPP, "domain name : "+domainName);
            LMP.getInstance().getJSONObject(
                    Request.Method.POST,
                    domainName+"/index.php?r=mobile/api/jxSetLibraryClicks",
                    bodyParams,
                    headerParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                onLibraryClicksSuccess(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d(LMSAPP, "Out of Library clicks");
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(LMSAPP, "Error in Library clicks");
                            onLibraryClicksError(error.getMessage());
                        }
                    }
            );
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A response whose "error" field is 1 hands its "msg" to onLibraryClicksError. A missing
     * "error" field throws JSONException, which the response listener prints.
     */
    private void onLibraryClicksSuccess(JSONObject response) throws JSONException {
        Log.d(LMSAPP, "Response : " + response);
        if(response.getInt("error") == 1) {
            onLibraryClicksError(response.getString("msg"));
        }
    }

    /**
     * Shows a connection toast only when the message is null or names Volley's ServerError or
     * TimeoutError class. Any other message, including server "msg" text, is dropped without a
     * toast.
     */
    private void onLibraryClicksError(String error) {
        if (error==null)
            Toast.makeText(getActivity(), "Internet error. Please check the connection.", Toast.LENGTH_SHORT).show();
        else if(error.equals("com.android.volley.ServerError"))
            Toast.makeText(getActivity(), "Internet error. Please check the connection.", Toast.LENGTH_SHORT).show();
        else if(error.equals("com.android.volley.TimeoutError"))
            Toast.makeText(getActivity(), "Internet error. Please check the connection.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void pushManifest(int position) {
        if (!NetworkUtils.isInternetAvaliable()) {
            showToast("Please Check Your Internet Connectivity");
            return;
        }

        mStack.push(mManifest);
        LibraryCategoryModel libraryCategoryModel = (LibraryCategoryModel) this.mLibraryObjects.get(position);
        this.mLibraryObjects.clear();
        this.mLibraryAdapter.notifyDataSetChanged();
        parentCategory = libraryCategoryModel.getId();
        parent.push(parentCategory);
        mLibraryPresenter.getPublicDigitalLibrary(libraryCategoryModel.getId(), mToken);
        if(!mStack.isEmpty()) {
            mFloatingActionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openDownloadDialog(final int position) {
        final LibraryCourseModel libraryCourseModel = (LibraryCourseModel) mLibraryObjects.get(position);
        selectedLibraryCourseModel = libraryCourseModel;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //Setting message manually and performing action on button click
        builder.setMessage(String.valueOf(libraryCourseModel.getSize()) + MB_SPACE_IS_NEEDED_FOR_THIS_COURSE_PROCEED_WITH_DOWNLOAD);
        final DownloadUtils downloadUtils = new DownloadUtils();
        final int courseId = libraryCourseModel.getId();
        Log.d(LMSAPP, "Course id: " + courseId);
        final int contentId = libraryCourseModel.getContentId();
        final int courseType = libraryCourseModel.getType();
        final double courseSize = libraryCourseModel.getSize();
        final ResultReceiver libraryDataReceiver = new LibraryDataReceiver(new Handler(), position);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (!NetworkUtils.isInternetAvaliable()) {
                    showToast("Please Check Your Internet Connectivity");
                    return;
                }
                // A second download is refused only when the service is believed to be running and
                // CourseUtils reports a course in progress.
                if (downloadServiceRunning) {
                    // Another Course is currently being downloaded. Please wait while the previous download finishes.
                    if (CourseUtils.isAnyCourseDownloading()) {
                        showToast(OTHER_COURSE_DOWNLOAD_UNDER_PROGRESS);
                        return;
                    }
                }

                Log.d("openDownloadDialog", "course downloading");
                // The row is marked as downloading and the progress dialog is shown before the
                // request. All of this is rolled back if downloadCourse returns false.
                libraryCourseModel.setCourseDownloadProgressFlag(true);
                downloadServiceRunning = true;
                mLibraryAdapter.notifyDataSetChanged();
                // Captured at confirmation time, so a broadcast is only processed while the same
                // category is on screen.
                caller = "PDL" + parentCategory;
                selectedLibraryCourseModel = libraryCourseModel;
                processDialogBox();
                if (!downloadUtils.downloadCourse(getActivity(), courseId, contentId, courseType, courseSize, libraryDataReceiver, position, caller)) {
                    libraryCourseModel.setCourseDownloadProgressFlag(false);
                    libraryCourseModel.setDownloaded(false);
                    mLibraryAdapter.notifyDataSetChanged();
                    LibraryFragment.this.dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getActivity(), DOWNLOAD_CANCELLED, Toast.LENGTH_SHORT).show();
            }
        });
        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void startCourse(int position) {
        final LibraryCourseModel libraryCourseModel = (LibraryCourseModel) mLibraryObjects.get(position);
        setLibraryClicks(libraryCourseModel.getId());
        // type 1 is a SCORM course
        if (libraryCourseModel.getType() == 1) {
            Intent intent = new Intent(getActivity(), ScormActivity.class);
            intent.putExtra("user_id", "-9999");
            intent.putExtra("course_id", Long.valueOf(libraryCourseModel.getId()));
            intent.putExtra("csr_id", "-9999");
            getActivity().startActivity(intent);
        } else {
            String mimeType = DownloadUtils.getMimeType(libraryCourseModel.getExtension());
            if (mimeType == null) {
                Toast.makeText(getActivity(), INSTALL_APPLICATION_TO_PLAY_FILE_OF_TYPE + libraryCourseModel.getExtension(), Toast.LENGTH_LONG).show();
                return;
            }
            String loginId = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("loginID", null);
            DownloadUtils.launchFlash(getActivity(), mimeType, libraryCourseModel.getExtension(), loginId, String.valueOf(libraryCourseModel.getId()));
        }
    }

    @Override
    public void openDeleteDialog(final int position) {
        final LibraryCourseModel libraryCourseModel = (LibraryCourseModel) mLibraryObjects.get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //Setting message manually and performing action on button click
        builder.setMessage("Delete " + libraryCourseModel.getTitle() + "?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteCourse(position);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void deleteCourse(int position) {
        LibraryCourseModel libraryCourseModel = (LibraryCourseModel) mLibraryObjects.get(position);

        //delete file
        FileManager fileManager = new FileManager();
        if (!fileManager.deleteCourse(getActivity(), libraryCourseModel.getId(), libraryCourseModel.getType()))
            return;

        Course course = Course.findById(Course.class, Integer.valueOf(libraryCourseModel.getId()));

        Log.d("CourseSessionModel::deleteCourse", "deleting " + libraryCourseModel.getId());
        List<CourseDownloadStatus> courseDownloadStatusList = CourseDownloadStatus.find(CourseDownloadStatus.class, "course_id = ? LIMIT 1", String.valueOf(libraryCourseModel.getId()));
        if (courseDownloadStatusList != null && !courseDownloadStatusList.isEmpty()) {
            Log.d("CourseSessionModel::deleteCourse", "status fpund");
            courseDownloadStatusList.get(0).downloadStatus = 0;
            courseDownloadStatusList.get(0).save();
        }
        Toast.makeText(getActivity(), "Course deleted (" + String.valueOf(libraryCourseModel.getSize()) + " MB memory cleared)", Toast.LENGTH_SHORT).show();
        libraryCourseModel.setDownloadProgress(null);
        libraryCourseModel.setDownloaded(false);
        libraryCourseModel.setCourseDownloadProgressFlag(false);
        mLibraryAdapter.notifyItemChanged(position);
        // Logging only: at the root the stack is empty, so peek throws EmptyStackException, which
        // is caught here.
        try {
            Log.d(LMSAPP + FRAGMENT, "stack top = " + mStack.peek().toString());
        } catch (Exception e) {
            Log.d(LMSAPP, "exception: " + e);
        }
    }

    @Override
    public void processError(String error) {
        if(mStack != null && !mStack.isEmpty()) {
            mFloatingActionButton.setVisibility(View.VISIBLE);
        }else{
            mFloatingActionButton.setVisibility(View.GONE);
        }

        if (error == null) {
            Log.d(LMSAPP + FRAGMENT, "download library response is null");
            Toast.makeText(getActivity(), UNABLE_TO_FETCH_DATA_FROM_LIBRARY, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void addLibraryObjects(List<LibraryCategoryModel> categoryModels, List<LibraryCourseModel> courseModels, String manifest) {
        mManifest = manifest;
        mLibraryObjects.clear();
        mLibraryObjects.addAll(categoryModels);
        mLibraryObjects.addAll(courseModels);
        setLibraryObjects();
    }


    @Override
    public void updateContentProgress(String progress, int position) {

        try {
            LibraryCourseModel libraryCourseModel = (LibraryCourseModel) mLibraryObjects.get(position);
            double progressByte = Double.parseDouble(progress);
            double percentage = progressByte / (libraryCourseModel.getSize() * KB_PER_MB);
            percentage = PERCENT * percentage;
            String percentageString = String.valueOf(percentage);
            int i = 0;
            while (i < percentageString.length() && percentageString.charAt(i) != '.') {
                i++;
            }
            percentageString = percentageString.substring(0, i) + " %";
            libraryCourseModel.setDownloadProgress(percentageString);
            libraryCourseModel.setShowDownloadProgress(true);
        } catch (Exception e) {
        }

        mLibraryAdapter.notifyItemChanged(position);

    }

    @Override
    public void processDownloadedContent(int position) {
        Log.d(LMSAPP, "processDownloadedContent : " + "unzipping course ");
        boolean script = false;

        LibraryCourseModel libraryCourseModel = (LibraryCourseModel) mLibraryObjects.get(position);
        libraryCourseModel.setDownloaded(true);

        String loginId = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("loginID", null);
        int courseId = libraryCourseModel.getId();
        String zipPath = null;
        String unzipPath = null;
        // type 2 is a non-SCORM course
        if (libraryCourseModel.getType() == 2) {
            Log.d(LMSAPP, "Course is non scorm so it will be saved in the sdcard");
            zipPath = FileManager.getZipLocation(false, getActivity(), loginId, courseId);
            unzipPath = FileManager.getUnzipLocation(false, getActivity(), loginId, courseId);

        } else {
            script = true;
            Log.d(LMSAPP, "Course is scorm so it will be saved in internal memory");
            zipPath = FileManager.getZipLocation(true, getActivity(), loginId, courseId);
            unzipPath = FileManager.getUnzipLocation(true, getActivity(), loginId, courseId);

        }


        File unzippedFolder = new File(unzipPath);

        if (!unzippedFolder.isDirectory())
            if (!unzippedFolder.mkdir()) {
                android.util.Log.d(LMSAPP, "could not creating unzipping folder");
                Toast.makeText(getActivity(), R.string.error_unzip, Toast.LENGTH_SHORT).show();
                return;
            }

        Decompress decompress = new Decompress(zipPath, unzipPath);
        decompress.unzip(script);

        //delete zip
        FileManager fileManager = new FileManager();
        if (!fileManager.deleteFile(zipPath)) {
            android.util.Log.d(LMSAPP + FRAGMENT, "failed to delete zip");
        }
        libraryCourseModel.setDownloaded(true);
        libraryCourseModel.setShowDownloadProgress(false);
        libraryCourseModel.setCourseDownloadProgressFlag(false);
        mLibraryAdapter.notifyItemChanged(position);
        startCourse(position);
    }

    /**
     * Re-renders a stored manifest. Both "categories" and "courses" must be present as arrays.
     * Otherwise the JSONException is printed and the list keeps its contents, which after GoBack
     * is empty.
     */
    private void ProcessResponse(String response) {
        if (response == null) {
            Log.d(LMSAPP + FRAGMENT, "download library response is null");
            Toast.makeText(getActivity(), UNABLE_TO_FETCH_DATA_FROM_LIBRARY, Toast.LENGTH_SHORT).show();
            return;
        }

        // Done before parsing so the back button is right even if parsing fails.
        if(mStack != null && !mStack.isEmpty()) {
            mFloatingActionButton.setVisibility(View.VISIBLE);
        }else{
            mFloatingActionButton.setVisibility(View.GONE);
        }

        try {
            JSONObject json = new JSONObject(response);
            JSONArray categories = json.getJSONArray("categories");
            JSONArray courses = json.getJSONArray("courses");
            List<LibraryCourseModel> courseModels = mLibraryModel.getLibraryCourseModel(courses);
            List<LibraryCategoryModel> categoryModels = mLibraryModel.getLibraryCategoryModel(categories);
            addLibraryObjects(categoryModels, courseModels, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the current list without clearing it. An entry missing "id" or "title" is skipped
     * and the rest are still added.
     */
    public void addCategories(JSONArray categories) {

        for (int i = 0; i < categories.length(); i++) {
            try {
                JSONObject category = categories.getJSONObject(i);
                LibraryCategoryModel model = new LibraryCategoryModel();
                model.setId(category.getInt("id"));
                model.setTitle(category.getString("title"));
                mLibraryObjects.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Appends course rows, marking each one downloaded only when the fragment is attached and
     * FileManager finds the course on the device. When detached, getActivity may be null, so every
     * course is then treated as not downloaded. An entry missing any required field is skipped.
     */
    public void addCourses(JSONArray courses) {
        for (int i = 0; i < courses.length(); i++) {
            try {
                JSONObject course = courses.getJSONObject(i);
                LibraryCourseModel model = new LibraryCourseModel();
                model.setId(course.getInt("id"));
                model.setTitle(course.getString("title"));
                model.setDescription(course.getString("description"));
                model.setType(course.getInt("type"));
                model.setSize(course.getDouble("size"));
                model.setContentId(course.getInt("contentId"));
                model.setExtension(course.getString("extension"));
                FileManager fileManager = new FileManager();
                if (isAdded()) {
                    if (fileManager.isCourseInDevice(getActivity(), course.getInt("id"), course.getInt("type")))
                        model.setDownloaded(true);
                    else
                        model.setDownloaded(false);
                } else
                    model.setDownloaded(false);
                model.setShowDownloadProgress(false);
                model.setDownloadProgress(null);
                mLibraryObjects.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the dialog field each time. The user cannot dismiss it, so it stays until a
     * completion or network-error broadcast, or a failed download start, dismisses it.
     */
    private void processDialogBox() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait while we download your course...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setInverseBackgroundForced(false);
        dialog.show();
    }


    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives results from the download request for one row; the position is fixed when the
     * dialog is opened.
     */
    public class LibraryDataReceiver extends ResultReceiver {
        DownloadUtils downloadUtils = new DownloadUtils();
        private int position;

        LibraryDataReceiver(Handler handler, int pos) {
            super(handler);
            position = pos;
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle data) {
            super.onReceiveResult(resultCode, data);
            if (resultCode == -9999) {
                String error = data.getString("error");
                downloadUtils.processError(getActivity(), error);
                return;
            }
            String response = data.getString("response");
            if (resultCode == LIBRARY) {
                mManifest = response;
                ProcessResponse(response);
            }

            if (resultCode == CONTENT_PROGRESS) {
                Log.d(LMSAPP, "STATE : " + "updateContentProgress");
                updateContentProgress(response, position);
            }
            if (resultCode == CONTENT_DOWNLOADED) {
                Log.d(LMSAPP, "STATE : " + "processDownloadedContent");
                processDownloadedContent(position);
            }
        }
    }

    /**
     * Handles download broadcasts only when the "context" extra equals "PDL" plus the current
     * category id, so positions refer to the list now shown. A missing "position" extra defaults
     * to -1.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            String callerContext = intent.getStringExtra("context");
            Log.d("BroadcastReceiver", callerContext);
            if (!callerContext.equals("PDL"+parentCategory))
                return;

            switch (action) {
                case "course_download_progress":
                    String progress = intent.getStringExtra("progress");
                    int position = intent.getIntExtra("position", -1);

                    updateContentProgress(progress, position);

                    break;
                case "course_download_completed":
                    position = intent.getIntExtra("position", -1);
                    processDownloadedContent(position);
                    // a download started by an earlier instance of this screen has no dialog here
                    if (dialog != null)
                        dialog.dismiss();

                    break;
                case "network_error":
                    String errorCode = intent.getStringExtra("error_code");
                    position = intent.getIntExtra("position", -1);

                    Log.d("BroadcastReceiver", "Network Error");
                    // a download started by an earlier instance of this screen has no selection or dialog here
                    if (selectedLibraryCourseModel != null) {
                        selectedLibraryCourseModel.setDownloaded(false);
                        selectedLibraryCourseModel.setCourseDownloadProgressFlag(false);
                        selectedLibraryCourseModel.setShowDownloadProgress(false);
                    }
                    // The whole list is redrawn because the broadcast position is not used to
                    // locate the reset row.
                    mLibraryAdapter.notifyDataSetChanged();

                    Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();

                    if (dialog != null)
                        dialog.dismiss();

                    break;
                default:
                    Log.d("MVP_broadcast", "default action");

            }
        }
    };

}
