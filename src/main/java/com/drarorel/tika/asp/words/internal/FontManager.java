/*
 * Gives a single shared entry point for finding fonts, delegating all lookups to one FontLookup
 * instance. resolveFont walks a chain of sources (exact match, font-config substitute, fallback,
 * default fallback, default font) and stops at the first hit. Every file found after the
 * exact-match step is flagged as substituted. createGlyphs builds a ScaledFont on top of
 * resolveFont, and applyFallback hands derivation to the catalog, passing this manager along.
 */
package com.drarorel.tika.asp.words.internal;

public final class FontManager implements FontFactory {
    @Override
    public final ScaledFont createGlyphs(String name, float size, int style) {
        // The style value is passed as resolveFont's second argument, so the font is chosen by
        // name and that number.
        return new ScaledFont(size, style, this.resolveFont(name, style), false, true, false);
    }

    @Override
    public final FontFile findFont(String name, int sizeInTwips) {
        // A null or empty name returns null at once and never reaches the sources. resolveFont
        // then carries on with its substitute steps.
        if (!StringUtil2.isNotEmpty(name)) {
            return null;
        } else {
            FontFile file = this.sources.loadFont(name, sizeInTwips);
            if (file != null) {
                return file;
            }  else {
                return null;
            }
        }
    }

    // 依次尝试已加载字体、替换字体和默认字体，都找不到时抛出异常
    @Override
    public final FontFile resolveFont(String name, int sizeInTwips) {
        // Only this first, exact-match step leaves the substituted flag untouched. Every later
        // step marks the file so callers can tell the requested font was not found.
        FontFile file = this.findFont(name, sizeInTwips);
        if (file != null) {
            return file;
        } else {
            file = this.sources.loadFontConfigFont(name, sizeInTwips);
            if (file != null) {
                file.setSubstituted(true);
                return file;
            } else {
                file = this.sources.loadFallbackFont(name, sizeInTwips);
                if (file != null) {
                    file.setSubstituted(true);
                    return file;
                } else {
                    file = this.sources.loadDefaultFallback(name, sizeInTwips);
                    if (file != null) {
                        file.setSubstituted(true);
                        return file;
                    } else {
                        file = this.sources.getDefaultFont();
                        if (file != null) {
                            file.setSubstituted(true);
                            return file;
                        } else {
                            // Reached only when even the default font is null, so callers get
                            // either a non-null file or this exception.
                            throw new IllegalStateException("Cannot find any fonts in specified font sources.");
                        }
                    }
                }
            }
        }
    }

    // 按给定的样式位从基础字体派生字体
    @Override
    public final FontFile applyFallback(FontFile basefont, int bits, boolean retrieveDetails) {
        return this.sources.getFontCatalog().derive(basefont, bits, retrieveDetails, this);
    }

    public final String getFontFamily(String characterHint) {
        return this.sources.resolveFamilyName(characterHint);
    }

    public final String getDefaultFamily() {
        return this.sources.getDefaultFamily();
    }

    private FontLookup sources = new FontLookup();

    /**
     * The constructor is private, and INSTANCE is the only instance. Every caller therefore shares
     * one FontLookup.
     */
    private FontManager() {
    }

    public static FontManager getInstance() {
        return INSTANCE;
    }

    private static final FontManager INSTANCE = new FontManager();
}
