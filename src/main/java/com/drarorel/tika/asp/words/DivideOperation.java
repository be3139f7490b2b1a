/*
 * Divides two numbers, or returns an error value when the divisor is zero.
 */
package com.drarorel.tika.asp.words;

final class DivideOperation extends LengthResolver
{
   @Override
   protected final Value combine(NumberValue left, NumberValue right)
   {
      if (right.asDouble() == 0.0D)
      {
         return new ErrorValue("!Zero Divide");
      }
      else
      {
         // Decimal places add, floored at 2: 0 and 1 give 2; 3 and 2 give 5.
         int precision = Math.max(left.getDecimalPlaces() + right.getDecimalPlaces(), 2);
         return NumberValue.create(left, right, left.asDouble() / right.asDouble(), precision);
      }
   }

   @Override
   final int getType()
   {
      return 3;
   }
}
