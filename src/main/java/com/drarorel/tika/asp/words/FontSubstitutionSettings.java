/*
 * Holds the five substitution rules, which all share one lock object, so their enabled flags are
 * guarded together with whatever else uses that lock.
 */
package com.drarorel.tika.asp.words;

/**
 * Represents Font substitution settings.
 */
public class FontSubstitutionSettings
{
    FontSubstitutionSettings(Object syncRoot)
    {
        // Every rule receives the same syncRoot; FontSettings passes its own lock here.
        tableSubstitution = new TableSubstitutionRule(syncRoot);
        fontInfoSubstitution = new FontInfoSubstitutionRule(syncRoot);
        defaultFontSubstitution = new DefaultFontSubstitutionRule(syncRoot);
        fontConfigSubstitution = new FontConfigSubstitutionRule(syncRoot);
        // Only the font-config rule starts disabled; the other four keep the base class default of
        // enabled.
        fontConfigSubstitution.setEnabled(false);
        fontNameSubstitution = new FontNameSubstitutionRule(syncRoot);
    }

    /**
     * The getters return the stored rule objects, so enabling or disabling a rule through them
     * changes the rules this settings object holds.
     */
    public TableSubstitutionRule getTableSubstitution()
    {
        return this.tableSubstitution;
    }

    private TableSubstitutionRule tableSubstitution;

    public FontInfoSubstitutionRule getFontInfoSubstitution()
    {
        return this.fontInfoSubstitution;
    }

    private FontInfoSubstitutionRule fontInfoSubstitution;

    public DefaultFontSubstitutionRule getDefaultFontSubstitution()
    {
        return this.defaultFontSubstitution;
    }

    private DefaultFontSubstitutionRule defaultFontSubstitution;

    public FontConfigSubstitutionRule getFontConfigSubstitution()
    {
        return this.fontConfigSubstitution;
    }

    private FontConfigSubstitutionRule fontConfigSubstitution;

    public FontNameSubstitutionRule getFontNameSubstitution()
    {
        return this.fontNameSubstitution;
    }

    private FontNameSubstitutionRule fontNameSubstitution;
}
