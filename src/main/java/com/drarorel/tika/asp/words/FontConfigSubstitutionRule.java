package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontConfigFinder;
import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.FontLocator;

/**
 * Substitution rule that asks fontconfig for a replacement font. Enabling is guarded so the rule
 * can never be switched on where fontconfig is missing.
 */
public class FontConfigSubstitutionRule extends  FontSubstitutionRule{

	/** 
	 Allows setting a value indicating whether this rule is enabled. If false, the rule is skipped with the target font retained
	 and other rules will be evaluated in the chain. If true, the rule is enabled and the filter function is called. If the
	 filter passes, the substitution comes into effect and is written to the resulting document.

	 The rule stays disabled when fontconfig is not available.
	*/
	@Override
	public void setEnabled(boolean value)
	{
		// The availability check and the state change happen under the shared lock, so a
		// concurrent cache reset cannot interleave with them.
		synchronized (SyncRoot)
		{
			// We cannot enable me if fontconfig is not available.
			super.setEnabled(value && isFontConfigAvailable());
		}
	}

	/** 
	 Returns true if fontconfig is available on this platform.
	*/
	public boolean isFontConfigAvailable()
	{
		// Answered by the finder created with this rule, so the result is per rule instance.
		return fontConfig.isFontConfigAvailable();
	}

	/** 
	 Resets the font configuration cache.
	*/
	public void resetCache()
	{
		// Held on the same lock as setEnabled so the cache is not cleared while the rule state
		// changes.
		synchronized (SyncRoot)
		{
			fontConfig.resetCache();
		}
	}

	@Override
	final FontFile substitute(String originalFamilyName, int originalFontFlags, 
		FontInfo originalFont, FontLocator locator)
	{
		// The original font's metrics go to fontconfig as a descriptor, so a null originalFont
		// fails here before any lookup.
		return fontConfig.findFont(originalFamilyName, originalFontFlags, originalFont.toDescriptor(), locator);
	}

	/**
	 * The lock object is supplied by the owner, so every rule in one chain synchronizes on the
	 * same monitor.
	 */
	FontConfigSubstitutionRule(Object syncRoot) 
	{
		super(syncRoot);
	}

	private FontConfigFinder fontConfig = new FontConfigFinder();
}
