/*
 * Supplies AbsBaseRequestModel with one fixed captchapair service path, which path() returns
 * unchanged on every call.
 */
package com.evrario.pass.core.model.request;

import kotlin.Metadata;

@Metadata
public final class GetCaptchaPicUrlRequestModel extends AbsBaseRequestModel {
    @Override
    public String path() {
        return "/sfpass/openservice/captchapair";
    }
}
