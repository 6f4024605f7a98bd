/*
 * Shows the signed-in user's totals of courses and assessments and animates two progress bars up
 * to the percent of each completed. When the view is created it opens a readable database through
 * DatabaseManager, reads the user id from the "user" preferences and fills the totals through
 * Help. It then starts one background thread per bar; each thread queries its percent and posts
 * stepwise updates to the main thread through the shared Handler. The counters cCounter and
 * aCounter hold each bar's current value and are zeroed before the threads start, and onDestroy
 * closes the manager and database.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.Help;

public class DashboardFragment extends BaseFragment {

    /**
     * Pause in milliseconds between animation steps; a bar at 100 takes 50 steps of 2, so about 50
     * × 35 = 1750 ms.
     */
    public static final int MILLIS = 35;
    RobotoTextView mTotalCourses, mTotalAssessments;
    RobotoTextView mProgressCourse, mProgressAssessment;
    ProgressBar mProgressBarCourse, mProgressBarAssessment;
    SQLiteDatabase mSqLiteDatabase;
    DatabaseManager mDatabaseManager;
    SharedPreferences mSharedPreferences;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so the runnables
     * posted by the worker threads run there and may touch views.
     */
    Handler progressHandler = new Handler();
    /**
     * Current animated values, written by the worker threads and read later by the runnables they
     * post.
     */
    int cCounter = 0, aCounter = 0;


    public static Fragment newInstance() {

        return new DashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A view made again (e.g. back from the back stack) closes the earlier helper first.
        if (mDatabaseManager != null) mDatabaseManager.close();
        // A fresh manager per view, so the one closed above is never reused.
        mDatabaseManager = new DatabaseManager(getActivity());
        mSqLiteDatabase = mDatabaseManager.getReadableDatabase();
        mSharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

        mTotalCourses = (RobotoTextView) view.findViewById(R.id.totalCourses);
        mTotalAssessments = (RobotoTextView) view.findViewById(R.id.totalAssessments);

        mProgressBarCourse = (ProgressBar) view.findViewById(R.id.progressBarCourse);
        mProgressBarAssessment = (ProgressBar) view.findViewById(R.id.progressBarAssessment);

        mProgressCourse = (RobotoTextView) view.findViewById(R.id.progressCourse);
        mProgressAssessment = (RobotoTextView) view.findViewById(R.id.progressAssessment);

        // Falls back to -1 when no id is stored, and that value is passed to Help unchanged.
        final int userId = mSharedPreferences.getInt("id", -1);
        final Help help = new Help(mDatabaseManager);

        // training object type 1 = course, 3 = assessment
        mTotalCourses.setText(String.valueOf(help.getTotalTrainingObjects(userId, 1)));
        mTotalAssessments.setText(String.valueOf(help.getTotalTrainingObjects(userId, 3)));
        mProgressCourse.setText(R.string.percent0);
        mProgressAssessment.setText(R.string.percent0);
        // Zeroed so a re-created view animates from 0 again instead of resuming at the last shown
        // value.
        cCounter = 0;
        aCounter = 0;





        //Course ProgressBar animation
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The percent query runs on this worker thread, off the main thread.
                int percentCompleted = help.getTotalPercentTrainingObjectsCompleted(userId, 1);

                // Steps by 2, and the last step stops at the percent: 37 ends at 37.
                while (cCounter < percentCompleted){
                    cCounter = Math.min(cCounter + 2, percentCompleted);
                    // The posted runnable reads cCounter when it runs, not when it is posted, so
                    // it shows whatever value the counter holds at that moment.
                    progressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBarCourse.setProgress(cCounter);
                            mProgressCourse.setText(String.valueOf(cCounter));
                            // Appending gives text such as "37 %".
                            mProgressCourse.append(" %");
                        }
                    });

                    try {
                        // Sets the animation pace; an interrupt only prints the trace and the loop
                        // goes on.
                        Thread.sleep(MILLIS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();

        //Assessment ProgressBar animation
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same animation as the course bar, for type 3; a percent of 0 skips the loop and
                // leaves the bar and the 0 text as set above.
                int percentCompleted = help.getTotalPercentTrainingObjectsCompleted(userId, 3);

                while (aCounter < percentCompleted){
                    aCounter = Math.min(aCounter + 2, percentCompleted);
                    progressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBarAssessment.setProgress(aCounter);
                            mProgressAssessment.setText(String.valueOf(aCounter));
                            mProgressAssessment.append(" %");
                        }
                    });

                    try {
                        Thread.sleep(MILLIS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }


    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated has already set mDatabaseManager by the time onResume runs.
        mSqLiteDatabase = mDatabaseManager.getReadableDatabase();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The manager is closed first, then the database handle taken in onResume, if any.
        mDatabaseManager.close();
        if(mSqLiteDatabase != null){
            mSqLiteDatabase.close();
        }
    }


}
