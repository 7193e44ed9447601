/*
 * Wraps JSONObject.getString so that a failed lookup returns null instead of throwing.
 */
package com.evrario.lib.support.websdk.exception;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * 描述：JSONObject 扩展函数
 *
 */
public final class JSONObjectExtKt {
    /**
     * 获取字符串如果失败返回null
     */
    public static final String getStringOrNull(JSONObject jsonObject, String key) {
        // Both arguments must be non-null; a null receiver or key fails here, before any lookup is
        // tried.
        Intrinsics.checkParameterIsNotNull(jsonObject, "$this$getStringOrNull");
        Intrinsics.checkParameterIsNotNull(key, "key");
        String value = null;
        // Any exception from getString, such as a missing key, is caught and ends with the null
        // start value.
        try {
            value = jsonObject.getString(key);
        } catch (Exception e) {
            // 取值失败时返回 null
        }
        return value;
    }
}
