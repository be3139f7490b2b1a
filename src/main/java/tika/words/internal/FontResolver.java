/*
 * Resolves font requests against one FontRegistry2 held by the singleton. createFont does a plain
 * registry lookup, while loadFont falls back through several sources and fails only when every one
 * comes up empty. Derivation, alias lookup and the default family are passed straight to the same
 * registry, so all callers share its state.
 */
package tika.words.internal;

public final class FontResolver implements FontFactory {


    private FontResolver() {
    }

    private static final FontResolver INSTANCE = new FontResolver();

    public static FontResolver getInstance(){
        return INSTANCE;
    }

    private FontRegistry2 fontStore = new FontRegistry2();

    /**
     * @Object      Create Font
     * @Params      name, style
     * @Return
     * */
    public final FontInfo createFont(String name, int style) {
        // Names that fail hasText return null without a registry lookup.
        if (!StringUtil.hasText(name)) {
            return null;
        }
        FontInfo font = fontStore.findFont(name, style);
        if (font != null) {
            return font;
        }
        return null;
    }

    /**
     * @Object      Load Font
     * @Params      name, style
     * @Return
     * */
    public final FontInfo loadFont(String name, int style) {
        // Sources are tried in this order: registry match, fontconfig, platform, a default for the
        // name, and finally the default font file; the first non-null result wins.
        FontInfo font = createFont(name, style);
        if (font != null) {
            return font;
        }
        font = fontStore.findFontConfigFont(name, style);
        if (font != null) {
            font.getPostScriptName();
            return font;
        }
        font = fontStore.findPlatformFont(name, style);
        if (font != null) {
            font.getPostScriptName();
            return font;
        }
        font = fontStore.findDefaultFont(name, style);
        if (font != null) {
            font.getPostScriptName();
            return font;
        }

        font = fontStore.getDefaultFontFile();
        if (font != null){
            font.getPostScriptName();
            return font;
        }
        // Reached only when all five lookups return null, so loadFont never returns null.
        throw new IllegalStateException("Cannot find any fonts in specified font sources.");
    }

    /**
     * @Object      Derive Font
     * @Params      font, style, b
     * @Return
     * */
    public final FontInfo deriveFont(FontInfo font, int style, boolean b) {
        // Passes this resolver along with the font and style to the registry's font cache.
        return fontStore.getFontCache().deriveFont(font,style, b, this);
    }

    /**
     * @Object      Resolve Alias
     * @Params      name
     * @Return      family name
     * */
    public final String resolveAlias(String name){
        return fontStore.findFamilyName(name);
    }

    /**
     * @Object      Default Family
     * @Return      family name
     * */
    public final String getDefaultFamily(){
        return fontStore.getDefaultFamily();
    }

}
