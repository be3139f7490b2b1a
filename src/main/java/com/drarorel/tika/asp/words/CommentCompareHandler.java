/*
 * Handles a queued pair of Comment nodes by casting both to Comment, which throws if either is
 * another type. It passes a formatted description of the pair to TextEscaper.checkName, then hands
 * the pair to NodeTextDiffer with the shared compare context unless the options ignore comments.
 */
package com.drarorel.tika.asp.words;

/**
 * Implements node comparison logic for Comment nodes.
 */
final class CommentCompareHandler extends NodePairQueue {
   /**
    * Creates CommentCompareHandler.
    */
   CommentCompareHandler(CompareContext context) {
      this.context = context;
   }

   @Override
   protected final void processPair(Node node1, Node node2) throws Exception {
      Comment cm1 = ((Comment)node1);
      Comment cm2 = ((Comment)node2);
      TextEscaper.checkName(com.drarorel.tika.asp.words.internal.MessageFormatter.format("\n{{Comment}} \'{0}\' -> \'{1}\'", ((Object)cm1), ((Object)cm2)));
      // checkName has already run on the description at this point, so it is called even when
      // comment differences are ignored.
      if (this.context.options.getIgnoreComments()) return;
      NodeTextDiffer.compareNodes(cm1, cm2, this.context);
   }
   private CompareContext context;
}
