/*
 * Contract of the announcement presenter, which sits between IAnnouncementView and
 * IAnnouncementModel.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import com.drametro.mobile.mobius_enterprise.app_lms.models.AnnouncmentModel;

import java.util.List;

/**
 * Presenter of the announcement list; the model reports back through the two onAnnouncements
 * methods.
 */
public interface IAnnouncementPresenter {
    void setView(IAnnouncementView view);

    void setAnnouncementModel(IAnnouncementModel model);

    /**
     * With AnnouncementModel, one of the two callbacks below runs before this call returns.
     */
    void getAnnouncements(int userId);

    void onAnnouncementsLoaded(List<AnnouncmentModel> announcements);

    void onAnnouncementsError(String errorMessage);
}
