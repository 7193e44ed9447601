package com.evrario.lib.support.websdk;

import com.evrario.lib.support.websdk.model.WebTaskModel;

/** 
声明Web代码的通用操作，解决webview逻辑分散问题
 */
public interface INXWebPageAction {
    /** 
处理接收到的url
@param url 接收到的url
     */
    void handReceivedUrl(String url);

    /** 
处理浏览器接收到的事件
@param task 从页面传递过来的数据
     */
    void handleWebSDK(WebTaskModel task);
}
