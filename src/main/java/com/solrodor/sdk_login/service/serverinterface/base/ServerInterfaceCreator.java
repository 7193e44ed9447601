/*
 * Maps an InterfaceType to a new wrapper instance on each call and throws IllegalStateException
 * for a type with no branch.
 */
package com.solrodor.sdk_login.service.serverinterface.base;

import com.solrodor.sdk_login.service.serverinterface.applogin.AppLoginWrapper;
import com.solrodor.sdk_login.service.serverinterface.getconfig.GetConfigWrapper;
import com.solrodor.sdk_login.service.serverinterface.wrongpwdsendmessage.WrongPwdSendMessageWrapper;

public class ServerInterfaceCreator {
    /**
     * A null type throws NullPointerException at the switch, before the check below. Each wrapper
     * constructor can also throw if the SDK is not initialized.
     */
    public static ServerInterfaceBase create(InterfaceType type) {
        ServerInterfaceBase serverInterface = null;
        switch (type) {
            case GET_CONFIG:
                serverInterface = new GetConfigWrapper();
                break;
            case APP_LOGIN:
                serverInterface = new AppLoginWrapper();
                break;
            case WRONG_PWD_SEND_MESSAGE:
                serverInterface = new WrongPwdSendMessageWrapper();
                break;
            default:
                break;
        }
        if (serverInterface == null) {
            throw new IllegalStateException("没找到相应的网络请求接口模块实例！");
        }
        return serverInterface;
    }
}
