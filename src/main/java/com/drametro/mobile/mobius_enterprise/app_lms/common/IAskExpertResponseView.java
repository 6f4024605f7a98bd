package com.drametro.mobile.mobius_enterprise.app_lms.common;

/**
 * View of the single query-and-reply screen, implemented by AskExpertResponse.
 */
public interface IAskExpertResponseView {
}
