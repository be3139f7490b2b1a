package com.drarorel.tika.asp.words;

/**
 * Class containing logic for operations with Value instances.
 */
final class MergeOperation extends LengthResolver {
   /**
    * Combines two values by adding them.
    */
   @Override
   protected final Value combine(NumberValue lhs, NumberValue rhs) {
      // The sum keeps the larger precision: 1.5 + 2.25 gives 3.75 with 2 decimal places.
      int decimalPlaces = Math.max(lhs.getDecimalPlaces(), rhs.getDecimalPlaces());
      return NumberValue.create(lhs, rhs, lhs.asDouble() + rhs.asDouble(), decimalPlaces);
   }

   @Override
   final int getType() {
      return 4;
   }
}
