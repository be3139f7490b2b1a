/*
 * Supplies the footnote kind of note story: story type 2, never active, and a FootnoteArea that
 * build attaches to a container only when create is set and none exists yet, while setLayoutNode
 * detaches it.
 */
package com.drarorel.tika.asp.words;

final class FootnoteStory extends NoteStoryBase {
   FootnoteStory(DocumentLayout owner) {
      super(owner);
   }

   @Override
   final int getStoryType() {
      return 2;
   }

   @Override
   final boolean isActive2() {
      return false;
   }

   // Creates the footnote part on demand when asked to.
   @Override
   final NoteArea build(ContainerEntity overlapping, boolean create) throws Exception {
      if (overlapping.getFootnotePart() == null && create) {
         overlapping.setFootnotePart(new FootnoteArea());
         // The new part is linked between the two entries that getPartBounds returns for the
         // container.
         NoteArea[] pair = this.getPartBounds(overlapping, false);
         this.linkParts(pair[0], pair[1], overlapping.getFootnotePart(), false);
      }

      return overlapping.getFootnotePart();
   }

   @Override
   final void setLayoutNode(ContainerEntity overlapping, NoteArea span) {
      // The span argument is not used; the container's footnote part is cleared to null.
      overlapping.setFootnotePart((FootnoteArea)null);
   }
}
