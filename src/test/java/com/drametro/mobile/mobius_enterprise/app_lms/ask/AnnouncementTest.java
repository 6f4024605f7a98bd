/*
 * Seeds two announcement messages on a fresh stub server, then logs in, syncs and opens My
 * Announcements to check the list rows. It then taps the second row and builds the activity that
 * the tap starts, to check the full message. The server data is edited before login so that the
 * sync carries the changed messages. Starting a new server for each test keeps these edits from
 * leaking into other tests.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.notification.NotificationActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My Announcements: the synced announcements are listed with a plain-text preview (HTML, even
 * entity-escaped, is decoded), and a tap opens the full message.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

    private StubServer server;

    @Before
    public void start() {
        server = AppFlow.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void syncedAnnouncementsAreListedAndOpen() throws Exception {
        // The markup is entity-escaped, so both layers must be undone before the preview reads as
        // the bare sentence asserted below.
        server.data().getJSONArray("announcements").getJSONObject(0)
                .put("message", "&lt;p&gt;Welcome! Your &lt;b&gt;courses&lt;/b&gt; are ready.&lt;/p&gt;");
        // This raw HTML contains '#' and '%'. The intent extra and the WebView data must both
        // equal it exactly.
        String drill = "<p>Meet at car park #2 at 10:00, 100% present.</p>";
        server.data().getJSONArray("announcements").getJSONObject(1).put("message", drill);
        MainActivity main = AppFlow.setupAndLogin(server);
        SyncFlow.sync(main);
        AppFlow.openDrawerItem(main, "My Announcements");

        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_announcments);
        // A RecyclerView binds no rows until it is measured and laid out. Without these calls
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Welcome to Acme Learning", text(first, R.id.title));
        assertEquals("Welcome! Your courses are ready.", text(first, R.id.message).trim());
        assertEquals("HR Team", text(first, R.id.announcer));

        AppFlow.click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.linearLayout));
        Intent opened = AppFlow.nextStarted(main);
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(drill, opened.getStringExtra("message"));
        // setup() runs create, start and resume, so the title and the WebView are filled in before
        // they are read.
        NotificationActivity note = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        assertEquals("Fire drill on Friday", ((TextView) note.findViewById(R.id.notificationTitle)).getText().toString());
        // The shadow records the last loadDataWithBaseURL call. This checks that the HTML was
        // loaded as page data rather than turned into text.
        assertEquals(drill, shadowOf((WebView) note.findViewById(R.id.notTV)).getLastLoadDataWithBaseURL().data);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
