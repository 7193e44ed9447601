/*
 * Two constants, DEV and NORMAL, with no fields or behaviour of their own.
 */
package com.solrodor.sdk_login.service.utils;

public enum CasLoginWifiMode {
    DEV, NORMAL;

    private CasLoginWifiMode() {
    }
}
