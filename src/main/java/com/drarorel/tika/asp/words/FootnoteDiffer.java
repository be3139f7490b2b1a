/*
 * Compares one paired original and revised footnote. A pair with the same type, auto flag and
 * reference mark has its content diffed unless the options ignore footnotes, and any other pair is
 * recorded as a replacement.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class FootnoteDiffer extends NodePairQueue {
   private CompareContext owner;

   FootnoteDiffer(CompareContext owner) {
      this.owner = owner;
   }

   @Override
   protected final void processPair(Node original, Node revised) throws Exception {
      Footnote s1 = (Footnote)original;
      Footnote s2 = (Footnote)revised;
      TextEscaper.checkName(MessageFormatter.format("\n{{Footnote}} '{0}' -> '{1}'", s1, s2));
      // When the kinds match but footnotes are ignored, the pair produces no change.
      if (sameKind(s1, s2)) {
         if (!this.owner.options.getIgnoreFootnotes()) {
            NodeTextDiffer.compareNodes(s1, s2, this.owner);
         }
      } else {
         NodeUtils.markReplaced(s1, s2, this.owner);
      }

   }

   private static boolean sameKind(Footnote original, Footnote revised) {
      return original.getFootnoteType() == revised.getFootnoteType() && original.isAuto() == revised.isAuto() && MessageFormatter.areEqual(original.getReferenceMark(), revised.getReferenceMark());
   }
}
