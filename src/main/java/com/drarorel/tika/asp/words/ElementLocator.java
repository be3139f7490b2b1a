/*
 * Finds the element at a vertical position inside a node and records a status code for it; callers
 * call locate, then read getElement and getStatus. Part type 32 goes through a PathResolver. Other
 * nodes are treated as boxes, may step back through previous boxes, and get their status from
 * ElementPositionUtil.
 */
package com.drarorel.tika.asp.words;

final class ElementLocator {
   private ElementNode element;
   /**
    * Set to 0 when the field has no layout, 9 when the limit flag is enabled, 3 when a box other
    * than the starting one yields 1, and otherwise to the value ElementPositionUtil returns.
    */
   private int status;
   private PathResolver helper;

   final ElementNode getElement() {
      return this.element;
   }

   final int getStatus() {
      return this.status;
   }

   final void locate(ElementNode node, int position, boolean flag) throws Exception {
      // Node type 32 is handled as a LineNode. Every other node is cast to BoxLayout, which
      // throws ClassCastException for any other kind.
      if (node.getPartType() == 32) {
         this.locateField((LineNode)node, position, flag);
      } else {
         this.locateNode((BoxLayout)node, position, flag);
      }

   }

   private void locateField(LineNode field, int position, boolean flag) throws Exception {
      // Created on the first field lookup and reused for later ones.
      if (this.helper == null) {
         this.helper = new PathResolver();
      }

      this.element = this.helper.findNode(field, position);
      if (!field.hasLayout()) {
         this.status = 0;
      } else {
         // The offset is relative to the top of the found element; position 120 with an element
         // top of 100 gives 20.
         this.status = ElementPositionUtil.getFieldStatus((LineNode)this.element, position - this.element.getTop(), flag);
      }

   }

   private void locateNode(BoxLayout box, int position, boolean flag) throws Exception {
      this.element = box;
      FlagValue limit;
      if ((limit = ElementPositionUtil.getLimit(box)).isEnabled()) {
         this.status = 9;
      } else {
         // Clamps the position so the search goes no further than the limit; position 500 with
         // limit 300 uses 300.
         int target = Math.min(position, limit.getValue());
         BoxLayout current = box;
         if ((box.getContainer().getPartType() == 2)) {
            // Steps back until a box starts at or above the target or has vertical content; each
            // previous node must be a BoxLayout for the cast to hold.
            while(current.getTop() > target && !current.hasVerticalContent()) {
               current = (BoxLayout)current.getPreviousNode();
            }

            this.element = current;
         }

         // The offset is measured from the top of the element that was finally chosen, which may
         // be an earlier box than the one passed in.
         this.status = ElementPositionUtil.getBoxStatus(current, target - this.element.getTop(), flag);
         if (this.element != box && this.status == 1) {
            this.status = 3;
         }

         // For status 5 outside container type 2, each cell box is visited from the row head
         // through getPrev until a first one is reached. In every cell whose shading has items,
         // the key of its first item is added again.
         if (!(box.getContainer().getPartType() == 2) && this.status == 5) {
            BoxLayout original = box;
            RowBox row;
            TableCellBox cellBox = (TableCellBox)((row = (RowBox)box.getOwner()).getHead());

            while(cellBox != null && !cellBox.isFirst()) {
               ResizableEntity cell = cellBox.getFirstCell();

               while(cell != null) {
                  SpanCollector shading;
                  if ((shading = cell.getOrCreateShading(false)) != null && shading.getItems().getCount() > 0) {
                     int firstIndex = shading.findFirstIndex();
                     shading.addAndRefresh(shading.getItems().get(firstIndex).getKey());
                  }

                  cell = (ResizableEntity)cell.getPrevious();
               }

               TableCellBox visited = cellBox;
               cellBox = (TableCellBox)cellBox.getPrev();
            }
         }

      }
   }
}
