/*
 * Captures a run's font settings at construction: the bold and italic flags with their complex
 * variants, the caps flag, and four font names resolved against the document theme. getFont picks
 * a font name by slot and loads it through the font factory with bold and italic flags. It caches
 * one result per slot, so later calls with the same slot reuse it. Slots 1, 2 and 3 each have
 * their own cache field, and all other slot values share one default cache.
 */
package tika.words;

final class ThemedFontSettings {
    ThemedFontSettings(RunProperties2 runProperties, Inline inline, tika.words.internal.FontFactory fontFactory) {
        DocumentBase document;
        Theme theme = (document = inline.getDocument()).getThemeData();
        // The flags and names are read before runProperties.resolve() runs, so they reflect the
        // properties as they stood before that call.
        this.font = new Font(runProperties, null);
        this.bold = runProperties.getBold().toBool();
        this.boldComplex = runProperties.getBoldComplex().toBool();
        this.italic = runProperties.getItalic().toBool();
        this.italicComplex = runProperties.getItalicComplex().toBool();
        this.fontAscii = FontReference.resolveName(runProperties.getAsciiFont(), theme);
        this.fontHAnsi = FontReference.resolveName(runProperties.getHAnsiFont(), theme);
        this.fontEastAsia = FontReference.resolveName(runProperties.getEastAsiaFont(), theme);
        this.fontComplex = FontReference.resolveName(runProperties.getComplexFont(), theme);
        this.caps = runProperties.getCaps().toBool();
        runProperties.resolve();
        this.fontFactory = fontFactory;
    }

    final tika.words.internal.FontInfo getFont(int type, int fontSlot) throws Exception {
        tika.words.internal.FontInfo fontInfo;
        // The cache is keyed only by slot, not by type. A later call with the same slot but a
        // different type gets the first font, even if its flags would differ. A null returned by
        // loadFont is not cached and is loaded again next time.
        if ((fontInfo = getCachedFont(fontSlot)) == null) {
            String fontName = this.getFontName(fontSlot);
            fontInfo = this.fontFactory.loadFont(fontName, getFontFlags(fontSlot, type));
            setCachedFont(fontSlot, fontInfo);
        }
        return fontInfo;
    }

    final String getFontName(int category) {
        // The category chooses one of the four resolved names through selectFontName.
        return FieldTextHelper.selectFontName(category, this.fontAscii,
                this.fontEastAsia, this.fontHAnsi, this.fontComplex);
    }

    private tika.words.internal.FontInfo getCachedFont(int fontSlot) {
        switch (fontSlot) {
            case 1:
                return this.fontCache1;
            case 3:
                return this.fontCache3;
            case 2:
                return this.fontCache2;
        }
        return this.fontCacheDefault;
    }

    private void setCachedFont(int fontSlot, tika.words.internal.FontInfo value) {
        switch (fontSlot) {
            case 1:
                this.fontCache1 = value;
                return;
            case 3:
                this.fontCache3 = value;
                return;
            case 2:
                this.fontCache2 = value;
                return;
        }
        this.fontCacheDefault = value;
    }

    /**
     * Slot 2 uses boldComplex with the complex italic flag, and that italic flag applies only when
     * the type is not a special run type. Every other slot uses the plain bold and italic flags.
     */
    private int getFontFlags(int fontSlot, int type) {
        boolean bi = false;
        if (!tika.words.internal.CollectionUtil.isSpecialRunType(type))
            bi = this.italicComplex;
        if (fontSlot == 2)
            return combineFlags(this.boldComplex, bi);
        return combineFlags(this.bold, this.italic);
    }

    /**
     * Bold sets 0x1 and italic sets 0x2, so bold italic gives 3.
     */
    private static int combineFlags(boolean bold, boolean italic) {
        int result = 0;
        if (bold)
            result |= 0x1;
        if (italic)
            result |= 0x2;
        return result;
    }

    Font font;

    private boolean bold;

    private boolean boldComplex;

    private boolean italic;

    private boolean italicComplex;

    private String fontAscii;

    private String fontHAnsi;

    private String fontEastAsia;

    private String fontComplex;

    boolean caps;

    private tika.words.internal.FontInfo fontCache3;

    private tika.words.internal.FontInfo fontCache1;

    private tika.words.internal.FontInfo fontCache2;

    private tika.words.internal.FontInfo fontCacheDefault;

    private tika.words.internal.FontFactory fontFactory;
}
