/*
 * Finds the element node to use as owner for a container, after bringing the document's layout
 * tracker up to date. Given no origin, it starts from the last child of the footnote part of the
 * nearest type-2 container, or scans rows backward when there is none. From the origin it prefers
 * the previous sibling, then the next node in the same section, then walks earlier containers
 * looking for a selectable match.
 */
package com.drarorel.tika.asp.words;

final class NodeLocator extends NoteLayoutStory {
   @Override
   final LayoutTreeNode copy() {
      return new NodeLocator();
   }

   static ElementNode findOwner(ElementNode origin, ContainerEntity te) throws Exception {
      te.getOwnerDocument().getStoryLayout().getTracker().ensureUpdated();
      if (origin == null) {
         ContainerEntity textEntity = findContainerOfType(te, 2);
         if (textEntity == null) {
            return findFirstOwner(te);
         }

         origin = (ElementNode)textEntity.getFootnotePart().getLastChild();
      }

      if (origin.getPrevious() != null) {
         return (ElementNode)origin.getPrevious();
      } else {
         ElementNode compareCell = origin.getNextNode();
         // The next node is used only when it belongs to the same section as the origin.
         if (compareCell != null && compareCell.getOwner().getSection() == origin.getOwner().getSection()) {
            return compareCell;
         } else {
            DocumentNode region = findStart(origin);

            for(ContainerEntity te2 = (ContainerEntity)region.findAncestor(2); te2 != null && te2 != (ContainerEntity)te.getPrevious(); te2 = (ContainerEntity)te2.getPrevious()) {
               SectionStory row2 = (SectionStory)te2.getOwner();
               SectionStory row = (SectionStory)te.getOwner();
               // Search from the starting region first, then from the first child of each earlier container.
               region = NoteReferenceFinder.findMatch(region == null ? te2.getFirstChild() : region, true, 2, (LayoutTreeNode)null);
               // The first match ends the search: it returns its head element if the match is
               // selectable, and null otherwise.
               if (region != null) {
                  if (ContainerEntity.isSelectable(region)) {
                     return ((NoteLayoutStory)region.getChildNodes()).getHeadElement();
                  }
                  break;
               }
            }

            return null;
         }
      }
   }

   private static ElementNode findFirstOwner(ContainerEntity te) throws Exception {
      // Rows are searched from the last one backward until te itself has been checked; a match
      // found but not selectable also gives null.
      if (!((SectionStory)te.getOwner()).hasLastRow()) {
         return null;
      } else {
         ContainerEntity row = ((SectionStory)te.getOwner()).getLastRow();

         NoteReferenceEntity paraEntity;
         for(; row != null; row = (ContainerEntity)row.getPrevious()) {
            paraEntity = (NoteReferenceEntity)NoteReferenceFinder.findFirst(row, true, 2);
            if (paraEntity != null) {
               if (ContainerEntity.isSelectable(paraEntity)) {
                  return paraEntity.getChildNodes().getHeadElement();
               }
               break;
            }

            if (row == te) {
               return null;
            }
         }

         return (ElementNode)null;
      }
   }
}
