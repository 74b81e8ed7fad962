/*
 * Ties the account login and logout events to the intent action strings that getAction returns for
 * each constant.
 */
package com.oplus.ndsf.common;

public enum AccountAction {
    LOGIN("oppo.intent.action.usercenter.ACCOUNT_LOGIN"),

    LOGOUT("oppo.intent.action.usercenter.ACCOUNT_LOGOUT");

    private final String mAction;

    AccountAction(String action) {
        this.mAction = action;
    }

    public String getAction() {
        return mAction;
    }
}
