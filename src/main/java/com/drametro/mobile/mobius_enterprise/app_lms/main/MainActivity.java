/*
 * Hosts the signed-in part of the app: a toolbar, a navigation drawer whose entries depend on
 * stored feature preferences, and a content frame showing the screen for the chosen entry.
 * MainPresenter supplies preferences, counts and saved state and performs resets and sync, and
 * this activity implements IMainView so the presenter can call back into it. Each drawer entry
 * carries a numeric tag: SelectItem turns a position and tag into a fragment through
 * GetFragmentByDrawerTag, stores the position and commits the fragment to the back stack. Negative
 * tags run actions instead of opening screens: logout syncs first, and the reset tags clear data
 * and open SetupActivity.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.announcement.AnnouncementFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.AskExpertFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment_sessions.AssessmentSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.calendar.CalendarFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.course_sessions.CourseSessionsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.dashboard.DashboardFragment2;
import com.drametro.mobile.mobius_enterprise.app_lms.debug.DebugFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.discussion.DiscussionFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.home.SetupActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.library.LibraryFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.reports.CourseMaxScoreReport;
import com.drametro.mobile.mobius_enterprise.app_lms.reports.CourseOverviewReport;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.training.TrainingsFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ColorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements IMainView {

    /**
     * Stored in the fragment preference to mean no saved drawer position; onCreate then falls back
     * to the first item.
     */
    public static final int NO_FRAGMENT = -9999;
    public static final String LOGGING_YOU_OUT_PLEASE_WAIT = "Logging you out, please wait!";

    @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
    @BindView(R.id.list_view) ListView mDrawerListView;           // List view of all the drawer items
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.logo_image) ImageView mLogoImageView;

    /**
     * Created in onCreate with this activity as its view. It answers the preference, count and
     * name queries and carries out resets and the outgoing sync.
     */
    private MainPresenter mMainPresenter;
    private ActionBarDrawerToggle mDrawerToggle;        // Toggle button on the Action bar for drawer
    private CharSequence mTitle;                        // Current title
    private CharSequence mDrawerTitle;                  // Drawer title
    /**
     * Filled by PrepareNavigationDrawerItems. List positions are what SelectItem and the fragment
     * preference use, while each item's tag picks the screen.
     */
    private List<DrawerItem> mDrawerItems;                    // List of DrawerItem (notnull)
    private DrawerAdapter mDrawerAdapter;               // navigation drawer adapter

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.d("LMSAPP", "onCreate() main activity");

        // Initialize presenter
        mMainPresenter = new MainPresenter(this);

        // Clear all other activities because this is a top level activity and can only be created at the start of the app
        LMP.getInstance().clearPreviousActivities(this);

        // Records a user activity entry with the shared LMP instance; the same call marks most
        // menu selections below.
        LMP.getInstance().addUserActivity("I am in Main Activity", this);


        // Without a login ID and full name there is nothing to set up
        if(!mMainPresenter.hasLoginID() || !mMainPresenter.hasFullName()) {
            // Returning here leaves the toolbar, drawer toggle and adapter unset. mDrawerToggle
            // then stays null, which is why onPostCreate and onConfigurationChanged check it.
            return;
        }

        // If we have a theme color
        if(mMainPresenter.getThemeColor() !=  -1) {
            Log.d("LMSAPP", "Theme color found: " + mMainPresenter.getThemeColor());
            // -1 from getThemeColor means no theme color. Otherwise the toolbar gets a
            // left-to-right gradient from that color to a lighter shade from ColorUtils, with the
            // title drawn in the complementary color.
            int startColor = mMainPresenter.getThemeColor();
            int endColor   = ColorUtils.getLighterColor(startColor);

            int colours[] = new int[2];
            colours[0] = startColor;
            colours[1] = endColor;

            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colours);
            mToolbar.setBackground(gradientDrawable);
            mToolbar.setTitleTextColor(ColorUtils.getComplementaryColor(mMainPresenter.getThemeColor()));
        }

        // Initialize the action bar
        setSupportActionBar(mToolbar);

        // Initialize the drawer
        mDrawerItems = new ArrayList<>();

        // Create the drawing toggle
        mDrawerToggle = new ActionBarDrawerToggle(
                this,           // host activity
                mDrawerLayout,  // drawer layout
                mToolbar,       // toolbar
                R.string.drawer_open,  //A String resource to describe the "open drawer" action for accessibility
                R.string.drawer_close //A String resource to describe the "close drawer" action for accessibility
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Restores the title of the selected screen, which setTitle keeps in mTitle, while
                // the open drawer shows mDrawerTitle.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mTitle);
                }
                supportInvalidateOptionsMenu();
                Log.d("LMSAPP", "drawer closed");
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mDrawerTitle);
                }
                supportInvalidateOptionsMenu();
                Log.d("LMSAPP", "drawer opened");

                // The items are rebuilt on every opening so that the enabled entries and the
                // counts in their titles reflect current data. The list is refilled in place and
                // the adapter is then told it changed.
                PrepareNavigationDrawerItems();
                mDrawerAdapter.notifyDataSetChanged();
                mDrawerListView.deferNotifyDataSetChanged();
            }
        };

        Log.d("LMSAPP", "onCreate 1");


        // Show the drawer indicator
        mDrawerToggle.setDrawerIndicatorEnabled(true);

        // set initial title to the activity title
        mDrawerTitle = getTitle();
        // Both start as the activity label; mTitle changes later through setTitle when an item is
        // selected.
        mTitle = getTitle();


        // Set the shadow of the drawer

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Prepare the menu items for drawer
        PrepareNavigationDrawerItems();

        // Set the adapter for the drawer
        mDrawerAdapter = new DrawerAdapter(this, mDrawerItems, true);
        // Items must be prepared before the adapter is built and before any saved position is
        // restored below, since SelectItem reads mDrawerItems by position.
        mDrawerListView.setAdapter(mDrawerAdapter);


        // Set the listener for the drawer
        mDrawerListView.setOnItemClickListener(new DrawerItemClickListener());

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        Log.d("LMSAPP", "onCreate 2");

        // Load custom logo if it exists in the files
        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

        List<Preference> preferences = Preference.find(Preference.class, "variable=?", "logo_url");
        // The custom logo is used only when logo.png exists under Download/LMSAPP on external
        // storage and the first logo_url preference record holds a valid URL; otherwise the
        // layout's own image stays.
        String path = Environment.getExternalStorageDirectory().getPath() + "/Download/LMSAPP/logo.png";
        File file = new File(path);
        if(file.isFile() && !preferences.isEmpty() && URLUtil.isValidUrl(preferences.get(0).value)) {
            Log.d("LMSAPP", "Logo file found and valid URL, changing the logo");
            Bitmap logoImageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (logoImageBitmap != null) {
                // Each side grows by 128 pixels without filtering, so a 200 x 100 image becomes
                // 328 x 228.
                logoImageBitmap = Bitmap.createScaledBitmap(logoImageBitmap, logoImageBitmap.getWidth() + 128, logoImageBitmap.getHeight() + 128, false);
            }
            BitmapDrawable logoImageDrawable = new BitmapDrawable(logoImageBitmap);
            // The bounds are set on the drawable, and the image view shows it only when a support
            // action bar is present.
            logoImageDrawable.setBounds(0, 0, 48, 48);
            if(getSupportActionBar() != null) {
                mLogoImageView.setImageDrawable(logoImageDrawable);
            }
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


        int pos = mMainPresenter.getFragment();

        // Load last loaded fragment
        if(pos != NO_FRAGMENT && pos < mDrawerItems.size()) {
            // The saved value is a position, so it restores whichever item sits at that index in
            // the rebuilt list. NO_FRAGMENT, or a position at or beyond the list end, skips this
            // step. After restoring, the method returns at once.
            SelectItem(pos, mDrawerItems.get(pos).getTag());
            return;
        }
        // If this is a new instance, go to the very first item in the menu
        else if (savedInstanceState == null){
            // Without a saved position, a fresh start opens the first item. When the activity is
            // being recreated, the content is left to the fragment manager's restored state.
            SelectItem(0, mDrawerItems.get(0).getTag());
        }

        Log.d("LMSAPP", "onCreate 3");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("LMSAPP", "onResume() main activity");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("LMSAPP", "onDestroy() main activity");
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {    // When click the item on the drawer
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The clicked position indexes mDrawerItems, which the adapter displays, so the
            // position and the tag come from the same item.
            SelectItem(pos,mDrawerItems.get(pos).getTag());
        }
    }

    // Add drawer items into a List
    private void PrepareNavigationDrawerItems() {

        // Remove any previously from the drawer from previous user
        mDrawerItems.clear();

        // Dashboard
        if(mMainPresenter.isPreferencePresent("DASHBOARD")) {
            // Items are appended in a fixed order, each only if its preference key is present, so
            // positions shift with the enabled set. With only DASHBOARD, TRAINING and LOGOUT
            // present, the list is Dashboard (tag 8), My Digital Engagements (tag 13), Logout (tag
            // -1), and position 1 opens trainings.
            mDrawerItems.add(new DrawerItem("Dashboard", 8));
        }

        // Sync
        if(mMainPresenter.isPreferencePresent("SYNC")) {
            mDrawerItems.add(new DrawerItem("Sync", 0));
        }

        // Trainings
        if(mMainPresenter.isPreferencePresent("TRAINING")) {
            String trainingCount = mMainPresenter.getTotalTrainingsCount();
            // An empty count string leaves the title bare; otherwise the count is appended, so 5
            // gives My Digital Engagements (5). The courses, self evaluation and announcements
            // entries follow the same rule.
            if(trainingCount.equals("")) {
                mDrawerItems.add(new DrawerItem("My Digital Engagements", 13));
            } else {
                mDrawerItems.add(new DrawerItem("My Digital Engagements (" + trainingCount + ")", 13));
            }
        }

        // Courses
        if(mMainPresenter.isPreferencePresent("COURSES")) {
            String coursesCount = mMainPresenter.getTotalCoursesCount();
            if(coursesCount.equals("")) {
                mDrawerItems.add(new DrawerItem("Most Popular Courses", 1));
            } else {
                mDrawerItems.add(new DrawerItem("Most Popular Courses (" + coursesCount + ")", 1));
            }
        }

        // Assessments
        if(mMainPresenter.isPreferencePresent("ASSESSMENTS")) {
            String assessmentsCount = mMainPresenter.getTotalPapersCount();
            if(assessmentsCount.equals("")) {
                mDrawerItems.add(new DrawerItem("Self Evaluation", 2));
            } else {
                mDrawerItems.add(new DrawerItem("Self Evaluation (" + assessmentsCount + ")", 2));
            }
        }

        // Course Overview Report
        if(mMainPresenter.isPreferencePresent("COURSE_OVERVIEW_REPORT")) {
            mDrawerItems.add(new DrawerItem("Course Overview Report", 3));
        }

        // Course Max Score Report
        if(mMainPresenter.isPreferencePresent("COURSE_MAX_SCORE_REPORT")) {
            mDrawerItems.add(new DrawerItem("Course Max Score Report", 4));
        }

        // Calendar
        if(mMainPresenter.isPreferencePresent("CALENDAR")) {
            mDrawerItems.add(new DrawerItem("My Calendar", 5));
        }

        // Discussion
        if(mMainPresenter.isPreferencePresent("DISCUSSION_FORUM")) {
            mDrawerItems.add(new DrawerItem("Discussion Forum", 7));
        }

        // Ask Expert
        if(mMainPresenter.isPreferencePresent("ASK_EXPERT")) {
            mDrawerItems.add(new DrawerItem("Ask Expert", 9));
        }

        // Library
        if(mMainPresenter.isPreferencePresent("PUBLIC_DIGITAL_LIBRARY")) {
            mDrawerItems.add(new DrawerItem("Public Digital Library", 11));
        }

        // Inbox
        if(mMainPresenter.isPreferencePresent("INBOX")) {
            // Inbox shares tag 7 with Discussion Forum, so both entries open DiscussionFragment.
            mDrawerItems.add(new DrawerItem("Inbox", 7));
        }

        // Announcements
        if(mMainPresenter.isPreferencePresent("ANNOUNCEMENTS")) {
            String announcementsCount = mMainPresenter.getTotalAnnouncementsCount();
            if(announcementsCount.equals("")) {
                mDrawerItems.add(new DrawerItem("My Announcements", 12));
            } else {
                mDrawerItems.add(new DrawerItem("My Announcements (" + announcementsCount + ")", 12));
            }
        }

        // Logout
        if(mMainPresenter.isPreferencePresent("LOGOUT")) {
            // Tag -1 does not open a screen; GetFragmentByDrawerTag starts the logout flow for it,
            // with the user's full name shown in the title.
            mDrawerItems.add(new DrawerItem(
                    "Logout (" + mMainPresenter.getFullName() + ")",
                    -1));
        }


    }

    // click on which item calls different fragments
    private void SelectItem(int pos, int tag) {

        // Creates new fragment according to tag
        Fragment fragment = GetFragmentByDrawerTag(tag);

        // Null check, if we got a null fragment, then cancel everything
        if(fragment == null) return;

        // Remember current tag in memory
        mMainPresenter.setIntSharedPref("fragment", pos);


        // Commit the fragment
        CommitFragment(fragment, tag);

        // Highlight and show menu item title
        mDrawerListView.setItemChecked(pos, true);
        // These steps run only after GetFragmentByDrawerTag returned a fragment. Action tags
        // return null and leave the saved position, the checked item and the title untouched.
        // Otherwise the position is saved, the fragment committed, the item checked, its title
        // shown and the drawer closed.
        setTitle(mDrawerItems.get(pos).getTitle());

        // Close the drawer
        mDrawerLayout.closeDrawer(mDrawerListView);
    }

    /**
     * Maps a drawer tag to a new fragment for the content frame, logging a user activity for most
     * tags. Tags -1, -3 and -4 run an action and return null so the caller shows nothing, and an
     * unknown tag gets an empty Fragment.
     */
    private Fragment GetFragmentByDrawerTag(int tag) {

        Fragment fragment;

        // DRAWER_TAG_SYNC
        if(tag == 0) {
            LMP.getInstance().addUserActivity("I clicked on Sync Menu", this);
            fragment = SyncFragment.newInstance();
        }

        // DRAWER_TAG_COURSES
        else if(tag == 1) {
            LMP.getInstance().addUserActivity("I clicked on Course Menu", this);
            fragment = CourseSessionsFragment.newInstance();
        }

        // DRAWER_TAG_ASSESSMENT
        else if(tag == 2) {
            LMP.getInstance().addUserActivity("I clicked on Assessment Menu", this);
            fragment = AssessmentSessionsFragment.newInstance();
        }

        // Course Overview Reports
        else if(tag == 3) {
            fragment = CourseOverviewReport.newInstance();
        }

        // Course Max Score Reports
        else if(tag == 4) {
            fragment = CourseMaxScoreReport.newInstance();
        }

        // DRAWER_TAG_CALENDAR
        else if(tag == 5) {
            LMP.getInstance().addUserActivity("I clicked on Calendar Menu", this);
            fragment = CalendarFragment.newInstance();
        }

        // DRAWER_TAG_INBOX || DISCUSSIONS
        else if(tag == 7) {
            fragment = DiscussionFragment.newInstance();
        }

        // --------------------------------------------------------------DASHBOARD--------------------------------------------------------------

        // DASHBOARD
        else if(tag == 8) {
            fragment = DashboardFragment2.newInstance();
        }

        // ASK_EXPERT
        else if(tag ==  9) {
            LMP.getInstance().addUserActivity("I clicked on Ask Expert Menu", this);
            fragment = AskExpertFragment.newInstance();
        }

        // DRAWER_TAG_LIBRARY PUBLIC DIGITAL LIBRARY
        else if(tag == 11) {
            LMP.getInstance().addUserActivity("I clicked on Library Menu", this);
            fragment = LibraryFragment.newInstance();
        }

        // ANNOUNCEMENT
        else if(tag == 12) {
            LMP.getInstance().addUserActivity("I clicked on Announcement Menu", this);
            fragment = AnnouncementFragment.newInstance();
        }

        // TRAINING
        else if(tag == 13) {
            LMP.getInstance().addUserActivity("I clicked on Trainings Menu", this);
            fragment = TrainingsFragment.newInstance();
        }

        // LOGOUT
        else if(tag == -1) {
            LMP.getInstance().addUserActivity("I clicked on -1 Menu", this);

            // Stop service completely
            if(LMP.getInstance().downloadServiceIntent != null) {
                // The download service is stopped, its intent is cleared, and stopDownloading is
                // set on the shared LMP instance, all before the outgoing sync starts.
                stopService(LMP.getInstance().downloadServiceIntent);
            }
            LMP.getInstance().stopDownloading = true;
            LMP.getInstance().downloadServiceIntent = null;

            // Sync data out before we logout
            forwardSync();
            // Returning null stops SelectItem before it saves a position or changes the title; the
            // IMainView callbacks showLogin and onUploadSyncError finish the logout.
            return null;
        }

        // DEBUG
        else if(tag == -2) {
            fragment = DebugFragment.newInstance();
        }

        // -3 soft reset local data and show setup
        else if(tag == -3) {
            LMP.getInstance().addUserActivity("I clicked on -3 Menu", this);

            // Stop service completely
            if(LMP.getInstance().downloadServiceIntent != null) {
                stopService(LMP.getInstance().downloadServiceIntent);
            }
            LMP.getInstance().stopDownloading = true;
            LMP.getInstance().downloadServiceIntent = null;

            // Tag -3 stops downloads the same way as logout, then asks the presenter for a soft
            // reset. Tag -4 below requests a database hard reset without touching the download
            // service. Both end by opening SetupActivity and finishing this activity.
            mMainPresenter.softReset();
            ShowSetup();
            return null;
        }

        // -4 hard reset local data (database) and show setup
        else if(tag == -4) {
            LMP.getInstance().addUserActivity("I clicked on -4 Menu", this);
            mMainPresenter.setDBHardReset();
            ShowSetup();
            return null;
        }

        // Unknown tag, use an empty fragment
        else {
            // Returning an empty Fragment rather than null still lets SelectItem save the position
            // and update the title.
            fragment = new Fragment();
        }

        return fragment;

    }

    public void changeActionBarColor(int pos) {

        // Arguments 1, 2 and 13 get the yellow theme with a gradient action bar, and every other
        // value gets the default theme and the main color. A support action bar must already be
        // set, since its result is used without a null check.
        if ((pos == 1) || (pos == 2) || (pos == 13)) {
            setTheme(R.style.AppTheme_YellowTheme);
            getSupportActionBar().setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.action_bar_gradient));
        }
        else{
            setTheme(R.style.AppTheme);
            getSupportActionBar().setBackgroundDrawable(
                    getResources().getDrawable(R.color.main_color_500));
        }

    }

    //region Drawer Interaction
    // ------------------------- Drawer Interaction -------------------------


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            // mDrawerToggle is null when onCreate returned early for a missing login ID or full
            // name.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void setTitle(int titleId) {
        CharSequence title = getString(titleId);
        setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Kept in mTitle so onDrawerClosed can put it back after the drawer title was shown.
        mTitle = title;
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(mTitle);
        }
    }


    // ------------------------- Drawer Interaction -------------------------
    //endregion

    //-------------------------IMainView interface functions------------------
    void forwardSync() {
        // Shows the notice and starts the outgoing sync through the presenter; the screen changes
        // only when a callback such as showLogin runs.
        Toast.makeText(getApplicationContext(), "Syncing your progress and logging out. Please wait!", Toast.LENGTH_LONG).show();
        mMainPresenter.forwardSync();
    }

    @Override
    public void onBackPressed() {
        LMP.getInstance().addUserActivity("Pressed Back button", this);

        // The position is read only for the log line at the end.
        int position = mMainPresenter.getFragment();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        int counts = fragmentManager.getBackStackEntryCount();
        Log.d("onBackPressed::stackEntries", String.valueOf(counts));

        if(currentFragment!=null){
            Log.d("onBackPressed", String.valueOf(currentFragment));
        }else{
            Log.d("onBackPressed", "null fragment");
        }

        if(currentFragment != null){

            // Every selection adds one back-stack entry. With one entry left, popping it would
            // empty the content frame, so the activity finishes instead. Back from LibraryFragment
            // also finishes, and with no fragment in the frame the press does nothing.
            if(counts==1){
                finish();
            }else if(currentFragment instanceof LibraryFragment){
                finish();
            }else {
                super.onBackPressed();

            }
        }
        Log.d("LMSAPP","Position : "+position);
    }

    @Override
    public void showLogin(){

        // Logged-in state is cleared and the saved position set to NO_FRAGMENT, so the next
        // MainActivity starts at the first item. The database is then reset with preferences kept,
        // and the login screen replaces this activity.
        SyncFragment.changeEmptyFragmentMessage(0);
        mMainPresenter.setBoolSharedPref("isLoggedIn", false);
        mMainPresenter.setIntSharedPref("fragment", NO_FRAGMENT );
        mMainPresenter.setDBHardResetKeepingPreferences();

        Intent intent = new Intent(this, LogInPageActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onUploadSyncError(String errorMsg) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // Yes logs out anyway through showLogin. No only closes the drawer and keeps the current
        // session.
        String msg = "Sync failed. Your progress since last sync may get lost.\n";
        msg += "Proceed to logout?";
        alertBuilder.setMessage(msg);
        alertBuilder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showLogin();
                    }
                });
        alertBuilder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("LMSAPP", "Reached 1");
                        mDrawerLayout.closeDrawers();
                        Log.d("LMSAPP", "Reached 2");
                    }
                });

        AlertDialog alert = alertBuilder.create();

        alert.show();

    }

    // ------------------------- Private helper functions -------------------------

    private void ShowSetup(){
        // Finishing here removes the main screen, so going back from setup does not return to it.
        Intent intent = new Intent(this, SetupActivity.class);
        startActivity(intent);
        finish();
    }

    private void CommitFragment(Fragment fragment, int tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Each commit replaces the content frame and adds a back-stack entry named by the tag.
        // This lets back return to the previous screen and lets onBackPressed count the entries.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(String.valueOf(tag))
                .commit();
    }

}
