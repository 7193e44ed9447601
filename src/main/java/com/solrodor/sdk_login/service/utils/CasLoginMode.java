/*
 * Two login modes, API and UI_DEFAULT, with no extra state.
 */
package com.solrodor.sdk_login.service.utils;

public enum CasLoginMode {
    API, UI_DEFAULT;
    private CasLoginMode() {
    }
}
