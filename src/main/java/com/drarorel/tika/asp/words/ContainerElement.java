/*
 * A layout item of kind 8 that owns an AxisSelector of children and sends visitors to their
 * visitNote method.
 */
package com.drarorel.tika.asp.words;

final class ContainerElement extends DiagramLayoutItem {
   @Override
   final void accept(LayoutDefVisitor visitor) {
      visitor.visitNote(this);
   }

   @Override
   final int getKind() {
      return 8;
   }

   final AxisSelector getChildren() {
      return this.children;
   }

   private AxisSelector children = new AxisSelector();
}
