/*
 * Base for request data: every subclass targets the plugin download host from NXWebManager and
 * carries an os value of "android".
 */
package com.evrario.lib.support.websdk.network;

import com.evrario.lib.support.websdk.NXWebManager;
import com.evrario.lib.support.websdk.params.SealedRequestParams;

/**
 * 表示请求中的Data部分
 */
public abstract class BaseRequestData extends SealedRequestParams.AbsRequestParams {
    @Override
    public String getHost() {
        return NXWebManager.INSTANCE.getPluginDownloadHost();
    }

    private final String os = "android";

    public final String getOs() {
        return this.os;
    }
}
