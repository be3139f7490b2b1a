/*
 * Resolves font names to physical fonts for the document, using the document's font settings (or
 * their default) and the FontInfo entries stored in the document. findFont tries installed fonts,
 * then font files from the matching FontInfo, then the FontInfo's alternative name. loadFont
 * stacks a chain of substitution lookups on top of findFont and either returns a font or throws.
 * Substitutions are reported through the document's warning callback, and each distinct message is
 * sent at most once per resolver.
 */
package tika.words;

import tika.words.internal.FontLoader;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObservableMap;
import tika.words.internal.PhysicalFont;
import tika.words.internal.SizedFont;
import tika.words.internal.StringUtil;
import tika.words.internal.UniqueSet;

final class FontResolver implements FontLoader, Cloneable {
    private Document document;

    FontResolver(Document document) {
        this.document = document;
    }

    @Override
    public final SizedFont createFontWithSize(String fontName, float fontSize, int fontStyle) {
        // fontStyle is passed twice, so it serves both as the SizedFont style and as the attribute
        // that later reaches loadFont.
        return this.createFontSpec(fontName, fontSize, fontStyle, fontStyle, false, false);
    }

    public final SizedFont createFontSpec(String fontName, float fontSize, int fontStyle, int deviceScaleFactor, boolean kerning, boolean enableHinting) {
        return this.createFontSpecFull(fontName, fontSize, fontStyle, deviceScaleFactor, kerning, true, enableHinting);
    }

    /**
     * textColorRgb is what loadFont receives as its attribute; the three flags go to SizedFont in
     * the order given here.
     */
    public final SizedFont createFontSpecFull(String fontName, float fontSize, int fontStyle, int textColorRgb, boolean bRemoveLangAttr, boolean strictChecking, boolean kerning) {
        return new SizedFont(fontSize, fontStyle, loadFont(fontName, textColorRgb), bRemoveLangAttr, strictChecking, kerning);
    }

    @Override
    public final PhysicalFont findFont(String name, int attrs) {
        // Names rejected by StringUtil.isValidName resolve to null without consulting any font
        // source.
        if (!StringUtil.isValidName(name)) {
            return null;
        }
        // info may be null; pickFont then returns null and the alternative name below becomes the
        // empty string.
        FontInfo info = this.findFontInfo(name);
        FontResolver resolver = this;
        PhysicalFont result;
        if ((result = this.document.getFontSettingsOrDefault().findInstalled(name, attrs)) != null) {
            return result;
        }
        if ((result = pickFont(info, attrs)) != null) {
            return result;
        }
        // Only this third step warns, because the first two return either the requested installed
        // font or a font file from the document's own FontInfo.
        String font = info == null ? "" : info.getAltName();
        FontResolver resolver1 = this;
        if ((result = this.document.getFontSettingsOrDefault().findInstalled(font, attrs)) != null) {
            resolver1.warnSubstitution(name, font, "alternative name from document", attrs);
            return result;
        }
        return null;
    }

    @Override
    public final PhysicalFont loadFont(String name, int attr) {
        PhysicalFont info;
        // Each fallback below runs only after the previous one returned null, and every successful
        // one is reported with its reason and the chosen PostScript name.
        if ((info = this.findFont(name, attr)) != null) {
            return info;
        }
        FontInfo fontInfo = this.findFontInfo(name);
        FontResolver resolver1 = this;
        if ((info = this.document.getFontSettingsOrDefault().lookupSubstitute(name, attr, fontInfo)) != null) {
            resolver1.warnSubstitution(name, info.getPostScriptName(), "font name substitution", attr);
            return info;
        }
        FontResolver resolver2 = this;
        if ((info = this.document.getFontSettingsOrDefault().lookupFontconfig(name, attr, fontInfo)) != null) {
            resolver2.warnSubstitution(name, info.getPostScriptName(), "fontconfig substitution", attr);
            return info;
        }
        FontResolver resolver3 = this;
        if ((info = this.document.getFontSettingsOrDefault().lookupTable(name, attr, fontInfo)) != null) {
            resolver3.warnSubstitution(name, info.getPostScriptName(), "table substitution", attr);
            return info;
        }
        FontResolver resolver4 = this;
        if ((info = this.document.getFontSettingsOrDefault().lookupInfo(name, attr, fontInfo)) != null) {
            resolver4.warnSubstitution(name, info.getPostScriptName(), "font info substitution", attr);
            return info;
        }
        FontResolver resolver5 = this;
        if ((info = this.document.getFontSettingsOrDefault().lookupDefault(name, attr, fontInfo)) != null) {
            resolver5.warnSubstitution(name, info.getPostScriptName(), "default font substitution", attr);
            return info;
        }
        FontResolver fontResolver = this;
        if ((info = this.document.getFontSettingsOrDefault().getFirstAvailable()) != null) {
            fontResolver.warnSubstitution(name, info.getPostScriptName(), "first available font", attr);
            return info;
        }
        // Reached only when even getFirstAvailable yields nothing, meaning no font source supplied
        // any font.
        throw new IllegalStateException("Cannot find any fonts in specified font sources.");
    }

