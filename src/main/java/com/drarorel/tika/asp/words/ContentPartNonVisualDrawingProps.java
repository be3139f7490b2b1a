/*
 * Drawing properties of type 5 with one visibility flag.
 */
package com.drarorel.tika.asp.words;

/**
 * Fill of type 5; visible starts true, so a new instance is shown.
 */
final class ContentPartNonVisualDrawingProps extends KindNonVisualDrawingPropsBase {

    final boolean isVisible() {
        return visible;
    }

    final void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    final int getType() {
        return 5;
    }

    private boolean visible = true;
}
