package com.drarorel.tika.asp.words;

/**
 * Layout part of type 8: the piece of a table row (its owner, a RowBox) that lies in one
 * container. Its children are the row's cell parts (ResizableEntity).
 */
class BoxLayout extends ElementNode {
    @Override
    final int getPartType() { return 8; }
}
