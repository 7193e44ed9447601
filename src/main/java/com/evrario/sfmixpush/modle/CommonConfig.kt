/*
 * Holds the app identity, signing key, push URL and client id.
 */
package com.evrario.sfmixpush.modle

import java.io.Serializable

data class CommonConfig(val appId: String, val appKey: String, val pushUrl: String, val cuid: String) : Serializable
