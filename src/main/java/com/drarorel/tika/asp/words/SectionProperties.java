/*
 * Keeps text-body settings in a sparse PropertyMap keyed by small integers, so a key that is unset
 * can be told apart from one set to its default value. hasProperty and hasIndentFlags test
 * presence, while the typed getters substitute defaults. copyPropertiesFrom layers one instance
 * over another key by key, copying mutable values through copyValue, and deepClone reuses it on an
 * empty instance. Extensions are carried over alongside the keyed values.
 */
package com.drarorel.tika.asp.words;

/**
 * The body properties of a DrawingML text body: the text rectangle insets, wrapping, anchoring,
 * rotation, columns, autofit, warp and 3D settings.
 *
 * Property keys are 0 wrap, 1 left inset, 2 top inset, 3 right inset, 4 bottom inset (the insets in
 * EMU), 5 vertical text type, 6 column count, 7 right-to-left columns, 8 rotation (an Angle), 9
 * upright text, 10 from WordArt, 11 autofit, 12 preset text warp, 13 anchor, 14 scene 3D, 15 shape
 * 3D, 16 anchor centering, 17 vertical overflow and 18 horizontal overflow. Only keys set on this
 * instance are stored; the getters give the DrawingML defaults for the others.
 */
class SectionProperties extends BaseNode {

