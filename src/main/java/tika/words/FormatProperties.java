/*
 * Holds a set of optional formatting sub-objects plus an int that starts at 0xFF, and produces
 * independent copies of them. Each interface accessor reads or writes exactly one field, though
 * the accessor names differ from the field names; for instance getPageSetup and setPageSetup use
 * numbering, while getCharStyle and setFooter both use shading. copy() first clones every field
 * shallowly, then swaps each non-null reference for a copy made by that object.
 */
package tika.words;

import tika.words.internal.ExtensionList;

final class FormatProperties implements DocumentSettings2, PropertyHolder4, Cloneable {

    /**
     * Object.clone copies opacity and every reference. Each non-null reference is then replaced by
     * the result of its own copy, duplicate or deepCopy method, with tabs going through
     * AbstractExtensible.deepCopy. Null fields stay null in the copy.
     */
    final FormatProperties copy() {
        var result = (FormatProperties) this.memberwiseClone();
        if (numbering != null)
            result.numbering = numbering.copy();
        if (font != null)
            result.font = font.copy();
        if (shading != null)
            result.shading = shading.duplicate();
        if (border != null)
            result.border = border.copy();
        if (frame != null)
            result.frame = frame.copy();
        if (spacing != null)
            result.spacing = spacing.deepCopy();
        if (indent != null)
            result.indent = indent.copy();
        if (justification != null)
            result.justification = justification.copy();
        if (tabs != null)
            result.tabs = AbstractExtensible.deepCopy(tabs);
        return result;
    }

    @Override
    public final ShapeTransform getPageSetup() {
        return numbering;
    }

    @Override
    public final void setPageSetup(ShapeTransform value) {
        numbering = value;
    }

    @Override
    public final int getPageCount() {
        return opacity;
    }

    @Override
    public final void setPageCount(int value) {
        opacity = value;
    }

    @Override
    public final Geometry getHeader() {
        return font;
    }

    @Override
    public final void setHeader(Geometry value) {
        font = value;
    }

    @Override
    public final Fill2 getCharStyle() {
        return shading;
    }

    @Override
    public final void setFooter(Fill2 value) {
        shading = value;
    }

    @Override
    public final LineFormat getFrameProperties() {
        return border;
    }

    @Override
    public final void setFrameProperties(LineFormat value) {
        border = value;
    }

    @Override
    public final StyleRefs getMargins() {
        return frame;
    }

    @Override
    public final void setNumberingProperties(StyleRefs value) {
        frame = value;
    }

    @Override
    public final PropertyList getBorders() {
        return spacing;
    }

    @Override
    public final void setBorders(PropertyList value) {
        spacing = value;
    }

    @Override
    public final Scene3D getColumns() {
        return indent;
    }

    @Override
    public final void setColumns(Scene3D value) {
        indent = value;
    }

    @Override
    public final EffectFormat getShading() {
        return justification;
    }

    @Override
    public final void setShading(EffectFormat value) {
        justification = value;
    }

    @Override
    public final ExtensionList<ElementProperties> getNotes() {
        return tabs;
    }

    @Override
    public final void setNotes(ExtensionList<ElementProperties> value) {
        tabs = value;
    }

    /**
     * Starts at 0xFF (255) instead of the int default of 0. It is read and written through
     * getPageCount and setPageCount, and carried over unchanged by the shallow clone in copy.
     */
    private int opacity = 0xFF;

    private Geometry font;

    private Fill2 shading;

    private LineFormat border;

    private StyleRefs frame;

    private PropertyList spacing;

    private Scene3D indent;

    private EffectFormat justification;

    private ExtensionList<ElementProperties> tabs;

    private ShapeTransform numbering;

    /**
     * The class implements Cloneable, so clone does not throw here. The checked exception is still
     * rethrown as IllegalStateException so that copy needs no throws clause.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
