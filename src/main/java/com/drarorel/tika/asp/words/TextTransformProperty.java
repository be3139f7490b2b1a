package com.drarorel.tika.asp.words;

final class TextTransformProperty extends PropertyDescriptor {
   TextTransformProperty() {
      super("text-transform", true, ItemSink.NONE);
   }

   @Override
   protected final boolean matchesValue(ItemSink value) {
      // Only capitalize, uppercase, lowercase and none are accepted; none is also the default.
      return value.isSameAs(ItemSink.CAPITALIZE) || value.isSameAs(ItemSink.UPPERCASE) || value.isSameAs(ItemSink.LOWERCASE) || value.isSameAs(ItemSink.NONE);
   }
}
