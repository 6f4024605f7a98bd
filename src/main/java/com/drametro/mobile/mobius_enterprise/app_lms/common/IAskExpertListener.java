package com.drametro.mobile.mobius_enterprise.app_lms.common;

/**
 * Listener side of the Ask Expert hub, implemented by AskExpertFragment and AskExpertPresenter.
 */
public interface IAskExpertListener {
}
