/*
 * Turns a run's properties into a scaled font. createStream resolves the family name, reading
 * theme references through the document's theme when it has one, and asks the document's custom
 * properties to build glyphs at the run's size and style. Each result is cached against its
 * RunProperties key, so later calls on one factory with equal properties return the same font
 * object.
 */
package com.drarorel.tika.asp.words;

import java.util.HashMap;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.ScaledFont;

/**
 * Creates scaled fonts for run property sets and caches one font per property set for the life of
 * this resolver.
 */
final class RunFontFactory implements StreamFactory
	{
	/**
	 * The document supplies both the theme and the glyph builder; it is only read on a cache miss,
	 * not here.
	 */
	public RunFontFactory(DocumentBase document)
        {
        this.document = document;
        }
    private DocumentBase document;

    @Override
    public final ScaledFont createStream(RunProperties properties) throws Exception
    {
    // The lookup relies on RunProperties equals and hashCode. A set changed after being stored may
    // not be found again.
    ScaledFont font = fontCache.get(properties);
    // A miss is the only path that builds a font.
    if (font == null)
        {
        TextStyle source = properties.getFontSource();
        // With no theme this falls to resolveFontName's no-theme branch.
        String name = resolveFontName(source.getFontFamily(), document.getThemeOrNull());
        // The rounded percent value becomes the font size passed to createGlyphs, narrowed to
        // float.
        double size = properties.getFontSize().getRoundedPercent();
        int style = properties.getStyleFlags();
        font = document.getCustomProperties().createGlyphs(name, (float)size, style);
        // The key is the properties object itself, so it must not be changed while it is held
        // here.
        fontCache.put(properties, font);
        }
    return font;
    }

    /// <summary>
    /// Resolves a theme font reference.
    /// </summary>
    /// <param name="word">The theme font reference (e.g. <c>+mn-lt</c>).</param>
    /// <param name="theme">Theme data.</param>
    /// <returns>Returns the font name.</returns>
    static String resolveFontName(String word, Theme theme)
        {
        // Without theme data only +mn-lt maps to a fixed family name. Every other word, including
        // the other theme references, is returned as given.
        if (theme == null)
            return "+mn-lt".equals(word) ? "Calibri" : word;
        // Words outside the table are returned unchanged, so plain family names pass straight
        // through.
        switch (THEME_FONT_NAMES.indexOf(word))
            {
                // Example: "+mn-lt" is index 0 and reads minor id 131073 (0x20001); "+mj-ea" is
                // index 4 and reads major id 65539 (0x10003).
                case 0: // +mn-lt
                	return theme.getFontName(131073);
                case 1: // +mn-ea
                    return theme.getFontName(131075);
                case 2: // +mn-cs
                    return theme.getFontName(131074);
                case 3: // +mj-lt
                    return theme.getFontName(65537);
                case 4: // +mj-ea
                    return theme.getFontName(65539);
                case 5: // +mj-cs
                    return theme.getFontName(65538);
                default:
                    return word;
            }
        }
    /**
     * Entries are never evicted, so the map grows with each distinct property set.
     */
    private HashMap<RunProperties, ScaledFont> fontCache = new HashMap<RunProperties, ScaledFont>();

    /// <summary>Theme font references.</summary>
    private static final KeywordTable THEME_FONT_NAMES;
    static
        {
        // This order fixes the indexes resolveFontName switches on; reordering the words would map
        // them to other theme ids.
        THEME_FONT_NAMES = new KeywordTable("+mn-lt", "+mn-ea", "+mn-cs", "+mj-lt", "+mj-ea", "+mj-cs");
        }
	}
