/*
 * Opens both drawer items that lead to DiscussionFragment, one after the other, on the same
 * logged-in screen. For each it checks the fragment type and the action bar title. The Inbox
 * screen must also show the discussion_text string somewhere in its view text.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.discussion.DiscussionFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = AppFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void forumAndInboxOpenTheDiscussionScreen() {
        MainActivity main = AppFlow.setupAndLogin(server);
        AppFlow.openDrawerItem(main, "Discussion Forum");
        assertTrue(AppFlow.shown(main) instanceof DiscussionFragment);
        assertEquals("Discussion Forum", DrawerTest.title(main));

        AppFlow.openDrawerItem(main, "Inbox");
        assertTrue(AppFlow.shown(main) instanceof DiscussionFragment);
        assertEquals("Inbox", DrawerTest.title(main));
        assertTrue(AppFlow.screenText(main).contains(main.getString(R.string.discussion_text)));
    }
}
