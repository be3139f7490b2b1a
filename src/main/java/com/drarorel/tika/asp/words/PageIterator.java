/*
 * Walks through sibling LineNodes, starting at a ListPart's first child, and keeps the current
 * node's start as a running sum of heights. A node of part type 8 is a box layout: the iterator
 * searches its row's owning column for a line box and continues at that box's head, but it stops
 * if the head's first child is of tab kind. Call moveNext before reading the current page.
 */
package com.drarorel.tika.asp.words;

final class PageIterator {
   /**
    * Creates PageIterator.
    */
   PageIterator(ListPart part) throws Exception {
      ElementNode element = (ElementNode)part.getFirstChild();
      // When the first child has part type 8 and no usable line box is found, firstPage stays null
      // and every moveNext returns false.
      if (element.getPartType() == 8) {
         RowBox cell = (RowBox)((BoxLayout)element).getOwner();
         LineBoxNode lbn = NodeUtils.findLineBox((Column)cell.getOwner());
         if (lbn != null) {
            LineNode firstCell = lbn.getHead();
            if (!NodeKinds.isTabKind(((DocumentNode)firstCell.getFirstChild()).getNodeKind())) {
               this.firstPage = lbn.getHead();
            }
         }
      } else {
         this.firstPage = (LineNode)element;
      }
   }

   /**
    * Moves to the next page.
    */
   final boolean moveNext() throws Exception {
      if (this.firstPage == null) return false;
      if (this.currentPage == null) {
         this.currentPage = this.firstPage;
         // Only the first start comes from getTop; for example, top 10 and heights 40 and 30 give
         // starts 10, 50 and 80.
         this.currentStart = this.currentPage.getTop();
      } else {
         DocumentPart currentPage = this.currentPage.getNextSibling();
         // The height is read before currentPage is replaced, because the next start adds the
         // height of the page being left.
         int currentPageHeight = this.currentPage.getHeight();
         if (currentPage == null) return false;
         if (currentPage.getPartType() == 8) {
            RowBox cell = (RowBox)((BoxLayout)currentPage).getOwner();
            LineBoxNode lbn = NodeUtils.findLineBox((Column)cell.getOwner());
            if (lbn == null) return false;
            LineNode firstCell = lbn.getHead();
            if (NodeKinds.isTabKind(((DocumentNode)firstCell.getFirstChild()).getNodeKind())) return false;
            this.currentPage = lbn.getHead();
         } else {
            this.currentPage = (LineNode)currentPage;
         }
         this.currentStart += currentPageHeight;
      }
      return true;
   }
   private LineNode firstPage;
   private int currentStart;

   /**
    * Moves to the last page.
    */
   final void moveToEnd() throws Exception {
      while (this.moveNext());
   }

   final LineNode getCurrentPage() {
      return this.currentPage;
   }
   private LineNode currentPage;

   final int getCurrentStart() {
      return this.currentStart;
   }

   final int getCurrentEnd() throws Exception {
      // This needs a successful moveNext first, since currentPage is null until then.
      return this.getCurrentStart() + this.getCurrentPage().getHeight();
   }
}
