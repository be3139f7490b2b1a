package com.drarorel.tika.asp.words;

final class TextTransformProperty extends PropertyDescriptor {
   TextTransformProperty() {
      super("text-transform", true, CssValue.NONE);
   }

   @Override
   protected final boolean matchesValue(CssValue value) {
      // Only capitalize, uppercase, lowercase and none are accepted; none is also the default.
      return value.isSameAs(CssValue.CAPITALIZE) || value.isSameAs(CssValue.UPPERCASE) || value.isSameAs(CssValue.LOWERCASE) || value.isSameAs(CssValue.NONE);
   }
}
