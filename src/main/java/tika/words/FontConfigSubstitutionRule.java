/*
 * A font substitution rule that hands lookups to a FontConfigFinder, passing the requested name,
 * style bits and the original font's descriptor; enabling and cache resets lock the SyncRoot given
 * to the constructor.
 */
package tika.words;

import tika.words.internal.FontConfigFinder;
import tika.words.internal.FontSourcePool;
import tika.words.internal.ResolvedFont;

public class FontConfigSubstitutionRule extends FontSubstitutionRule
{
	FontConfigSubstitutionRule(Object syncRoot) {
		super(syncRoot);
		this.fontConfig = new FontConfigFinder();
	}

	@Override
	public void setEnabled(boolean value) {
		synchronized(this.SyncRoot) {
			// Enabling is gated on availability, so asking for true on a system without fontconfig
			// leaves the rule disabled.
			super.setEnabled(value && this.isFontConfigAvailable());
		}
	}

	public boolean isFontConfigAvailable() {
		return this.fontConfig.isFontConfigAvailable();
	}

	public void resetCache() {
		synchronized(this.SyncRoot) {
			this.fontConfig.resetCache();
		}
	}

	@Override
	final ResolvedFont substituteCore(String physicalName, int styleBits, FontInfo originalFont, FontSourcePool fontSources) {
		return this.fontConfig.findFont(physicalName, styleBits, originalFont.toFontDescriptor(), fontSources);
	}

	private FontConfigFinder fontConfig;
}
