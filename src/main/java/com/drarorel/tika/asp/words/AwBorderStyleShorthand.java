/*
 * Maps the "-aw-border-style" shorthand onto the four per-side border style properties of a
 * PropertyRegistry. Each side getter builds a new ShapeFinder over that side's current registry
 * entry, so nothing is cached between calls.
 */
package com.drarorel.tika.asp.words;

/**
 * Four-side shorthand for the border styles. Each side's ShapeFinder is built with true, as the
 * style entries in AwBorderShorthand are; width entries use false.
 */
final class AwBorderStyleShorthand extends AbstractFourSideShorthand {
   /**
    * Assigned only in the constructor and read by every side getter, so a null registry fails with
    * NullPointerException on the first side lookup.
    */
   private PropertyRegistry borders;

   AwBorderStyleShorthand(final PropertyRegistry borders) {
      super("-aw-border-style");
      this.borders = borders;
   }

   protected final ShapeFinder getLeft() {
      return new ShapeFinder(this.borders.getAwBorderLeftStyle(), true);
   }

   protected final ShapeFinder getTop() {
      return new ShapeFinder(this.borders.getAwBorderTopStyle(), true);
   }

   protected final ShapeFinder getRight() {
      return new ShapeFinder(this.borders.getAwBorderRightStyle(), true);
   }

   protected final ShapeFinder getBottom() {
      return new ShapeFinder(this.borders.getAwBorderBottomStyle(), true);
   }
}
