/*
 * Contract the presenter calls to load announcements; results come back through the presenter set
 * here.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import android.content.Context;

/**
 * Model of the announcement list.
 */
public interface IAnnouncementModel {
    void setContext(Context context);

    void setAnnouncementPresenter(IAnnouncementPresenter presenter);

    void getAnnouncements(int userId);
}
