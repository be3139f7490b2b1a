/*
 * A color that stands for another DmlColor. It resolves through that inner color, or to
 * Color2.EMPTY when none is set, and counts as empty until one is assigned.
 */
package com.drarorel.tika.asp.words;


final class DelegatingValue extends DmlColor {
   @Override
   protected final com.drarorel.tika.asp.words.internal.Color2 resolveBase(ColorContext context) {
      return this.inner != null ? this.inner.resolve(context, null) : com.drarorel.tika.asp.words.internal.Color2.EMPTY;
   }

   @Override
   public final DmlColor copy() {
      DelegatingValue copy = new DelegatingValue();
      if (this.inner != null) {
         // The inner color is copied in depth, so editing the copy leaves this color untouched.
         copy.inner = this.inner.copy();
      }

      this.copyTransformsTo(copy);
      return copy;
   }

   @Override
   public final int getKind() {
      return 3;
   }

   @Override
   public final void copyInto(DmlColor value) {
      // Stores the given color itself as the inner color; nothing is copied here.
      this.inner = value;
   }

   @Override
   final boolean isEmpty() {
      if (this.inner != null) {
         return false;
      } else {
         return true;
      }
   }

   private DmlColor inner;
}
