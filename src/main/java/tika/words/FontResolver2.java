package tika.words;

import java.util.HashMap;

/**
 * Creates sized fonts for FontKey property sets and caches one font per key for the life of this
 * resolver.
 */
final class FontResolver2 implements RendererFactory
	{
	public FontResolver2(DocumentBase document)
        {
        this.document = document;
        }
    private DocumentBase document;

    @Override
    public final tika.words.internal.SizedFont createRenderer(FontKey properties)
    {
    // The lookup relies on FontKey equals and hashCode. A key changed after being stored may not
    // be found again.
    tika.words.internal.SizedFont font = tika.words.internal.CollectionUtil.getOrNull(fontCache, properties);
    if (font == null)
        {
        TextStyle2 color = properties.getPrimaryColor();
        String name = resolveThemeFont(color.getFontFamily(), document.getThemeData());
        // The rounded percent value becomes the font size passed to getSizedFont, narrowed to
        // float.
        double size = properties.getHighlightColor().getRoundedPercent();
        int style = properties.getStyleFlags();
        font = document.getDocumentProperties().getSizedFont(name, (float)size, style);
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
    static String resolveThemeFont(String word, Theme theme)
        {
        // Without theme data only +mn-lt maps to a fixed family name. Every other word, including
        // the other theme references, is returned as given.
        if (theme == null)
            return "+mn-lt".equals(word) ? "Calibri" : word;
        StyleSheet properties = theme;
        // Words outside the table are returned unchanged, so plain family names pass straight
        // through.
        switch (THEME_FONT_NAMES.indexOf(word))
            {
                case 0: // +mn-lt
                	return properties.getFontName(131073);
                case 1: // +mn-ea
                    return properties.getFontName(131075); 
                case 2: // +mn-cs
                    return properties.getFontName(131074);
                case 3: // +mj-lt
                    return properties.getFontName(65537);
                case 4: // +mj-ea
                    return properties.getFontName(65539);
                case 5: // +mj-cs
                    return properties.getFontName(65538);
                default:
                    return word;
            }
        }
    /**
     * Entries are never evicted, so the map grows with each distinct key.
     */
    private HashMap<FontKey, tika.words.internal.SizedFont> fontCache = new HashMap<FontKey, tika.words.internal.SizedFont>();

    /// <summary>Theme font references.</summary>
    private static final tika.words.internal.KeywordTable THEME_FONT_NAMES;
    static
        {
        THEME_FONT_NAMES = new tika.words.internal.KeywordTable("+mn-lt", "+mn-ea", "+mn-cs", "+mj-lt", "+mj-ea", "+mj-cs");
        }
	}
