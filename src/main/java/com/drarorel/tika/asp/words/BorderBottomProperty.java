/*
 * Bottom border side: the start edge is the registry's bottom-width attribute and the end edge its
 * bottom-style attribute.
 */
package com.drarorel.tika.asp.words;

final class BorderBottomProperty extends AbstractBorderSide {
   private PropertyRegistry borders;

   BorderBottomProperty(final PropertyRegistry borders) {
      super("-aw-border-bottom");
      this.borders = borders;
   }

   protected final AttributeDefinition getStartEdge() {
      return this.borders.getAwBorderBottomWidth();
   }

   protected final AttributeDefinition getEndEdge() {
      return this.borders.getAwBorderBottomStyle();
   }
}
