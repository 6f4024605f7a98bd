/*
 * Checks LMP's three reset levels against a set of rows spread over every table. fill saves one
 * row per table, with two CourseScormRecord rows. The test then runs mediumReset,
 * hardResetKeepingPreferences and hardReset in turn, filling again before each reset and summing
 * table counts afterwards. Preference rows pile up between steps, because only hardReset deletes
 * them: there is 1 after the first fill, 2 after the second and 3 before hardReset.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.data;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseDownloadStatus;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.CourseScormRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Preference;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.User;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserPaperRecord;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserTrainingObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * LMP's resets empty what their comments say.
 */
@RunWith(RobolectricTestRunner.class)
public class LmpResetTest {

    /**
     * The ids are fixed (user 7, training object 11) so that the link and record rows refer to the
     * saved user and object. Preference, User and CourseDownloadStatus are the rows mediumReset
     * must keep.
     */
    private static void fill() {
        new Preference("instance_url", "http://lms", 1L).save();
        User user = new User("alice", "Alice", null, 1, 1L, 1L);
        user.setId(7L);
        user.save();
        new CourseDownloadStatus(5L, 2, 1L, 1L).save();
        TrainingObject object = new TrainingObject(1, -1, -1, 1L, 1L);
        object.setId(11L);
        object.save();
        new UserTrainingObject(7, 11, 1L, 1L).save();
        // Two attempts, 1 and 2, are saved for the same user and object. The first reset must
        // therefore clear more than one record.
        new CourseScormRecord(7, 11, 1, 0, 0, "incomplete", "0", "100", 0, 1L, 1L).save();
        new CourseScormRecord(7, 11, 2, 0, 0, "passed", "80", "100", 0, 1L, 1L).save();
        new UserPaperRecord(30L, 7, 1L, 12L, 1, 5L, 6L, 0, 4, 0, 10, 5.0, 0, 1L, 1L, "0", "Passed").save();
        new Announcement(7, "News", "Hello", "Admin", 1L).save();
        new UserQueryReply(3, "Q", "Why?", 3, "null", 7, "Alice", null, "A", 0, 1L, 1L).save();
    }

    @Test
    public void resetsEmptyTheirTables() {
        LMP app = LMP.getInstance();
        fill();

        // mediumReset: content tables only; ids start again at 1
        app.mediumReset();
        // Counts are never negative, so a sum of 0 means every one of these tables is empty.
        assertEquals(0, TrainingObject.count(TrainingObject.class) + CourseScormRecord.count(CourseScormRecord.class)
                + UserPaperRecord.count(UserPaperRecord.class) + Announcement.count(Announcement.class)
                + UserQueryReply.count(UserQueryReply.class) + UserTrainingObject.count(UserTrainingObject.class));
        // This 3 is one Preference, one User and one CourseDownloadStatus row from the single
        // fill.
        assertEquals(3, Preference.count(Preference.class) + User.count(User.class) + CourseDownloadStatus.count(CourseDownloadStatus.class));
        assertNull(CourseScormRecord.getRecordForUserByTrainingObject(7, 11L));
        CourseScormRecord again = new CourseScormRecord(7, 11, 1, 0, 0, null, null, null, -1, 1L, 1L);
        // save returns the new row's id. Getting 1 after two records had been saved shows that the
        // id sequence restarted, not just that the rows were deleted.
        assertEquals(1L, again.save());

        // hardResetKeepingPreferences: everything but Preference
        fill();
        app.hardResetKeepingPreferences();
        assertEquals(2, Preference.count(Preference.class)); // one row per fill()
        assertEquals(0, User.count(User.class) + CourseDownloadStatus.count(CourseDownloadStatus.class)
                + TrainingObject.count(TrainingObject.class) + UserQueryReply.count(UserQueryReply.class));

        // hardReset: Preference too
        fill();
        app.hardReset();
        assertEquals(0, Preference.count(Preference.class) + User.count(User.class)
                + CourseDownloadStatus.count(CourseDownloadStatus.class) + UserPaperRecord.count(UserPaperRecord.class));
    }
}
