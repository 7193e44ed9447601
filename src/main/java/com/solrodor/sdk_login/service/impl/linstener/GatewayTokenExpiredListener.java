/*
 * Callback contract for gateway token expiry and for password change outcomes.
 */
package com.solrodor.sdk_login.service.impl.linstener;

public interface GatewayTokenExpiredListener {

    void onTokenExpired(String msg);

    void onModifyPWDSuccess();

    void onModifyPWDFailed();
}
