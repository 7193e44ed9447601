package com.evrario.pass.ui;

/**
 * A linked text: primaryText is shown, secondaryText is the page it opens (e.g. an agreement).
 */
public final class TextProvider {
    private final String primaryText;
    private final String secondaryText;

    public TextProvider(String primaryText, String secondaryText) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public final String getPrimaryText() {
        return primaryText;
    }

    public final String getSecondaryText() {
        return secondaryText;
    }
}
