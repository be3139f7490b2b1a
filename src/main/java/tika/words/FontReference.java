package tika.words;

import tika.words.internal.CharEscaperUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

class FontReference extends InternableComplexAttr implements ComplexAttrOwner, Cloneable
{
	/**
	 * Creates a font reference that defines a font by its name.
	 *
	 * @param fontName The name of a font; must not be empty.
	 */
	private FontReference(String fontName)
	{
		if (!StringUtil.isNotEmpty(fontName))
		{
			throw new IllegalStateException("Empty name.");
		}

		this.fontName = fontName;
	}

	/**
	 * Creates a font reference that defines a font by the specified theme index.
	 *
	 * @param themeIndex The theme index of a font.
	 */
	private FontReference(int themeIndex)
	{
		this.themeIndex = themeIndex;
	}

	/**
	 * Creates a font reference defined by a font name.
	 */
    static FontReference ofName(String fontName)
    {
        return new FontReference(fontName);
    }

	/**
	 * Creates a font reference defined by a theme index.
	 */
    static FontReference ofThemeIndex(int fontIndex)
    {
        return new FontReference(fontIndex);
    }

	/**
	 * Resolves the effective font name of the specified font reference, using the default font name
	 * as fallback.
	 */
    static String resolveName(Object font, Theme theme)
    {
    	// The default font name serves both as the fallback for a missing theme name and for a
    	// missing theme.
    	return resolveName(font, theme, RunProperties2.getDefaultFontName());
    }
		
	/**
	 * Resolves the effective font name of the specified font reference; useMajor is returned when
	 * the theme gives no name for the theme font.
	 */
    static String resolveName(Object font, Theme theme, String useMajor)
    {
    	return resolveName(font, theme, useMajor, RunProperties2.getDefaultFontName());
    }

	/**
	 * Resolves the effective font name of the specified font reference.
	 *
	 * @param font The font reference, or null.
	 * @param theme The document theme used to resolve theme fonts.
	 * @param useMajor The name returned when the theme gives no name for the theme font.
	 * @param defaultName The name returned for a theme font when there is no theme.
	 *
	 * @returns Effective font name, or null when font is null.
	 */
    static String resolveName(Object font, Theme theme, String useMajor, String defaultName)
    {
    	if (font == null)
    		return null;

    	// Any non-null argument must be a FontReference; other types throw ClassCastException
    	// here.
    	FontReference fr = (FontReference)font;

    	// Named fonts return before the theme is looked at, so a null theme only matters for theme
    	// fonts.
    	if (!fr.isThemeFont())
    		return fr.getName();

    	if (theme == null)
    		return defaultName;

    	String fontName = theme.getFontName(fr.getThemeIndex());
    	if (StringUtil.isNotEmpty(fontName))
    		return fontName;
    	return useMajor;
    }

    @Override
    public boolean equals(Object obj)
    {
    	if (obj instanceof FontReference && sameFont(this, (FontReference)obj))
    		return true;
    	else
    		return false;
    }

    /// 
    /// Returns true when both references define the same font.
    ///
    public static boolean sameFont(FontReference a, FontReference b)
    {
        if (CollectionUtil.referenceEquals(a, b)) return true;
        if (CollectionUtil.referenceEquals(null, a)) return false;
        if (CollectionUtil.referenceEquals(null, b)) return false;

		return (MessageFormatter.stringEquals(a.fontName, b.fontName) && a.themeIndex == b.themeIndex);
    }

    @Override
    public int hashCode()
    {
    	// Hashes the name and the index together, the same two fields that equals compares, so
    	// equal references hash alike.
    	return MessageFormatter.format("{0}{1}", fontName, themeIndex).hashCode();
    }

    @Override
    public String toString()
    {
    	if (isThemeFont()) 
    		return OoxmlPartWriter.toString(themeIndex); 
    	else 
    		return fontName;
    }

	/**
     * Returns the name of the font.
	 */
    final String getName()
    {
    	if (isThemeFont())
    		throw new IllegalStateException("Inaccessible because font is defined by theme font.");
    	return fontName;
    }

	/**
	 * Returns the theme index of a theme font.
	 */
    final int getThemeIndex()
    {
    	if (!isThemeFont())
    		throw new IllegalStateException("Inaccessible because font is defined by font name.");
    	return themeIndex;
    }

	final boolean isThemeFont()
	{
		// Theme index 0 doubles as "no theme index". Only a nonzero index with no name makes a
		// theme font, and the name constructor leaves the index at 0.
		return themeIndex != 0 && !StringUtil.isNotEmpty(fontName);
	}

	/// 
	/// Returns true when the font is a symbol font.
	/// 
	static boolean isSymbolFont(tika.words.internal.FontFactory fontFactory, FontReference font) throws Exception
	{
		boolean result = false;
		if (font != null)
		{
			if (font.isThemeFont())
				result = (font.getThemeIndex() & 0xFFFF) == 3;
			else
				result = CharEscaperUtils.isSymbolFontName(fontFactory, font.getName());
		}
		return result;
	}	

	@Override
	public boolean isInheritedComplexAttr()
	{
		return false;
	}
	
	@Override
	public ComplexAttrOwner deepCloneComplexAttr()
	{
		// A shallow copy is a full copy here, because both fields are an immutable String and an
		// int.
		return (FontReference)memberwiseClone();
	}

    private Object memberwiseClone()
    {
        try
        {
            // The class implements Cloneable; the checked exception is only rewrapped as
            // unchecked.
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // This should never happen.
            throw new IllegalStateException(e);
        }
    }

    /**
	 * The font name, when the font is defined by name.
	 */
    private String fontName;

	/**
	 * The theme index, when the font is defined by a theme font.
	 */
    private int themeIndex = 0;
}
