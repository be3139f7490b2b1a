/*
 * Describes transform with initial value none; accepts passes only values of value type 9.
 */
package com.drarorel.tika.asp.words;

final class TransformProperty extends PropertyDescriptor {
   TransformProperty() {
      super("transform", false, CssValue.NONE);
   }

   @Override
   protected final boolean accepts(CssValue value) {
      return value.getValueType() == 9;
   }
}
