/*
 * Gives tables and rows typed access to their attributes: each getter reads one integer key
 * through getValueOrDefault and casts, and each setter writes the key locally. Because getParent
 * returns the static DEFAULTS, a value missing on the instance comes from the seeded default, so
 * the casts always have something to unbox. A few getters use get instead and give null for a key
 * not held here, and possibleBorderKeys leads from a BorderType to a border key.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChangeMap;

import java.util.Objects;

/**
 * Table and row attributes stored by integer key. A key not set locally resolves through
 * DEFAULTS, which getParent returns, so every key a typed getter reads is seeded in the static
 * block.
 *
 * Row height and its rule share key 4120 as an IntPairAttr: the kind is the HeightRule (0 at
 * least, 1 exactly, 2 auto) and the value the height. Floating tables are positioned by the keys
 * 4150 (horizontal anchor), 4160 (vertical anchor), 4170 and 4190 (x and y) and 4180 and 4200
 * (horizontal and vertical alignment).
 *
 * Other keys: 4020, 4300, 4310 and 4320 default cell padding left, top, bottom and right (twips);
 * 4040 heading row; borders 4050 top, 4060 left, 4070 bottom, 4080 right, 4090 inside horizontal,
 * 4100 inside vertical; 4290 cell spacing; 4520 hidden row; 5000 title and 5010 description (alt
 * text); 5102 the row's left edge as read from RTF (\trleft); 5106 the table grid (GridAttr).
 */
class PropertyCollection extends WordAttrCollection {

    /**
     * Shared parent of every instance, filled once in the static block. Objects taken from it are
     * shared by all rows, so they must not be edited in place.
     */
    private static PropertyCollection DEFAULTS;

    /**
     * Maps a border type (BorderType: 0 bottom, 1 left, 2 right, 3 top, 4 inside horizontal,
     * 5 inside vertical) to the key of that border.
     */
    static ChangeMap<Integer, Integer> possibleBorderKeys;

    /** The border keys: top, left, bottom, right, inside horizontal and inside vertical. */
    private static final int[] BORDER_KEYS = {4050, 4060, 4070, 4080, 4090, 4100};

    /** The keys that place a table as floating. */
    private static final int[] POSITION_KEYS = new int[]{4150, 4160, 4170, 4180, 4190, 4200};

    /**
     * Every instance resolves unset keys through this one shared collection.
     */
    @Override
    protected final AttrCollection getParent() {
        return DEFAULTS;
    }

    /**
     * Reads the default alone, ignoring any instance: for key 4020 it gives 108.
     */
    static Object getDefaultAttr(int key) {
        return DEFAULTS.getValueOrDefault(key);
    }

    final int getStyleIndex() {
        // The cast unboxes, so key 4005 must hold an Integer; the default is 0.
        return (Integer) getValueOrDefault(4005);
    }

    /**
     * The table look: which conditional formats of the table style apply.
     */
    final int getStyleOptions() {
        return (Integer) getValueOrDefault(4140);
    }

    final int getRowBandSize() {
        // Default 0, as for the column band size below.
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
        // Written by setLeftIndent and read again by getRowOffset; default 0.
        return (Integer) getValueOrDefault(4340);
    }

    final void setLeftIndent(int value) {
        set(4340, value);
    }

