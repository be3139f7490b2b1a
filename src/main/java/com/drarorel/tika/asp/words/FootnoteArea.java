/*
 * Places and rebuilds the footnote part of a layout container. getLeadingOffset works out where
 * the part starts inside its container. When the section's line number gap is 1 it uses
 * computeOffset; otherwise the part is measured up from the container bottom. cloneAndInsert finds
 * or makes a container for a new part, then has the owning note story build the part there. The
 * part type codes and usesAltLayout are overrides that the base note area reads.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Footnote part of a container, with part type 256. Its width is the container's width.
 */
final class FootnoteArea extends NoteArea {
   @Override
   final int getPartType() {
      return 256;
   }

   @Override
   final int getWidth() throws Exception {
      return this.getContainer().getWidth();
   }

   @Override
   final int getLeadingOffset() throws Exception {
      ContainerEntity te = (ContainerEntity)this.getContainer();
      SectionStory secEntity = (SectionStory)te.getOwner();
      int offset = 0;
      // If not forced and the height left below the wrap offset is smaller than the end offset,
      // the part sits at the wrap offset. Otherwise it ends at the container bottom. For example,
      // with height 1000 and wrap 700: end 400 gives 700, and end 200 gives 800.
      if (((LayoutSectionFormat)secEntity.getFrameProps()).getLineNumberGap() == 1) {
         // computeOffset may add the last line's extra height to the wrap height, so rH can shrink
         // and the part is placed at the wrap offset sooner.
         int wrapOffset = computeOffset(te);
         int rH = te.getHeight() - wrapOffset;
         boolean forced = this.getSettings().isForced();
         if (!forced && rH < this.getEndOffset()) {
            offset = wrapOffset;
         } else {
            offset = te.getHeight() - this.getEndOffset();
         }
      } else {
         // Without a gap of 1 the part always ends at the container bottom: height 1000 and end
         // offset 300 give 700.
         offset = te.getHeight() - this.getEndOffset();
      }

      return offset;
   }

   @Override
   final ContainerNode cloneAndInsert() throws Exception {
      ContainerEntity te = (ContainerEntity)this.getContainer();
      // A container that is first in the story is always cloned. Otherwise the previous container
      // is reused if it has no footnote part yet; if it has one, a new clone is made.
      // build then ensures the part exists.
      te = !te.isFirstInStory() ? ((ContainerEntity)te.getPrevious()).getFootnotePart() == null ? (ContainerEntity)te.getPrevious() : (ContainerEntity)te.cloneAndInsert() : (ContainerEntity)te.cloneAndInsert();
      NoteStoryBase bodyStory = (NoteStoryBase)this.getOwner();
      return bodyStory.build(te, true);
   }

   /**
    * Sets the given flag bits on the part and its parts, keeping those already set.
    */
   final void addFlags(int flags) throws Exception {
      this.setFlags(this.getFlags() | flags);
   }

   /**
    * Drops the cached drawing and the measured height, so both are built again on next use.
    */
   final void updateLayout() throws Exception {
      this.setAps(null);
      this.setHeight(Integer.MIN_VALUE);
   }

   @Override
   protected final int getFirstPartType() {
      return 12;
   }

   @Override
   protected final int getAltPartType() {
      return 13;
   }

   @Override
   protected final int getSecondPartType() {
      return 14;
   }

   @Override
   protected final boolean usesAltLayout() {
      // The alternate layout is chosen whenever ColumnBalancer finds content in the container.
      return ColumnBalancer.hasContent((ContainerEntity)this.getContainer());
   }

   /**
    * Starts from the wrap height. The extra height of the last cell is added only when the
    * container has no siblings and either layout is forced or that cell contains a footnote span.
    */
   static int computeOffset(ContainerEntity te) throws Exception {
      int rH = te.getWrapHeight();
      LineNode lastCell = NodeUtils.asType((ElementNode)te.getLastChild(), LineNode.class);
      // For example, wrap height 600 and an extra height of 40 give 640, but a container with a
      // previous or next sibling keeps 600.
      if (lastCell != null && te.getNextSibling() == null && te.getPrevSibling() == null) {
         boolean hasFootnote = LineNode.containsNodeOfType(lastCell, NoteReferenceEntity.class);
         // isEnabled is true when layout is not forced, so the test below adds the extra height
         // when layout is forced or a note reference is present.
         boolean isEnabled = !te.getSettings().isForced();
         if (!isEnabled || hasFootnote) {
            rH += lastCell.getSpacing().getExtraHeight();
         }
      }

      return rH;
   }
}
