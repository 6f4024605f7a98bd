/*
 * Builds the rows of the user's stored queries straight from the local UserQueryReply table;
 * nothing passes through a model or a callback, and the view gets ready-made rows and their count.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_responses;

import android.content.Intent;

import com.drametro.mobile.mobius_enterprise.app_lms.common.IAskExpertResponsesView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.ResponsesModel;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.UserQueryReply;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the user's stored queries, oldest first; AskExpertResponses shows them from the end.
 */
public class AskExpertResponsesPresenter {

    private IAskExpertResponsesView mView;
    private Intent mIntent;

    AskExpertResponsesPresenter(IAskExpertResponsesView view, Intent intent) {
        mView = view;
        mIntent = intent;
    }

    int getRepliesSize(int userId) {
        // Runs the full query and builds every row just to count them, so each call reads the
        // table again.
        return getResponseList(userId).size();
    }

    /**
     * Each row's id is the query's id, by which AskExpertResponse finds it.
     */
    ArrayList<ResponsesModel> getResponseList(int userId) {
        ArrayList<ResponsesModel> responses = new ArrayList<>();
        // Ordered by ascending row id, oldest first.
        List<UserQueryReply> replies = UserQueryReply.find(UserQueryReply.class, "user_id = ?",
                new String[]{String.valueOf(userId)}, null, "id ASC", null);
        for (UserQueryReply reply : replies) {
            // Only the subject and the resolve status are copied besides the id.
            responses.add(new ResponsesModel(reply.queryId, reply.querySubject, reply.resolveStatus));
        }
        return responses;
    }
}
