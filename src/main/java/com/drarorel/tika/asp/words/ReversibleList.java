/*
 * A list of spans that keeps a reversed flag beside the iteration direction it inherits.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class ReversibleList extends ListIterable<SpanEntity>
{
   private boolean reversed;

   ReversibleList(ArrayList<SpanEntity> list, int from, int to, boolean reverse, boolean reversed)
   {
      super(list, from, to, reverse);
      this.reversed = reversed;
   }

   ReversibleList(boolean reversed)
   {
      // The argument sets only the inherited iteration direction; the reversed flag starts false.
      super(reversed);
      this.reversed = false;
   }

   final boolean isReversed()
   {
      return this.reversed;
   }
}
