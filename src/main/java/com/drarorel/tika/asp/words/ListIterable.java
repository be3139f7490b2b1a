/*
 * Collects items in its own list and walks them front to back or back to front through Cursor,
 * whose hasNext moves the position and whose next only reads it. A for-each loop fits this, since
 * it calls hasNext once before each next; two hasNext calls in a row skip an item, and next before
 * any hasNext throws. Each iterator call makes a fresh Cursor over the same list.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.ArrayList;
import java.util.Iterator;

class ListIterable<T> implements Iterable<T>
{
   private boolean reverse;
   private ArrayList<T> items;

   ListIterable(boolean reverse)
   {
      this.items = new ArrayList();
      this.reverse = reverse;
   }

   private ListIterable(Iterable<T> enumerable, boolean reverse)
   {
      this(reverse);
      for (T item : enumerable) this.items.add(item);
   }

   ListIterable(ArrayList<T> list, int fromIndex, int toIndex, boolean reverse)
   {
      // Fills a fresh list with whatever NodeUtils.getRange yields for the bounds, through the
      // private copying constructor.
      this(NodeUtils.getRange(list, fromIndex, toIndex), reverse);
   }

   ListIterable(T item)
   {
      this(false);
      NodeUtils.add(this.items, item);
   }

   final boolean isReverseOrder()
   {
      return this.reverse;
   }

   final void add(T item)
   {
      NodeUtils.add(this.items, item);
   }

   final class Cursor implements Iterator<T>
   {
      private boolean reverse;
      /**
       * -1 means not started; the first hasNext puts the cursor on the start index without
       * stepping.
       */
      private int position = -1;
      private ArrayList<T> items;

      Cursor(ArrayList<T> items, boolean reverse)
      {
         this.items = items;
         this.reverse = reverse;
      }

      private int startIndex()
      {
         // For three items, reverse runs from 2 down to 0 and forward from 0 up to 2.
         return this.reverse ? this.items.size() - 1 : 0;
      }

      private int endIndex()
      {
         return this.reverse ? 0 : this.items.size() - 1;
      }

      // moves the cursor forward; next() only reads the current item
      @Override
      public final boolean hasNext()
      {
         if (this.items.size() == 0)
         {
            return false;
         }
         else if (this.position == -1)
         {
            this.position = this.startIndex();
            return true;
         }
         else if (this.position == this.endIndex())
         {
            // At the end index the position stays put, so later hasNext calls keep returning
            // false.
            return false;
         }
         else
         {
            if (this.reverse)
            {
               --this.position;
            }
            else
            {
               ++this.position;
            }
            return true;
         }
      }

      @Override
      public final T next()
      {
         if (this.position == -1)
         {
            throw new IllegalStateException("An enumeration should be started before accessing current value.");
         }
         else
         {
            return this.items.get(this.position);
         }
      }

      @Override
      public final void remove()
      {
         throw new UnsupportedOperationException();
      }
   }

   @Override
   public Iterator<T> iterator()
   {
      return new Cursor(items, reverse);
   }
}
