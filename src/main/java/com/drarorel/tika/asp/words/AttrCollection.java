/*
 * Holds int-keyed attributes that can be shared through a pool entry, fall back to a parent
 * collection for default values, and be copied, merged, compared and hashed against other
 * collections. The owner field decides where reads go. When the owner's collection is another
 * instance, each read method delegates to it, while each write method first reports the change
 * through the owner and then touches local storage. Defaults come from the abstract getParent,
 * which getDefault, mergeExcept, removeDefaults and copyAttrsToFlagged rely on. Complex values get
 * special handling when copying and comparing: inherited ones are skipped, font references are
 * shared, expandable ones are expanded or collapsed, and the rest are deep-cloned.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.BaseAttrCollection;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.ref.RefInt;

abstract class AttrCollection extends BaseAttrCollection implements InternableComplexAttr.Owner {
   /**
    * Pool entry this collection is linked to; null while the collection stands alone, and cleared
    * on clones made by deepClone.
    */
   private PoolEntry owner;

   /**
    * A shared complex attribute of this collection is about to change: the collection leaves the
    * pool first, as for any other change.
    */
   @Override
   public final void onChanging() {
      this.markChanged();
   }

   @Override
   public final Object get(int key) {
      // In link state 2 the value comes from the owner's collection, not local storage; the other
      // read methods below repeat this delegation.
      return this.getLinkState() == 2 ? this.owner.attributes.get(key) : super.get(key);
   }

   @Override
   public final void set(int key, Object value) {
      // The change is reported before it is stored, so the owner is told while the collection
      // still holds its old contents.
      this.markChanged();
      super.set(key, value);
   }

   @Override
   public final int getCount() {
      return this.getLinkState() == 2 ? this.owner.attributes.getCount() : super.getCount();
   }

   @Override
   public final int keyAt(int index) {
      return this.getLinkState() == 2 ? this.owner.attributes.keyAt(index) : super.keyAt(index);
   }

   @Override
   public final Object valueAt(int index) {
      return this.getLinkState() == 2 ? this.owner.attributes.valueAt(index) : super.valueAt(index);
   }

   @Override
   public final void remove(int key) {
      this.markChanged();
      super.remove(key);
   }

   @Override
   public final void removeAt(int index) {
      this.markChanged();
      super.removeAt(index);
   }

   public final Object getOwn(int key) {
      // Unlike getValueOrDefault, this never falls back to the parent; outside link state 2 it is
      // the plain local lookup.
      return this.getLinkState() == 2 ? this.owner.attributes.getOwn(key) : super.get(key);
   }

   @Override
   public final boolean containsKey(int key) {
      return this.getLinkState() == 2 ? this.owner.attributes.containsKey(key) : super.containsKey(key);
   }

   @Override
   public final boolean hasLocal(int attrKey) {
      return this.getLinkState() == 2 ? this.owner.attributes.hasLocal(attrKey) : super.hasLocal(attrKey);
   }

   @Override
   public final int indexOfKey(int key) {
      return this.getLinkState() == 2 ? this.owner.attributes.indexOfKey(key) : super.indexOfKey(key);
   }

   @Override
   public final void clear() {
      this.markChanged();
      super.clear();
   }

   @Override
   public final void put(int key, Object value) {
      this.markChanged();
      super.put(key, value);
   }

   @Override
   public final boolean containsAny(int... keys) {
      return this.getLinkState() == 2 ? this.owner.attributes.containsAny(keys) : super.containsAny(keys);
   }

   // 0: no owner, 1: this is the owner's own collection, 2: reads go to the owner's collection
   final int getLinkState() {
      if (this.owner == null) {
         return 0;
      } else {
         // Identity check, not equals: state 1 only when the owner's collection is this very
         // instance.
         return NodeUtils.isSame(this.owner.attributes, this) ? 1 : 2;
      }
   }

   final void markChanged() {
      // A standalone collection reports nothing; otherwise this collection is passed to the
      // owner's owner.
      if (this.owner != null) {
         this.owner.getOwner().onAttrChanged(this);
      }

   }

   final Object getValueOrDefault(int ik) {
      Object val;
      // A null own value counts as absent, so the parent's value is returned instead; getDefault
      // throws when the parent lacks the key.
      return (val = this.getOwn(ik)) != null ? val : this.getDefault(ik);
   }

   /**
    * The key is looked up in the parent by index, so a key present there with a null value returns
    * null. Only a key missing from the parent throws IllegalStateException.
    */
   public final Object getDefault(int ik) {
      AttrCollection parentAttrs = this.getParent();
      int index = parentAttrs.indexOfKey(ik);
      if (index < 0) {
         throw new IllegalStateException("Requested default value for an unknown attribute.");
      } else {
         return parentAttrs.valueAt(index);
      }
   }

   public final void setLocal(int key, Object value) {
      this.markChanged();
      super.set(key, value);
   }

   public final void setIfNotNull(int ik, Object value) {
      if (value != null) {
         this.setLocal(ik, value);
      }

   }

   /**
    * Stores the value unless it equals the parent's default, and leaves an existing local value in
    * place when the new one matches. Example: with default 10, newValue 10 does nothing and
    * newValue 12 stores 12.
    */
   public final void setIfChanged(int ik, Object newValue) {
      Object defValue;
      if ((defValue = this.getDefault(ik)) == null || !newValue.equals(defValue)) {
         this.setLocal(ik, newValue);
      }

   }

   protected final void setOrRemove(int ik, Object value, boolean condition) {
      if (condition) {
         this.setLocal(ik, value);
      } else {
         this.remove(ik);
      }

   }

   /**
    * Only a non-null own value moves. When there is none, dst is left untouched, unlike
    * copyAttrTo, which then removes the key from dst.
    */
   final void moveAttrTo(AttrCollection dst, int ik) {
      Object val;
      if ((val = this.getOwn(ik)) != null) {
         this.remove(ik);
         dst.setLocal(ik, val);
      }

   }

   /**
    * Makes dst mirror this collection's own value for the key, including its absence.
    */
   final void copyAttrTo(AttrCollection dst, int ik) {
      Object val;
      if ((val = this.getOwn(ik)) != null) {
         dst.setLocal(ik, val);
      } else {
         dst.remove(ik);
      }

   }

   final void copyAttrsTo(AttrCollection dst, int... keys) {
      int count = keys.length;

      for(int i = 0; i < count; ++i) {
         int ik = keys[i];
         this.copyAttrTo(dst, ik);
      }

   }

   /**
    * Values are copied by reference, without the per-kind handling that copyValue applies to
    * complex values.
    */
   final void copyAllTo(AttrCollection dst) {
      for(int i = 0; i < this.getCount(); ++i) {
         int ik = this.keyAt(i);
         dst.setLocal(ik, this.get(ik));
      }

   }

   final void copyIfPresentTo(AttrCollection dst, int ik) {
      Object val;
      if ((val = this.get(ik)) != null) {
         dst.setLocal(ik, val);
      }

   }

   final void setIfAbsent(int ik, Object value) {
      // containsKey follows the link state, so a key held only in the owner's collection counts as
      // present.
      if (!this.containsKey(ik)) {
         this.setLocal(ik, value);
      }

   }

   /**
    * Source of default values; getDefault throws for any key this collection lacks.
    */
   protected abstract AttrCollection getParent();

   AttrCollection deepClone() {
      AttrCollection result;
      // Clones whichever storage reads currently use, so a linked collection clones the owner's
      // contents.
      if (this.getLinkState() == 2) {
         result = (AttrCollection)this.owner.attributes.shallowCopy();
      } else {
         result = (AttrCollection)super.shallowCopy();
      }

      // The clone starts standalone, so its writes report to no pool entry.
      result.owner = null;

      for(int i = 0; i < this.getCount(); ++i) {
         int ik = this.keyAt(i);
         Object val = this.valueAt(i);
         if (val instanceof ComplexAttributeHolder) {
            ComplexAttributeHolder holder = (ComplexAttributeHolder)val;
            // Inherited complex values are not replaced by a clone here.
            if (holder.isInheritedComplexAttr()) {
               continue;
            }

            // Font references stay shared between original and clone; other complex values get
            // their own deep copy.
            if (!(val instanceof FontRef)) {
               val = holder.deepCloneComplexAttr();
            }
         }

         result.set(ik, val);
      }

      return result;
   }

   final void copyAllWithDefaultsTo(AttrCollection dstAttrs) {
      this.copyAttrsWith(dstAttrs, (ValueSetter)null);
   }

   final void copyAttrsToFlagged(AttrCollection dstAttrs, boolean copyDefaults) {
      // Parent values are copied first, so own values written afterwards override them for the
      // same key.
      if (copyDefaults) {
         this.getParent().copyAttrsWith(dstAttrs, (ValueSetter)null);
      }

      this.copyAttrsWith(dstAttrs, (ValueSetter)null);
   }

   /**
    * Each value goes through copyValue; a null valueSetter means plain dst.set, which reports the
    * change on dst.
    */
   final void copyAttrsWith(AttrCollection dstAttrs, ValueSetter valueSetter) {
      if (dstAttrs == null) {
         throw new NullPointerException("dstAttrs");
      } else {
         for(int i = 0; i < this.getCount(); ++i) {
            copyValue(dstAttrs, this.keyAt(i), this.valueAt(i), valueSetter);
         }

      }
   }

   /**
    * Chooses what to store in dst for each kind of value. An inherited complex value stores
    * nothing. An expandable value is expanded against dst's current value for the key, which may
    * be null. A font reference is stored as is, any other complex value as a deep clone, and a
    * BoolEx is resolved against dst and the key. Plain values are stored unchanged.
    */
   private static void copyValue(AttrCollection dstAttrs, int key, Object value, ValueSetter valueSetter) {
      Object setValue;
      if (value instanceof ComplexAttributeHolder) {
         ComplexAttributeHolder holder = (ComplexAttributeHolder)value;
         if (holder.isInheritedComplexAttr()) {
            return;
         }

         if (holder instanceof IExpandableAttr) {
            IExpandableAttr basicValue = (IExpandableAttr)dstAttrs.get(key);
            setValue = ((IExpandableAttr)holder).expand(basicValue);
         } else if (holder instanceof FontRef) {
            setValue = holder;
         } else {
            setValue = holder.deepCloneComplexAttr();
         }
      } else if (value instanceof BoolEx) {
         BoolEx boolVal = (BoolEx)value;
         setValue = boolVal.resolveInContext(dstAttrs, key);
      } else {
         setValue = value;
      }

      if (valueSetter != null) {
         valueSetter.setValue(dstAttrs, key, setValue);
      } else {
         dstAttrs.set(key, setValue);
      }

   }

   /**
    * Keys whose value here is null are skipped, so dst keeps its value for them.
    */
   final void copyKeysTo(AttrCollection dstAttrs, int... keys) {
      if (keys == null) {
         throw new NullPointerException("keys");
      } else {
         int[] keyArray = keys;
         int count = keys.length;

         for(int i = 0; i < count; ++i) {
            int key = keyArray[i];
            Object value;
            if ((value = this.get(key)) != null) {
               copyValue(dstAttrs, key, value, (ValueSetter)null);
            }
         }

      }
   }

   final void mergeFrom(AttrCollection baseAttrs) {
      // Passes -1 as the key to exclude.
      this.mergeExcept(baseAttrs, -1);
   }

   /**
    * Folds baseAttrs into this collection. For a key held here, an equal value is removed as
    * redundant, and a differing expandable value is collapsed against the base value in place. For
    * a key not held here, the parent's default is stored; a complex default is first cloned (font
    * references excepted) and collapsed against the base value. Example: this {7: A}, base {7: A,
    * 8: B}: key 7 is removed, and key 8 gets the parent's default.
    */
   final void mergeExcept(AttrCollection baseAttrs, int keyException) {
      if (baseAttrs == null) {
         throw new NullPointerException("baseAttrs");
      } else {
         for(int i = 0; i < baseAttrs.getCount(); ++i) {
            int ik;
            if ((ik = baseAttrs.keyAt(i)) != keyException && !isProtectedKey(ik)) {
               int index;
               if ((index = this.indexOfKey(ik)) >= 0) {
                  Object newValue = baseAttrs.valueAt(i);
                  Object oldValue = this.valueAt(index);
                  if (newValue.equals(oldValue)) {
                     this.removeAt(index);
                  } else {
                     collapseInto(oldValue, newValue);
                  }
               } else {
                  Object defValue;
                  if ((defValue = this.getDefault(ik)) instanceof ComplexAttributeHolder) {
                     if (!(defValue instanceof FontRef)) {
                        defValue = ((ComplexAttributeHolder)defValue).deepCloneComplexAttr();
                     }

                     collapseInto(defValue, baseAttrs.valueAt(i));
                  }

                  this.set(ik, defValue);
               }
            }
         }

      }
   }

   /**
    * Keys listed here are never touched by mergeExcept, whatever baseAttrs holds for them.
    */
   private static boolean isProtectedKey(int ik) {
      switch (ik) {
         case 12:
         case 13:
         case 14:
         case 15:
         case 30:
         case 40:
         case 890:
         case 1125:
         case 1580:
         case 1610:
         case 1620:
         case 1630:
         case 1640:
         case 3999:
         case 5103:
         case 5106:
         case 5107:
         case 5110:
         case 9999:
         case 10010:
            return true;
         default:
            return false;
      }
   }

   final boolean equalsExcept(AttrCollection other, int[] keys) {
      return attrsEqualExcept(this, other, keys);
   }

   /**
    * keyExceptions is searched by binary search, so it must be sorted ascending. Returns true at
    * the first other key whose value is not inherited complex.
    */
   final boolean hasOtherAttrs(int[] keyExceptions) {
      for(int i = 0; i < this.getCount(); ++i) {
         int ik = this.keyAt(i);

         Object rvalue;
         if (ArrayUtils.binarySearch(keyExceptions, 0, keyExceptions.length, ik) < 0 && !isInheritedComplex(rvalue = this.valueAt(i))) {
            return true;
         }
      }

      return false;
   }

   /**
    * Walks both collections in index order at once, skipping excepted keys. When the current keys
    * differ, the unmatched side is consumed alone and passes only if its value is inherited
    * complex. Example: left keys 1,3 and right keys 1,2,3 with an inherited value at 2. Key 1
    * matches; 3 differs from 2 and right holds 3, so only right's 2 is consumed and passes; then 3
    * matches 3. The walk stops at the first failure.
    */
   static boolean attrsEqualExcept(AttrCollection lvalue, AttrCollection rvalue, int[] keyExceptions) {
      int lindex = 0;
      int rindex = 0;
      int lkey = 0;
      int rkey = 0;
      boolean result = true;

      do {
         // RefInt lets advanceIndex return both the new index and the key found there.
         RefInt lindexRef = new RefInt(lindex);
         RefInt lkeyRef = new RefInt(lkey);
         boolean lhasAttr = advanceIndex(lvalue, lindexRef, lkeyRef, keyExceptions);
         lindex = lindexRef.get();
         lkey = lkeyRef.get();
         RefInt rindexRef = new RefInt(rindex);
         RefInt rkeyRef = new RefInt(rkey);
         boolean rhasAttr = advanceIndex(rvalue, rindexRef, rkeyRef, keyExceptions);
         rindex = rindexRef.get();
         rkey = rkeyRef.get();
         if (!lhasAttr && !rhasAttr) {
            return result;
         }

         if (lhasAttr && rhasAttr && lkey != rkey) {
            // The right side still holds the left key, so the right's current key is the extra one
            // and only the right advances this round.
            if (rvalue.containsKey(lkey)) {
               lhasAttr = false;
            } else {
               rhasAttr = false;
            }
         }

         if (lhasAttr && rhasAttr) {
            result = lvalue.valueAt(lindex++).equals(rvalue.valueAt(rindex++));
         } else if (lhasAttr) {
            result = isInheritedComplex(lvalue.valueAt(lindex++));
         } else {
            result = isInheritedComplex(rvalue.valueAt(rindex++));
         }
      } while (result);

      return result;
   }

   private static boolean isInheritedComplex(Object value) {
      return value instanceof ComplexAttributeHolder && ((ComplexAttributeHolder)value).isInheritedComplexAttr();
   }

   final void removeDefaults() {
      // Drops local values equal to the parent's, leaving only real overrides.
      this.removeEqualTo(this.getParent());
   }

   /**
    * Removes the attribute when baseAttrs holds an equal value for it; a null base value never
    * causes a removal.
    */
   final void removeEqualTo(AttrCollection baseAttrs, int key) {
      int index = this.indexOfKey(key);
      if (index < 0)
         return;
      Object baseValue = baseAttrs.get(key);
      if (baseValue != null && baseValue.equals(this.valueAt(index)))
         this.removeAt(index);
   }

   /**
    * Each base key is looked up here by key, so the two collections need not share an order; null
    * base values never remove anything.
    */
   final void removeEqualTo(AttrCollection baseAttrs) {
      for(int i = 0; i < baseAttrs.getCount(); ++i) {
         int index;
         if ((index = this.indexOfKey(baseAttrs.keyAt(i))) >= 0) {
            Object baseValue = baseAttrs.valueAt(i);
            Object value = this.valueAt(index);
            if (baseValue != null && baseValue.equals(value)) {
               this.removeAt(index);
            }
         }
      }

   }

   /**
    * Moves index past excepted keys to the next kept entry and stores its key in nextAttr; index
    * is left on that entry, not past it. A null keyExceptions keeps every entry. Returns false
    * once the collection is exhausted.
    */
   private static boolean advanceIndex(AttrCollection attrs, RefInt index, RefInt nextAttr, int[] keyExceptions) {
      int count = attrs.getCount();
      int keyExceptionsCount = keyExceptions != null ? keyExceptions.length : 0;

      while(index.get() < count) {
         nextAttr.set(attrs.keyAt(index.get()));
         if (keyExceptions == null || ArrayUtils.binarySearch(keyExceptions, 0, keyExceptionsCount, nextAttr.get()) < 0) {
            return true;
         }

         index.set(index.get() + 1);
      }

      return false;
   }

   private static void collapseInto(Object oldValue, Object newValue) {
      // Only expandable old values change; newValue is then cast to an expandable attribute too.
      if (oldValue instanceof IExpandableAttr) {
         ((IExpandableAttr)oldValue).collapse((IExpandableAttr)newValue);
      }

   }

   // Hashes the keys only
   @Override
   public int hashCode() {
      int result = 0;

      for(int i = 0; i < this.getCount(); ++i) {
         int ik = this.keyAt(i);
         // Inherited complex values are left out, as attrsEqualExcept tolerates them as extras.
         if (isInheritedComplex(this.valueAt(i))) {
            continue;
         }

         // Shift-add-xor mixing per key: a single key 5 gives 5, then 5 + 5120 = 5125, then 5125 ^
         // 80 = 5205.
         result += ik;
         result += result << 10;
         result ^= result >> 6;
      }

      return result;
   }

   /**
    * Mixes both keys and values with multiplier 397. Excepted keys, found by binary search in the
    * sorted array, are skipped, and a null or inherited complex value adds only its key.
    */
   final int hashCodeExcept(int[] keyExceptions) {
      int result = 0;

      for(int i = 0; i < this.getCount(); ++i) {
         int ik = this.keyAt(i);
         if (ArrayUtils.binarySearch(keyExceptions, 0, keyExceptions.length, ik) < 0) {
            result = result * 397 ^ ik;
            Object value;
            if ((value = this.valueAt(i)) != null && !isInheritedComplex(value)) {
               result = result * 397 ^ value.hashCode();
            }
         }
      }

      return result;
   }

   public final boolean isEqualTo(AttrCollection other) {
      if (NodeUtils.isSame(null, other)) {
         return false;
      } else if (NodeUtils.isSame(this, other)) {
         return true;
      } else {
         // A null exception array makes advanceIndex keep every key.
         int[] keyExceptions = null;
         return attrsEqualExcept(this, other, keyExceptions);
      }
   }

   @Override
   public boolean equals(Object obj) {
      if (NodeUtils.isSame(null, obj)) {
         return false;
      } else if (NodeUtils.isSame(this, obj)) {
         return true;
      } else {
         AttrCollection other;
         return this.isEqualTo(other = NodeUtils.cast(obj, AttrCollection.class));
      }
   }

   /**
    * An absent own value counts as default, and a null parent default never matches a present
    * value.
    */
   final boolean isDefault(int ik) {
      Object value;
      if ((value = this.getOwn(ik)) == null) {
         return true;
      } else {
         Object defaultValue;
         return (defaultValue = this.getDefault(ik)) == null ? false : value.equals(defaultValue);
      }
   }

   final PoolEntry getOwner() {
      return this.owner;
   }

   /**
    * Changing the owner changes the link state that getLinkState reports and so where reads go.
    */
   final void setOwner(PoolEntry value) {
      this.owner = value;
   }
}
