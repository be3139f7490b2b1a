/*
 * Keeps a theme's Latin, East Asian and complex-script fonts, plus fonts keyed by script tag.
 * Public getters return an empty string for an absent font. Setters ignore a value equal to the
 * current name, clear the font for an empty value and otherwise store a new FontInfo, setting the
 * modified flag that Theme.isModified reads. Theme.getFontName reads the package-private font
 * fields and the script map directly.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.HashMap;
import java.util.Map;

/**
 * Content model for font declarations.
 */
public class ThemeFonts implements Cloneable
{
	/**
	 * Gets or sets the Latin font.
	 */
	public String getLatin()
	{
		if (latinFont != null)
			return latinFont.getName();

		return "";
	}

	public void setLatin(String value)
	{
		if (MessageFormatter.areEqual(value, this.getLatin()))
			return;

		// Example: setting "" while Latin is "Calibri" passes the equality check, clears latinFont
		// and marks the fonts modified. Setting "" again then matches the empty getter result and
		// changes nothing.
		latinFont = StringUtil2.isNotEmpty(value) ? new FontInfo(value) : null;
		modified = true;
	}

	/**
	 * Gets or sets the east Asian font.
	 */
	public String getEastAsian()
	{
		if (eastAsianFont != null)
			return eastAsianFont.getName();

		return "";
	}

	public void setEastAsian(String value)
	{
		if (MessageFormatter.areEqual(value, this.getEastAsian()))
			return;

		eastAsianFont = StringUtil2.isNotEmpty(value) ? new FontInfo(value) : null;
		modified = true;
	}

	/**
	 * Gets or sets the complex script font.
	 */
	public String getComplexScript()
	{
		if (complexScriptFont != null)
			return complexScriptFont.getName();

		return "";
	}

	public void setComplexScript(String value)
	{
		if (MessageFormatter.areEqual(value, this.getComplexScript()))
			return;

		complexScriptFont = StringUtil2.isNotEmpty(value) ? new FontInfo(value) : null;
		modified = true;
	}

	ThemeFonts()
	{
	}

	final ThemeFonts copy()
	{
		ThemeFonts fonts = (ThemeFonts)memberwiseClone();

		if (complexScriptFont != null)
			fonts.complexScriptFont = complexScriptFont.deepClone();

		if (eastAsianFont != null)
			fonts.eastAsianFont = eastAsianFont.deepClone();

		if (latinFont != null)
			fonts.latinFont = latinFont.deepClone();

		// The script-font map is rebuilt with copied entries so the copy does not share it. The
		// modified flag is carried over by the clone.
		fonts.scriptFonts = new HashMap<String, ThemeScriptFont>();
		for (Map.Entry<String, ThemeScriptFont> entry : scriptFonts.entrySet())
			NodeUtils.putEntry(fonts.scriptFonts, entry.getKey(), entry.getValue().copy());

		return fonts;
	}

	/**
	 * Holds fonts keyed by script tag.
	 */
	final Map<String, ThemeScriptFont> getScriptFonts()
	{
		return scriptFonts;
	}

	private HashMap<String, ThemeScriptFont> scriptFonts = new HashMap<String, ThemeScriptFont>();
	FontInfo eastAsianFont;
	FontInfo latinFont;
	FontInfo complexScriptFont;

	/**
	 * Indicates whether the fonts are modified.
	 */
	final boolean isModified()
	{
		return modified;
	}

	private boolean modified;

	/**
     * Creates a shallow copy of this instance.
     */
    protected Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
