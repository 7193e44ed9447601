/*
 * Request model whose path() returns the fixed logout path on every call.
 */
package com.evrario.pass.core.model.request;

import kotlin.Metadata;

@Metadata
public final class LogoutRequestModel extends AbsBaseRequestModel {
    @Override
    public String path() {
        return "/api/logout";
    }
}
