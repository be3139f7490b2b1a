package com.drarorel.tika.asp.words;

/**
 * Table and row attributes stored by integer key. A key not set locally resolves through
 * DEFAULTS, which getParent returns, so every key a typed getter reads is seeded in the static
 * block.
 *
 * Row height and its rule share key 4120 as an IntPairAttr: the kind is the HeightRule (0 at
 * least, 1 exactly, 2 auto) and the value the height. Floating tables are positioned by the keys
 * 4150 (horizontal anchor), 4160 (vertical anchor), 4170 and 4190 (x and y) and 4180 and 4200
 * (horizontal and vertical alignment).
 */
class PropertyCollection extends WordAttrCollection {

    /**
     * Shared parent of every instance, filled once in the static block. Objects taken from it are
     * shared by all rows, so they must not be edited in place.
     */
    private static PropertyCollection DEFAULTS;

    /** The keys that place a table as floating. */
    private static final int[] POSITION_KEYS = new int[]{4150, 4160, 4170, 4180, 4190, 4200};

    @Override
    protected final AttrCollection getParent() {
        return DEFAULTS;
    }

    static Object getDefaultAttr(int key) {
        return DEFAULTS.getValueOrDefault(key);
    }

    final int getStyleIndex() {
        return (Integer) getValueOrDefault(4005);
    }

    /**
     * The table look: which conditional formats of the table style apply.
     */
    final int getStyleOptions() {
        return (Integer) getValueOrDefault(4140);
    }

    final int getRowBandSize() {
        return (Integer) getValueOrDefault(4500);
    }

    final int getColumnBandSize() {
        return (Integer) getValueOrDefault(4510);
    }

    final int getAlignment() {
        return (Integer) getValueOrDefault(4010);
    }

    /**
     * The table indent from the leading margin, in twips.
     */
    final int getLeftOffset() {
        return (Integer) getValueOrDefault(4340);
    }

    final void setLeftIndent(int value) {
        set(4340, value);
    }

    final void setTopPad(int value) {
        set(4300, value);
    }

    final void setBottomPad(int value) {
        set(4310, value);
    }

    final boolean getBidi() {
        return (Boolean) getValueOrDefault(4380);
    }

    final boolean getAllowAutoFit() {
        return (Boolean) getValueOrDefault(4240);
    }

    final void setAllowAutoFit(boolean value) {
        set(4240, value);
    }

    /**
     * True unless the row is marked "can't split" (key 4360).
     */
    final boolean getAllowBreakAcrossPages() {
        return !(Boolean) getValueOrDefault(4360);
    }

    final int getHeightRule() {
        return ((IntPairAttr) getValueOrDefault(4120)).getKind();
    }

    /**
     * Keeps the height and replaces the rule. The pair is cloned from the default first when the
     * row has none of its own, so the shared default is never changed.
     */
    final void setHeightRule(int rule) {
        ((IntPairAttr) getOrCloneComplexAttr(4120)).setKind(rule);
    }

    final int getHeight() {
        return ((IntPairAttr) getValueOrDefault(4120)).getValue();
    }

    final int getGridBefore() {
        return (Integer) getValueOrDefault(5104);
    }

    final int getGridAfter() {
        return (Integer) getValueOrDefault(5105);
    }

    /**
     * The preferred width before the first cell, as a raw PreferredWidth value.
     */
    final int getWidthBeforeRaw() {
        return (Integer) getValueOrDefault(4250);
    }

    /**
     * The preferred width after the last cell, as a raw PreferredWidth value.
     */
    final int getWidthAfterRaw() {
        return (Integer) getValueOrDefault(4260);
    }

    final Border getTopBorder() {
        return (Border) getValueOrDefault(4050);
    }

    final Border getBottomBorder() {
        return (Border) getValueOrDefault(4070);
    }

    final Border getRightBorder() {
        return (Border) getValueOrDefault(4080);
    }

    /**
     * Whether any positioning key is set here, which makes the table floating.
     */
    final boolean isFloating() {
        return containsAny(POSITION_KEYS);
    }

    final boolean isHorizontalAnchorSet() {
        return containsKey(4150);
    }

    final boolean isVerticalAnchorSet() {
        return containsKey(4160);
    }

    final int getPositionX() {
        return (Integer) getValueOrDefault(4170);
    }

    final int getPositionY() {
        return (Integer) getValueOrDefault(4190);
    }

    final boolean isHorizontalAlignmentSet() {
        return containsKey(4180);
    }

    final int getHorizontalAlignment() {
        return (Integer) getValueOrDefault(4180);
    }

    final boolean isVerticalAlignmentSet() {
        return containsKey(4200);
    }

    final int getVerticalAlignment() {
        return (Integer) getValueOrDefault(4200);
    }

    /**
     * The cells defined so far for the row, kept under key 5100 while a row is read.
     */
    final TableRows getCellList() {
        return (TableRows) get(5100);
    }

    /**
     * Drops the format revision (10010) and the insert, delete and move revisions (12 to 15).
     */
    final void clearRevisions() {
        remove(10010);
        remove(12);
        remove(13);
        remove(14);
        remove(15);
    }

    static {
        // Every key that a getter casts must be seeded here. Otherwise getValueOrDefault yields
        // nothing to cast on an instance that never set the key.
        DEFAULTS = new PropertyCollection();
        DEFAULTS.set(4005, Integer.valueOf(0));
        DEFAULTS.set(4010, Integer.valueOf(0));
        DEFAULTS.set(4040, Boolean.FALSE);
        DEFAULTS.set(4050, new Border());
        DEFAULTS.set(4060, new Border());
        DEFAULTS.set(4070, new Border());
        DEFAULTS.set(4080, new Border());
        DEFAULTS.set(4090, new Border());
        DEFAULTS.set(4100, new Border());
        DEFAULTS.set(4120, new IntPairAttr(2, 0));
        DEFAULTS.set(4140, Integer.valueOf(0));
        DEFAULTS.set(4150, Integer.valueOf(2));
        DEFAULTS.set(4160, Integer.valueOf(0));
        DEFAULTS.set(4170, Integer.valueOf(0));
        DEFAULTS.set(4180, Integer.valueOf(0));
        DEFAULTS.set(4190, Integer.valueOf(0));
        DEFAULTS.set(4200, Integer.valueOf(0));
        DEFAULTS.set(4210, Integer.valueOf(0));
        DEFAULTS.set(4220, Integer.valueOf(0));
        DEFAULTS.set(4230, PreferredWidth.AUTO);
        DEFAULTS.set(4240, Boolean.TRUE);
        DEFAULTS.set(4250, Integer.valueOf(0));
        DEFAULTS.set(4260, Integer.valueOf(0));
        DEFAULTS.set(4270, Integer.valueOf(0));
        DEFAULTS.set(4280, Integer.valueOf(0));
        DEFAULTS.set(4330, new Shading());
        DEFAULTS.set(4340, Integer.valueOf(0));
        DEFAULTS.set(4350, Boolean.TRUE);
        DEFAULTS.set(4360, Boolean.FALSE);
        DEFAULTS.set(4380, Boolean.FALSE);
        DEFAULTS.set(4500, Integer.valueOf(0));
        DEFAULTS.set(4510, Integer.valueOf(0));
        DEFAULTS.set(5104, Integer.valueOf(0));
        DEFAULTS.set(5105, Integer.valueOf(0));
    }
}
