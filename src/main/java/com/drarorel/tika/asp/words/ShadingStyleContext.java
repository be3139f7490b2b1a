/*
 * Lays out the text of a linked text box shape. The text sits at the box origin and is tied to its
 * shape by a back-reference, not by its place in the tree. Ancestor lookups fall through to that
 * shape when this part's own ancestors give nothing, so text inside the box can still reach
 * containers above the shape. The drawing is made on first request and then reused. The shading
 * and the layout height are plain stored values.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Drawable;

/**
 * Layout part of type 2048 that holds the text of one shape of a chain of linked text boxes. It
 * belongs to a ShapeEntity but is not placed under it in the tree; the owner is kept in its own
 * field.
 */
class ShadingStyleContext extends SpanNavigator {
    ShadingStyleContext(ShapeEntity owner) {
        this.parent = owner;
    }

    @Override
    final int getPartType() {
        return 2048;
    }

    /**
     * The text starts at the origin of the text box.
     */
    @Override
    final int getLeft() {
        return 0;
    }

    @Override
    final int getTop() {
        return 0;
    }

    /**
     * The drawing is built once and then cached through super.setAps.
     */
    @Override
    final Drawable getAps() throws Exception {
        if (null == super.getAps()) {
            // The drawing is built from this part. A drawing reset to null through setAps is
            // rebuilt on the next call.
            super.setAps(CellLayoutUtils.createCanvas((DocumentPart) this, true));
        }

        return super.getAps();
    }

    final Shading getShading() {
        return this.shading;
    }

    final void setShading(Shading value) {
        this.shading = value;
    }

    /**
     * The shape span that owns this text.
     */
    final ShapeEntity getParentContainer() {
        return this.parent;
    }

    /**
     * The height the text of the box is laid out against (TextBoxLayout.finishLayout sets it).
     */
    final int getPosition() {
        // 0 until it is set.
        return this.position;
    }

    final void setPosition(int value) {
        this.position = value;
    }

    /**
     * Falls back to the owning shape when no ancestor of the type is found here.
     */
    @Override
    final DocumentPart findAncestor(int typeFlags) {
        DocumentPart part = super.findAncestor(typeFlags);
        if (part == null) {
            // parent is set only by the constructor and is dereferenced here, so the part needs a
            // non-null shape whenever a lookup can miss.
            part = this.parent.findAncestor(typeFlags);
        }

        return part;
    }

    /**
     * The flag is ignored; the child is always removed without removing this part when it
     * becomes empty.
     */
    @Override
    final void removeChild(DocumentPart node, boolean fromTree) throws Exception {
        super.removeChild(node, false);
    }

    private ShapeEntity parent;
    private Shading shading;
    private int position;
}
