/*
 * Adds a node kind and a StyleProperties geometry to the DrawingML shape. The geometry's
 * numbering-properties table supplies the text properties read by isEditable, isDoubleEdged and
 * hasEmptyContent. Copies also duplicate the geometry.
 */
package tika.words;

import tika.words.internal.MathUtil;
import tika.words.internal.StringUtil;

class DmlTypedShape extends AbstractDmlShape {
    
    DmlTypedShape(int nodeType) {
        // Only kinds 0, 1 and 8 are accepted, and any other value throws.
        if (nodeType != 0 && nodeType != 8 && nodeType != 1) {
            throw new IllegalArgumentException("DmlShape cannot be created with the specified DmlNodeType");
        }
        this.nodeType = nodeType;
    }
    
    @Override
    final ShapeWrapper2 copy(boolean comment, NodeCopyOptions drawingInfo) {
        // The geometry is copied after the base copy so that the clone does not share it.
        DmlTypedShape clone = (DmlTypedShape) super.copy(comment, drawingInfo);
        if (geometry != null) {
            clone.geometry = geometry.copy();
        }
        return clone;
    }
    
    @Override
    final int getKind() {
        return nodeType;
    }
    
    @Override
    final boolean isPlaceholder() {
        // Not a placeholder only when there is header text and the owner is not offset-positioned.
        // Reading the header creates an empty Geometry if none was set.
        if (!StringUtil.isNullOrEmpty(getHeader().getText()) && !getOwnerShape().isOffsetPositioned()) {
            return false;
        }
        return true;
    }
    
    final StyleProperties getGeometry() {
        return geometry;
    }
    
    final void setGeometry(StyleProperties value) {
        geometry = value;
    }
    
    final VheaTable getTextProperties() {
        // Without geometry, each call returns a new default table, so changes to it are not kept.
        if (geometry != null) {
            return geometry.getNumberingProperties().getTable();
        }
        return new VheaTable();
    }
    
    @Override
    final boolean isEditable() {
        if (!getOwnerShape().isOffsetPositioned()) {
            return true;
        }
        // An offset-positioned shape is not editable when its normalized angle is near 45, 90 or
        // 270 and its text is not italic; 180 does not count.
        double f = MathUtil.normalizeAngle(getTransformProperties().getRotationProperties().getAngle());
        boolean flag = MathUtil.nearlyEqual(f, 45.0) || MathUtil.nearlyEqual(f, 90.0) || MathUtil.nearlyEqual(f, 270.0);
        if (flag && !getTextProperties().isItalic()) {
            return false;
        }
        return true;
    }
    
    final boolean isDoubleEdged() {
        // Only a font size code of exactly 2 counts as double-edged.
        if (getTextProperties().getFontSize() == 2) {
            return true;
        }
        return false;
    }
    
    final boolean hasEmptyContent() {
        return getTextProperties().getListInfo() instanceof DmlEmptyShape;
    }
    
    private int nodeType;
    
    private StyleProperties geometry;
}
