/*
 * Pairs a name with an int value, neither changed after construction; the name passes through
 * MessageFormatter.checkNotNull first.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

final class NamedValue {
   private String name;
   private int value;

   NamedValue(String name, int value) {
      MessageFormatter.checkNotNull(name);
      this.name = name;
      this.value = value;
   }

   final String getName() {
      return this.name;
   }

   final int getValue() {
      return this.value;
   }
}
