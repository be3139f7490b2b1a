/*
 * Mutable holder pairing an integer index with an enabled flag.
 */
package com.drarorel.tika.asp.words;

 final class IndexFlag {
   IndexFlag(int index, boolean enabled) {
      this.index = index;
      this.enabled = enabled;
   }
   int index;
   boolean enabled;
}
