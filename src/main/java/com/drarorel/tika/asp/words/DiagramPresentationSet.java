/*
 * Groups the fill line format, the outline style and the text style arguments used to present one
 * diagram element. The setters store the given objects without copying them.
 */
package com.drarorel.tika.asp.words;

/**
 * Fill and outline stay null until set; the text style is created eagerly, has no setter, and is
 * changed in place.
 */
final class DiagramPresentationSet {
   final DiagramVariableList getFill() {
      return this.fill;
   }

   final void setFill(DiagramVariableList value) {
      this.fill = value;
   }

   final StyleProperties getOutline() {
      return this.outline;
   }

   final void setOutline(StyleProperties value) {
      this.outline = value;
   }

   final ArgumentList getTextStyle() {
      return this.textStyle;
   }

   private DiagramVariableList fill;
   private StyleProperties outline;
   /**
    * Every set gets its own list, so two sets never share text style edits.
    */
   private ArgumentList textStyle = new ArgumentList();
}
