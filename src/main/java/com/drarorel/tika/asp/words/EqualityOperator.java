/*
 * Compares two numeric operands by their double values with == and wraps the outcome in a
 * BooleanValue; getType reports 7.
 */
package com.drarorel.tika.asp.words;

/**
 * The equality comparison of formula fields (=).
 */
final class EqualityOperator extends LengthResolver {
   @Override
   final int getType() {
      return 7;
   }

   @Override
   protected final Value combine(NumberValue leftValue, NumberValue rightValue) {
      return new BooleanValue(leftValue.asDouble() == rightValue.asDouble());
   }
}
