/*
 * Closed set of push platform choices, where JPush is the only one.
 */
package com.evrario.sfmixpush.modle

sealed class PushPlatformConfig {
    object JPush : PushPlatformConfig()
}
