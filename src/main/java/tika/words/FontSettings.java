package tika.words;

import java.util.ArrayList;

/** 
 Defines how fonts are sourced and substituted.
 
*/

public class FontSettings
{
	/** 
	 Initializes a new instance of the FontSettings class.
	
	*/
	public FontSettings()
	{
		// A new instance starts with the system font source only.
		resetFontSources();
	}
	
	/** 
	 Sets a single folder as the source of fonts.
	 
	 <param name="fontFolder">The folder to take fonts from.</param>
	 <param name="recursive">If set to true, the fonts will be searched in all subdirectories of the folder.</param>
	 
	*/
	public void setFontsFolder(String fontFolder, boolean recursive)
	{		
        setFontsFolders(new String[] { fontFolder }, recursive);
	}
	
	/** 
	 Sets source of fonts to user specified folders.
	 
	 <param name="fontsFolders">The folders to take fonts from.</param>
	 <param name="recursive">If set to true, the fonts will be searched in all subdirectories contained in given folders.</param>
	
	*/
	public void setFontsFolders(String[] fontsFolders, boolean recursive)
	{
        // An empty array is allowed and leaves the pool with no sources.
        if (fontsFolders == null)
            throw new NullPointerException("fontsFolders");

        // Each folder becomes its own source, and all of them share the same recursive flag.
        FontSourceBase[] sources = new FontSourceBase[fontsFolders.length];
        for (int i = 0; i < fontsFolders.length; i++)      
            sources[i] = new FolderFontSource(fontsFolders[i], recursive);

        setFontsSources(sources);
	}
	
	/** 
	 Sets font sources. See <see cref="FontSourceBase">FontSourceBase</see> descenders for various font source types.
	 
	 <param name="sources">FontSources is an array of different font sources.</param>
	 
	*/
	public void setFontsSources(FontSourceBase[] sources)
	{
		if (sources == null)
			throw new NullPointerException("sources");

        // The sources are copied into a new list, so the caller's array is not handed to the pool.
        ArrayList<tika.words.internal.FontSource> validSources = new ArrayList<tika.words.internal.FontSource>();

		for (tika.words.internal.FontSource source : sources)
            tika.words.internal.CollectionUtil.addItem(validSources, source);

		// The whole pool is replaced under the lock, so a concurrent lookup sees either the old
		// pool or the new one.
		synchronized (lock)
		{
			sourcePool = new tika.words.internal.FontSourcePool(validSources);
		}
	}
	
	/** 
	 Returns the user configured (custom) font source collection.
	 
	*/
	public FontSourceBase[] getFontsSources()
	{
            Iterable<tika.words.internal.FontSource> fontSources;
		// Only the read of the sources is locked; the conversion below runs outside the lock.
		synchronized (lock)
		{
                    fontSources = sourcePool.getSources();
		}

                ArrayList<FontSourceBase> result = new ArrayList<FontSourceBase>();
                for (tika.words.internal.FontSource item : fontSources)
                    tika.words.internal.CollectionUtil.addItem(result, (FontSourceBase)item);

                FontSourceBase temp[] = new FontSourceBase[0];
                // Each call returns a new array.
                return result.toArray(temp);
	}
	
	/** 
	 Resets font sources to the system font source only.
	 
	*/
	public void resetFontSources()
	{
            synchronized (lock)
            {
                sourcePool = new tika.words.internal.FontSourcePool(new tika.words.internal.FontSource[] { new SystemFontSource() });
            }
	}
	
	/** 
	 Returns the shared default instance of FontSettings.
	 
	*/
	public static FontSettings getDefaultInstance()
	{
            return defaultInstance;
	}
	/**
	 * One shared instance, created when the class loads; changes to it affect every user of the
	 * default.
	 */
	private static FontSettings defaultInstance = new FontSettings();
	
	public FontFallbackSettings getFallbackSettings()
	{
		return fallbackSettings;
	}

	private FontFallbackSettings fallbackSettings;
	
	public FontSubstitutionSettings getSubstitutionSettings()
	{
		return substitutionSettings;
	}
	
	private FontSubstitutionSettings substitutionSettings;
	
	{
		// This instance initializer runs before the constructor body, so the lock exists before
		// resetFontSources synchronizes on it.
		lock = new Object();
		// The fallback and substitution settings get the same lock, so their state and the source
		// pool are guarded by one monitor.
		fallbackSettings = new FontFallbackSettings(this.lock, this);
		substitutionSettings = new FontSubstitutionSettings(this.lock);
	}
	/**
	 * Every lookup holds the lock, so a source swap cannot happen in the middle of a match.
	 */
	final tika.words.internal.ResolvedFont matchFont(String familyName, int bold)
	{
            synchronized (lock)
            {
		return sourcePool.matchFont(familyName, bold);
            }
	}
	final tika.words.internal.ResolvedFont substituteByTable(String familyName, int bold, FontInfo bestFont)
	{
            synchronized (lock)
            {
                return getSubstitutionSettings().getTableSubstitution().substitute(familyName, bold, bestFont, sourcePool);
            }
	}
	final tika.words.internal.ResolvedFont substituteByFontInfo(String familyName, int bold, FontInfo bestFont)
	{
		synchronized (lock)
		{
			return getSubstitutionSettings().getFontInfoSubstitution().substitute(familyName, bold, bestFont, sourcePool);
		}
	}
	final tika.words.internal.ResolvedFont substituteByDefault(String familyName, int bold, FontInfo bestFont)
	{
		synchronized (lock)
		{
			return getSubstitutionSettings().getDefaultFontSubstitution().substitute(familyName, bold, bestFont, sourcePool);
		}
	}
	final tika.words.internal.ResolvedFont substituteByConfig(String familyName, int bold, FontInfo bestFont)
	{
		synchronized (lock)
		{
			return getSubstitutionSettings().getFontConfigSubstitution().substitute(familyName, bold, bestFont, sourcePool);
		}
	}
	final tika.words.internal.ResolvedFont substituteByName(String familyName, int bold, FontInfo bestFont)
	{
		synchronized (lock)
		{
			return getSubstitutionSettings().getFontNameSubstitution().substitute(familyName, bold, bestFont, sourcePool);
		}
	}
	// Uses the pool's fallback font, else a lazily created built-in default.
	final tika.words.internal.ResolvedFont getFallbackFont()
	{
		synchronized (lock)
		{
			tika.words.internal.ResolvedFont font;
			if ((font = sourcePool.findFallbackFont()) != null)
				return font;
			else
			{
				// The built-in font is created once per instance, under the lock, and reused after
				// that.
				if (fallbackFont == null)
				{
					fallbackFont = tika.words.internal.CharEscaperUtils.getDefaultFont();
				}
				return fallbackFont;
			}
		}
	}
	final void refreshFontSources()
	{
            synchronized (lock)
            {
		sourcePool.refresh();
            }
	}
	final tika.words.internal.FontInfo2[] getFontDescriptors()
	{
            synchronized (lock)
            {
		return sourcePool.getFontDescriptors();
            }
	}
	private tika.words.internal.FontSourcePool sourcePool;
	private Object lock;
	private tika.words.internal.ResolvedFont fallbackFont;
}
