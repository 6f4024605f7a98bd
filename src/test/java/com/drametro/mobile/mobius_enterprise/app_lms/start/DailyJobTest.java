/*
 * Checks the daily job end to end. Logging in and then closing the login screen must schedule a
 * repeating alarm whose intent starts BackgroundService. The test then saves an unsent result,
 * starts the alarm's intent and runs the service. It waits until the local record is marked synced
 * and checks that the server kept exactly that result. The server is stopped in a finally block,
 * because this class has no @After.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.start;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.main.MainActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.services.BackgroundService;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.testsupport.AppFlow;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import lmsstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily job: leaving the login screen schedules BackgroundService, which sends the results
 * not yet sent (jxForwardSync) and marks them synced.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyJobTest {

    @Test
    public void loginSchedulesTheDailyJobThatSendsUnsentResults() throws Exception {
        StubServer server = AppFlow.startServer();
        try {
            // setup, then login, then following MainActivity must come in this order. The login
            // screen is then closed, because leaving it is what schedules the job.
            ActivityController<LogInPageActivity> login = AppFlow.setup(AppFlow.launch(), AppFlow.ORG_NAME, AppFlow.ORG_CODE);
            AppFlow.login(login.get(), AppFlow.LOGIN, AppFlow.PASSWORD);
            AppFlow.follow(login.get(), MainActivity.class, 10000);
            login.pause().stop().destroy();

            AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            // The alarm must repeat once a day.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // The alarm's pending intent holds the intent that would start the service, which is
            // checked by class name.
            Intent job = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(BackgroundService.class.getName(), job.getComponent().getClassName());

            // The record's times are in seconds, so milliseconds are divided by 1000.
            long now = System.currentTimeMillis() / 1000;
            new CourseScormRecord(7, 1101, 1, now - 60, now, "completed", "90", "100", 0, now, now).save();
            // The saved intent is started as the alarm would start it, and then the started
            // service is run.
            RuntimeEnvironment.getApplication().startService(job);
            AppFlow.runStarted(BackgroundService.class);
            // The waitFor ends once the service has marked the record synced. The server must then
            // hold the one result, with the status it was saved with.
            AppFlow.waitFor(() -> CourseScormRecord.getRecordForUserByTrainingObject(7, 1101L).synced == 1, 10000);
            JSONArray kept = server.data().getJSONArray("course_results");
            assertEquals(1, kept.length());
            assertEquals("completed", kept.getJSONObject(0).getString("status"));
        } finally {
            server.stop();
        }
    }
}
