/*
 * Declares border-bottom-color, accepting whatever values ColorProperty allows.
 */
package com.drarorel.tika.asp.words;

final class BottomBorderColor
        extends ColorProperty {

    BottomBorderColor() {
        super("border-bottom-color");
    }
}
