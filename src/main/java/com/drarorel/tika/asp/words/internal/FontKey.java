package com.drarorel.tika.asp.words.internal;

/**
 * A node with links to other FontKey instances. The mid, min and max points start at the origin,
 * and bounds stays null until set.
 */
final class FontKey {
   final LongPoint getShapeBounds() {
      return primary;
   }

   final void setBounds(LongPoint primary) {this.primary = primary;}

   private LongPoint primary;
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
   LongPoint midPoint = new LongPoint(0L, 0L);
   LongPoint minPoint = new LongPoint(0L, 0L);
   LongPoint maxPoint = new LongPoint(0L, 0L);
}
