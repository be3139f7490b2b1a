/*
 * Yields the count of non-empty number arguments; for [1, empty, 3] the result is 2.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NumberValue;

final class CountingWidthCombiner extends AbstractWidthCombiner {
   protected final boolean isCounting() {
      return false;
   }

   protected final NumberValue applyCount(NumberValue value, int count) {
      return new NumberValue(count);
   }
}
