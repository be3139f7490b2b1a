/*
 * Prepares compatibility settings and page-border art before an OOXML save. The constructor stores
 * three values that every later call reads: a compliance level resolved from the save options,
 * whether that compliance was set explicitly, and a warning callback. applyCompatibility may raise
 * the Word version and then adds attributes in the Word namespace. applyPageBorders remaps art
 * borders on all four page sides, and reports a warning for each value it changes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.IntParser;

final class CompatibilitySettingsWriter {
	private boolean compatEnabled;
	private int compatLevel;
	private IWarningCallback warningCallback;

	CompatibilitySettingsWriter(SaveOptions options, IWarningCallback callback, DocumentCompliance compat) {
		// The cast result can be null, and the null check below then leaves compatEnabled false,
		// so applyCompatibility never forces settings.
		OoxmlSaveOptions ooxmlOptions = NodeUtils.cast(options, OoxmlSaveOptions.class);
		this.compatLevel = DocumentCompliance.resolveCompliance(compat, ooxmlOptions);
		this.compatEnabled = ooxmlOptions != null && ooxmlOptions.isComplianceExplicit();
		this.warningCallback = callback;
	}

	final void applyCompatibility(CompatibilityOptions compatOptions) {
		// Forcing needs explicit compliance, a version below 15 and level 2. For example, version
		// 14 at level 2 is raised to 15, and the later settings then overwrite attributes that
		// already exist.
		boolean forceCompat = this.compatEnabled && compatOptions.getMswVersion() < 15 && this.compatLevel == 2;
		if (forceCompat) {
			compatOptions.setMswVersion(15);
		}

		// For versions 11 and up, compatibilityMode gets the version as text, for example "15".
		if (compatOptions.getMswVersion() >= 11) {
			setCompatSetting(compatOptions, "compatibilityMode", "http://schemas.microsoft.com/office/word", IntParser.toText(compatOptions.getMswVersion()), forceCompat);
		}

		// The four settings below are written at any nonzero compliance level, or at version 15
		// and up.
		if (this.isLegacyCompat() || compatOptions.getMswVersion() >= 15) {
			setCompatSetting(compatOptions, "overrideTableStyleFontSizeAndJustification", "http://schemas.microsoft.com/office/word", getCompatibilityValue(forceCompat, compatOptions.getMswVersion()), forceCompat);
			setCompatSetting(compatOptions, "enableOpenTypeFeatures", "http://schemas.microsoft.com/office/word", "1", forceCompat);
			setCompatSetting(compatOptions, "doNotFlipMirrorIndents", "http://schemas.microsoft.com/office/word", "1", forceCompat);
			setCompatSetting(compatOptions, "differentiateMultirowTableHeaders", "http://schemas.microsoft.com/office/word", "1", forceCompat);
		}

	}

	/**
	 * Returns "0" only when not forcing and the version is 12, 14 or 0. For example, 14 unforced
	 * gives "0", while 15, or 14 forced, gives "1".
	 */
	private static String getCompatibilityValue(boolean forceCompat, int mswver) {
		if (forceCompat) {
			return "1";
		} else if (mswver != 12 && mswver != 14 && mswver != 0) {
			return "1";
		} else {
			return "0";
		}
	}

	/**
	 * An attribute is added when absent, but an existing value is replaced only when forcing, so
	 * values already in the options otherwise survive.
	 */
	private static void setCompatSetting(CompatibilityOptions compatOptions, String attrName, String uri, String value, boolean forceCompat) {
		Attribute attr;
		if ((attr = compatOptions.getAttributes().findByName(attrName)) == null) {
			compatOptions.getAttributes().add(new Attribute(attrName, uri, value));
		} else if (forceCompat) {
			attr.setValue(value);
		}

	}

	final void applyPageBorders(Section section) throws Exception {
		this.convertBorderStyle(section.getPageSetup().getBorders().getTop());
		this.convertBorderStyle(section.getPageSetup().getBorders().getBottom());
		this.convertBorderStyle(section.getPageSetup().getBorders().getLeft());
		this.convertBorderStyle(section.getPageSetup().getBorders().getRight());
	}

	/**
	 * Borders that are not art lines keep their line style untouched.
	 */
	private void convertBorderStyle(Border border) throws Exception {
		if (border.isArtLine()) {
			border.setLineStyle(this.mapBorderArt(border.getLineStyle()));
		}

	}

	/**
	 * At a nonzero compliance level every value goes through toPublicId. Otherwise only values 228
	 * and up change: 228 becomes 121, 235 becomes 214, and the rest go through toInternalId, so
	 * 200 stays 200 with no warning.
	 */
	private int mapBorderArt(int borderArt) {
		int newVal = borderArt;
		if (this.isLegacyCompat()) {
			newVal = PageBorderArts.toPublicId(borderArt);
		} else if (borderArt >= 228) {
			switch(borderArt) {
			case 228:
				newVal = 121;
				break;
			case 235:
				newVal = 214;
				break;
			default:
				newVal = PageBorderArts.toInternalId(borderArt);
			}
		}

		if (newVal != borderArt) {
			this.reportWarning(65536, "Replaced PageBorderArt value with ISO29500-compliant.");
		}

		return newVal;
	}

	private void reportWarning(int sourceId, String message) {
		// With no callback the warning is dropped, and every reported warning has the
		// MINOR_FORMATTING_LOSS type.
		if (this.warningCallback != null) {
			this.warningCallback.warning(new WarningInfo(WarningType.MINOR_FORMATTING_LOSS, (byte) 9, message));
		}

	}

	private boolean isLegacyCompat() {
		// Level 0 is the only non-legacy level.
		return this.compatLevel != 0;
	}
}
