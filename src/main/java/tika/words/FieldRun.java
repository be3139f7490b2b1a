/*
 * Builds a layout element for a run of container parts and visits them as rows. The constructor
 * takes the position from a shading cache entry when the paragraph has layout: the cache comes
 * from the container when its part type is 16, and from the section otherwise. accept walks the
 * chain of next parts, wrapping each visible part in a GroupWrapper. It stops after the first part
 * whose parent ends the story boundary.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class FieldRun extends ShapeLayout5 {
   FieldRun(DocumentNode part) throws Exception {
      super(part);
      Container paragraph = (Container)part;
      if(NodeUtils.hasLayout(paragraph)) {
         ElementList3 shadings = part.getContainer().getPartType() == 16?((WordNode)part.getContainer()).getShadingCache(false):part.findSection().getShadingCache(false);
         if(shadings != null) {
            Container pPara;
            ElementHolder pParts = (ElementHolder)(pPara = (Container)part).getParent();
            // The cache key is the grandparent owner node; if no entry matches, the position is
            // left as the superclass set it.
            Builder header = shadings.findByKey((OwnerNode)pParts.getParent());
            if(header != null) {
               header.getShading();
               Region region = header.getRegion();
               this.setLeft(region.getX());
               this.setTop(region.getY());
            }
         }
      }

   }

   @Override
   final void accept(ElementVisitor2 visitor) throws Exception {
      int state = getVisibilityState((Container)this.element);
      // State 3 on the first part hides the whole run, so not even enterFieldRun is called.
      if(state == 3) {
         return;
      }

      visitor.enterFieldRun(this);
      boolean last = false;

      for(this.nextElement = (Container)this.element; !last && this.nextElement != null; this.nextElement = this.nextElement.getNextPart()) {
         // Visibility is looked up again per part only while the state is 2; once a part gives
         // another state, that state holds for the rest, so a 3 then hides every later part.
         if(state == 2) {
            state = getVisibilityState(this.nextElement);
         }

         if(state != 3) {
            GroupWrapper item = new GroupWrapper(this.nextElement);
            item.accept(visitor);
         }

         // The check comes after the visit, so the part that ends the boundary is still included.
         last = this.nextElement.getParent().endsStoryBoundary();
      }

      visitor.leaveFieldRun(this);
   }

   static long getSpan(Container fieldRun) throws Exception {
      Container parts = fieldRun.getAnchor();
      // Packs the anchor's left and y into one long.
      return CollectionUtil.packPoint(parts.getLeft(), parts.getY());
   }

   final String getDescription() {
      Container rows;
      ElementHolder parts = (ElementHolder)(rows = (Container)this.element).getParent();
      return ((OwnerNode)parts.getParent()).getOwner().getDescription();
   }
}
