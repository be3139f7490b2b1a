/*
 * Top border side: the start edge is the registry's top-width attribute and the end edge its
 * top-style attribute.
 */
package com.drarorel.tika.asp.words;

final class BorderTopProperty extends AbstractBorderSide {
   private PropertyRegistry borders;

   BorderTopProperty(final PropertyRegistry borders) {
      super("-aw-border-top");
      this.borders = borders;
   }

   protected final AttributeDefinition getEndEdge() {
      return this.borders.getAwBorderTopStyle();
   }

   protected final AttributeDefinition getStartEdge() {
      return this.borders.getAwBorderTopWidth();
   }
}
