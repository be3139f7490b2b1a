/*
 * Holds a list of ShapeExtent items, an int indent and an AdjustmentSet format, and builds deep
 * copies of them. deepCopy starts from a shallow clone, then replaces format with its own copy and
 * items with a new list of deep-copied entries, so the copy shares neither the list nor its items
 * with the original.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.Iterator;

final class ListFormatting implements Cloneable {
   final void addItem(ShapeExtent item) {
      // Null items are skipped here; deepCopy calls deepCopy on each entry without a null check.
      if (item != null) {
         NodeUtils.add(this.items, item);
      }
   }

   final ListFormatting deepCopy() {
      ListFormatting copy;
      (copy = (ListFormatting)this.memberwiseClone()).format = this.format.copy();
      // The clone still points at the original list, so a fresh list is built before filling it; a
      // null list stays null in the copy.
      if (copy.items != null) {
         copy.items = new ArrayList<>();
         Iterator<ShapeExtent> iterator = this.items.iterator();

         while(iterator.hasNext()) {
            ShapeExtent item = iterator.next();
            NodeUtils.add(copy.items, item.deepCopy());
         }
      }

      return copy;
   }

   /**
    * The preset of the text warp (prstTxWarp), as VmlToDmlShapeConverter.mapShapeTypeToPreset gives it.
    */
   final int getIndent() {
      return this.indent;
   }

   final void setIndent(int value) {
      this.indent = value;
   }

   final AdjustmentSet getFormat() {
      return this.format;
   }

   final ArrayList<ShapeExtent> getItems() {
      return this.items;
   }

   private ArrayList<ShapeExtent> items = new ArrayList<>();
   private int indent = 0;
   private AdjustmentSet format = new AdjustmentSet();

   private Object memberwiseClone() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }
}
