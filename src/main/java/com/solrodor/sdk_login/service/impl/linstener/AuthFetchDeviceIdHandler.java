/*
 * Callback contract for an asynchronous device ID lookup: one method gets the ID, the other a
 * failure message.
 */
package com.solrodor.sdk_login.service.impl.linstener;

public interface AuthFetchDeviceIdHandler {

    /**
     * 获取deviceId成功
     * deviceId
     */
    public void onFetchDeviceIdSuccess(String deviceId);

    /**
     * 获取deviceId失败
     * msg
     */
    public void onFetchDeviceIdFailed(String msg);
}
