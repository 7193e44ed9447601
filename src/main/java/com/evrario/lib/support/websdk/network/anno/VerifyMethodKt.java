/*
 * Decides for each reflected field whether it takes part in signature verification: every field
 * does unless it carries IgnoreVerify.
 */
package com.evrario.lib.support.websdk.network.anno;

import g.z.d.Intrinsics;

import java.lang.reflect.Field;

// 是否允许验签
public final class VerifyMethodKt {

    public static final boolean isFieldNeedVerify(Field field) {
        Intrinsics.checkNotNullParameter(field, "$this$isFieldNeedVerify");
        return !field.isAnnotationPresent(IgnoreVerify.class);
    }

}
