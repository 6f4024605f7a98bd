package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_responses;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertResponsesView;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.ResponsesModel;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;

import java.util.ArrayList;

public class AskExpertResponses extends BaseActivity implements IAskExpertResponsesView {

    //Implementing View with Presenter

    private AskExpertResponsesPresenter mPresenter;

    //Debugging o/p tag
    private static final String CLASS_NAME = "AskExpertResponses : ";

    // Sharedpreferences file
    private static final String PREFERENCE = "user";
    //Private int for sharedpreference mode
    private static final int SHAREDPREFERENCES_MODE = 0;

    int mUserID;  // User ID

    //List of responses. This list is called in adapter activity
    ArrayList<ResponsesModel> mResponsesModelList;

    // List of responses in the form of cursor
    Cursor mResponseList;

    // instance of Google Cards responses adapter
    GoogleCardsResponsesAdapter mGoogleCardsResponsesAdapter;

    DatabaseManager mDatabaseManager;

    //To save the shared preferences
    SharedPreferenceManager mSharedPreferenceManager;

    Context mThisContext;

    // Listview variable
    ListView mListView;

    // Displays "Please Ask Query" when there are no responses to display
    RobotoTextView pleaseAskQuery;

    //onCreate method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the launching intent is null, the activity returns before any layout is set, so the
        // screen stays blank.
        final Intent intent = getIntent();
        if (intent == null)
            return;
        // The presenter must exist before DisplayResponseList, which queries it.
        this.mPresenter = new AskExpertResponsesPresenter(this, intent);
        setContentView(R.layout.activity_ask_expert_responses);

        mThisContext = getApplicationContext();

        //Database manager
        mDatabaseManager = new DatabaseManager(mThisContext);
        //retrieve shared preferences stored
        mSharedPreferenceManager = new SharedPreferenceManager(mThisContext);
        //retrieves user ID of the user logged in
        mUserID = mSharedPreferenceManager.getUserID();
        //list view
        mListView = (ListView)findViewById(R.id.listView);

        pleaseAskQuery = (RobotoTextView) findViewById(R.id.pleaseAskQuery);

        // The adapter keeps this list as its backing store, so reassigning mResponsesModelList
        // later does not change what the adapter shows.
        mResponsesModelList = new ArrayList<>();
        //setup adapter with list of responses
        mGoogleCardsResponsesAdapter = new GoogleCardsResponsesAdapter(
                AskExpertResponses.this, mResponsesModelList);
        //displays the response list
        this.DisplayResponseList();
    }

    /**
     * Displays the latest 20 responses, newest first
     */
    private void DisplayResponseList() {
        // With no replies the adapter is never attached, so only the prompt is visible.
        if(mPresenter.getRepliesSize(mUserID) == 0){
            Toast.makeText(mThisContext,"Please Ask a Query or Sync the Data", Toast.LENGTH_SHORT).show();
            pleaseAskQuery.setVisibility(View.VISIBLE);
        }
        else {
            pleaseAskQuery.setVisibility(View.GONE);
            mResponsesModelList = mPresenter.getResponseList(mUserID);
            // Walks from the last index down over at most 20 rows, so the end of the list is shown
            // first. With 25 items, rowID runs from 24 down to 5. With 3 items, only 2, 1 and 0
            // pass the check.
            int length = mResponsesModelList.size() - 1;
            for(int rowID = length; rowID >= length - 19; rowID-- ) {
                // Skips negative indexes when fewer than 20 responses exist.
                if(rowID >= 0)
                    mGoogleCardsResponsesAdapter.add(mResponsesModelList.get(rowID));
            }
            mListView.setAdapter(mGoogleCardsResponsesAdapter);
        }



    }

}