    /**
     * Every key that copyPropertiesFrom and deepClone carry over.
     */
    private static final int[] KEYS = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};

    /** The default left and right insets, 0.1 inch in EMU. */
    private static final int DEFAULT_SIDE_INSET = 91440;

    /** The default top and bottom insets, 0.05 inch in EMU. */
    private static final int DEFAULT_TOP_BOTTOM_INSET = 45720;

    /**
     * Holds only the keys that were set; the getters fall back to their defaults for the rest, and
     * remove brings a key back to its default.
     */
    private PropertyMap properties = new PropertyMap();

    final boolean hasProperty(int key) {
        return properties.hasItem(key);
    }

    final Object getRawProperty(int key) {
        return properties.getRawItem(key);
    }

    final void remove(int key) {
        properties.remove(key);
    }

    private void setProperty(int key, Object value) {
        properties.setItem(key, value);
    }

    /**
     * The cast is unchecked, so a value of another type stored under a key read here throws
     * ClassCastException on the next read.
     */
    private int getInt(int key, int defaultValue) {
        Object value = properties.getItem(key);
        return value == null ? defaultValue : ((Integer) value).intValue();
    }

    private boolean getBoolean(int key, boolean defaultValue) {
        Object value = properties.getItem(key);
        return value == null ? defaultValue : ((Boolean) value).booleanValue();
    }

    /**
     * Copies every property set on the source over the same property of this instance. Properties
     * the source does not set are left as they are.
     */
    final void copyPropertiesFrom(SectionProperties source) {
        // A new key must also be added to KEYS, or copies and clones will lose it.
        for (int key : KEYS) {
            if (source.hasProperty(key)) {
                // copyValue keeps this instance from sharing a mutable value with the source;
                // immutable values such as Integer and Boolean are shared.
                setProperty(key, copyValue(source.getRawProperty(key)));
            }
        }
        // The source's extensions replace this instance's only when the source has some; otherwise
        // this instance keeps its own.
        if (source.hasExtensions()) {
            setExtensions(source.copyExtensions());
        }
    }

    /**
     * The copy holds its own copies of the mutable values, so editing it leaves this instance
     * unchanged.
     */
    final SectionProperties deepClone() {
        SectionProperties clone = new SectionProperties();
        // Because the clone starts empty, it holds exactly the keys set on this instance and none
        // of the defaults.
        clone.copyPropertiesFrom(this);
        return clone;
    }

    private static Object copyValue(Object value) {
        // The checks run in order and the first match wins, which matters only for a value that is
        // of more than one of these types.
        if (value instanceof Angle) {
            return ((Angle) value).copy();
        }
        if (value instanceof ShallowCopyable) {
            return ((ShallowCopyable) value).copy();
        }
        if (value instanceof ListFormatting) {
            return ((ListFormatting) value).deepCopy();
        }
        if (value instanceof Scene3D) {
            return ((Scene3D) value).copy();
        }
        if (value instanceof Shape3DProperties) {
            return ((Shape3DProperties) value).copy();
        }
        // A value of any other type, such as Integer or Boolean, is returned as it is.
        return value;
    }

    /**
     * The text wrapping; 0 wraps at the shape bounds and 2 does not wrap.
     */
    final int getLevel() {
        return getInt(0, 0);
    }

    final void setLevel(Integer value) {
        setProperty(0, value);
    }

    /**
     * The left inset in EMU.
     */
    final int getHangingIndent() {
        return getInt(1, DEFAULT_SIDE_INSET);
    }

    final void setHangingIndent(int value) {
        setProperty(1, value);
    }

    /**
     * The top inset in EMU.
     */
    final int getLeftIndent() {
        return getInt(2, DEFAULT_TOP_BOTTOM_INSET);
    }

    final void setLeftIndent(int value) {
        setProperty(2, value);
    }

    /**
     * The right inset in EMU.
     */
    final int getFirstLineIndent() {
        return getInt(3, DEFAULT_SIDE_INSET);
    }

    final void setFirstLineIndent(int value) {
        setProperty(3, value);
    }

    /**
     * The bottom inset in EMU.
     */
    final int getRightIndent() {
        return getInt(4, DEFAULT_TOP_BOTTOM_INSET);
    }

    final void setRightIndent(int value) {
        setProperty(4, value);
    }

    /**
     * True when any of the four insets is set on this body.
     */
    final boolean hasIndentFlags() {
        // Tests presence, not value, so an inset explicitly set to its default still counts.
        return hasProperty(1) || hasProperty(2) || hasProperty(3) || hasProperty(4);
    }

    /**
     * True when the text runs vertically: a vert type (getStyleId) other than horz.
     */
    final boolean isVertical() {
        return getStyleId() != 0;
    }

    /**
     * The vertical text type; 0 is horizontal text, 1 to 6 the vertical kinds.
     */
    final int getStyleId() {
        return getInt(5, 0);
    }

    final void setStyleId(int value) {
        setProperty(5, value);
    }

    final int getColumnNumber() {
        // An unset key reads as one column.
        return getInt(6, 1);
    }

    final void setColumnNumber(int value) {
        setProperty(6, value);
    }

    final boolean isRightToLeft() {
        return getBoolean(7, false);
    }

    final void setRightToLeft(boolean value) {
        setProperty(7, value);
    }

    /**
     * The rotation of the text within the bounding box; 0 when none is set.
     */
    final Angle getPreferredWidth() {
        Object value = properties.getItem(8);
        // The default is not stored, so hasProperty(8) stays false after this call.
        return value == null ? Angle.fromDegrees(0) : (Angle) value;
    }

    final void setPreferredWidth(Angle value) {
        setProperty(8, value);
    }

    /**
     * Whether the text stays upright however the shape is rotated.
     */
    final boolean isPageBreakBefore() {
        return getBoolean(9, false);
    }

    final void setPageBreakBefore(boolean value) {
        setProperty(9, value);
    }

    /**
     * Whether the text body comes from WordArt.
     */
    final boolean isLocked() {
        return getBoolean(10, false);
    }

    final void setLocked(boolean value) {
        setProperty(10, value);
    }

    /**
     * The autofit setting: a ShapeContextBase resizes the shape to the text, a NoAutoFit leaves
     * it, and null means none is set.
     */
    final ShallowCopyable getTableProps() {
        // Any ShallowCopyable can be stored here, so a caller that needs the autofit kind must
        // test the type.
        return (ShallowCopyable) properties.getItem(11);
    }

    final void setTableProps(ShallowCopyable value) {
        setProperty(11, value);
    }

    /**
     * Turns resizing the shape to the text on or off.
     */
    final void setAutoFit(boolean value) {
        // Either branch sets key 11, so this call never clears the setting; only remove(11) does.
        setTableProps(value ? new ShapeContextBase() : new NoAutoFit());
    }

    /**
     * The preset text warp, or null for none.
     */
    final ListFormatting getBorders() {
        return (ListFormatting) properties.getItem(12);
    }

    final void setBorders(ListFormatting value) {
        setProperty(12, value);
    }

    /**
     * The anchoring of the text in the shape; 0 is the default.
     */
    final int getOutlineLevel() {
        return getInt(13, 0);
    }

    final void setOutlineLevel(int value) {
        setProperty(13, value);
    }

    /**
     * The 3D scene of the text, or null for none.
     */
    final Scene3D getStyle() {
        return (Scene3D) properties.getItem(14);
    }

    final void setStyle(Scene3D value) {
        setProperty(14, value);
    }

    /**
     * The 3D shape properties of the text, or null for none.
     */
    final Shape3DProperties getNumbering() {
        return (Shape3DProperties) properties.getItem(15);
    }

    final void setNumbering(Shape3DProperties value) {
        setProperty(15, value);
    }

    /**
     * Whether the text is centered in the shape across the anchoring direction.
     */
    final boolean isKeepTogether() {
        return getBoolean(16, false);
    }

    final void setKeepTogether(boolean value) {
        setProperty(16, value);
    }

    /**
     * The vertical overflow of text that does not fit; 0 lets it overflow.
     */
    final int getAlignment() {
        return getInt(17, 0);
    }

    final void setAlignment(int value) {
        setProperty(17, value);
    }

    /**
     * The horizontal overflow of text that does not fit; 0 lets it overflow.
     */
    final int getLineSpacing() {
        return getInt(18, 0);
    }

    final void setLineSpacing(int value) {
        setProperty(18, value);
    }
}
