/*
 * Holds a run's character attributes under integer keys, and any key not set locally resolves
 * through the one static DEFAULTS collection that getParent returns. Most typed getters cast
 * whatever getValueOrDefault yields, so each depends on the static block having seeded its key
 * with a value of the right type. A few readers use get or getOwn instead and may return null. The
 * font slots hold FontRef values that may be theme references, which the name getters report as
 * null. mergeTo and remap adjust another collection's keys around a copy between runs, and the
 * public RunAttr methods expose raw per-key access.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

/**
 * Run (character) attributes stored by integer key. A key not set locally resolves through
 * DEFAULTS, which getParent returns, so every key a typed getter reads is seeded in the static
 * block. Toggle attributes (bold, italic and the like) hold BoolEx values; font names hold FontRef
 * values; sizes and positions are in half-points.
 */
class RunAttrCollection extends WordAttrCollection implements IFormattingSource, CountProvider {

    /** These are the properties of a run, which the math readers hand around as a CountProvider. */
    @Override
    public final boolean isRunProperties() {
        return true;
    }

    /**
     * Shared parent of every instance, filled once in the static block. Objects taken from it are
     * shared by all runs, so they must not be edited in place.
     */
    private static RunAttrCollection DEFAULTS;

    /** The font used where neither the run nor its styles name one. */
    private static final String DEFAULT_FONT_NAME = "Times New Roman";

    /**
     * Only getSymbolFontName returns this; unlike DEFAULT_FONT_NAME it seeds no key in DEFAULTS.
     */
    private static final String SYMBOL_FONT_NAME = "Symbol";

    /** The four font slots: ascii, east asian, high ansi ("other") and complex script. */
    static final int[] FONT_NAME_KEYS = new int[]{230, 235, 240, 270};

    /**
     * Theme font ids of the major (0x1xxxx) and minor (0x2xxxx) fonts, for the ascii (1), high
     * ansi (2), east asian (3) and complex script (4) slots.
     */
    static final int[] FONT_PROPS_DEFAULTS = new int[]{65537, 65538, 65539, 65540, 131073, 131074, 131075, 131076};

    /** The locale keys: ascii, east asian and complex script. */
    static final int[] PROP_B = new int[]{380, 390, 340};

    @Override
    protected final AttrCollection getParent() {
        // Every instance, DEFAULTS included, returns the same static collection, so all runs share
        // one fallback layer.
        return DEFAULTS;
    }

    static Object getDefaultAttr(int key) {
        // Reads the seeded default with no run's own values involved; for example key 190 yields
        // 20 half-points, which is 10 pt.
        return DEFAULTS.getValueOrDefault(key);
    }

    static String getDefaultName() {
        // The same name that all four font slots are seeded with in the static block.
        return DEFAULT_FONT_NAME;
    }

    /**
     * The font a symbol character is drawn with when its font is not named.
     */
    static String getSymbolFontName() {
        return SYMBOL_FONT_NAME;
    }

    /**
     * Whether no attribute is set here.
     */
    final boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Sets every attribute the source sets, replacing the values held here.
     */
    final void copyFrom(RunAttrCollection source) {
        // The direction is reversed in the call: source drives the copy and this collection is its
        // target, so only this collection's values change.
        source.copyAllTo(this);
    }

    final int getStyleIndex() {
        // Key 50; a run that sets no style index reads the seeded 10.
        return (Integer) getValueOrDefault(50);
    }

    final void setStyleIndex(int value) {
        set(50, value);
    }

    /**
     * The font size in half-points, so 11 pt reads 22.
     */
    final int getSize() {
        // Unset, this reads the seeded 20, which is 10 pt.
        return (Integer) getValueOrDefault(190);
    }

    final void setSize(int halfPoints) {
        set(190, halfPoints);
    }

    /**
     * The complex script font size in half-points.
     */
    final int getComplexSize() {
        // Key 350 is kept apart from getSize's key 190. Both are seeded with 20 but are written
        // separately, by setSizeBi and setSize.
        return (Integer) getValueOrDefault(350);
    }

    /**
     * The complex script font size in half-points.
     */
    final void setSizeBi(int halfPoints) {
        set(350, halfPoints);
    }

    final int getLocaleId() {
        // Keys 380, 390 and 340 are the three PROP_B entries in order; all three are seeded with
        // the same id, 1033.
        return (Integer) getValueOrDefault(380);
    }

    final int getLocaleIdFarEast() {
        return (Integer) getValueOrDefault(390);
    }

