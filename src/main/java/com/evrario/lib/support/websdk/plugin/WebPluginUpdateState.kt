package com.evrario.lib.support.websdk.plugin

/**
 * Where a web plugin stands: listed and ready to fetch, fetched, unpacked, failed, or no longer
 * valid after a newer list.
 */
enum class WebPluginUpdateState {
    READY,
    DOWNLOADED,
    INSTALLED,
    FAILED,
    INVALID
}
