/*
 * Shows a list of dashboard options filtered by stored Preference records and opens the matching
 * screen when one is tapped. When the view is created, getListItems adds each label only if
 * isPreferencePresent finds a Preference with that variable whose value is "true", and an
 * ArrayAdapter shows the list. The binding class sets mListView and routes its item clicks to
 * onItemClick. onItemClick maps the tapped label to a new fragment through GetFragment, hides this
 * fragment and adds the new one into content_frame. The label constants are both display text and
 * the keys GetFragment compares against, so a changed label changes both.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.dashboard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.announcement.AnnouncementFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.AskExpertFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions.AssessmentSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.calendar.CalendarFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.course_sessions.CourseSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.library.LibraryFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.training.TrainingsFragment;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragment2 extends BaseFragment {

    /**
     * Set by the binding class; null until binding has run and after unbind.
     */
    @BindView(R.id.recycler_view_dashboard)
    ListView mListView;
    public static final String OPTION_CANNOT_BE_OPENED = "Option cannot be opened";
    /**
     * Each label is shown in the list and matched by equals in GetFragment.
     */
    public final static String MY_DIGITAL_ENGAGEMENTS = "My Digital Engagements";
    public final static String ASK_EXPERT = "Ask Expert";
    public final static String MOST_POPULAR_COURSES = "Most Popular Courses";
    public final static String SELF_EVALUATION = "Self Evaluation";
    public final static String PUBLIC_DIGITAL_LIBRARY = "Public Digital Library";
    public final static String MY_ANNOUNCEMENTS = "My Announcements";
    public final static String CALENDAR = "Calendar";
    public final static String SYNC = "Sync";
    ArrayAdapter<String> mAdapter;
    private List<String> mListItems;

    public static Fragment newInstance() {

        return new DashboardFragment2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_dashboard2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new list on every view creation, so a re-created view does not collect duplicate
        // labels.
        mListItems = new ArrayList<>();

        getListItems();

        Log.d("LMSAPP","listItems size: "+mListItems.size());

        // Each label is placed in the R.id.list_item text view of the custom row layout.
        mAdapter = new ArrayAdapter<String>(getContext(), R.layout.list_view_custom_layout, R.id.list_item, mListItems);

        mListView.setAdapter(mAdapter);
    }

    @OnItemClick(R.id.recycler_view_dashboard)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){

        // The transaction is begun before the lookup but committed only when a fragment is found.
        final FragmentTransaction ft = getFragmentManager().beginTransaction();

        Log.d("LMSAPP", "Item selected: " + parent.getItemAtPosition(position));


        Fragment fragment = GetFragment(parent.getItemAtPosition(position));


        if(fragment != null) {
            // The screen title becomes the tapped label; onResume sets it back to "Dashboard".
            getActivity().setTitle(parent.getItemAtPosition(position).toString());
            // Hiding instead of removing keeps this fragment in the fragment manager with its
            // view.
            ft.hide(this);
            ft.add(R.id.content_frame, fragment);
            ft.commit();
        }else{
            Toast.makeText(getContext(), OPTION_CANNOT_BE_OPENED, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Compares the label against each constant in turn and returns a new instance of the matching
     * screen; any other value gives null, which onItemClick turns into a toast.
     */
    private Fragment GetFragment(Object item) {
        if(item.equals(MY_DIGITAL_ENGAGEMENTS))
        {
            return TrainingsFragment.newInstance();
        }
        else if(item.equals(MOST_POPULAR_COURSES))
        {
            return CourseSessionsFragment.newInstance();
        }
        else if(item.equals(SELF_EVALUATION))
        {
            return AssessmentSessionsFragment.newInstance();
        }
        else if(item.equals(ASK_EXPERT))
        {
            return AskExpertFragment.newInstance();
        }
        else if(item.equals(PUBLIC_DIGITAL_LIBRARY))
        {
            return LibraryFragment.newInstance();
        }
        else if(item.equals(MY_ANNOUNCEMENTS))
        {
            return AnnouncementFragment.newInstance();
        }
        else if(item.equals(CALENDAR))
        {
            return CalendarFragment.newInstance();
        }
        else if(item.equals(SYNC))
        {
            return SyncFragment.newInstance();
        }
        else
            return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the title changed when an option was opened.
        getActivity().setTitle("Dashboard");

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }




    /**
     * Runs eight checks in a fixed order; itemCount is the next free index, so each add(itemCount,
     * …) appends and the list keeps that order. Example: with only COURSES and CALENDAR true,
     * COURSES inserts at 0, itemCount becomes 1, CALENDAR inserts at 1, giving [Most Popular
     * Courses, Calendar]. Each check runs its own Preference query.
     */
    public void getListItems() {



        int itemCount = 0;

        if (isPreferencePresent("TRAINING"))
        {
            mListItems.add(0, MY_DIGITAL_ENGAGEMENTS);
            itemCount++;
        }

        if (isPreferencePresent("COURSES"))
        {
            mListItems.add(itemCount, MOST_POPULAR_COURSES);
            itemCount++;
        }

        if (isPreferencePresent("ASSESSMENTS"))
        {
            mListItems.add(itemCount, SELF_EVALUATION);
            itemCount++;
        }

        if (isPreferencePresent("ASK_EXPERT"))
        {
            mListItems.add(itemCount, ASK_EXPERT);
            itemCount++;
        }

        if (isPreferencePresent("PUBLIC_DIGITAL_LIBRARY"))
        {
            mListItems.add(itemCount, PUBLIC_DIGITAL_LIBRARY);
            itemCount++;
        }

        if (isPreferencePresent("ANNOUNCEMENTS"))
        {
            mListItems.add(itemCount, MY_ANNOUNCEMENTS);
            itemCount++;
        }

        if (isPreferencePresent("CALENDAR"))
        {
            mListItems.add(itemCount, CALENDAR);
            itemCount++;
        }

        if (isPreferencePresent("SYNC"))
        {
            // SYNC is the last check, so itemCount is not advanced.
            mListItems.add(itemCount, SYNC);

        }






    }

    /**
     * Returns true when any record with this variable has value exactly "true" (case-sensitive);
     * one such record suffices, and no records or none equal to "true" give false.
     */
    boolean isPreferencePresent(String preferenceName){

        List<Preference> prefs = Preference.find(Preference.class, "variable=?", preferenceName);

        if(prefs.isEmpty())
        {
            return false;
        }

        for(Preference pref: prefs)
        {
            if(pref.value.equals("true"))
            {
                return true;
            }
        }

        return false;
    }
}
