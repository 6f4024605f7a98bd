/*
 * Loads the user's stored announcement rows and turns each into an AnnouncmentModel for the
 * presenter. The presenter must be set before getAnnouncements runs, since the result goes back
 * only through its callbacks, on the calling thread, before the call returns.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import android.content.Context;

import com.drametro.mobile.mobius_enterprise.app_lms.models.AnnouncmentModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.Announcement;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the announcements that sync stored for the user, in the order they were stored, and
 * reports them to the presenter at once.
 */
public class AnnouncementModel implements IAnnouncementModel {

    /**
     * Message given to onAnnouncementsError when the user has no stored rows.
     */
    public static final String NO_ANNOUNCEMENTS = "No announcements found. Please sync the data.";
    private Context mContext;
    private IAnnouncementPresenter mPresenter;

    public AnnouncementModel() {
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void setAnnouncementPresenter(IAnnouncementPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void getAnnouncements(int userId) {
        // Ordered by ascending id, so the oldest stored row comes first.
        List<Announcement> announcements = Announcement.find(Announcement.class, "user_id = ?",
                new String[]{String.valueOf(userId)}, null, "id ASC", null);
        if (announcements.isEmpty()) {
            // An empty result goes to the error callback instead of an empty list, so onSuccess
            // never gets an empty list from here.
            mPresenter.onAnnouncementsError(NO_ANNOUNCEMENTS);
            return;
        }
        List<AnnouncmentModel> models = new ArrayList<>();
        for (Announcement announcement : announcements) {
            // Only title, message and announcer reach the view.
            models.add(new AnnouncmentModel(announcement.title, announcement.message, announcement.announcer));
        }
        mPresenter.onAnnouncementsLoaded(models);
    }
}
