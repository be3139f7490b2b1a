/*
 * Concrete non-visual drawing properties: getType reports 4, and the class adds one flag,
 * rotateWithShape, with a plain getter and setter.
 */
package com.drarorel.tika.asp.words;

/**
 * Fill of type 4; rotateWithShape starts false.
 */
class ShapeNonVisualDrawingProps extends KindNonVisualDrawingPropsBase {

    @Override
    final int getType() {
        return 4;
    }

    final boolean isRotateWithShape() {
        return rotateWithShape;
    }

    final void setRotateWithShape(boolean rotateWithShape) {
        this.rotateWithShape = rotateWithShape;
    }

    private boolean rotateWithShape;
}
