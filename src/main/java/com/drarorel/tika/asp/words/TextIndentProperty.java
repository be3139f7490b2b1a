/*
 * Describes text-indent with initial value zero. It accepts every value of type 5, and otherwise
 * accepts lengths, with negative lengths allowed only when the constructor flag is set.
 */
package com.drarorel.tika.asp.words;

final class TextIndentProperty extends PropertyDescriptor {
   private boolean allowNegative;

   TextIndentProperty(boolean allowNegative) {
      super("text-indent", true, CssValue.ZERO);
      this.allowNegative = allowNegative;
   }

   @Override
   protected final boolean accepts(CssValue value) {
      return value.getValueType() == 5 ? true : value.isLength(this.allowNegative);
   }
}
