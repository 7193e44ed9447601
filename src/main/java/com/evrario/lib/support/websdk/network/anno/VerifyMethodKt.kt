/*
 * A field counts as needing verification unless it carries the IgnoreVerify annotation.
 */
package com.evrario.lib.support.websdk.network.anno

import java.lang.reflect.Field

internal fun Field.isFieldNeedVerify(): Boolean {
    return !isAnnotationPresent(IgnoreVerify::class.java)
}
