/*
 * Finds a free comment id by visiting a whole document and keeping the largest id found on any
 * comment start, comment range start or comment range end, then returning one more than that
 * maximum.
 */
package com.drarorel.tika.asp.words;

/**
 * Returns the number greater than existing comment id in the document.
 */
final class CommentIdFinder extends DocumentVisitor {
   /**
    * Returns the identifier of the next comment.
    */
   static int getNextCommentId(DocumentBase doc) throws Exception {
      CommentIdFinder tracker = new CommentIdFinder();
      doc.accept(tracker);
      // With no comments the maximum stays -1, so 0 is returned; if ids 3 and 7 appear anywhere, 8
      // is returned.
      return tracker.maxCommentId + 1;
   }
   private CommentIdFinder() {
   }

   @Override
   public final int visitCommentRangeStart(CommentRangeStart cm) {
      if (cm.getId() > this.maxCommentId) this.maxCommentId = cm.getId();
      return 0;
   }

   @Override
   public final int visitCommentStart(Comment cmt) {
      if (cmt.getId() > this.maxCommentId) this.maxCommentId = cmt.getId();
      return 0;
   }

   @Override
   public final int visitCommentRangeEnd(CommentRangeEnd re) {
      if (re.getId() > this.maxCommentId) this.maxCommentId = re.getId();
      return 0;
   }
   private int maxCommentId = -1;
}
