/*
 * Keeps item lists in a hash map keyed by each list's id and can deep-copy itself together with
 * its extensions. Iteration follows the map's order, not insertion order.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.HashMap;
import java.util.Iterator;

final class IndexedItems extends AbstractExtensible implements Cloneable, Iterable<IndexedItemList> {
	
   final IndexedItems deepCopy() {
	IndexedItems indexedItems = (IndexedItems) this.memberwiseClone();
	// The shallow clone still points at this instance's map, so it needs a fresh one before the
	// copies are added; otherwise the copies would land in the original.
	indexedItems.itemsById = new HashMap();

	for (IndexedItemList indexedItemList : itemsById.values()) {
	    indexedItems.add(indexedItemList.copy());
	}

	indexedItems.setExtensions(copyExtensions());
	return indexedItems;
   }
   
   @Override
   public final Iterator<IndexedItemList> iterator() {
      return (Iterator<IndexedItemList>) itemsById.values().iterator();
   }

   final void add(IndexedItemList value) {
      CollectionUtil.put(itemsById, value.getId(), value);
   }

   final IndexedItemList getItem(int id) {
      return CollectionUtil.get(itemsById, id);
   }

   private HashMap<Integer, IndexedItemList> itemsById = new HashMap();

   private Object memberwiseClone() {
		try { return this.clone(); } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
   }
}
