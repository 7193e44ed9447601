package com.evrario.lib.support.websdk.utils;

import kotlin.Metadata;

@Metadata
public interface Converter<T> {
    /**
     * Parses str into an instance of cls; to() turns a value back into a string.
     */
    T from(String str, Class<? extends T> cls);

    String to(T t);
}
