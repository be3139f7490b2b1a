/*
 * A read-only header/footer story whose type code is fixed at construction. Its children come from
 * its head and tail, and its child setters do nothing. The static fixupStories repairs the two
 * stories anchored to a paragraph. It snapshots their positions, creates any missing story through
 * HeaderFooterLayouter, releases inactive ones and then trims their heights against the anchor's
 * height. If any snapshot value changed, the anchor's children are reprocessed and its ranges are
 * invalidated and relaid.
 */
package com.drarorel.tika.asp.words;

final class HeaderFooterStory extends StoryRangeBase {
   /**
    * storyType is stored without a range check; hasDistinctLayout decides how each code is
    * treated.
    */
   HeaderFooterStory(DocumentLayout document, int storyType) {
      super(document);
      this.storyType = storyType;
   }

   @Override
   final int getStoryType() {
      return this.storyType;
   }

   @Override
   final DocumentPart getFirstChild() {
      return this.getHead().getFirstChild();
   }

   /**
    * The slot is ignored because the first child is always read from the head.
    */
   @Override
   final void setFirstChild(DocumentPart slot) {
   }

   @Override
   final DocumentPart getLastChild() {
      return this.getTail().getLastChild();
   }

   @Override
   final void setLastChild(DocumentPart slot) {
   }

   /**
    * Always throws, so no child of this story can obtain a handler through it.
    */
   @Override
   final ContainerNode getHandler(DocumentPart contents) {
      throw new IllegalStateException();
   }

   @Override
   final boolean isLocked() {
      return true;
   }

   /**
    * True only for story types 6, 7 and 10; 8, 9 and every other value give false.
    */
   final boolean hasDistinctLayout() {
      switch(this.storyType) {
      case 6:
      case 7:
      case 10:
         return true;
      case 8:
      case 9:
      default:
         return false;
      }
   }

   /**
    * With no anchor this returns null. Otherwise the anchor's owner is cast to SectionStory, which
    * throws ClassCastException if the owner is of another type.
    */
   final SectionStory getParagraph() {
      if (this.anchor == null) {
         return null;
      } else {
         ParagraphEntity anchor = this.anchor;
         return (SectionStory)anchor.getOwner();
      }
   }

   final ParagraphEntity getAnchor() {
      return this.anchor;
   }

   final void setAnchor(ParagraphEntity anchor) {
      this.anchor = anchor;
   }

   static void fixupStories(ParagraphEntity anchor) throws Exception {
      // The snapshot is taken before any story is created, so a newly created story shows up as a
      // change in resetIfChanged.
      int[] before = snapshotHeights(anchor);
      StoryEntity firstStory = ensureStory(anchor, true);
      StoryEntity secondStory = ensureStory(anchor, false);
      releaseStory(firstStory);
      if (secondStory != null) {
         secondStory.isActive();
      }

      distributeHeights(anchor);
      resetIfChanged(anchor, before);
   }

   private static int[] snapshotHeights(ParagraphEntity anchor) throws Exception {
      // Holds four values in fixed order: first top, first height, second top, second height. A
      // missing story records Integer.MIN_VALUE in both of its slots.
      return new int[]{anchor.getFirstStory() == null ? Integer.MIN_VALUE : anchor.getFirstStory().getTop(), anchor.getFirstStory() == null ? Integer.MIN_VALUE : anchor.getFirstStory().getHeight(), anchor.getSecondStory() == null ? Integer.MIN_VALUE : anchor.getSecondStory().getTop(), anchor.getSecondStory() == null ? Integer.MIN_VALUE : anchor.getSecondStory().getHeight()};
   }

   private static void resetIfChanged(ParagraphEntity anchor, int[] before) throws Exception {
      int[] after = snapshotHeights(anchor);

      for(int n = 0; n < before.length; ++n) {
         // Stops at the first differing slot, so one change triggers a single full refresh and the
         // method then returns.
         if (before[n] != after[n]) {
            for(DocumentPart current = (ContainerEntity)anchor.getFirstChild(); current != null; current = current.getNextSibling()) {
               current.process(1);
            }

            anchor.getFirstRange(true).invalidate();
            anchor.getSecondRange(true).invalidate();
            anchor.getBodyRange(true).relayout();
            return;
         }
      }

   }

