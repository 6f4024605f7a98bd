/*
 * Shared constants for the app: preference and intent keys, log tags, screen and menu labels,
 * question type names, numeric type codes and a list of video file extensions. The class holds no
 * state beyond these values, and its private constructor means it is never instantiated. LMP reads
 * USER, USER_ACTIVITY_TRAIL, TOKEN and INSTANCE_URL from here to name its preference file and
 * keys.
 */
package com.drametro.mobile.mobius_enterprise.app_lms;

public class Tag {

    /**
     * Private, so the class only serves as a holder for its static members.
     */
    private Tag() {
    }

    //Error Constants
    public static final String NETWORK_ERROR = "network_error";

    // Log tags
    public static final String LOG = "LMSAPP";
    /**
     * SCORM messages get their own tag so they can be filtered apart from those under LOG.
     */
    public static final String SCORM_LOG = "LMS-SCORM";

    /**
     * Three distinct codes; ASSESSMENT_DATA is 1, CONTENT_PROGRESS 2 and CONTENT_DOWNLOADED 3, so
     * code that compares them depends on these values staying distinct.
     */
    public static final int CONTENT_PROGRESS = 2;
    public static final int ASSESSMENT_DATA = 1;
    public static final int CONTENT_DOWNLOADED = 3;
    /**
     * Name of the SharedPreferences file in which LMP keeps the activity trail.
     */
    public static final String USER = "user";
    public static final String MESSAGE = "message";
    public static final String PROGRESS = "progress";
    public static final String UPDATE_DB = "update_db";
    public static final String ENCRYPTON_KEY = "ENCRYPTON_KEY";
    public static final String ENCRYPTED_PREFERENCE_KEY = "ENCRYPTED_PREFERENCE_KEY";

    public static final String START_COURSE = "start_course";
    public static final String START_ASSESSMENT = "start_asssessment";
    public static final String IS_DOWNLOADED = "is_course_downloaded";
    /**
     * Holds the same string as COURSE_UNDER_DOWNLOADING, so both constants address one key.
     */
    public static final String COURSE_ID = "course_download_under_progress";
    public static final String DASHBOARD = "DASHBOARD";
    public static final String INBOX = "INBOX";
    public static final String COURSES = "COURSES";
    public static final String ASSESSMENTS = "ASSESSMENTS";
    public static final String TRAININGS = "TRAINING";
    public static final String CALENDAR = "CALENDAR";
    public static final String PUBLIC_DIGITAL_LIBRARY = "PUBLIC_DIGITAL_LIBRARY";
    public static final String DISCUSSION_FORUM = "DISCUSSION_FORUM";
    public static final String ANNOUNCEMENTS = "ANNOUNCEMENTS";
    public static final String ASK_EXPERT = "ASK_EXPERT";
    public static final String COURSE_MAX_SCORE_REPORT = "COURSE_MAX_SCORE_REPORT";
    public static final String COURSE_OVERVIEW_REPORT = "COURSE_OVERVIEW_REPORT";
    public static final String SYNC = "SYNC";
    public static final String LOGOUT = "LOGOUT";
    public static final String FORGOT_PASSWORD = "FORGOT_PASSWORD";
    public static final String COLOR_THEME = "COLOR_THEME";
    public static final String LOGIN_CLICKED = "login_clicked";
    public static final String PDL_ID = "PDL";
    public static final String NEW_PAPERS = "new_papers";
    public static final String NEW_COURSES = "new_courses";
    public static final String POSITION = "POSITION";
    public static final String UPDATE_DOWNLOADING_PROGRESS = "update_downloading_progress";
    public static final String COURSE_UNDER_DOWNLOADING = "course_download_under_progress";
    public static final String COURSE_DOWNLOAD_PROGRESS = "course_download_progress";
    public static final String COURSE_DOWNLOAD_COMPLETED = "course_download_completed";
    public static final String COURSE_SIZE = "course_size";
    /**
     * Used both as the preference key for the JSON activity trail and as its Crashlytics key.
     */
    public static final String USER_ACTIVITY_TRAIL = "user_activity_trail";
    public static final String OPEN_DOWANLOAD_DIALOG = "open_download_dialog";
    public static final String OPEN_DELETE_DIALOG = "open_delete_dialog";

    public static final String USER_ID = "userID";
    public static final String REGISTRATION_ID = "regId";
    public static final String IS_LOGGED_IN = "isLoggedIn";
    /**
     * Also the Crashlytics key under which LMP.setUserToken records the session token.
     */
    public static final String TOKEN = "token";
    public static final String FULL_NAME = "full_name";
    public static final String TRAINING_SELECTED = "training_selected";
    /**
     * Preference variable that LMP.getDomainName looks up to read the instance address.
     */
    public static final String INSTANCE_URL = "instance_url";
    public static final String PAPER_ID = "paperID";
    public static final String UPR_ID = "uprID";
    public static final String LOGID = "loginID";
    public static final String PASSWORD = "password";
    public static final String ANSWER_SELECTED = "answer_selected";
    public static final String TRAINING_ID = "training_object_id";

    // Information for downloading itself
    public static String DOWNLOAD_FOLDER = "/Download/";

    // List of Training and Assessments
    public static final String TRAINING_NAMES = "trainingNames";
    public static final String TRAINING_TRAINERS = "trainingTrainers";
    public static final String TRAINING_START_DATES = "trainingStartDates";
    public static final String TRAINING_END_DATES = "trainingEndDates";
    public static final String TRAINING_LOCATIONS = "trainingLocations";

    public static final String FRAGMENT = "fragment";
    public static final String ID = "id";
    public static final String LABEL = "label";
    public static final String TITLE = "title";
    // Paper Questions Categories
    public static final String MCQ_SINGLE = "mcq single choice";
    public static final String MCQ = "mcq";
    public static final String DESCRIPTIVE = "descriptive";
    public static final String MTF = "mtf";
    public static final String CLICKS = "clicks";
    public static final String FITB = "fitb";

    /**
     * Type codes are not consecutive: TYPE_PAPER is 3, nothing uses 2, and TYPE_ERROR is -1.
     */
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_COURSE = 1;
    public static final int TYPE_PAPER = 3;
    public static final int TYPE_ERROR = -1;
    /**
     * Entries are lower case and have no leading dot.
     */
    public static final String[] VIDEO_EXTENSIONS = new String[]{
            "webm", "mkv", "flv", "gif", "avi", "mov", "wmv", "asf", "amv",
            "mp4", "m4p", "m4v", "mpg", "mp2", "mpeg", "m2v", "m4v",
            "3gp", "3g2"
    };

    // Seconds In A Day
    public static final int SECONDS_IN_A_DAY = 86400;
}
