/*
 * Declares border-left-width, passing the inheritance flag on to BorderWidthBase.
 */
package com.drarorel.tika.asp.words;

final class LeftBorderWidth
        extends BorderWidthBase {

    LeftBorderWidth(boolean inheritedProperty) {
        super("border-left-width", inheritedProperty);
    }
}
