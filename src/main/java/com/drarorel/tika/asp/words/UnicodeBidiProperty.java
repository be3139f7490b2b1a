/*
 * Describes unicode-bidi with initial value normal; accepts passes only normal, embed and
 * bidi-override.
 */
package com.drarorel.tika.asp.words;

final class UnicodeBidiProperty extends PropertyDescriptor {
   UnicodeBidiProperty() {
      super("unicode-bidi", false, CssValue.NORMAL);
   }

   @Override
   protected final boolean accepts(CssValue value) {
      return value.matches(CssValue.NORMAL) || value.matches(CssValue.EMBED) || value.matches(CssValue.BIDI_OVERRIDE);
   }
}