    final int getLocaleIdBi() {
        return (Integer) getValueOrDefault(340);
    }

    /**
     * Of the three locale keys, only the complex script one has a setter in this class.
     */
    final void setLocaleIdBi(int value) {
        set(340, value);
    }

    /**
     * Makes room in dstAttrs for this collection's own values before they are copied over it,
     * as ParagraphAttrCollection.stripInheritedAttrs does for paragraphs: a colour set here without
     * a theme colour must not be overridden by a theme colour (500, with its shade 510 and tint
     * 520) that dstAttrs inherited, so that theme colour is removed.
     */
    final void overlayFrom(RunAttrCollection dstAttrs) {
        // Nothing from this collection is written into dstAttrs here; copying the values
        // themselves is left to the caller, after this call.
        mergeTo(dstAttrs);
    }

    /**
     * Settles target against this collection's colour, before or after these attributes are
     * copied into it: where this collection sets a colour (160) without a theme colour, the theme
     * colour target holds (500, shade 510, tint 520) is removed, as it would win over the colour.
     */
    final void mergeTo(AttrCollection target) {
        // Example: this sets 160 to a plain colour and no 500, and target holds 500 with shade
        // 510; target loses 500 and 510 and the plain colour shows. If this also sets 500, target
        // keeps its theme keys.
        if (containsKey(160) && !containsKey(500)) {
            target.remove(500);
            target.remove(510);
            target.remove(520);
        }
    }

    /**
     * The keys a bullet's label takes from its list level's run attributes: the four font slots,
     * which name the bullet's symbol font.
     */
    static final int[] BULLET_KEYS = FONT_NAME_KEYS;

    /**
     * Writes this collection's own values for keys into target, which is a copy of other run
     * attributes, so those keys keep this run's values (a key this run does not set is removed
     * from target).
     */
    final void remap(RunAttrCollection target, int[] keys) {
        // Example with BULLET_KEYS: a run that sets only 230 copies its ascii font into target and
        // removes 235, 240 and 270 from it, so target then resolves those three slots through
        // DEFAULTS.
        for (int key : keys) {
            Object value = get(key);
            if (value != null)
                target.set(key, value);
            else
                target.remove(key);
        }
    }

    /**
     * Keys left out when the run of a custom footnote mark is compared with the run of a
     * following mark character: the font hint (400) and the custom mark flag (890). Sorted, as
     * equalsExcept requires.
     */
    static final int[] COMPARE_MASK = new int[]{400, 890};

    /**
     * Whether other holds the same attributes as this collection, the keys in mask aside.
     */
    final boolean matches(RunAttrCollection other, int[] mask) {
        // The mask must stay sorted, as COMPARE_MASK is, because equalsExcept depends on that
        // order.
        return equalsExcept(other, mask);
    }

    final Color2 getColor() {
        // Unset, this returns the seeded Color2.EMPTY. Any local value for 160, even an empty one,
        // counts as set for mergeTo.
        return (Color2) getValueOrDefault(160);
    }

    final Color2 getHighlightColor() {
        // Key 20, seeded with Color2.EMPTY like the text colour.
        return (Color2) getValueOrDefault(20);
    }

    /**
     * Setting a colour here is what makes mergeTo strip a target's theme colour, unless key 500 is
     * also set here.
     */
    final void setColor(Color2 value) {
        set(160, value);
    }

    final int getUnderline() {
        // Key 140, seeded with 0, so an unset run reads 0.
        return (Integer) getValueOrDefault(140);
    }

    final void setUnderline(int value) {
        set(140, value);
    }

    /**
     * Key 450 has no getter in this class; it is seeded with Color2.EMPTY.
     */
    final void setUnderlineColor(Color2 value) {
        set(450, value);
    }

    /**
     * The character width scaling in percent; 100 leaves the glyphs as they are.
     */
    final int getScaling() {
        // Seeded with 100, so an unset run is unscaled; 200 would double the glyph width.
        return (Integer) getValueOrDefault(290);
    }

    /**
     * Which font slot east asian and complex text falls back to: 1 east asian, 2 complex script,
     * 3 ascii; any other value uses the high ansi font.
     */
    final int getFontHint() {
        // Seeded with 0, which by the rule above falls to the high ansi font. Key 400 is also in
        // COMPARE_MASK, so footnote mark comparisons ignore it.
        return (Integer) getValueOrDefault(400);
    }

