/*
 * Declares border-left-color, accepting whatever values ColorProperty allows.
 */
package com.drarorel.tika.asp.words;

final class LeftBorderColor
        extends ColorProperty {

    LeftBorderColor() {
        super("border-left-color");
    }
}
