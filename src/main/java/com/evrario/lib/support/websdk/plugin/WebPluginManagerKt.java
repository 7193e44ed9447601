/*
 * Empty holder class in the plugin package; it declares no members.
 */
package com.evrario.lib.support.websdk.plugin;

import kotlin.Metadata;

@Metadata
public final class WebPluginManagerKt {
}
