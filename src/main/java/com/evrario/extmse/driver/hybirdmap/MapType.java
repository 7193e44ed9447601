package com.evrario.extmse.driver.hybirdmap;

import kotlin.h;

/**
 * The tables in this package index by ordinal(), so reordering these constants needs no change to
 * them.
 */
@h
public enum MapType {
    HERE,
    AMAP
}
