/*
 * Groups consecutive list paragraphs: the first one appends a Paragraph3 to the container and
 * every list paragraph adds a new Section under it, while a paragraph without list format, or a
 * reset, ends the group.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompositeNode;
import com.drarorel.tika.asp.words.internal.Paragraph3;
import com.drarorel.tika.asp.words.internal.Section;

final class NumberingState {
   private Paragraph3 listInfo;
   private Section levelInfo;
   private CompositeNode container;

   public NumberingState(CompositeNode container) {
      this.container = container;
   }

   public final void reset() {
      this.listInfo = null;
      this.levelInfo = null;
   }

   public final void updateNumbering(ParagraphLayoutEntity paragraph) throws Exception {
      if (!paragraph.hasListFormat()) {
         this.reset();
      } else {
         if (this.listInfo == null) {
            this.listInfo = new Paragraph3();
            this.container.appendChild(this.listInfo);
         }

         // levelInfo then points at the Section for the most recent list paragraph.
         this.levelInfo = new Section();
         this.listInfo.appendChild(this.levelInfo);
      }
   }

   public final boolean hasNumbering() {
      return this.listInfo != null;
   }

   public final Section getLevelInfo() {
      return this.levelInfo;
   }
}
