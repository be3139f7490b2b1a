/*
 * Left border side: the start edge is the registry's left-width attribute and the end edge its
 * left-style attribute.
 */
package com.drarorel.tika.asp.words;

final class BorderLeftProperty extends AbstractBorderSide {
   private PropertyRegistry borders;

   BorderLeftProperty(final PropertyRegistry borders) {
      super("-aw-border-left");
      this.borders = borders;
   }

   protected final AttributeDefinition getStartEdge() {
      return this.borders.getAwBorderLeftWidth();
   }

   protected final AttributeDefinition getEndEdge() {
      return this.borders.getAwBorderLeftStyle();
   }
}
