package com.drarorel.tika.asp.words;

final class UnicodeBidiProperty extends PropertyDescriptor {
   UnicodeBidiProperty() {
      super("unicode-bidi", false, CssValue.UNICODE_BIDI_NORMAL);
   }

   /**
    * Only normal, embed and bidi-override are accepted; normal is also the initial value.
    */
   @Override
   protected final boolean matchesValue(CssValue value) {
      return value.isSameAs(CssValue.UNICODE_BIDI_NORMAL) || value.isSameAs(CssValue.UNICODE_BIDI_EMBED) || value.isSameAs(CssValue.UNICODE_BIDI_OVERRIDE);
   }
}
