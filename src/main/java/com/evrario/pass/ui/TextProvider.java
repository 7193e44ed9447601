package com.evrario.pass.ui;

public final class TextProvider {
    public final String getPrimaryText() {
        throw null;
    }

    public final String getSecondaryText() {
        throw null;
    }
}
