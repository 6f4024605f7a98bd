/*
 * Immutable row holder built once per query with its id, subject and status; it has only getters,
 * so a list row's data cannot change after it is built.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.models;

/**
 * One row of the user's query list. The id is the query's id (UserQueryReply.queryId), which
 * AskExpertResponse looks the query up by; status 0 means not answered yet.
 */
public class ResponsesModel {
    private long mID;
    private String mQuerySubject;
    private int mStatus;

    public ResponsesModel(long id, String querySubject, int status) {
        this.mID = id;
        this.mQuerySubject = querySubject;
        this.mStatus = status;
    }

    public long getID() {
        return mID;
    }

    public String getQuerySubject() {
        return mQuerySubject;
    }

    public int getStatus() {
        return mStatus;
    }
}
