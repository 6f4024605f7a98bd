/*
 * Receives the loaded announcement list or the error text from the presenter.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import com.drametro.mobile.mobius_enterprise.app_lms.models.AnnouncmentModel;

import java.util.List;

/**
 * View of the announcement list, implemented by AnnouncementFragment.
 */
public interface IAnnouncementView {
    /**
     * AnnouncementModel calls this only with a non-empty list.
     */
    void onSuccess(List<AnnouncmentModel> aModelList);

    void onError(String errorMessage);
}
