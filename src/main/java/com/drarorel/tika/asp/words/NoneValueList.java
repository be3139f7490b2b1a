package com.drarorel.tika.asp.words;

class NoneValueList extends CssValue2 {
   NoneValueList(ItemSink value) {
      super(value);
   }

   NoneValueList(RenderContext3 values) {
      super(values);
   }

   /**
    * True only for a single none term; none mixed with other terms gives false.
    */
   final boolean isNoneValue() {
      return this.getCount() == 1 && this.getFirstTerm().isSameAs(ItemSink.NONE);
   }

   /**
    * Shared instance, returned whenever a lone none is parsed.
    */
   static NoneValueList NONE = new NoneValueList(ItemSink.NONE);
}
