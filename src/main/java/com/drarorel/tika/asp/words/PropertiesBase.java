/*
 * Base for property sets that act as values: a subclass feeds its fields through addHashFields,
 * and the first hashCode call mixes them into one int and freezes the instance so later setters
 * fail in checkNotFrozen. isEquivalent uses that hash as a quick filter before the subclass
 * compares fields, and the static helpers compare arrays element by element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

abstract class PropertiesBase {
   PropertiesBase(LayoutPropertyPools owner) {
      this.owner = owner;
   }

   protected final boolean isEquivalent(Object obj) {
      // Calls hashCode on both objects and so freezes them; matching hashes are only a
      // precondition, and the subclass must still compare fields.
      return obj != null && this.getClass() == obj.getClass() && this.hashCode() == obj.hashCode();
   }

   // Computing the hash freezes the instance; later modifications are rejected.
   @Override
   public int hashCode() {
      // frozen is set before the fields are mixed, and the last three steps are the finishing
      // shifts of the one-at-a-time hash; >> is an arithmetic shift, so negative values shift in
      // sign bits.
      if (!this.frozen) {
         this.frozen = true;
         this.hash = 0;
         this.addHashFields();
         this.hash += this.hash << 3;
         this.hash ^= this.hash >> 11;
         this.hash += this.hash << 15;
      }

      return this.hash;
   }

   protected abstract void addHashFields();

   protected final void addHashInt(int value) {
      this.mixHash(value);
   }

   protected final void addHashFloat(float value) {
      // floatToIntBits gives 0.0f and -0.0f different bits and maps every NaN to one pattern.
      this.mixHash(Float.floatToIntBits(value));
   }

   protected final void addHashBoolean(boolean value) {
      this.mixHash(BooleanHasher.hash(value));
   }

   protected final void addHashColor(Color2 color) {
      // A null color throws NullPointerException.
      this.mixHash(color.hashCode());
   }

   protected final <T> void addHashObject(T value) {
      // Null values are skipped and leave the hash unchanged.
      if (value != null) {
         value.getClass().isPrimitive();
         this.mixHash(value.hashCode());
      }
   }

   protected final <T> void addHashObjects(T[] values) {
      Object[] items = values;
      // A null array throws NullPointerException; null elements are skipped.
      int length = values.length;

      for(int i = 0; i < length; ++i) {
         Object item = items[i];
         this.addHashObject(item);
      }

   }

   protected final void addIntArrayHash(int[] values) {
      int[] items = values;
      int length = values.length;

      for(int i = 0; i < length; ++i) {
         int item = items[i];
         this.mixHash(item);
      }

   }

   protected final void addIntSequenceHash(int[] values) {
      int[] items = values;
      int length = values.length;

      for(int i = 0; i < length; ++i) {
         int item = items[i];
         this.mixHash(item);
      }

   }

   protected final void addIntListHash(int[] values) {
      int[] items = values;
      int length = values.length;

      for(int i = 0; i < length; ++i) {
         int item = items[i];
         this.mixHash(item);
      }

   }

   /**
    * Each value is added and then scrambled; starting from 0, adding 1 gives 1, then 1 + (1<<10) =
    * 1025, then 1025 ^ (1025>>6) = 1025 ^ 16 = 1041.
    */
   private void mixHash(int value) {
      this.hash += value;
      this.scrambleHash();
   }

   private void scrambleHash() {
      this.hash += this.hash << 10;
      this.hash ^= this.hash >> 6;
   }

   protected static <T> boolean objectArraysEqual(T[] first, T[] second) {
      // The same reference, including two nulls, is equal; exactly one null or different lengths
      // is not; otherwise elements are compared with NodeUtils.objectsEqual.
      if (first == second) {
         return true;
      } else if (first != null && second != null) {
         if (first.length != second.length) {
            return false;
         } else {
            for(int i = 0; i < first.length; ++i) {
               if (!NodeUtils.objectsEqual(first[i], second[i])) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   protected static boolean intArraysEqual(int[] first, int[] second) {
      if (first == second) {
         return true;
      } else if (first != null && second != null) {
         if (first.length != second.length) {
            return false;
         } else {
            for(int i = 0; i < first.length; ++i) {
               if (first[i] != second[i]) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   protected static boolean intArraysMatch(int[] first, int[] second) {
      if (first == second) {
         return true;
      } else if (first != null && second != null) {
         if (first.length != second.length) {
            return false;
         } else {
            for(int i = 0; i < first.length; ++i) {
               if (first[i] != second[i]) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   boolean isFrozen() {
      return this.frozen;
   }

   final LayoutPropertyPools getOwner() {
      return this.owner;
   }

   protected final void checkNotFrozen() {
      if (this.frozen) {
         throw new IllegalStateException("This instance is cached and cannot be modified.");
      }
   }

   private LayoutPropertyPools owner;
   private int hash;
   private boolean frozen;
}
