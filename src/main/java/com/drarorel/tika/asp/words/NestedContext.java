/*
 * Builds the node structure for row nodes and forwards deeper events to a child visitor. At depth
 * one a node becomes a StringNode in the container, each run a Run2 under it, and each structural
 * shape a BooleanNode under the run with a new CompositeVisitor writing into it. enterNode,
 * enterRun and enterShape must come in that order, because each appends to the node the previous
 * one created.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BooleanNode;
import com.drarorel.tika.asp.words.internal.CompositeNode;
import com.drarorel.tika.asp.words.internal.Run2;
import com.drarorel.tika.asp.words.internal.StringNode;

final class NestedContext {
   private DocumentState context;
   private CompositeNode container;
   private StringNode fieldInfo;
   private Run2 runInfo;
   private BooleanNode shapeInfo;
   private CompositeVisitor childContext;
   private int depth;

   public NestedContext(DocumentState context, CompositeNode container) {
      this.context = context;
      this.container = container;
   }

   public final void enterNode(RowNode node) {
      // Post-increment: at depth 0 the node is handled here and depth becomes 1; at depth 1 or
      // more it goes to the child visitor, e.g. a second node raises depth from 1 to 2.
      if (this.depth++ > 0) {
         this.childContext.onNodeStart(node);
      } else {
         this.fieldInfo = new StringNode(node.getDescription3());
         this.container.appendChild(this.fieldInfo);
      }
   }

   public final void exitNode(RowNode node) {
      // Mirrors enterNode: at depth 2 the end is forwarded and depth drops to 1; at depth 1 the
      // field node is released and depth returns to 0.
      if (this.depth-- > 1) {
         this.childContext.onNodeEnd(node);
      } else {
         this.fieldInfo = null;
      }
   }

   public final void enterRun(TableRowLayout run) {
      if (this.depth > 1) {
         this.childContext.onRunStart(run);
      } else {
         this.runInfo = new Run2();
         this.fieldInfo.appendChild(this.runInfo);
      }
   }

   public final void exitRun(TableRowLayout run) {
      if (this.depth > 1) {
         this.childContext.onRunEnd(run);
      } else {
         this.runInfo = null;
      }
   }

   public final void enterShape(TableCellLayout shape) {
      if (this.depth > 1) {
         this.childContext.onShapeStart(shape);
      } else if (isStructural(shape)) {
         // This cast chain expects the shape source to be a ResizableEntity whose container is a RowBox
         // owned by a TableBox.
         ResizableEntity cell = (ResizableEntity)shape.source;
         RowBox row = (RowBox)cell.getOwner();
         this.shapeInfo = new BooleanNode(((Column)row.getOwner()).isSimpleBlock());
         this.runInfo.appendChild(this.shapeInfo);
         this.childContext = new CompositeVisitor(this.context, this.shapeInfo);
      }
   }

   private static boolean isStructural(TableCellLayout shape) {
      // Merge types 1, 2 and 4 count as structural; 0, 3 and any other value do not, and such
      // shapes at depth 1 create nothing.
      switch(shape.getMergeType()) {
      case 0:
      case 3:
         return false;
      case 1:
      case 2:
      case 4:
         return true;
      default:
         return false;
      }
   }

   public final void exitShape(TableCellLayout shape) {
      if (this.depth > 1) {
         this.childContext.onShapeEnd(shape);
      } else if (isStructural(shape)) {
         this.shapeInfo = null;
         this.childContext = null;
      }
   }

   public final boolean isNested() {
      return this.depth > 0;
   }

   public final CompositeVisitor getChildContext() {
      return this.childContext;
   }
}
