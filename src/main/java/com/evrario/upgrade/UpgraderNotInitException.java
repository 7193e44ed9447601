/*
 * Checked exception that carries a fixed message and no cause or other state.
 */
package com.evrario.upgrade;

@kotlin.Metadata
public final class UpgraderNotInitException extends Exception {
    public UpgraderNotInitException() {
        super("Upgrader is not initialization !");
    }
}
