/*
 * Right border side: the start edge is the registry's right-width attribute and the end edge its
 * right-style attribute.
 */
package com.drarorel.tika.asp.words;

final class BorderRightProperty extends AbstractBorderSide {
   private PropertyRegistry borders;

   BorderRightProperty(final PropertyRegistry borders) {
      super("-aw-border-right");
      this.borders = borders;
   }

   protected final AttributeDefinition getStartEdge() {
      return this.borders.getAwBorderRightWidth();
   }

   protected final AttributeDefinition getEndEdge() {
      return this.borders.getAwBorderRightStyle();
   }
}
