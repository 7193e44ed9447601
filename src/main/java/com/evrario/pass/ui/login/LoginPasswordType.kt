/*
 * Sealed type with three singleton cases: PassOnly, CASOnly and Both.
 */
package com.evrario.pass.ui.login

sealed class LoginPasswordType {
    object PassOnly : LoginPasswordType()
    object CASOnly : LoginPasswordType()
    object Both : LoginPasswordType()
}
