/*
 * Wraps a list of CSS values as a composite property value. Most constructors collect two, three
 * or four values, plus an optional position's x and y, into a ValueList, skip nulls, and pass the
 * list to the base. The ValueList constructor instead wraps the list in a "linear-gradient"
 * function node. The copy constructors pass another instance to the base, and the byte marker is
 * ignored.
 */
package com.drarorel.tika.asp.words;

class LinearGradientValue extends CssPropertyValue {
   LinearGradientValue(ValueList values) {
      super(new FunctionNode("linear-gradient", values));
   }

   private static ValueList buildStopList(CssValue first, CssValue second) {
      ValueList list = new ValueList();
      if (first != null) {
         list.add(first);
      }

      if (second != null) {
         list.add(second);
      }

      list.getCount();
      return list;
   }

   private static ValueList buildTripleStopList(CssValue first, CssValue second, CssValue third) {
      ValueList list = new ValueList();
      if (first != null) {
         list.add(first);
      }

      if (second != null) {
         list.add(second);
      }

      if (third != null) {
         list.add(third);
      }

      list.getCount();
      return list;
   }

   private static ValueList buildCornerStopList(CssValue first, CssValue second, CssValue third, CssValue fourth, BackgroundPositionValue position) {
      ValueList list = new ValueList();
      if (first != null) {
         list.add(first);
      }

      if (second != null) {
         list.add(second);
      }

      if (third != null) {
         list.add(third);
      }

      if (fourth != null) {
         list.add(fourth);
      }

      // A position adds two entries, x then y, so the list holds at most six values.
      if (position != null) {
         list.add(position.getXValue());
         list.add(position.getYValue());
      }

      list.getCount();
      return list;
   }

   /**
    * Used by AbstractBorderSide with the width and style first terms; if both are null the list is
    * empty.
    */
   LinearGradientValue(CssValue first, CssValue second) {
      super(buildStopList(first, second));
   }

   LinearGradientValue(CssValue first, CssValue second, CssValue third) {
      super(buildTripleStopList(first, second, third));
   }

   LinearGradientValue(CssValue first, CssValue second, CssValue third, CssValue fourth, BackgroundPositionValue position) {
      super(buildCornerStopList(first, second, third, fourth, position));
   }

   LinearGradientValue(LinearGradientValue other) {
      super(other);
   }

   LinearGradientValue(LinearGradientValue other, byte marker) {
      super(other);
   }
}
