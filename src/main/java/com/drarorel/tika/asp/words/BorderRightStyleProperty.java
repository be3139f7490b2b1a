/*
 * Right-side border style property; inherits the allowed style set and default.
 */
package com.drarorel.tika.asp.words;

final class BorderRightStyleProperty extends BorderStyleProperty {
   BorderRightStyleProperty() {
      super("-aw-border-right-style");
   }
}
