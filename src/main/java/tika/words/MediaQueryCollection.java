/*
 * Keeps media queries in an ArrayList in the order they were added, and offers their count and
 * iteration directly over the backing list's iterator.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import java.util.ArrayList;
import java.util.Iterator;

final class MediaQueryCollection implements Iterable<MediaQuery> {
   private ArrayList<MediaQuery> queries;

   @Override
   public final Iterator<MediaQuery> iterator() {
      return this.queries.iterator();
   }

   final void addQuery(MediaQuery query) {
      CollectionUtil.add(this.queries, query);
   }

   final int getCount() {
      return this.queries.size();
   }

   MediaQueryCollection() {
      this.queries = new ArrayList<>();
   }
}
