/*
 * Shows one notification: newInstance packs a title and an HTML message into an Intent, and
 * onCreate reads those same extras back, putting the title in a TextView and rendering the message
 * in a WebView.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;

public class NotificationActivity extends BaseActivity {

    /**
     * The extra keys "title" and "message" must match the keys onCreate reads.
     */
    public static Intent newInstance(Context context, String title, String message) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        return intent;
    }

    @BindView(R.id.notificationTitle)
     TextView mNotificationTitleTextView;
    @BindView(R.id.notificationMessage)
     TextView mNotificationMessageTextView;
    @BindView(R.id.notTV)
     WebView mNotificationWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // This is logged before the extras checks, so every opening of the screen is recorded,
        // even when nothing is shown.
        LMP.getInstance().addUserActivity("Im in Notification screen Screen", NotificationActivity.this);
        if (getIntent() == null) return;

        Bundle data = getIntent().getExtras();
        if (data == null) return;

        String title = data.getString("title");
        String message = data.getString("message");

        mNotificationTitleTextView.setText(title);
        // A null base URL with the text/html type makes the message render as markup rather than
        // plain text.
        mNotificationWebView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);


    }
}
