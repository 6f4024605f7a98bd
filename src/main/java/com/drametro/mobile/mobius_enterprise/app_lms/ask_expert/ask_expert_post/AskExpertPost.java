/*
 * Runs the screen where a user writes a subject and a question for an expert and sends them.
 * onCreate wires a presenter to a model, reads the token and user id once, and creates a
 * SyncReceiver. onClick checks the two fields, disables the ask button, and passes both texts,
 * those values and the receiver to the presenter. The model's network callback either reports
 * failure through uploadTimeout or sends the server reply to SyncReceiver, which stores it as a
 * UserQueryReply and moves on to AskExpertResponses. After a send, only uploadTimeout enables the
 * button again.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_responses.AskExpertResponses;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertPostView;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.URLManager;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AskExpertPost extends BaseActivity implements IAskExpertPostView {
    public static final String LMSAPP = "LMSAPP";
    private static final String CLASS_NAME = "AskExpertPost : ";
    /**
     * Static, so the count is shared across instances. onCreate resets it, so it counts failed
     * uploads within one visit to this screen, and uploadTimeout uses it to pick its message.
     */
    static int mErrorCount = 0;
    /**
     * The mode to go for while starting, opening, creating a sharedPreference
     */
    private static final int SHARED_PREFERENCES_MODE = 0;
    private static final String PREFERENCES = "user";
    public static final String PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY = "Please Check Your Internet Connectivity.";
    @BindView(R.id.subject_query)
    EditText mSubject_queryEditText;
    @BindView(R.id.query)
    EditText mQueryEditText;
    String mDownloadLink = null;
    @BindView(R.id.askButton)
    RobotoTextView mAskButtonTextView;
    String mToken = null;
    Context mThisContext;
    URLManager mUrlManager;
    SharedPreferenceManager mSharedPreferenceManager;
    DatabaseManager mDatabaseManager;
    int mUserID;
    private AskExpertPostPresenter mPresenter;
    private SyncReceiver mSyncReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErrorCount = 0;
        Intent intent = getIntent();
        // Without an intent the method returns here, so the presenter, the layout and every field
        // below stay unset.
        if (intent == null) return;
        // The presenter must exist before the model, because the model takes it as its listener;
        // setModel then hands the model back so the presenter's calls reach it.
        mPresenter = new AskExpertPostPresenter(this, intent);
        AskExpertPostModel model = new AskExpertPostModel(mPresenter, getApplicationContext(), intent);
        mPresenter.setModel(model);
        setContentView(R.layout.activity_ask_expert_post);
        Log.d(LMSAPP, CLASS_NAME + "onViewCreated");
        mThisContext = this.getApplicationContext();
        /*
    	 *
    	 * Initializing DatabaseManager
    	 */
        mDatabaseManager = new DatabaseManager(mThisContext);

        /*
         * Initializing urlManage
         */

        mUrlManager = new URLManager(mDatabaseManager);

        /*
         * Initializing sharedPreferences
         */

        mSharedPreferenceManager = new SharedPreferenceManager(mThisContext);
        // Token and user id are read once, so a stored value that changes while this screen is
        // open is not used by later sends.
        mToken = mSharedPreferenceManager.getToken(); // get token from preferences
        mUserID = mSharedPreferenceManager.getUserID();

        Log.d(LMSAPP, "user id saved in shared preference = " + mUserID);

        // The Handler is built on the main thread that runs onCreate, so onReceiveResult is posted
        // back there, where its Toast, startActivity and finish calls are made.
        mSyncReceiver = new SyncReceiver(new Handler());

    }

    /**
     * Validates the subject and the query, then uploads them to the expert.
     */
    @OnClick(R.id.askButton)
    public void onClick(View view) {
        // Connectivity is checked before the fields, so an empty form with no network shows only
        // the connectivity message.
        if (!NetworkUtils.isInternetAvaliable()) {
            Toast.makeText(this, PLEASE_CHECK_YOUR_INTERNET_CONNECTIVITY, Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(LMSAPP, CLASS_NAME + "onClick Ask Expert Button");
        // Only an exactly empty string is rejected; text made only of spaces passes both checks
        // and is sent as typed.
        if (mSubject_queryEditText.getText().toString().equals("")) {
            Log.d(LMSAPP, CLASS_NAME + "onClick Ask Expert , but no query subject found");
            Toast.makeText(this, "Please enter a valid subject and try again!",
                    Toast.LENGTH_SHORT).show();
        } else if (mQueryEditText.getText().toString().equals("")) {
            Log.d(LMSAPP, CLASS_NAME + "onClick Ask Expert , but no query found");
            Toast.makeText(this, "Please enter a valid query and try again!",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The button is disabled before the upload starts, so repeat taps can't send the same
            // question again while it is in flight.
            mAskButtonTextView.setEnabled(false);
            // The query comes before the subject, in the same order as the model's uploadQuery
            // parameters.
            mPresenter.uploadQuery(mQueryEditText.getText().toString(), mSubject_queryEditText.getText().toString(), mToken, mUserID, mSyncReceiver);
        }
    }

    /**
     * Called by the model when an upload fails (a Volley error, or the server's error flag). The
     * first and second failures show the retry message; the third and later ones (mErrorCount 3,
     * 4, ...) show the persistent-problem message.
     */
    @Override
    public void uploadTimeout() {
        mErrorCount++;
        if (mErrorCount <= 2) {
            Toast.makeText(this, "Unable to send query, please try again!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Looks like this problem persists, please check your internet connection or try again later!", Toast.LENGTH_LONG).show();
        }
        // Enabled again so the user can resend; the typed text is not cleared, so it stays in
        // place for the retry.
        mAskButtonTextView.setEnabled(true);
    }

    /**
     * Gets the server reply from the model on the Handler made in onCreate. As a non-static inner
     * class it holds this activity, so it can start the next screen and finish this one.
     */
    public class SyncReceiver extends ResultReceiver {

        public SyncReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle bundle) {
            super.onReceiveResult(resultCode, bundle);
            Log.d(LMSAPP, "resultCode: " + resultCode + "\nData: " + bundle.getString("response"));
            // The model only ever sends code 0, and only when the server's error flag isn't 1; any
            // other code is ignored here.
            if (resultCode == 0) {
                JSONObject replyFromServer = null;
                try {
                    // The reply's fields sit under a "data" object. A missing key or a body that
                    // isn't JSON throws a JSONException, which is caught below, so nothing is
                    // saved and the screen stays open.
                    replyFromServer = new JSONObject(bundle.getString("response")).getJSONObject("data");
                    Log.d(LMSAPP, "Ask Expert response: " + replyFromServer);

                    long queryId = replyFromServer.getLong("queryId");
                    String querySubject = replyFromServer.getString("querySubject");
                    String query = replyFromServer.getString("query");
                    long queryIdServer = replyFromServer.getLong("queryIdServer");
                    String queryReply = replyFromServer.getString("queryReply");
                    long userId = replyFromServer.getLong("userId");
                    String userFirstName = replyFromServer.getString("userFirstName");
                    String userMiddleName = replyFromServer.getString("userMiddleName");
                    String userLastName = replyFromServer.getString("userLastName");
                    int resolveStatus = replyFromServer.getInt("resolveStatus");
                    long createdAt = replyFromServer.getLong("created");
                    long updatedAt = replyFromServer.getLong("updated");

                    // Each of the twelve values above must be present, because getLong, getString
                    // and getInt throw on a missing key. The record is stored through save(),
                    // where a UserQueryReply lookup such as fetchReply's query_id search can find
                    // it.
                    UserQueryReply queryReplyEntry = new UserQueryReply(queryId, querySubject, query, queryIdServer, queryReply, userId, userFirstName, userMiddleName, userLastName, resolveStatus, createdAt, updatedAt);
                    queryReplyEntry.save();
                    Log.d(LMSAPP, CLASS_NAME + "Query has beend Submitted");
                    Toast.makeText(AskExpertPost.this, "Query has been submitted", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(AskExpertPost.this, AskExpertResponses.class);
                    Log.d(LMSAPP, CLASS_NAME + "Moving to AskExpertResponses Activity");
                    AskExpertPost.this.startActivity(intent);
                    // Finishing after starting the list takes the form off the back stack, so Back
                    // doesn't return to a question already sent.
                    AskExpertPost.this.finish();
                } catch (JSONException e) {
                    Log.d(LMSAPP, "Exception: " + e);
                    e.printStackTrace();
                }
            }
        }
    }
}
