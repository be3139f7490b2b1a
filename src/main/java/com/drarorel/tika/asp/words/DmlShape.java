package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/// <summary>
/// Represents a DrawingML shape.
/// </summary>
class DmlShape extends ShapeProperties {
    /**
     * Internal. Creates a DML Shape.
     */
    DmlShape(int nodeType) {
        // Only node types 0, 8 and 1 are accepted; any other value throws
        // IllegalArgumentException.
        if (nodeType != 0 && nodeType != 8 && nodeType != 1) {
            throw new IllegalArgumentException("DmlShape cannot be created with the specified DmlNodeType");
        }

        this.nodeType = nodeType;
    }

    /**
     * Internal. Implementation of creating node copies.
     */
    @Override
    final ShapeWrapper duplicate(boolean duplicateChildren, NodePairListener options) {
        // Create the copy of the node.
        final DmlShape dupDmlShape = (DmlShape) super.duplicate(duplicateChildren, options);

        // Clone the text body of the shape if exists.
        if (this.txBody != null) {
            // The text body is replaced with a deep copy only when this shape has one.
            dupDmlShape.txBody = this.txBody.deepCopy();
        }

        return dupDmlShape;
    }

    /// <summary>
    /// Gets the node type of this shape.
    /// </summary>
    @Override
    final int getShapeKind() {
        return this.nodeType;
    }

    /**
     * Internal. Returns true if the name is empty or this shape is a TextBox.
     */
    @Override
    final boolean isShapeOnly() {
        // A null or empty name makes the shape shape-only whether or not it is a text box.
        return MessageFormatter.isNullOrEmpty(this.getGeometry().getPresetName()) || this.getShape().isType202();
    }

    /**
     * Internal. The DML Shape's text body, can be null for some shapes.
     */
    private TextFormat txBody;

    final TextFormat getTxBody() {
        return this.txBody;
    }

    final void setTxBody(TextFormat value) {
        this.txBody = value;
    }

    /**
     * Internal. The text body's rectangle was already measured by an earlier layout of the shape
     * (ShapeLayout stores it, in points); false without a text body.
     */
    final boolean isPreMeasured() {
        return this.txBody != null && this.txBody.getBounds() != null && !this.txBody.getBounds().isEmpty();
    }

    /**
     * Internal. The textbox rectangle. Has default values if there is no text body.
     */
    final VheaTable getTextRect() {
        if (this.txBody != null) {
            return this.txBody.getParaProps().getSectionProperties();
        }
        // Without a text body, each call returns a new VheaTable, so changes made to the result
        // are not kept.
        return new VheaTable();
    }

    /**
     * Internal. Can the shape be nested in a group for .docx saving.
     */
    @Override
    final boolean supportsNesting() {
        if (!this.getShape().isType202()) {
            return true; // Normal shapes can always be nested
        }

        // The angle is normalized before it is compared with the fixed values. The comparison goes
        // through DoubleUtil.areEqual, not ==.
        final double rotation = DoubleUtil.normalizeDegrees(this.getTransform().getRotation().getDegrees());

        // Textboxes rotated by 45, 90 or 270 degrees can only be nested when the text rect allows it.
        return !(DoubleUtil.areEqual(rotation, 45.0) || DoubleUtil.areEqual(rotation, 90.0) ||
                DoubleUtil.areEqual(rotation, 270.0)) ||
                this.getTextRect().isPageBreakBefore();
    }

    /**
     * Internal. Determines if the shape is a rectangular TextBox.
     */
    final boolean isRectangular() {
        // Text rect level 2 marks a rectangular text box.
        return this.getTextRect().getLevel() == 2;
    }

    /**
     * Internal. Determines if the shape is a TextBox with non-rectangular geometry.
     */
    final boolean hasCustomGeometry() {
        // A ShapeContextBase as the text rect's table props marks non-rectangular geometry.
        return this.getTextRect().getTableProps() instanceof ShapeContextBase;
    }

    /**
     * Internal. The width follows the text: the shape is fitted to its text and its text does not
     * wrap (wrap mode 2), the same pair of settings the text box converters test.
     */
    final boolean isWidthAutoSized() {
        return this.getFitShapeToText() && this.getTextBoxWrapMode() == 2;
    }

    private int nodeType;
}
