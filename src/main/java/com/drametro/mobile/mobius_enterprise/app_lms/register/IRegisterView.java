package com.drametro.mobile.mobius_enterprise.app_lms.register;

/**
 * View of the register screen
 */
interface IRegisterView {
}
