/*
 * Concrete KindNonVisualDrawingPropsBase whose only override fixes the type code at 3.
 */
package com.drarorel.tika.asp.words;

/**
 * Fill of type 3 with no state beyond KindNonVisualDrawingPropsBase.
 */
final class PictureNonVisualDrawingProps extends KindNonVisualDrawingPropsBase {

    @Override
    final int getType() {
        return 3;
    }

}