   private static StoryEntity ensureStory(ParagraphEntity anchor, boolean first) throws Exception {
      // A new story is created only when the slot is empty. The slot is written even when creation
      // yields null, which leaves it null. An existing or created story still goes through
      // releaseStory.
      StoryEntity story = first ? anchor.getFirstStory() : anchor.getSecondStory();
      if (story == null) {
         HeaderFooterStory created = null;
         created = HeaderFooterLayouter.createForStory(anchor, first);
         if (created != null) {
            story = (StoryEntity)created.getHead().getFirstChild();
         }

         if (first) {
            anchor.setFirstStory(story);
         } else {
            anchor.setSecondStory(story);
         }

         if (story != null) {
            Object[] arguments = new Object[]{anchor, story.getParentNode().getStoryType(), story};
         }
      }

      releaseStory(story);
      return story;
   }

   private static void releaseStory(StoryEntity story) throws Exception {
      // A null or active story is left alone. An inactive one has its parent story deactivated and
      // then drained with a null argument.
      if (story != null && !story.isActive()) {
         story.getParentNode().setActive(false);
         story.getParentNode().drain(null);
      }

   }

   private static void distributeHeights(ParagraphEntity anchor) throws Exception {
      int firstHeight = anchor.getFirstStory() != null ? anchor.getFirstStory().getHeight() : 0;
      int secondHeight = anchor.getSecondStory() != null ? anchor.getSecondStory().getHeight() : 0;
      // A missing story counts as height 0, so this returns when neither story exists or the
      // heights sum to zero or less.
      if (firstHeight + secondHeight <= 0) {
         return;
      } else {
         int containerHeight = anchor.getHeight();
         LayoutEngine section = anchor.getOwnerDocument().getCurrentSection();
         // Outside compat layout, each story is capped at half the container, or at the full
         // container when the section flag for that story is set. For a container of 1000, the cap
         // is 500 or 1000.
         if (!anchor.getSettings().usesCompatLayout()) {
            int h = (int)((double)containerHeight * 0.5D);
            StoryEntity.truncateTo(anchor.getFirstStory(), section.checkFlag(true) ? containerHeight : h);
            StoryEntity.truncateTo(anchor.getSecondStory(), section.checkFlag(false) ? containerHeight : h);
         } else if (section.canBreak()) {
            return;
         } else {
            int minHeight = (int)((double)containerHeight * 0.4D);
            int maxSlop = (int)((double)containerHeight * 0.2D);
            // For a container of 1000, minHeight is 400 and maxSlop is 200. Stories of 300 and 400
            // leave 300 free, so nothing is trimmed.
            if (containerHeight - firstHeight - secondHeight >= maxSlop) {
               return;
            } else {
               StoryEntity firstStory = anchor.getFirstStory();
               StoryEntity secondStory = anchor.getSecondStory();
               boolean reordered = false;
               // Flag true swaps the roles, so the anchor's second story is trimmed first. Flag
               // false keeps the order but still marks the pair as reordered.
               if (section.checkFlag(true)) {
                  reordered = true;
                  secondStory = anchor.getFirstStory();
                  firstStory = anchor.getSecondStory();
               } else if (section.checkFlag(false)) {
                  reordered = true;
                  firstStory = anchor.getFirstStory();
                  secondStory = anchor.getSecondStory();
               }

               // With a container of 1000, maxHeight is 1400. Unflagged, the first story is cut to
               // 400 and the second also gets 400. Flagged, the first is cut only if the sum
               // exceeds 1400. If the first then stands at 600, the second is capped at 1400 - 600
               // = 800.
               int maxHeight = (int)((double)containerHeight * 1.4D);
               if (!reordered || firstHeight + secondHeight > maxHeight) {
                  StoryEntity.truncateTo(firstStory, minHeight);
               }

               if (reordered) {
                  minHeight = maxHeight - (firstStory == null ? 0 : firstStory.getHeight());
               }

               StoryEntity.truncateTo(secondStory, minHeight);
            }
         }
      }
   }

   private int storyType;
   private ParagraphEntity anchor;
}
