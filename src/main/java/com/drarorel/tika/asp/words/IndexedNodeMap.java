/*
 * Keeps index group nodes by integer id, supports lookup and replacement, iterates over the stored
 * nodes in the hash map's order, and can make a deep copy bound to another document.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class IndexedNodeMap implements Cloneable, Iterable<IndexedGroupNode> {
   final IndexedGroupNode get(int fieldId) {
      return NodeUtils.getValueOrNull(this.nodes, fieldId);
   }

   final void put(int fieldId, IndexedGroupNode item) {
      this.nodes.put(fieldId, item);
   }

   final IndexedNodeMap deepCopy(DocumentBase cloneDoc, NodePairListener listener) {
      // The shallow clone still points at this map, so a fresh map is set before filling it;
      // without that, the copy and the source would share entries.
      IndexedNodeMap copy = (IndexedNodeMap)this.memberwiseClone();
      copy.nodes = new HashMap();
      Iterator<Map.Entry<Integer, IndexedGroupNode>> it = this.nodes.entrySet().iterator();

      while(it.hasNext()) {
         Map.Entry<Integer, IndexedGroupNode> entry = it.next();
         IndexedGroupNode value = entry.getValue();
         // Each group is deep cloned with the listener and moved to the target document, keeping
         // its id as the key.
         IndexedGroupNode clonedValue = (IndexedGroupNode)value.deepCloneWith(true, listener);
         clonedValue.setDocument(cloneDoc);
         NodeUtils.putValue(copy.nodes, entry.getKey(), clonedValue);
      }

      return copy;
   }

   @Override
   public final Iterator<IndexedGroupNode> iterator() {
      return this.nodes.values().iterator();
   }

   private HashMap<Integer, IndexedGroupNode> nodes = new HashMap();

   private Object memberwiseClone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }
}