    final int getVerticalAlignment() {
        // Key 210, seeded with 0.
        return (Integer) getValueOrDefault(210);
    }

    final void setVerticalAlignment(int value) {
        set(210, value);
    }

    /**
     * The raise (positive) or lowering (negative) of the text from the baseline, in half-points.
     */
    final void setOffset(int halfPoints) {
        set(200, halfPoints);
    }

    /**
     * The run's own shading. Without one, the default is cloned and stored here, so changes to the
     * result stay with this collection.
     */
    final Shading getShading() {
        // Key 370 is seeded with one Shading shared by every run; returning a per-run clone keeps
        // edits from reaching the shared default, as the DEFAULTS rule requires.
        return (Shading) getOrCloneComplexAttr(370);
    }

    /**
     * One name fills the ascii, complex script, east asian and high ansi slots alike.
     */
    final void setName(String name) {
        // The name is wrapped once, and that FontRef is passed for all four keys.
        FontRef fontRef = FontRef.ofName(name);
        set(230, fontRef);
        set(270, fontRef);
        set(235, fontRef);
        set(240, fontRef);
    }

    /**
     * Each single-slot setter writes one key and leaves the other three slots to their own values
     * or to DEFAULTS.
     */
    final void setNameAscii(String name) {
        set(230, FontRef.ofName(name));
    }

    final void setNameFarEast(String name) {
        set(235, FontRef.ofName(name));
    }

    final void setNameOther(String name) {
        set(240, FontRef.ofName(name));
    }

    final void setNameBi(String name) {
        set(270, FontRef.ofName(name));
    }

    /**
     * The name held in the high ansi ("other") slot; null for a theme font, whose name needs the
     * theme to resolve.
     */
    final String getNameOther() {
        FontRef fontRef = getHighAnsiFont();
        // Unset, this reads the seeded default FontRef, so the result is the default name rather
        // than null. Null comes only from a theme reference or a null stored value.
        return fontRef == null || fontRef.isThemeFont() ? null : fontRef.getName();
    }

    /**
     * The name held in the ascii slot; null for a theme font.
     */
    final String getNameAscii() {
        FontRef fontRef = getAsciiFont();
        return fontRef == null || fontRef.isThemeFont() ? null : fontRef.getName();
    }

    /**
     * The name held in the east asian slot; null for a theme font.
     */
    final String getNameFarEast() {
        FontRef fontRef = getEastAsiaFont();
        return fontRef == null || fontRef.isThemeFont() ? null : fontRef.getName();
    }

    final FontRef getAsciiFont() {
        // Unlike the name getters, these return theme references as they are; resolving them is
        // left to callers that hold the theme.
        return (FontRef) getValueOrDefault(230);
    }

    final FontRef getEastAsiaFont() {
        return (FontRef) getValueOrDefault(235);
    }

    final FontRef getHighAnsiFont() {
        return (FontRef) getValueOrDefault(240);
    }

    final FontRef getComplexScriptFont() {
        return (FontRef) getValueOrDefault(270);
    }

    /**
     * These setters take a FontRef, so they can store theme references, which setName and the name
     * setters, going through FontRef.ofName, do not build here.
     */
    final void setAsciiFont(FontRef value) {
        set(230, value);
    }

    final void setFarEastFont(FontRef value) {
        set(235, value);
    }

    final void setOtherFont(FontRef value) {
        set(240, value);
    }

    final void setBidiFont(FontRef value) {
        set(270, value);
    }

