/*
 * Holds the group-specific state of a DrawingML shape: the kind code fixed at construction, an
 * optional text body, and a black-and-white mode that starts at 1. getShapeKind reports the stored
 * kind unchanged. duplicate lets the base container make the copy, then gives the copy its own
 * copy of the text body. isDrawingMlFrame reads only the ancestors of its argument's shape; the
 * state of the receiver plays no part.
 */
package com.drarorel.tika.asp.words;

/**
 * Shape data of a DrawingML group: a group shape (kind 3), a wordprocessing group (kind 9), a
 * diagram drawing's shape tree (kind 4) or a graphic frame (kind 12). Canvases (kinds 5 and 10)
 * use CanvasContainer instead. Its transform is always a Bounds object, which also holds the
 * child coordinate space.
 */
class CustomShapeProperties extends AbstractShapeContainer {
    CustomShapeProperties(int kind) {
        this.kind = kind;
    }

    /**
     * The copy gets its own text body, so editing the copy's text leaves this group's unchanged.
     */
    @Override
    ShapeWrapper duplicate(boolean duplicateChildren, NodePairListener options) {
        // The cast relies on the base duplicate returning an object of this class. Only txBody is
        // replaced here; every other field is whatever the base duplicate leaves.
        CustomShapeProperties copy = (CustomShapeProperties) super.duplicate(duplicateChildren, options);
        if (this.txBody != null) {
            copy.txBody = this.txBody.deepCopy();
        }
        return copy;
    }

    @Override
    final int getShapeKind() {
        return this.kind;
    }

    /**
     * The text shape of the group (txSp): its text body and text transform. Null when the group
     * has none.
     */
    final TextFormat getTxBody() {
        return this.txBody;
    }

    final void setTxBody(TextFormat value) {
        this.txBody = value;
    }

    /**
     * The black and white mode of the group shape properties (bwMode); ValueParser.parseBlackWhiteMode
     * gives the codes, 1 (auto) unless set.
     */
    final int getBlackWhiteMode() {
        return this.blackWhiteMode;
    }

    final void setBlackWhiteMode(int value) {
        this.blackWhiteMode = value;
    }

    /**
     * True when the frame sits in a locked canvas (kind 5), whose shapes are plain DrawingML and
     * are written with the "a" prefix; a frame of a wordprocessing group is not.
     */
    final boolean isDrawingMlFrame(CustomShapeProperties frame) {
        // The walk starts at the parent of the frame's shape, so the frame itself never counts. It
        // climbs while ancestors are shapes and stops at the first ancestor that is no ShapeBase.
        // A frame with no shape gives false.
        for (Node node = frame.getShape() != null ? frame.getShape().getParentNode() : null; node instanceof ShapeBase; node = node.getParentNode()) {
            if (((ShapeBase) node).getShapeData().getShapeKind() == 5) {
                return true;
            }
        }
        return false;
    }

    private int kind;
    private TextFormat txBody;
    private int blackWhiteMode = 1;
}
