package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChangeMap;

/**
 * Table cell attributes stored by integer key. A key not set locally resolves through DEFAULTS,
 * which getParent returns.
 * <p>
 * Keys: 3010 width (twips), 3020 preferred width, 3030 vertical merge, 3040 horizontal merge,
 * 3050 text orientation, 3060 vertical alignment, 3070 top, 3080 bottom, 3090 left and 3100 right
 * padding (twips), borders 3110 top, 3120 left, 3130 bottom, 3140 right, 3150 diagonal up,
 * 3160 diagonal down, 3200 inside horizontal and 3210 inside vertical (table styles only),
 * 3170 shading, 3180 wrap text, 3190 fit text, 3220 hide mark, 3900 grid span.
 */
class CellProperties extends WordAttrCollection {

    /**
     * Shared parent of every instance, filled once in the static block. Objects taken from it are
     * shared by all cells, so they must not be edited in place.
     */
    private static CellProperties DEFAULTS;

    /**
     * Maps a border type (BorderType) to the key of that border.
     */
    static ChangeMap<Integer, Integer> possibleBorderKeys;

    /**
     * The border keys: bottom, left, right, top, diagonal down, diagonal up, then the inside
     * horizontal and vertical borders of table styles.
     */
    static final int[] borderKeys = {3130, 3120, 3140, 3110, 3160, 3150, 3200, 3210};

    private boolean autoFitFlag;

    final int getWidth() {
        return ((Integer) getValueOrDefault(3010)).intValue();
    }

    final void setWidth(int value) {
        setLocal(3010, Integer.valueOf(value));
    }

    final PreferredWidth getPreferredWidth() {
        return (PreferredWidth) getValueOrDefault(3020);
    }

    final void setPreferredWidth(PreferredWidth value) {
        setLocal(3020, value);
    }

    /**
     * Gives a cell without a width of its own the width of an absolute preferred width, so the
     * grid built from the cell widths keeps the widths the cells ask for.
     */
    final void normalizeWidth() {
        if (containsKey(3010)) {
            return;
        }
        PreferredWidth preferred = getPreferredWidth();
        if (preferred.isPoints() && preferred.isPositive()) {
            setWidth(preferred.getPointsValue());
        }
    }

    final int getVerticalMerge() {
        return ((Integer) getValueOrDefault(3030)).intValue();
    }

    final void setVerticalMerge(int value) {
        setLocal(3030, Integer.valueOf(value));
    }

    final int getHorizontalMerge() {
        return ((Integer) getValueOrDefault(3040)).intValue();
    }

    final void setHorizontalMerge(int value) {
        setLocal(3040, Integer.valueOf(value));
    }

    final int getVerticalAlignment() {
        return ((Integer) getValueOrDefault(3060)).intValue();
    }

    final void setVerticalAlignment(int value) {
        setLocal(3060, Integer.valueOf(value));
    }

    /**
     * Number of grid columns the cell spans.
     */
    final int getGridSpan() {
        return ((Integer) getValueOrDefault(3900)).intValue();
    }

    final void setGridSpan(int value) {
        setLocal(3900, Integer.valueOf(value));
    }

    final int getOrientation() {
        return ((Integer) getValueOrDefault(3050)).intValue();
    }

    /**
     * Top padding in twips.
     */
    final int getTopMargin() {
        return ((Integer) getValueOrDefault(3070)).intValue();
    }

    final int getBottomMargin() {
        return ((Integer) getValueOrDefault(3080)).intValue();
    }

    final int getLeftMargin() {
        return ((Integer) getValueOrDefault(3090)).intValue();
    }

    final int getRightMargin() {
        return ((Integer) getValueOrDefault(3100)).intValue();
    }

    /**
     * Left padding in points.
     */
    final double getLeftPadding() {
        return getLeftMargin() / 20.0;
    }

    final double getRightPadding() {
        return getRightMargin() / 20.0;
    }

    final Border getTopBorder() {
        return (Border) getValueOrDefault(3110);
    }

    final void setTopBorder(Border value) {
        setLocal(3110, value);
    }

    final Border getLeftBorder() {
        return (Border) getValueOrDefault(3120);
    }

    final void setLeftBorder(Border value) {
        setLocal(3120, value);
    }

