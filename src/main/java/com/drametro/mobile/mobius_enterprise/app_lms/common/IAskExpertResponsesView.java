package com.drametro.mobile.mobius_enterprise.app_lms.common;

/**
 * View of the list of the user's queries, implemented by AskExpertResponses.
 */
public interface IAskExpertResponsesView {
}
