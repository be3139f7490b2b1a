/*
 * Property that turns any value list into a one-entry PropertySet under its own name, keeping the
 * important flag and not checking the values.
 */
package com.drarorel.tika.asp.words;

final class ValueProperty extends Property {
   ValueProperty(String name) {
      super(name, false);
   }

   @Override
   final PropertySet computeValue(ValueList values, boolean important) {
      CssPropertyValue value = new CssPropertyValue(values);
      return new PropertySet(new StyleProperty(this.getName(), value, important));
   }
}
