/*
 * Single-method contract that maps a character sequence and an int type to another character
 * sequence.
 */
package com.evrario.scan.encode;

public interface TextTransformer {
    CharSequence transform(CharSequence value, int type);
}