    /**
     * Whether any font slot set here refers to a theme font.
     */
    final boolean usesThemeFonts() {
        // Reads each slot with get, so only slots held here are checked, in FONT_NAME_KEYS order,
        // and the loop returns at the first theme reference.
        for (int key : FONT_NAME_KEYS) {
            Object value = get(key);
            // instanceof also rejects null, so an unset slot is skipped.
            if (value instanceof FontRef && ((FontRef) value).isThemeFont()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The complex script bold and italic keys (250, 260) are separate from bold (60) and italic
     * (70); all four are seeded with BoolEx.FALSE.
     */
    final void setBoldBi(BoolEx value) {
        set(250, value);
    }

    final void setItalicBi(BoolEx value) {
        set(260, value);
    }

    final void setDoubleStrikeThrough(BoolEx value) {
        set(300, value);
    }

    final BoolEx getHidden() {
        return (BoolEx) getValueOrDefault(130);
    }

    final void setHidden(BoolEx value) {
        set(130, value);
    }

    final BoolEx getBold() {
        // Unset, this gives the seeded BoolEx.FALSE.
        return (BoolEx) getValueOrDefault(60);
    }

    final BoolEx getItalic() {
        return (BoolEx) getValueOrDefault(70);
    }

    final BoolEx getBoldComplex() {
        return (BoolEx) getValueOrDefault(250);
    }

    final BoolEx getItalicComplex() {
        return (BoolEx) getValueOrDefault(260);
    }

    /**
     * Whether the run reads right to left.
     */
    final BoolEx getBidiFlag() {
        // Key 265, seeded with BoolEx.FALSE, so runs read left to right unless set.
        return (BoolEx) getValueOrDefault(265);
    }

    final BoolEx getComplexScript() {
        return (BoolEx) getValueOrDefault(268);
    }

    /**
     * The "no proofing" toggle: the spelling and grammar checkers skip the run when it is on.
     */
    final BoolEx getFieldCodes() {
        // Key 440, seeded with BoolEx.FALSE, so an unset run is proofed.
        return (BoolEx) getValueOrDefault(440);
    }

    /**
     * The clear type of a text wrapping break, read from this collection only: 0 none, 1 left,
     * 2 right, 3 all.
     */
    final int getOwnValueForBreak() {
        // getOwn skips DEFAULTS, so the seeded 0 for key 45 is never read here; the null check
        // gives the same 0 for an unset key.
        Object value = getOwn(45);
        return value != null ? (Integer) value : 0;
    }

    /**
     * The east asian layout: two lines in one, horizontal in vertical text and their options.
     */
    final EastAsianLayout getFlagState() {
        // Key 780 is seeded with null, so an unset run returns null, and callers must check for
        // it.
        return (EastAsianLayout) getValueOrDefault(780);
    }

    final void setFlagState(EastAsianLayout value) {
        set(780, value);
    }

    /**
     * The alternate content the run was read from, kept to write it back.
     */
    final AlternateContentChoice getAlternateContent() {
        // Read with get, not getValueOrDefault; key 790 is seeded with null either way.
        return (AlternateContentChoice) get(790);
    }

    final void setAlternateContent(AlternateContentChoice value) {
        set(790, value);
    }

    final boolean isMathNormalText() {
        // Unboxes a Boolean; the seeded Boolean.FALSE keeps an unset key from failing here.
        return (Boolean) getValueOrDefault(710);
    }

    final int getMathScript() {
        // Keys 720 and 730 are both seeded with 0.
        return (Integer) getValueOrDefault(720);
    }

    final int getMathStyle() {
        return (Integer) getValueOrDefault(730);
    }

    /**
     * With flag 0x10 and a formatting revision, the properties the run had before the revision;
     * otherwise these.
     */
    final RunAttrCollection getRunPropsFor(int flags) {
        // Example: flags 0x11 has bit 0x10 set, so with a linked attr collection the revision's
        // earlier properties come back; flags 0x01 returns this. Without hasAttrCollection, the
        // flag is ignored.
        if ((flags & 0x10) != 0 && hasAttrCollection())
            return (RunAttrCollection) getAttrCollection().getRevisionProps();
        return this;
    }

    /**
     * The math break of the run (key 740), or null when the run does not break the equation.
     */
    final AlignmentAttr getMathAlignment() {
        // setMathAlignment writes key 750, not this one; key 740 is written by setMathBreak and
        // has no seeded value.
        return (AlignmentAttr) get(740);
    }

    final void setMathBreak(AlignmentAttr value) {
        set(740, value);
    }

    final void setMathLiteral(boolean value) {
        set(700, value);
    }

    /**
     * Math literal text (key 700) is kept as typed, so commas are not adjusted.
     */
    final boolean skipsCommaAdjust() {
        // Seeded with Boolean.FALSE, so unset runs are adjusted.
        return (Boolean) getValueOrDefault(700);
    }

    final void setMathNormalText(boolean value) {
        set(710, value);
    }

    final void setMathScript(int value) {
        set(720, value);
    }

    final void setMathStyle(int value) {
        set(730, value);
    }

    /**
     * Math alignment (key 750): the run is an alignment point of its equation.
     */
    final void setMathAlignment(boolean value) {
        set(750, value);
    }

    /**
     * Whether the run belongs to an equation (key 760).
     */
    final void setInOfficeMath(boolean value) {
        set(760, value);
    }

    /**
     * Detaches the collection from the pool entry it was linked to; reads and writes then use its
     * own storage only.
     */
    final void release() {
        // After this, the pool entry no longer sees this collection's writes, nor this collection
        // its entry's.
        setOwner(null);
    }

    public Object getDirectRunAttr(int key) {
        // getOwn reads this collection's values only; fetchInheritedRunAttr reads the default
        // layer instead.
        return getOwn(key);
    }

    public Object fetchInheritedRunAttr(int key) {
        return getDefault(key);
    }

    public void setRunAttr(int key, Object value) {
        // Writes through setLocal rather than set, which the typed setters use.
        setLocal(key, value);
    }

    public void removeRunAttr(int key) {
        remove(key);
    }

    public void clearRunAttrs() {
        clear();
    }

    static {
        // Every key that a getter casts must be seeded here. Otherwise getValueOrDefault yields
        // nothing to cast on an instance that never set the key.
        DEFAULTS = new RunAttrCollection();
        DEFAULTS.set(20, Color2.EMPTY);
        DEFAULTS.set(45, Integer.valueOf(0));
        // Style index 10 is what every run without its own style reads.
        DEFAULTS.set(50, Integer.valueOf(10));
        DEFAULTS.set(60, BoolEx.FALSE);
        DEFAULTS.set(70, BoolEx.FALSE);
        DEFAULTS.set(80, BoolEx.FALSE);
        DEFAULTS.set(90, BoolEx.FALSE);
        DEFAULTS.set(100, BoolEx.FALSE);
        DEFAULTS.set(110, BoolEx.FALSE);
        DEFAULTS.set(120, BoolEx.FALSE);
        DEFAULTS.set(130, BoolEx.FALSE);
        DEFAULTS.set(140, Integer.valueOf(0));
        DEFAULTS.set(150, Integer.valueOf(0));
        DEFAULTS.set(160, Color2.EMPTY);
        DEFAULTS.set(170, BoolEx.FALSE);
        DEFAULTS.set(180, BoolEx.FALSE);
        // 20 half-points, that is 10 pt; the complex script size at 350 matches.
        DEFAULTS.set(190, Integer.valueOf(20));
        DEFAULTS.set(200, Integer.valueOf(0));
        DEFAULTS.set(210, Integer.valueOf(0));
        DEFAULTS.set(220, Integer.valueOf(0));
        // All four font slots get the same plain default name.
        DEFAULTS.set(230, FontRef.ofName(DEFAULT_FONT_NAME));
        DEFAULTS.set(235, FontRef.ofName(DEFAULT_FONT_NAME));
        DEFAULTS.set(240, FontRef.ofName(DEFAULT_FONT_NAME));
        DEFAULTS.set(250, BoolEx.FALSE);
        DEFAULTS.set(260, BoolEx.FALSE);
        DEFAULTS.set(265, BoolEx.FALSE);
        DEFAULTS.set(268, BoolEx.FALSE);
        DEFAULTS.set(270, FontRef.ofName(DEFAULT_FONT_NAME));
        // 100 percent, so unscaled.
        DEFAULTS.set(290, Integer.valueOf(100));
        DEFAULTS.set(300, BoolEx.FALSE);
        DEFAULTS.set(310, Integer.valueOf(0));
        DEFAULTS.set(330, BoolEx.FALSE);
        DEFAULTS.set(340, Integer.valueOf(1033));
        DEFAULTS.set(350, Integer.valueOf(20));
        // Border and Shading are single mutable instances shared by all runs; only shading is
        // cloned before it is handed out, by getShading.
        DEFAULTS.set(360, new Border());
        DEFAULTS.set(370, new Shading());
        DEFAULTS.set(380, Integer.valueOf(1033));
        DEFAULTS.set(390, Integer.valueOf(1033));
        DEFAULTS.set(400, Integer.valueOf(0));
        DEFAULTS.set(440, BoolEx.FALSE);
        DEFAULTS.set(450, Color2.EMPTY);
        DEFAULTS.set(700, Boolean.FALSE);
        DEFAULTS.set(710, Boolean.FALSE);
        DEFAULTS.set(720, Integer.valueOf(0));
        DEFAULTS.set(730, Integer.valueOf(0));
        DEFAULTS.set(750, Boolean.FALSE);
        DEFAULTS.set(760, Boolean.FALSE);
        DEFAULTS.set(770, Integer.valueOf(0));
        // Seeded with null so that these keys have an entry even though their getters can return
        // null.
        DEFAULTS.set(780, null);
        DEFAULTS.set(790, null);
    }
}
