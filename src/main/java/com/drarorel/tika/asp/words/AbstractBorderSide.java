/*
 * Combines two edge attributes of one border side, supplied by subclasses, into one composite
 * value. buildValue looks up both declarations by attribute name and passes the first term of
 * each, or null when one is absent, to LinearGradientValue. getSubProperties wraps the same two
 * attributes in ShapeFinder objects.
 */
package com.drarorel.tika.asp.words;

abstract class AbstractBorderSide extends AbstractSequenceMatcher {
   /**
    * Built on the first call to getSubProperties and reused; index 0 is the start edge, index 1
    * the end edge.
    */
   private ShapeFinder[] cachedValues = null;

   protected AbstractBorderSide(final String name) {
      super(name, false);
   }

   protected final CssPropertyValue buildValue(PropertySet properties) {
      CssDeclaration start = properties.get(this.getStartEdge().getName());
      CssDeclaration end = properties.get(this.getEndEdge().getName());
      return new LinearGradientValue(start != null ? start.getValue().getFirstTerm() : null, end != null ? end.getValue().getFirstTerm() : null);
   }

   protected final ShapeFinder[] getSubProperties() {
      if (this.cachedValues != null) {
         return this.cachedValues;
      } else {
         this.cachedValues = new ShapeFinder[]{new ShapeFinder(this.getStartEdge(), false), new ShapeFinder(this.getEndEdge(), false)};
         return this.cachedValues;
      }
   }

   protected abstract AttributeDefinition getStartEdge();

   protected abstract AttributeDefinition getEndEdge();
}
