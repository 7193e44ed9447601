/*
 * Holds an optional ticket and uid, each null when not supplied.
 */
package com.evrario.pass.ui.login

data class ShunfengPassAccountModel(
        val ticket: String? = null,
        val uid: String? = null
)
