/*
 * Base for request parameter classes sent by POST, as the annotation declares; subclasses get a
 * new empty HeaderSource on every call and a host chosen by the Uatu2 config's debug flag.
 */
package com.evrario.uatu2.network.model;

import com.evrario.network2.anno.RequestMethod;
import com.evrario.network2.anno.RequestMethodEnum;
import com.evrario.network2.params.AbsRequestParams;
import com.evrario.network2.params.HeaderSource;
import com.evrario.uatu2.Uatu2;

import kotlin.Metadata;

@RequestMethod(requestMethod = RequestMethodEnum.POST)
@Metadata
public abstract class BaseRequestModel extends AbsRequestParams {
    @Override
    public HeaderSource getHeaders() {
        return new HeaderSource();
    }

    // Debug configuration reports to the test server, otherwise to the production collector.
    @Override
    public String getHost() {
        // The flag is read on every call, so toggling it changes the host only for requests built
        // afterwards.
        return Uatu2.INSTANCE.getConfig().isDebug() ? "http://203.0.113.10:8990" : "https://collector.example";
    }
}
