package com.drarorel.tika.asp.words;

final class TextIndentProperty extends PropertyDescriptor {
   private boolean allowNegative;

   TextIndentProperty(boolean allowNegative) {
      super("text-indent", true, CssValue.DEFAULT_TEXT_INDENT);
      this.allowNegative = allowNegative;
   }

   @Override
   protected final boolean matchesValue(CssValue value) {
      // Kind 5 is accepted outright. Other values must be lengths, and they may be negative only
      // when allowNegative is set.
      return value.getKind() == 5 ? true : value.isLengthValue(this.allowNegative);
   }
}
