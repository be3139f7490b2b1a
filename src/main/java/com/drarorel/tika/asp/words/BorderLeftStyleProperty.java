/*
 * Left-side border style property; inherits the allowed style set and default.
 */
package com.drarorel.tika.asp.words;

final class BorderLeftStyleProperty extends BorderStyleProperty {
   BorderLeftStyleProperty() {
      super("-aw-border-left-style");
   }
}
