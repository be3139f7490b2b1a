/*
 * Holds the per-item values that ShapeFormatter turns into a drawing shape. The rotation angle
 * feeds computeBounds, the layout id and variables feed the preset geometry and its adjustments,
 * the byte data becomes a picture fill, and the hidden flag suppresses the geometry. The getters
 * and setters do no checks, and every field starts at its Java default.
 */
package tika.words;

final class DiagramNode extends tika.words.LayoutItemBase {
    @Override
    final void accept(tika.words.DocumentVisitor2 visitor) {
        visitor.visitFootnote(this);
    }

    @Override
    final int getLevel() {
        return 4;
    }

    final tika.words.Angle getTransform() {
        return transform;
    }

    final void setTransform(tika.words.Angle transform) {
        this.transform = transform;
    }

    final String getLayoutId() {
        return layoutId;
    }

    final void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    final String getLabel() {
        return label;
    }

    final void setLabel(String label) {
        this.label = label;
    }

    final byte[] getData() {
        return data;
    }

    final void setData(byte[] data) {
        this.data = data;
    }

    final int getZOrder() {
        return zOrder;
    }

    final void setZOrder(int value) {
        zOrder = value;
    }

    final boolean isHidden() {
        return hidden;
    }

    final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    final boolean isLocked() {
        return locked;
    }

    final void setLocked(boolean locked) {
        this.locked = locked;
    }

    final boolean isEditable() {
        return editable;
    }

    final void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Each entry pairs a one-based adjustment index with a value; null or an empty array leaves
     * the preset's adjustments untouched.
     */
    final tika.words.IntDoubleValue[] getVariables() {
        return variables;
    }

    final void setVariables(tika.words.IntDoubleValue[] value) {
        variables = value;
    }

    private int zOrder;
    private tika.words.Angle transform;
    private String layoutId;
    private String label;
    private byte[] data;
    private boolean hidden;
    private boolean locked;
    private boolean editable;
    private tika.words.IntDoubleValue[] variables;
}
