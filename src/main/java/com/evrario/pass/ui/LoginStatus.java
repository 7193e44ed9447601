/*
 * Four login states: three signed-in kinds, or NOTLOGIN when no login holds.
 */
package com.evrario.pass.ui;

import kotlin.Metadata;

@Metadata
public enum LoginStatus {
    PASSWORDLOGIN,
    SMSLOGIN,
    SHUNFENGLOGIN,
    NOTLOGIN
}
