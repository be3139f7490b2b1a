/*
 * Bottom-side border width property, built on the non-negative property base.
 */
package com.drarorel.tika.asp.words;

final class BorderBottomWidthProperty extends AbstractNonNegativeProperty {
   BorderBottomWidthProperty() {
      super("-aw-border-bottom-width");
   }
}
