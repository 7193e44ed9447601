/*
 * Two login methods, password or SMS, as a fixed enum choice.
 */
package com.evrario.pass.ui;

import kotlin.Metadata;

@Metadata
public enum EnumLoginType {
    PASSWORD,
    SMS
}
