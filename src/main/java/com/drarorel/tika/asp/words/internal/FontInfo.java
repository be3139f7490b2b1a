/*
 * Record of one font's names, style flags and classification data, set only by the constructor.
 * FontLookup reads it when it indexes family names, and PanoseFamilyMatcher reads it when it
 * scores candidates against a request.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Collection;

public final class FontInfo
{
    /**
     * The two collections are stored as given, not copied, so later changes made by the caller
     * show through the getters.
     */
    public FontInfo(FontFile2 source, String styleName, String familyName, Collection<String> alternateNames, Collection<String> familyNames, int weight, boolean italic, boolean bold, int fsFamilyClass, String version, Panose panose, FontCategory metrics, FlagSet signature)
    {
        this.source = source;
        this.styleName = styleName;
        this.familyName = familyName;
        this.altNames = alternateNames;
        this.familyNames = familyNames;
        this.weight = weight;
        this.italic = italic;
        this.bold = bold;
        this.familyClass = fsFamilyClass;
        this.version = version;
        this.panose = panose;
        this.metrics = metrics;
        this.signature = signature;
    }

    public final FontFile2 getSource()
    {
        return this.source;
    }

    public final Collection<String> getAltNames()
    {
        return this.altNames;
    }

    public final Collection<String> getFamilyNames()
    {
        return this.familyNames;
    }

    public final boolean isItalic()
    {
        return this.italic;
    }

    public final boolean isBold()
    {
        return this.bold;
    }

    public final int getWeight()
    {
        return this.weight;
    }

    public final String getStyleName()
    {
        return this.styleName;
    }

    public final String getFontFamilyName()
    {
        return this.familyName;
    }

    public final int getFamilyClass()
    {
        return this.familyClass;
    }

    public final String getVersion()
    {
        return this.version;
    }

    public final Panose getPanose()
    {
        return this.panose;
    }

    public final FontCategory getMetrics()
    {
        return this.metrics;
    }

    public final FlagSet getSignature()
    {
        return this.signature;
    }

    private FontFile2 source;

    private Collection<String> altNames;

    /**
     * Every entry becomes a key in FontLookup's case-insensitive family index, while familyName is
     * the single name returned by getFontFamilyName.
     */
    private Collection<String> familyNames;

    private boolean italic;

    private boolean bold;

    /**
     * Weight and bold are stored independently; nothing here derives one from the other.
     */
    private int weight;

    private String styleName;

    private String familyName;

    private int familyClass;

    private String version;

    /**
     * Panose, metrics and signature are what PanoseFamilyMatcher compares against a FontRequest,
     * and they must be non-null for it to score this font.
     */
    private Panose panose;

    private FontCategory metrics;

    private FlagSet signature;
}
