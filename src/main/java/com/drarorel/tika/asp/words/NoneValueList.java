/*
 * CSS property value that can report whether it is exactly the single keyword none; NONE is one
 * shared instance.
 */
package com.drarorel.tika.asp.words;

class NoneValueList extends CssPropertyValue {
   NoneValueList(CssValue value) {
      super(value);
   }

   NoneValueList(ValueList values) {
      super(values);
   }

   final boolean isNoneValue() {
      return this.getCount() == 1 && this.getFirstTerm().matches(CssValue.NONE);
   }

   static NoneValueList NONE = new NoneValueList(CssValue.NONE);
}
