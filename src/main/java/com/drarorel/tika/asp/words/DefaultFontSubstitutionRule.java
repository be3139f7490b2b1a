package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.FontLocator;

/**
 * Ignores the requested font name and target font and always looks up the configured default name,
 * keeping the requested printing style.
 */
public class DefaultFontSubstitutionRule extends FontSubstitutionRule {
    DefaultFontSubstitutionRule(Object syncRoot) {
        super(syncRoot);
    }

    @Override
    final FontFile substitute(String fontName, int printingStyle, FontInfo targetFont, FontLocator fontLocator) {
        // Reads the name through the synchronized getter, so a concurrent setter is seen whole.
        return fontLocator.findFont(getDefaultFontName(), printingStyle);
    }

    public String getDefaultFontName() {
        synchronized (SyncRoot) {
            return defaultFontName;
        }
    }

    /**
     * Specifies the name of the default font to use.
     * <p/>
     * <p>By default the value of this property is equal to "Times New Roman".</p>
     * <p/>
     * <p>Setting a null value stores an empty string.</p>
     */
    public void setDefaultFontName(String value) {
        synchronized (SyncRoot) {
            defaultFontName = (value != null) ? value : "";
        }
    }

    private String defaultFontName = "Times New Roman";
}
