/*
 * Shows one stored expert question together with its reply. onCreate wires a presenter and a
 * model, tints the header when a theme color is stored, and reads the "query_id" extra. It then
 * fills the subject, query, response and responder views from the Bundle the presenter returns; a
 * null Bundle gives a short toast instead.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_response;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertResponseView;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;

public class AskExpertResponse extends BaseActivity implements IAskExpertResponseView {
    private static final String CLASS_NAME = "AskExpertResponse : ";
    @BindView(R.id.subject_query)
    RobotoTextView mSubject_queryTextView;
    @BindView(R.id.query)
    RobotoTextView mQueryTextView;
    @BindView(R.id.response)
    RobotoTextView mResponseTextView;
    @BindView(R.id.responder)
    RobotoTextView mResponderTextView;
    @BindView(R.id.responseHeader)
    LinearLayout mResponseHeaderLayout;
    Context mThisContext;
    DatabaseManager mDatabaseManager;
    String mQueryId = null;
    private AskExpertResponsePresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent nothing below runs, so neither the layout nor the presenter is set up.
        if (intent == null) return;
        mPresenter = new AskExpertResponsePresenter(this, intent);
        AskExpertResponseModel model = new AskExpertResponseModel(mPresenter, getApplicationContext(), intent);
        mPresenter.setModel(model);
        setContentView(R.layout.activity_ask_expert_response);
        mThisContext = this.getApplicationContext();
		/*
		 *
		 * Initializing DatabaseManager
		 */
        mDatabaseManager = new DatabaseManager(mThisContext);

        // A value of -1 means no theme is stored; any other value becomes the header background.
        int themeColor = mPresenter.getThemeColor();
        if (themeColor != -1) {
            Log.d("LMSAPP", "Theme color found: " + themeColor);
            mResponseHeaderLayout.setBackgroundColor(themeColor);
        }


        // The id arrives as a String extra; when it is absent the lookup still runs, and the model
        // turns the null into the text "null".
        mQueryId = getIntent().getStringExtra("query_id");
        Log.d("LMSAPP", CLASS_NAME + "ID :" + mQueryId);
        FetchReply(mQueryId);
    }

    private void FetchReply(String queryId) {
        Bundle data = mPresenter.fetchReply(queryId);
        if (data != null) {
            mSubject_queryTextView.setText(data.getString("subject_query"));

            // FROM_HTML_MODE_COMPACT exists only from Android N, so older versions fall back to
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mQueryTextView.setText(Html.fromHtml(data.getString("query"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                mQueryTextView.setText(Html.fromHtml(data.getString("query")));
            }
            // The response uses the single-argument form on every version, while the subject and
            // the responder are set as plain text, not HTML.
            mResponseTextView.setText(Html.fromHtml(data.getString("response")));
            mResponderTextView.setText(data.getString("responder"));
        } else {
            // When the Bundle is null, the views keep whatever the layout gives them.
            Toast.makeText(this, "NO Response has been recorded yet", Toast.LENGTH_SHORT).show();
        }
    }

}
