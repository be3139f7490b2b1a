/*
 * Describes text-transform with initial value none; accepts passes only capitalize, uppercase,
 * lowercase and none.
 */
package com.drarorel.tika.asp.words;

final class TextTransformProperty extends PropertyDescriptor {
   TextTransformProperty() {
      super("text-transform", true, CssValue.NONE);
   }

   @Override
   protected final boolean accepts(CssValue value) {
      return value.matches(CssValue.CAPITALIZE) || value.matches(CssValue.UPPERCASE) || value.matches(CssValue.LOWERCASE) || value.matches(CssValue.NONE);
   }
}
