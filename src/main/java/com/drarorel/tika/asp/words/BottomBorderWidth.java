/*
 * Declares border-bottom-width, passing the inheritance flag on to BorderWidthBase.
 */
package com.drarorel.tika.asp.words;

final class BottomBorderWidth
        extends BorderWidthBase {

    BottomBorderWidth(boolean inheritedProperty) {
        super("border-bottom-width", inheritedProperty);
    }
}