    @Override
    public final PhysicalFont resolveFallback(PhysicalFont settings, int patternIndex, boolean headFlag) {
        FontResolver resolver = this;
        // The fallback rules receive this resolver so that they can load fonts through it.
        return this.document.getFontSettingsOrDefault().getFallbackSettings().getFallbackRules().resolve(settings, patternIndex, headFlag, this);
    }

    /**
     * Linear scan that returns the first FontInfo whose name matches per StringUtil.namesMatch, or
     * null when none does.
     */
    final FontInfo findFontInfo(String name) {
        for (FontInfo entry : this.document.getFontInfos()) {
            FontInfo infoItem;
            if (StringUtil.namesMatch((infoItem = entry).getName(), name)) {
                return infoItem;
            }
        }
        return null;
    }

    /**
     * Returns the PostScript name when findFont succeeds. Otherwise it tries the fontconfig, table
     * and info lookups in that order, but only when the document has its own font settings. It
     * returns the original name if one of them matched, else null. The substitute and default
     * lookups used by loadFont are not tried here.
     */
    final String resolveFontName(String originalName) {
        PhysicalFont font;
        if ((font = this.findFont(originalName, 0)) != null) {
            return font.getPostScriptName();
        }
        if (this.document.getFontSettings() != null) {
            FontInfo fontInfo = this.findFontInfo(originalName);
            if ((font = this.document.getFontSettings().lookupFontconfig(originalName, 0, fontInfo)) == null) {
                font = this.document.getFontSettings().lookupTable(originalName, 0, fontInfo);
            }
            if (font == null) {
                font = this.document.getFontSettings().lookupInfo(originalName, 0, fontInfo);
            }
        }
        if (font != null) {
            return originalName;
        }
        return null;
    }

    // Tries the exact style first, then drops the italic and bold bits
    private static PhysicalFont pickFont(FontInfo info, int attr) {
        if (info == null) {
            return null;
        }
        PhysicalFont entry;
        if ((entry = info.getFontFile(attr)) != null) {
            return entry;
        }
        PhysicalFont entry1;
        // Worked example: attr 3 tries 3, then 1 (3 & -3), then 2 (3 & -2), then 0, and finally
        // any file the FontInfo has.
        if ((entry1 = info.getFontFile(attr & -3)) != null) {
            return entry1;
        }
        PhysicalFont entry2;
        if ((entry2 = info.getFontFile(attr & -2)) != null) {
            return entry2;
        }
        PhysicalFont entry3;
        if ((entry3 = info.getFontFile(0)) != null) {
            return entry3;
        }
        return info.getFontFileAny();
    }

    private void warnSubstitution(String originalName, String gsFont, String method, int attrs) {
        // Without a callback the message is not even formatted, so warnOnce is only reached when a
        // callback exists.
        if (this.document.getWarningCallback() == null) {
            return;
        }
        String message = MessageFormatter.format("Font '{0}' has not been found. Using '{1}' font instead. Reason: {2}.", new Object[]{originalName, gsFont, method});
        this.warnOnce(message);
    }

    private void warnOnce(String message) {
        // Deduplication is by full message text, so the same font substituted for a different
        // reason produces a new warning.
        if (!this.warnings.contains(message)) {
            this.document.getWarningCallback().warning(new WarningInfo(131072, 1, message));
            this.warnings.add(message);
        }
    }

    final ObservableMap getFontCache() {
        return this.fontCache;
    }

    final void setFontCache(ObservableMap value) {
        this.fontCache = value;
    }

    /**
     * Messages already sent by this resolver.
     */
    private UniqueSet<String> warnings = new UniqueSet<>();
    private ObservableMap fontCache = new ObservableMap();
}
