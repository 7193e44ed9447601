/*
 * Four singleton outcomes of a plugin download that callers can match exhaustively in a when.
 */
package com.evrario.lib.support.websdk.plugin

sealed class SealedPluginDownloadResultStatus {
    object Success : SealedPluginDownloadResultStatus()

    object Failed : SealedPluginDownloadResultStatus()

    object Downloading : SealedPluginDownloadResultStatus()

    object NotFound: SealedPluginDownloadResultStatus()
}
