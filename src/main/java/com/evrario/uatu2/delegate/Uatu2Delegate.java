/*
 * Callback contract: location takes a function that accepts two Strings and returns Unit.
 */
package com.evrario.uatu2.delegate;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

@Metadata
public interface Uatu2Delegate {
    void location(Function2<? super String, ? super String, Unit> callback);
}
