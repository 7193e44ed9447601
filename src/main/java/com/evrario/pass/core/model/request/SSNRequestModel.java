/*
 * Request model whose path() returns the fixed /api/ssn path on every call.
 */
package com.evrario.pass.core.model.request;

import kotlin.Metadata;

@Metadata
public final class SSNRequestModel extends AbsBaseRequestModel {
    @Override
    public String path() {
        return "/api/ssn";
    }
}
