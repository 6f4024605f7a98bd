/*
 * Drives the Ask Expert screens through the UI against a fresh stub server for each test. It
 * covers posting a query, a refused or failed send, listing the user's queries after a sync, and
 * showing a reply that was added on the server. Each test starts logged in on the main screen.
 * openPost and openList reach a screen through the drawer and wait for it to start, and row builds
 * list rows straight from the adapter. Results are checked both on screen and in the server's JSON
 * data.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_post.AskExpertPost;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_response.AskExpertResponse;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_responses.AskExpertResponses;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.sync.SyncFlow;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Ask Expert: the hub, posting a query, the list of my queries and one query with its reply.
 */
@RunWith(RobolectricTestRunner.class)
public class AskExpertTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void start() {
        server = AppFlow.startServer();
        // Logging in here means every test begins on the main screen with a signed-in user.
        main = AppFlow.setupAndLogin(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void hubLeadsToPostingAndToMyQueries() {
        AppFlow.openDrawerItem(main, "Ask Expert");
        // Both buttons are on the hub shown inside the main activity, so they are found and
        // clicked there.
        AppFlow.click(main.findViewById(R.id.askYourQuery));
        assertEquals(AskExpertPost.class.getName(), AppFlow.nextStarted(main).getComponent().getClassName());
        AppFlow.click(main.findViewById(R.id.viewResponse));
        assertEquals(AskExpertResponses.class.getName(), AppFlow.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void postedQueryIsStoredAndListedAsOpen() throws Exception {
        AskExpertPost post = openPost();
        AppFlow.type(post, R.id.subject_query, "Holidays");
        AppFlow.type(post, R.id.query, "How many days of leave do I get?");
        AppFlow.click(post.findViewById(R.id.askButton));

        // Waits up to 10 seconds for the list to start, which allows for the upload's round trip.
        AskExpertResponses list = AppFlow.follow(post, AskExpertResponses.class, 10000);
        assertEquals("Query has been submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
        View row = row(list, 0);
        assertEquals("Holidays", text(row, R.id.subject_query));
        // A new query has no reply yet, so it is listed as Open.
        assertEquals("Open", text(row, R.id.statusString));
        JSONArray queries = server.data().getJSONArray("expert_queries");
        JSONObject last = queries.getJSONObject(queries.length() - 1);
        assertEquals("Holidays", last.getString("subject"));
        assertEquals(7, last.getInt("user_id"));
    }

    @Test
    public void emptySubjectIsRefused() throws Exception {
        AskExpertPost post = openPost();
        AppFlow.type(post, R.id.query, "A query without a subject");
        AppFlow.click(post.findViewById(R.id.askButton));
        // Gives any background send time to run, so the checks below would catch a send that
        // slipped through.
        AppFlow.idle(300);

        assertEquals("Please enter a valid subject and try again!", ShadowToast.getTextOfLatestToast());
        assertNull(AppFlow.peekStarted(post));
        assertTrue(post.findViewById(R.id.askButton).isEnabled());
        // The server still holds 3 queries, so nothing was uploaded.
        assertEquals(3, server.data().getJSONArray("expert_queries").length());
    }

    /** A refused upload (a blank subject the server turns down) and an unreachable server both say so and let the user ask again. */
    @Test
    public void failedUploadSaysSoAndCanBeSentAgain() throws Exception {
        AskExpertPost post = openPost();
        // A single space passes the app's own empty-subject check, since the toast differs from
        // the refusal above. It reaches the server, which turns it down.
        AppFlow.type(post, R.id.subject_query, " ");
        AppFlow.type(post, R.id.query, "How many days of leave do I get?");
        AppFlow.click(post.findViewById(R.id.askButton));
        // The send button being enabled again marks the end of the send attempt.
        AppFlow.waitFor(() -> post.findViewById(R.id.askButton).isEnabled(), 5000);
        assertEquals("Unable to send query, please try again!", ShadowToast.getTextOfLatestToast());

        // With the server gone, the retry fails on the network rather than on the subject.
        server.stop();
        AppFlow.type(post, R.id.subject_query, "Holidays");
        AppFlow.click(post.findViewById(R.id.askButton));
        AppFlow.waitFor(() -> post.findViewById(R.id.askButton).isEnabled(), 10000);
        // There are two toasts in all, one for each failed send, and no success screen was opened.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(AppFlow.peekStarted(post));
    }

    @Test
    public void myQueriesListNewestFirstWithStatusAndOpensAnsweredOne() {
        SyncFlow.sync(main);
        AskExpertResponses list = openList();

        // After the sync two queries are listed, newest first.
        assertEquals(2, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        View open = row(list, 0);
        assertEquals("Certificate", text(open, R.id.subject_query));
        assertEquals("Open", text(open, R.id.statusString));
        View closed = row(list, 1);
        assertEquals("Fire extinguishers", text(closed, R.id.subject_query));
        assertEquals("Closed", text(closed, R.id.statusString));

        AppFlow.click(closed);
        Intent opened = AppFlow.nextStarted(list);
        assertEquals(AskExpertResponse.class.getName(), opened.getComponent().getClassName());
        // The query id is passed as a string extra.
        assertEquals("901", opened.getStringExtra("query_id"));
    }

    @Test
    public void replyAddedOnServerReachesAppOnNextSyncAndIsShown() throws Exception {
        SyncFlow.sync(main);
        AskExpertResponses list = openList();
        AppFlow.click(row(list, 0));
        // A query without a reply shows this toast and opens nothing.
        assertEquals("Sorry! No response yet, try syncing again!", ShadowToast.getTextOfLatestToast());
        assertNull(AppFlow.peekStarted(list));

        // Holds the data object's lock while editing, so code that reads the data under the same
        // lock sees the whole change.
        synchronized (server.data()) {
            // Index 1 on the server is the Certificate query, which is listed first.
            JSONObject q = server.data().getJSONArray("expert_queries").getJSONObject(1);
            q.put("reply", "Yes, after the <b>final quiz</b>.");
            q.put("expert", new JSONObject().put("firstname", "Erin").put("middlename", "").put("lastname", "Expert"));
        }
        SyncFlow.sync(main);
        // Reopening the list rereads the queries that the second sync stored.
        list = openList();
        View row = row(list, 0);
        assertEquals("Certificate", text(row, R.id.subject_query));
        // Now that a reply is present, the query is listed as Closed.
        assertEquals("Closed", text(row, R.id.statusString));

        AppFlow.click(row);
        AskExpertResponse reply = AppFlow.follow(list, AskExpertResponse.class, 2000);
        assertEquals("Certificate", text(reply.getWindow().getDecorView(), R.id.subject_query));
        assertEquals("Do I get a certificate after the induction?", text(reply.getWindow().getDecorView(), R.id.query));
        // The HTML reply is shown as styled text, so its tags don't appear.
        assertEquals("Yes, after the final quiz.", text(reply.getWindow().getDecorView(), R.id.response));
        // There are two spaces because the empty middle name is still joined between the first and
        // last names.
        assertEquals("Erin  Expert", text(reply.getWindow().getDecorView(), R.id.responder));
    }

    private AskExpertPost openPost() {
        AppFlow.openDrawerItem(main, "Ask Expert");
        AppFlow.click(main.findViewById(R.id.askYourQuery));
        return AppFlow.follow(main, AskExpertPost.class, 2000);
    }

    private AskExpertResponses openList() {
        AppFlow.openDrawerItem(main, "Ask Expert");
        AppFlow.click(main.findViewById(R.id.viewResponse));
        return AppFlow.follow(main, AskExpertResponses.class, 2000);
    }

    private static View row(AskExpertResponses list, int position) {
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // A null convertView makes the adapter build a fresh row, so a row can be read without
        // laying out the list.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
