/*
 * Picks the font file used to draw a run's characters. The constructor copies the run's plain and
 * complex bold and italic flags and its four theme-resolved font names, then releases the run
 * properties. resolveFont chooses a name for the requested slot and packs the bold and italic
 * flags suited to that slot. It then asks the font factory for the file, caching one result per
 * slot.
 */
package com.drarorel.tika.asp.words;

/**
 * Resolves and loads the font file for a single run, picking the correct font name
 *  for each script slot and applying bold/italic overrides.
 */
final class RunFontResolver {
    RunFontResolver(RunAttrCollection runProperties, Inline inline, com.drarorel.tika.asp.words.internal.FontFactory fontFactory) {
        DocumentBase document = inline.getDocument();
        Theme theme = document.getThemeOrNull();
        this.runFont = new Font(runProperties, null);
        this.bold = runProperties.getBold().toBool();
        this.boldComplex = runProperties.getBoldComplex().toBool();
        this.italic = runProperties.getItalic().toBool();
        this.italicComplex = runProperties.getItalicComplex().toBool();
        this.asciiFontName = FontRef.resolveName(runProperties.getAsciiFont(), theme);
        this.highAnsiFontName = FontRef.resolveName(runProperties.getHighAnsiFont(), theme);
        this.eastAsiaFontName = FontRef.resolveName(runProperties.getEastAsiaFont(), theme);
        this.complexFontName = FontRef.resolveName(runProperties.getComplexScriptFont(), theme);
        this.rightToLeft = runProperties.getBidiFlag().toBool();
        // Every value needed later is read before release, and runProperties is not touched after
        // it.
        runProperties.release();
        this.fontFactory = fontFactory;
    }

    final com.drarorel.tika.asp.words.internal.FontFile resolveFont(int c, int fontSlot) throws Exception {
        com.drarorel.tika.asp.words.internal.FontFile cachedResult;
        // The cache is keyed by slot alone, so flags chosen for the first character seen in a slot
        // are reused for later ones. A null result is not cached and is requested again on the
        // next call.
        if ((cachedResult = this.getCachedFont(fontSlot)) == null) {
            String fontName = this.getFontName(fontSlot);
            int flags = computeFontFlags(fontSlot, c);
            cachedResult = this.fontFactory.resolveFont(fontName, flags);
            this.setCachedFont(fontSlot, cachedResult);
        }
        return cachedResult;
    }

    final String getFontName(int category) {
        // Names are passed in the order ascii, east-Asia, high-ANSI, complex, and StyleUtils makes
        // the choice by category.
        return StyleUtils.resolveFontName(category, this.asciiFontName, this.eastAsiaFontName, this.highAnsiFontName, this.complexFontName);
    }

    private com.drarorel.tika.asp.words.internal.FontFile getCachedFont(int fontSlot) {
        switch (fontSlot) {
            case 1: {
                return this.fontSlotOne;
            }
            case 2: {
                return this.fontSlotTwo;
            }
            case 3: {
                return this.fontSlotThree;
            }
            default: {
                // Slots other than 1, 2 and 3, including 0 and negatives, share this one cache
                // field.
                return this.fontSlotDefault;
            }
        }
    }

    private void setCachedFont(int fontSlot, com.drarorel.tika.asp.words.internal.FontFile fontInfo) {
        switch (fontSlot) {
            case 1: {
                this.fontSlotOne = fontInfo;
                break;
            }
            case 2: {
                this.fontSlotTwo = fontInfo;
                break;
            }
            case 3: {
                this.fontSlotThree = fontInfo;
                break;
            }
            default: {
                this.fontSlotDefault = fontInfo;
            }
        }
    }

    private int computeFontFlags(int fontSlot, int charsetCategory) {
        boolean bold;
        boolean italic;
        boolean isSymbolFont = com.drarorel.tika.asp.words.internal.NodeUtils.isSymbolFontCategory(charsetCategory);
        // Complex italic is dropped for symbol categories.
        boolean complexItalic = !isSymbolFont &&
                this.italicComplex;
        // Slot 2 uses the complex-script bold and italic flags; every other slot uses the plain
        // ones.
        if (fontSlot == 2) {
            bold = this.boldComplex;
            italic = complexItalic;
        } else {
            bold = this.bold;
            italic = this.italic;
        }
        return RunFontResolver.packFlags(bold, italic);
    }

    private static int packFlags(boolean bold, boolean italic) {
        // Bit 1 is bold and bit 2 is italic, so bold italic packs to 3 and plain text to 0.
        int n = 0;
        if (bold) {
            n |= 1;
        }
        if (italic) {
            n |= 2;
        }
        return n;
    }

    /**
     * runFont wraps the run properties given to the constructor; it and rightToLeft are readable
     * within the package.
     */
    Font runFont;
    private boolean bold;
    private boolean boldComplex;
    private boolean italic;
    private boolean italicComplex;
    private String asciiFontName;
    private String highAnsiFontName;
    private String eastAsiaFontName;
    private String complexFontName;
    boolean rightToLeft;
    private com.drarorel.tika.asp.words.internal.FontFile fontSlotThree;
    private com.drarorel.tika.asp.words.internal.FontFile fontSlotOne;
    private com.drarorel.tika.asp.words.internal.FontFile fontSlotTwo;
    private com.drarorel.tika.asp.words.internal.FontFile fontSlotDefault;
    private com.drarorel.tika.asp.words.internal.FontFactory fontFactory;
}
