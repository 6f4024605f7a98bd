/*
 * Passes the server address straight through from the LMP singleton; the DatabaseManager given to
 * the constructor is neither kept nor used.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;

/**
 * Gives the institute's server address stored at setup.
 */
public class URLManager {

    public URLManager(DatabaseManager databaseManager) {
    }

    /**
     * The stored instance URL, or null before setup; the same value as LMP.getDomainName.
     */
    public String getUrl() {
        return LMP.getInstance().getDomainName();
    }
}
