/*
 * Top-side border style, reusing all the style rules of BorderStyleProperty.
 */
package com.drarorel.tika.asp.words;

final class BorderTopStyleProperty extends BorderStyleProperty {
    BorderTopStyleProperty() {
        super("-aw-border-top-style");
    }
}
