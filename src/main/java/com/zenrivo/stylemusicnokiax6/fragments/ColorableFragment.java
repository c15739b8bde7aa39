package com.zenrivo.stylemusicnokiax6.fragments;

/**
 * A fragment of the main screen that re-colours itself when the theme or accent colour changes.
 */
public interface ColorableFragment {

    /** Re-reads the theme colours and applies them. */
    void applyTheme();

    /** Applies the new accent colour. */
    void applyAccent(int color);
}
