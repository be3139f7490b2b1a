package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.FontLocator;

/**
 * Represents base class for font substitution rule.
 */
public abstract class FontSubstitutionRule
{
    /**
     * The lock object is the one passed in by the owning settings, so every rule and the font
     * settings synchronize on the same monitor.
     */
    FontSubstitutionRule(Object syncRoot)
    {
        this.SyncRoot = syncRoot;
    }

    /**
     * Gets a value indicating whether this rule is enabled.
     * The default value is true.
     *
     * @return boolean
     */
    public boolean getEnabled()
    {
        synchronized (SyncRoot)
        {
            return this.enabled;
        }
    }

    public void setEnabled(boolean value)
    {
        synchronized (SyncRoot)
        {
            this.enabled = value;
        }
    }

    private boolean enabled = true;

    /**
     * Tries to apply font substitution using this rule.
     *
     * @param fontName Font name.
     * @param styles   Font styles.
     * @param fontInfo Font info.
     * @param sources  Font sources.
     * @return null if the rule is disabled or can't substitute the font.
     */
    final FontFile trySubstitute(String fontName, int styles, FontInfo fontInfo,
                                           FontLocator sources)
    {
        // A disabled rule returns null without calling substitute.
        if (!getEnabled())
        {
            return null;
        }

        return substitute(fontName, styles, fontInfo, sources);
    }

    /**
     * Returns null when there is no match. fontName and fontInfo may be null, so implementations
     * must check them.
     */
    abstract FontFile substitute(String fontName, int styles, FontInfo fontInfo,
                                 FontLocator sources);

    /**
     * Lock object for synchronized access to the rule settings.
     */
    protected Object SyncRoot;
}
