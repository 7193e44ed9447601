package com.evrario.lib.support.websdk.bridge;

import android.webkit.ConsoleMessage;

/** 
标识Bridge可进行的操作接口
 */
public interface BridgeAction {
    /** 
调用以注入Js文件到Webview中
     */
    void onInjectJS();

    /** 
Bridge已准备好，可以进行数据的发送
     */
    void onBridgeReady();

    /** 
bridge识别的特征URL Scheme
@return Scheme串
     */
    String onBridgeScheme();

    /** 
拦截到特定的URL
@param url 拦截到的特定URL
     */
    void onInterceptUrl(String url);

    /** 
拦截到Console数据
@param msg Console数据消息
     */
    void onInterceptConsole(ConsoleMessage msg);
}
