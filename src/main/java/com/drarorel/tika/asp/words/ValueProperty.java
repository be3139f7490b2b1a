package com.drarorel.tika.asp.words;

final class ValueProperty extends Property {
   ValueProperty(String name) {
      super(name, false);
   }

   @Override
   final PropertySet computeValue(ValueList values, boolean important) {
      CssValue2 value = new CssValue2(values);
      return new PropertySet(new StyleProperty(this.getName(), value, important));
   }
}
