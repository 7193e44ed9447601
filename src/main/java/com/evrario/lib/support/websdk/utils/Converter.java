package com.evrario.lib.support.websdk.utils;

import kotlin.Metadata;

@Metadata
public interface Converter<T> {
    /**
     * Parses text into an instance of cls; to() turns a value back into a string.
     */
    T from(String text, Class<? extends T> cls);

    String to(T value);
}
