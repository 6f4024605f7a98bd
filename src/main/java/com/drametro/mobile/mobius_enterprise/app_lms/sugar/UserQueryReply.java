/*
 * Sugar ORM entity for a user's query and its reply. It holds subject, query text and reply text,
 * two query ids (queryId and queryIdServer), the user's id and three name parts, an int
 * resolveStatus, and created and updated times. The getters expose only the texts and name parts;
 * the ids, status and times are read through the public fields.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.sugar;

import android.support.annotation.Keep;

import com.orm.SugarRecord;

@Keep
public class UserQueryReply extends SugarRecord {
    public long queryId;
    public String querySubject;
    public String query;
    public long queryIdServer;
    public String queryReply;
    public long userId;
    public String userFirstName;
    public String userMiddleName;
    public String userLastName;
    public int resolveStatus;
    public long created;
    public long updated;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public UserQueryReply() {
    }

    /**
     * Twelve arguments in field order; the row id is assigned by Sugar on save().
     */
    public UserQueryReply(long queryId, String querySubject, String query, long queryIdServer,
                          String queryReply, long userId, String userFirstName,
                          String userMiddleName, String userLastName, int resolveStatus,
                          long created, long updated) {
        this.queryId = queryId;
        this.querySubject = querySubject;
        this.query = query;
        this.queryIdServer = queryIdServer;
        this.queryReply = queryReply;
        this.userId = userId;
        this.userFirstName = userFirstName;
        this.userMiddleName = userMiddleName;
        this.userLastName = userLastName;
        this.resolveStatus = resolveStatus;
        this.created = created;
        this.updated = updated;
    }

    /**
     * Returns the field as stored; it may be null if the row was saved without it.
     */
    public String getQuerySubject() {
        return querySubject;
    }

    public String getQuery() {
        return query;
    }

    public String getQueryReply() {
        return queryReply;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    /**
     * Returns whatever was stored, which may be null or empty when there is no middle name.
     */
    public String getUserMiddleName() {
        return userMiddleName;
    }

    public String getUserLastName() {
        return userLastName;
    }
}
