/*
 * A color named by a string. It resolves by looking the string up in NamedColorTable, and counts
 * as empty when StringUtil2.isNotEmpty rejects the string. Equality adds a string comparison to
 * the base class check, and the hash mixes the string's hash into the base hash.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NamedColorTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class TextValue extends DmlColor {
   TextValue() {
   }

   TextValue(String value) {
      this.value = value;
   }

   @Override
   protected final com.drarorel.tika.asp.words.internal.Color2 resolveBase(ColorContext context) {
      return NamedColorTable.lookup(this.value);
   }

   @Override
   public final DmlColor copy() {
      TextValue copy = new TextValue();
      // Strings are immutable, so sharing the reference is enough for an independent copy.
      copy.value = this.value;
      this.copyTransformsTo(copy);
      return copy;
   }

   @Override
   public final boolean equals(Object obj) {
      if (!super.equals(obj)) {
         return false;
      } else {
         TextValue other = (TextValue)obj;
         return NodeUtils.areEqual(other.value, this.value);
      }
   }

   @Override
   public final int hashCode() {
      // A null value adds 0 rather than calling hashCode on null.
      return super.hashCode() ^ (this.value == null ? 0 : this.value.hashCode());
   }

   @Override
   public final int getKind() {
      return 4;
   }

   final String getValue() {
      return this.value;
   }

   final void setValue(String value) {
      this.value = value;
   }

   @Override
   final boolean isEmpty() {
      if (!StringUtil2.isNotEmpty(this.value)) {
         return true;
      } else {
         return false;
      }
   }

   private String value = "";
}
