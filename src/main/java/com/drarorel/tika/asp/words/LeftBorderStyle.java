/*
 * Declares border-left-style with the behaviour BorderStyleBase provides.
 */
package com.drarorel.tika.asp.words;

final class LeftBorderStyle
        extends BorderStyleBase {

    LeftBorderStyle() {
        super("border-left-style");
    }
}
