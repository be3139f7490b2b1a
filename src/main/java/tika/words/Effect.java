/*
 * Base of the effect types. Two effects are equal when CollectionUtil.isSameType accepts both and
 * their type ids match, and the hash is the type id; the hidden flag plays no part in either.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

abstract class Effect {
   abstract int getTypeId();

   abstract Effect copy();

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!CollectionUtil.isSameType(this, obj)) {
         return false;
      } else {
         Effect other;
         return (other = (Effect)obj).getTypeId() == this.getTypeId();
      }
   }

   @Override
   public int hashCode() {
      return this.getTypeId();
   }

   boolean isEmpty() {
      return false;
   }

   private boolean hidden;

   final boolean isHidden() {
      return this.hidden;
   }

   final void setHidden(boolean hidden) {
      this.hidden = hidden;
   }
}
