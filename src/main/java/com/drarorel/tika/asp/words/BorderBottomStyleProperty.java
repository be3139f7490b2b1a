/*
 * Bottom-side border style property; inherits the allowed style set and default.
 */
package com.drarorel.tika.asp.words;

final class BorderBottomStyleProperty extends BorderStyleProperty {
   BorderBottomStyleProperty() {
      super("-aw-border-bottom-style");
   }
}
