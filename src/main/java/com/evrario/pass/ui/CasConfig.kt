/*
 * Holds three optional CAS settings, each defaulting to an empty string.
 */
package com.evrario.pass.ui

data class CasConfig(
    val casUrl: String? = "",
    val casService: String? = "",
    val casServiceId: String? = ""
)
