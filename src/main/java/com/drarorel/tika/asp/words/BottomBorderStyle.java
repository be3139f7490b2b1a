/*
 * Declares border-bottom-style with the behaviour BorderStyleBase provides.
 */
package com.drarorel.tika.asp.words;

final class BottomBorderStyle
        extends BorderStyleBase {

    BottomBorderStyle() {
        super("border-bottom-style");
    }
}
