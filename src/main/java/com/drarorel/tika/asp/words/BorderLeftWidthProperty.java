/*
 * Left-side border width property, built on the non-negative property base.
 */
package com.drarorel.tika.asp.words;

final class BorderLeftWidthProperty extends AbstractNonNegativeProperty {
   BorderLeftWidthProperty() {
      super("-aw-border-left-width");
   }
}
