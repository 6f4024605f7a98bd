/*
 * Relays between the announcement view and model: getAnnouncements passes the user id to the
 * model, and the model's two callbacks go on to the view as onSuccess or onError. Both setView and
 * setAnnouncementModel must be called first, because every method uses the stored reference
 * without a check.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import com.drametro.mobile.mobius_enterprise.app_lms.models.AnnouncmentModel;

import java.util.List;

public class AnnouncementPresenter implements IAnnouncementPresenter {

    private IAnnouncementView mView;
    private IAnnouncementModel mModel;

    public AnnouncementPresenter() {
    }

    @Override
    public void setView(IAnnouncementView view) {
        mView = view;
    }

    @Override
    public void setAnnouncementModel(IAnnouncementModel model) {
        mModel = model;
    }

    @Override
    public void getAnnouncements(int userId) {
        mModel.getAnnouncements(userId);
    }

    @Override
    public void onAnnouncementsLoaded(List<AnnouncmentModel> announcements) {
        mView.onSuccess(announcements);
    }

    @Override
    public void onAnnouncementsError(String errorMessage) {
        mView.onError(errorMessage);
    }
}
