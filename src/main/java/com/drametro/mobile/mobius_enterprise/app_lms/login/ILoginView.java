/*
 * Declares the callbacks a login presenter uses to drive the screen: messages, navigation and the
 * login button's state.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.login;

interface ILoginView {

    /**
     * Pass -1 as id to show the message text as given; any other id is read as a string resource
     * and replaces the text.
     */
    void setMessage(String message, int id);

    void showMain();

    void toggleLogin(boolean enabled);
}
