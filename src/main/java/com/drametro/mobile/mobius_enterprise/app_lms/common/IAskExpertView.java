package com.drametro.mobile.mobius_enterprise.app_lms.common;

/**
 * View side of the Ask Expert hub, implemented by AskExpertFragment.
 */
public interface IAskExpertView {
}
