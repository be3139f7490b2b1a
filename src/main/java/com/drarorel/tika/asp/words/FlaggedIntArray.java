/*
 * Pairs a caller's int array, kept without copying, with its length and a flag array two slots
 * longer.
 */
package com.drarorel.tika.asp.words;

final class FlaggedIntArray
{
   int[] values;
   int length;
   boolean[] flags;

   FlaggedIntArray(int[] borders)
   {
      this.values = borders;
      this.length = borders.length;
      this.flags = new boolean[this.length + 2];
   }
}
