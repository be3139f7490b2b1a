/*
 * Folds a list of expression arguments into one number plus the largest decimal-place count seen
 * among them. combine walks the arguments, maps type 9 to the empty value, counts entries, rejects
 * any non-number with an invalid-argument error and feeds each number through applyFraction;
 * applyCount then turns the running result and the count into the total. The hooks here return
 * fixed defaults or pass the value through, so subclasses change the outcome by overriding them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NumberValue;

abstract class AbstractWidthCombiner extends AbstractCompositeNode {
   protected NumberValue applyCount(NumberValue value, int count) {
      return value;
   }

   protected NumberValue applyFraction(NumberValue value, double argument) {
      return value;
   }

   protected NumberValue initialValue() {
      return new NumberValue(0.0D);
   }

   protected Value emptyValue() {
      return ZeroTypeSentinel.instance;
   }

   protected boolean isCounting() {
      return true;
   }

   protected final boolean acceptsKind(int kind) {
      return true;
   }

   protected final int minCount() {
      return 1;
   }

   protected final int maxCount() {
      return Integer.MAX_VALUE;
   }

   /**
    * Takes the package-level NumberValue, not the imported internal one that holds the running
    * result, and keeps the larger decimal-place count.
    */
   protected int maxWidth(int width, com.drarorel.tika.asp.words.NumberValue value) {
      return Math.max(width, value.getDecimalPlaces());
   }

   final boolean isDeferred() {
      return true;
   }

   protected final Value combine(ExpressionValueList arguments) {
      NumberValue result = this.initialValue();
      int decimalPlaces = 0;
      int count = 0;

      for (Value argument : arguments) {
         // arguments of type 9 are replaced by the empty value
         Value value = argument.getType() != 9 ? argument : this.emptyValue();
         if (value.getType() == 0) {
            // empty arguments are only counted when counting is enabled
            if (this.isCounting()) {
               ++count;
            }
            continue;
         }

         ++count;
         // One argument that is not a number fails the whole call, even after earlier arguments
         // were counted.
         if (!(value instanceof com.drarorel.tika.asp.words.NumberValue)) {
            return ErrorValue.invalidArgument();
         }

         decimalPlaces = this.maxWidth(decimalPlaces, (com.drarorel.tika.asp.words.NumberValue)value);
         result = this.applyFraction(result, value.asDouble());
      }

      NumberValue total;
      // If the value from applyCount reports no value, the zero-type sentinel is returned instead
      // of a number.
      if ((total = this.applyCount(result, count)).hasValue()) {
         return com.drarorel.tika.asp.words.NumberValue.create(arguments, total.getValue(), decimalPlaces);
      }

      return ZeroTypeSentinel.instance;
   }
}
