/*
 * Declares an empty sealed class, abstract by Kotlin's rules, with no members.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

sealed class NoInstanceBase
