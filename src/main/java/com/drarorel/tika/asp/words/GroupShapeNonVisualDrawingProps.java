/*
 * Reports type 2 from getType; everything else is inherited unchanged from
 * KindNonVisualDrawingPropsBase.
 */
package com.drarorel.tika.asp.words;

/**
 * Fill of type 2 with no state beyond KindNonVisualDrawingPropsBase.
 */
final class GroupShapeNonVisualDrawingProps extends KindNonVisualDrawingPropsBase {

    @Override
    final int getType() {
        return 2;
    }

}