    /**
     * setTopPad and setBottomPad write the same keys that getTopMargin and getBottomMargin read.
     */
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
        // Default true: autofit is allowed until a row turns it off.
        return (Boolean) getValueOrDefault(4240);
    }

    final void setAllowAutoFit(boolean value) {
        set(4240, value);
    }

    /**
     * True unless the row is marked "can't split" (key 4360).
     */
    final boolean getAllowBreakAcrossPages() {
        // The stored flag is negated, so with the default false the row may break across pages.
        return !(Boolean) getValueOrDefault(4360);
    }

    final int getHeightRule() {
        // The default pair (2, 0) makes a row without its own pair auto height with height 0.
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
        // Default 0; setWidthBefore and setRowIndent both write this key.
        return (Integer) getValueOrDefault(4250);
    }

    /**
     * The width before the first cell as it was read from the file (key 4251), kept apart from
     * 4250, which applying a table style may change: the grid is rebuilt from it when no style is
     * being applied.
     */
    final int getWidthBeforeFallbackRaw() {
        return (Integer) getValueOrDefault(4251);
    }

    final void setWidthBefore(int value) {
        set(4250, value);
    }

    /**
     * Completes a row read from a binary document: the width before the first cell as read is
     * kept under 4251 as well (as the RTF reader stores \trwWidthB under both keys).
     */
    final void finalizeRowProperties() {
        // Copies only when 4250 is held here and 4251 is not, so a 4251 already read is kept; with
        // 4250 unset both stay at the default 0.
        if (containsKey(4250) && !containsKey(4251)) {
            set(4251, get(4250));
        }
    }

    /**
     * The row's indent (key 4340), which a binary document's row adds to its left edge.
     */
    final int getRowOffset() {
        // Shares key 4340 with getLeftOffset, so the row offset and the table indent always agree.
        return getLeftOffset();
    }

    /**
     * The list level (paragraph key 1110) of the paragraph the row was read in, which the row
     * keeps for the paragraph marks of its cells.
     */
    final void setListLevel(int value) {
        set(1110, value);
    }

    final void setAlignment(int value) {
        set(4010, value);
    }

    /**
     * The full properties a format revision gives the row, which stand in for this collection
     * when the row is written without revisions; null when the row has no format revision.
     */
    final PropertyCollection getOverride() {
        return hasAttrCollection() ? getRevisedProperties() : null;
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
        // Presence, not value, decides: DEFAULTS holds a value for every position key, so reading
        // values could not tell a floating table from an inline one.
        return containsAny(POSITION_KEYS);
    }

    final boolean isHorizontalAnchorSet() {
        // An unset horizontal anchor still reads as 2 through the defaults, so this is how callers
        // tell set from defaulted.
        return containsKey(4150);
    }

    final boolean isVerticalAnchorSet() {
        return containsKey(4160);
    }

    final int getPositionX() {
        // Default 0, as for y; these matter once isFloating is true.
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
    final CellPropertiesCollection getCellList() {
        // Key 5100 is not seeded, so get is used and a row with no cell list gives null.
        return (CellPropertiesCollection) get(5100);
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

    /**
     * A new collection with no attributes of its own: every value comes from the defaults.
     */
    static PropertyCollection createDefault() {
        // Nothing is set locally, so every getter answers from DEFAULTS.
        return new PropertyCollection();
    }

    /**
     * Converts a table look between the stored flags and the tblLook hex value. Both use 0x20 first
     * row, 0x40 last row, 0x80 first column and 0x100 last column, but the stored flags mark
     * horizontal (0x200) and vertical (0x400) banding as on where tblLook marks them as off, so
     * the conversion flips those two bits and works both ways. For example 0x2A0 (first row, first
     * column, horizontal banding) gives 0x4A0.
     */
    static int convertTableLook(int look) {
        // The flip is its own inverse: 0x4A0 gives back 0x2A0.
        return look ^ 0x600;
    }

    /**
     * Drops the values this collection holds; the defaults show through again.
     */
    final void resetToDefaultAttrs() {
        clear();
    }

    /**
     * A copy of the attributes as they stand, which later changes to this collection leave alone.
     */
    final PropertyCollection getAttributes() {
        return (PropertyCollection) deepClone();
    }

    /**
     * The value for the given version (original, final after revisions, or the revisions'
     * aggregate), falling back to the default when this collection has none.
     */
    final Object fetchAttr(int key, int valueVersion) {
        return resolveValue(key, valueVersion, true);
    }

    /**
     * Whether the given keys hold the same values here and in other. A key held by neither counts
     * as equal.
     */
    final boolean sameAs(PropertyCollection other, int[] keys) {
        for (int key : keys) {
            // Objects.equals counts two nulls as equal and otherwise calls the values' own equals.
            if (!Objects.equals(get(key), other.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes every border set on this collection.
     */
    final void clearBorders() {
        // The same six keys the border getters read and possibleBorderKeys maps to.
        for (int key : BORDER_KEYS) {
            remove(key);
        }
    }

    /**
     * Drops the row's left edge read from RTF (key 5102) once the row is complete.
     */
    final void clearRowId() {
        remove(5102);
    }

    /**
     * The row's left edge as read from RTF (\trleft), where the running cell edge restarts.
     */
    final int getRowStart() {
        // Default 0 when no RTF left edge was read.
        return (Integer) getValueOrDefault(5102);
    }

    /**
     * The offset of the table's outer left edge from its indent: the first cell's left padding
     * lies to the left of the indent, so the offset is that padding negated. Nested tables have
     * none.
     */
    final int computeOuterWidth(CellProperties firstCell, boolean isNested) {
        // Example: a first cell without its own left padding in a row left at the defaults gives
        // -108.
        return -getLeftPadding(firstCell, isNested);
    }

    /**
     * The left padding of the first cell: its own padding when it has one, otherwise the row's
     * default cell padding. Nested tables count none.
     */
    final int getLeftPadding(CellProperties firstCell, boolean isNested) {
        if (isNested) {
            return 0;
        }
        // A first cell holding key 3090 wins even when its padding is 0; a null first cell falls
        // back to the row's key 4020, default 108.
        return firstCell != null && firstCell.containsKey(3090) ? firstCell.getLeftMargin() : getLeftMargin();
    }

    /**
     * Half the gap between cells (\trgaph), which is the default right cell padding.
     */
    final int getCellGap() {
        // With the defaults this gives 108, the seeded right padding.
        return getRightMargin();
    }

    final int getTopMargin() {
        return (Integer) getValueOrDefault(4300);
    }

    final int getBottomMargin() {
        return (Integer) getValueOrDefault(4310);
    }

    /**
     * Default left cell padding in twips.
     */
    final int getLeftMargin() {
        return (Integer) getValueOrDefault(4020);
    }

    final void setLeftMargin(int value) {
        set(4020, value);
    }

    /**
     * Default right cell padding in twips.
     */
    final int getRightMargin() {
        return (Integer) getValueOrDefault(4320);
    }

    final void setRightMargin(int value) {
        set(4320, value);
    }

    /**
     * The cell spacing, as a preferred width.
     */
    final PreferredWidth getSpacingWidth() {
        // Default PreferredWidth.AUTO, as for the preferred table width.
        return (PreferredWidth) getValueOrDefault(4290);
    }

    /**
     * The cell spacing in twips.
     */
    final int getCellSpacing() {
        return getSpacingWidth().getPointsValue();
    }

    final PreferredWidth getPreferredWidth() {
        return (PreferredWidth) getValueOrDefault(4230);
    }

    final void setStyleIndex(int value) {
        set(4005, value);
    }

    /**
     * Whether the row repeats as a heading row on each page.
     */
    final boolean getHeadingFormat() {
        return (Boolean) getValueOrDefault(4040);
    }

    /**
     * Whether the row is hidden.
     */
    final boolean getHidden() {
        return (Boolean) getValueOrDefault(4520);
    }

    final void setHidden(boolean value) {
        set(4520, value);
    }

    /**
     * Keeps the rule and replaces the height. The pair is cloned from the default first when the
     * row has none of its own.
     */
    final void setHeight(int value) {
        ((IntPairAttr) getOrCloneComplexAttr(4120)).setValue(value);
    }

    /**
     * The preferred width before the first cell, as a raw PreferredWidth value.
     */
    final void setRowIndent(int value) {
        set(4250, value);
    }

    /**
     * The preferred width after the last cell, as a raw PreferredWidth value.
     */
    final void setWidthAfter(int value) {
        set(4260, value);
    }

    final Border getLeftBorder() {
        return (Border) getValueOrDefault(4060);
    }

    final Border getInsideHorizontalBorder() {
        return (Border) getValueOrDefault(4090);
    }

    final Border getInsideVerticalBorder() {
        return (Border) getValueOrDefault(4100);
    }

    /**
     * The shading set on this collection, or null; the shared default is never handed out, as
     * callers change the shading they get.
     */
    final Shading getShading() {
        // get rather than getValueOrDefault keeps the seeded Shading in DEFAULTS away from
        // callers.
        return (Shading) get(4330);
    }

    final void setShading(Shading value) {
        set(4330, value);
    }

    /**
     * The vertical anchor of a floating table.
     */
    final int getRelativeVerticalPosition() {
        // Default 0; isVerticalAnchorSet tells whether it was set.
        return (Integer) getValueOrDefault(4160);
    }

    /**
     * The table grid, or null when none was built.
     */
    final GridAttr getGridAttr() {
        // Key 5106 is not seeded, so a row without a grid gives null.
        return (GridAttr) get(5106);
    }

    final void setGridAttr(GridAttr value) {
        set(5106, value);
    }

    /**
     * The properties recorded by the format revision (key 10010).
     */
    final PropertyCollection getRevisedProperties() {
        // Expects a format revision to exist; getOverride checks hasAttrCollection before calling
        // this.
        return (PropertyCollection) getAttrCollection().getRevisionProps();
    }

    /**
     * The table caption (alternative text title), or null.
     */
    final String getTitle() {
        // Keys 5000 and 5010 are not seeded, so an unset caption or description gives null.
        return (String) get(5000);
    }

    /**
     * The table description (alternative text), or null.
     */
    final String getDescription() {
        return (String) get(5010);
    }

    static {
        // Every key that a getter casts must be seeded here. Otherwise getValueOrDefault yields
        // nothing to cast on an instance that never set the key.
        DEFAULTS = new PropertyCollection();
        // Seeded zeros and falses make an unset measurement or flag read as zero or off.
        DEFAULTS.set(4005, Integer.valueOf(0));
        DEFAULTS.set(4010, Integer.valueOf(0));
        DEFAULTS.set(4040, Boolean.FALSE);
        // Each border key gets its own Border object, which every instance without a border of its
        // own then shares.
        DEFAULTS.set(4050, new Border());
        DEFAULTS.set(4060, new Border());
        DEFAULTS.set(4070, new Border());
        DEFAULTS.set(4080, new Border());
        DEFAULTS.set(4090, new Border());
        DEFAULTS.set(4100, new Border());
        // Rule 2 is auto, so rows without their own pair are auto height with height 0.
        DEFAULTS.set(4120, new IntPairAttr(2, 0));
        DEFAULTS.set(4140, Integer.valueOf(0));
        // The horizontal anchor defaults to 2, while the other position keys default to 0.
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
        DEFAULTS.set(4251, Integer.valueOf(0));
        DEFAULTS.set(4270, Integer.valueOf(0));
        DEFAULTS.set(4280, Integer.valueOf(0));
        // A default Shading is seeded even though getShading reads only values held on the
        // instance.
        DEFAULTS.set(4330, new Shading());
        DEFAULTS.set(4340, Integer.valueOf(0));
        DEFAULTS.set(4350, Boolean.TRUE);
        DEFAULTS.set(4360, Boolean.FALSE);
        DEFAULTS.set(4380, Boolean.FALSE);
        DEFAULTS.set(4500, Integer.valueOf(0));
        DEFAULTS.set(4510, Integer.valueOf(0));
        DEFAULTS.set(5104, Integer.valueOf(0));
        DEFAULTS.set(5105, Integer.valueOf(0));
        // Left and right default cell padding are both 108 twips.
        DEFAULTS.set(4020, Integer.valueOf(108));
        DEFAULTS.set(4290, PreferredWidth.AUTO);
        DEFAULTS.set(4300, Integer.valueOf(0));
        DEFAULTS.set(4310, Integer.valueOf(0));
        DEFAULTS.set(4320, Integer.valueOf(108));
        DEFAULTS.set(4520, Boolean.FALSE);
        DEFAULTS.set(5102, Integer.valueOf(0));
        DEFAULTS.set(5108, Integer.valueOf(0));
        DEFAULTS.set(5109, Integer.valueOf(0));

        // BorderType order differs from BORDER_KEYS order: type 0 (bottom) maps to 4070 and type 3
        // (top) to 4050.
        possibleBorderKeys = new ChangeMap<Integer, Integer>();
        possibleBorderKeys.put(0, 4070);
        possibleBorderKeys.put(1, 4060);
        possibleBorderKeys.put(2, 4080);
        possibleBorderKeys.put(3, 4050);
        possibleBorderKeys.put(4, 4090);
        possibleBorderKeys.put(5, 4100);
    }
}
