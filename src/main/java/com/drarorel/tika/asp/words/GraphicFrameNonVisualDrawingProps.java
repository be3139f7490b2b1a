/*
 * Reports type 1 from getType; everything else is inherited unchanged from
 * KindNonVisualDrawingPropsBase.
 */
package com.drarorel.tika.asp.words;

/**
 * Fill of type 1 with no state beyond KindNonVisualDrawingPropsBase.
 */
final class GraphicFrameNonVisualDrawingProps extends KindNonVisualDrawingPropsBase {

    @Override
    final int getType() {
        return 1;
    }

}
