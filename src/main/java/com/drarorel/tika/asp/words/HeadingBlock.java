/*
 * Abstract heading field parser that reports kind 2, carries a level, and accepts only kind-1
 * nodes that the superclass also accepts.
 */
package com.drarorel.tika.asp.words;

abstract class HeadingBlock extends AbstractFieldParser {
   @Override
   final boolean accepts(MarkdownNode node) {
      return node.getKind() == 1 ? super.accepts(node) : false;
   }

   final int getLevel() {
      return this.level;
   }

   @Override
   final int getKind() {
      return 2;
   }

   final void setLevel(int level) {
      this.level = level;
   }

   private int level;
}
