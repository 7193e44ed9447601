/*
 * Base for request parameter classes: each subclass gets a new empty HeaderSource on every call
 * and takes its host from the push URL in SFDeviceBindUtil's current config.
 */
package com.evrario.sfmixpush.network;

import com.evrario.network2.params.AbsRequestParams;
import com.evrario.network2.params.HeaderSource;
import com.evrario.sfmixpush.SFDeviceBindUtil;

import kotlin.Metadata;

@Metadata
public abstract class BaseRequestData extends AbsRequestParams {
    @Override
    public HeaderSource getHeaders() {
        return new HeaderSource();
    }

    @Override
    public String getHost() {
        return SFDeviceBindUtil.INSTANCE.getConfig().getPushUrl();
    }
}
