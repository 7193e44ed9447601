package com.evrario.lib.support.websdk.bridge;

import android.webkit.ConsoleMessage;

/** 
声明桥接事件监听接口
 */
public interface OnBridgeEventListener {
    /** 
桥接的bridge准备完成事情
     */
    void onBridgeReady();

    /** 
收到Js发送的数据回传
@param msg js回传的数据
     */
    void onReceiveMessage(String msg);

    /** 
收到Console控制台的回传
@param msg console回传的数据
     */
    void onReceiveConsole(ConsoleMessage msg);
}
