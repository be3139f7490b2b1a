/*
 * Holds a Range read by getShapeBounds and written by setBounds, plus link fields to other FontKey
 * nodes, counters and a weight, with no behaviour of its own.
 */
package com.drarorel.tika.asp.words.internal;

final class FontKey {
   final Range getShapeBounds() {
      return primary;
   }

   final void setBounds(Range primary) {this.primary = primary;}

   private Range primary;
   FontKey first;
   FontKey last;
   FontKey prev;
   FontKey next;
   FontKey parent;
   int count;
   int height;
   FontKey left;
   FontKey right;
   double weight;
   int rank;
   int size;
   int width;
   int depth;
   /**
    * These three ranges start as new Range(0L, 0L), so they are non-null until reassigned.
    */
   Range midPoint = new Range(0L, 0L);
   Range minPoint = new Range(0L, 0L);
   Range maxPoint = new Range(0L, 0L);
}