    final Border getRightBorder() {
        return (Border) getValueOrDefault(3140);
    }

    final void setRightBorder(Border value) {
        setLocal(3140, value);
    }

    final Border getBottomBorder() {
        return (Border) getValueOrDefault(3130);
    }

    final void setBottomBorder(Border value) {
        setLocal(3130, value);
    }

    final Border getDiagonalDownBorder() {
        return (Border) getValueOrDefault(3160);
    }

    final Border getDiagonalUpBorder() {
        return (Border) getValueOrDefault(3150);
    }

    final void setDiagonalDownBorder(Border value) {
        setLocal(3160, value);
    }

    final void setDiagonalUpBorder(Border value) {
        setLocal(3150, value);
    }

    final boolean getWrapText() {
        return ((Boolean) getValueOrDefault(3180)).booleanValue();
    }

    final boolean getFitText() {
        return ((Boolean) getValueOrDefault(3190)).booleanValue();
    }

    /**
     * The shading set on this collection, or null; the shared default is never handed out, as
     * callers change the shading they get.
     */
    final Shading getShading() {
        return (Shading) get(3170);
    }

    final void setShading(Shading value) {
        setLocal(3170, value);
    }

    /**
     * A cell merged into the cell before it (horizontal merge PREVIOUS) is hidden: it takes no
     * column of its own in layout and text output.
     */
    final boolean isHidden() {
        return getHorizontalMerge() == CellMerge.PREVIOUS;
    }

    /**
     * Marks a cell built by an importer whose table fits its cells to their content.
     */
    final void setAutoFitFlag(boolean value) {
        autoFitFlag = value;
    }

    /**
     * The end-of-cell mark is hidden.
     */
    final boolean isMarkHidden() {
        return ((Boolean) getValueOrDefault(3220)).booleanValue();
    }

    final void setMarkHidden(boolean value) {
        setLocal(3220, Boolean.valueOf(value));
    }

    /**
     * Removes every border set on this cell.
     */
    final void clearBorders() {
        for (int key : borderKeys) {
            remove(key);
        }
    }

    /**
     * Sets the value for a version: the revised collection holds the final value when there is one,
     * otherwise the value is stored here.
     */
    final void setAttrAt(int key, Object value, int valueVersion) {
        if (valueVersion != ValueVersion.ORIGINAL && hasAttrCollection()) {
            getAttrCollection().getRevisionProps().setLocal(key, value);
        } else {
            setLocal(key, value);
        }
    }

    @Override
    protected final AttrCollection getParent() {
        return DEFAULTS;
    }

    static Object getDefaultAttr(int attr) {
        return DEFAULTS.getValueOrDefault(attr);
    }

    static {
        // Every key that a getter casts must be seeded here. Otherwise getValueOrDefault yields
        // nothing to cast on an instance that never set the key.
        DEFAULTS = new CellProperties();
        DEFAULTS.set(3010, Integer.valueOf(0));
        DEFAULTS.set(3020, PreferredWidth.AUTO);
        DEFAULTS.set(3030, Integer.valueOf(0));
        DEFAULTS.set(3040, Integer.valueOf(0));
        DEFAULTS.set(3050, Integer.valueOf(0));
        DEFAULTS.set(3060, Integer.valueOf(0));
        DEFAULTS.set(3070, Integer.valueOf(0));
        DEFAULTS.set(3080, Integer.valueOf(0));
        DEFAULTS.set(3090, Integer.valueOf(108));
        DEFAULTS.set(3100, Integer.valueOf(108));
        for (int key : borderKeys) {
            DEFAULTS.set(key, new Border());
        }
        DEFAULTS.set(3170, new Shading());
        DEFAULTS.set(3180, Boolean.TRUE);
        DEFAULTS.set(3190, Boolean.FALSE);
        DEFAULTS.set(3220, Boolean.FALSE);
        DEFAULTS.set(3900, Integer.valueOf(1));
        possibleBorderKeys = new ChangeMap<Integer, Integer>();
        possibleBorderKeys.put(0, 3130);
        possibleBorderKeys.put(1, 3120);
        possibleBorderKeys.put(2, 3140);
        possibleBorderKeys.put(3, 3110);
        possibleBorderKeys.put(6, 3160);
        possibleBorderKeys.put(7, 3150);
    }
}
