/*
 * Pairs a Rect style with a Glyph2 context and records whether the style was assigned. The
 * constructor goes through setStyle, so isStyleSet is true for every new instance, even when the
 * style is null.
 */
package tika.words;

import tika.words.internal.Glyph2;
import tika.words.internal.Rect;

class StyleRecord implements Cloneable {
   private Glyph2 context;
   protected boolean styleSet;
   private Rect style;

   protected StyleRecord(Rect style, Glyph2 context) {
      this.setStyle(style);
      this.context = context;
   }

   final Rect getStyle() {
      return this.style;
   }

   final void setStyle(Rect style) {
      this.style = style;
      this.styleSet = true;
   }

   final boolean isStyleSet() {
      return this.styleSet;
   }

   final Glyph2 getContext() {
      return this.context;
   }

   /**
    * Uses clone(), which, unless a subclass overrides it, is Object's field-by-field copy, so both
    * records share the same Rect and Glyph2.
    */
   final StyleRecord copy() {
      return (StyleRecord)this.memberwiseClone();
   }

   private Object memberwiseClone() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }
}
