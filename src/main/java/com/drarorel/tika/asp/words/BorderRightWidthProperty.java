/*
 * Right-side border width property, built on the non-negative property base.
 */
package com.drarorel.tika.asp.words;

final class BorderRightWidthProperty extends AbstractNonNegativeProperty {
   BorderRightWidthProperty() {
      super("-aw-border-right-width");
   }
}
