/*
 * Keeps arguments in an integer-keyed IdMap2. Slot 0 is read back as a Key and slot 1 as a String
 * label, and either getter returns null when its slot was never set.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;

final class ArgumentList {
   final void set(int key, Object property) {
      this.items.set(key, property);
   }

   final Object get(int key) {
      return this.items.get(key);
   }

   /**
    * A value stored under key 0 that is not a Key makes this cast throw.
    */
   final Key getFirstEntry() {
      if (!this.items.containsKey(0)) {
         return null;
      } else {
         return (Key)this.items.get(0);
      }
   }

   final String getLabel() {
      if (!this.items.containsKey(1)) {
         return null;
      } else {
         return (String)this.items.get(1);
      }
   }

   private IdMap2<Object> items = new IdMap2<>();
}
