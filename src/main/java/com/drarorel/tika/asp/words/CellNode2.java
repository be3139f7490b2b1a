package com.drarorel.tika.asp.words;

/**
 * Layout part of type 32: the piece of a paragraph (its owner, a LineBoxNode) that lies in one
 * container. Its children are the paragraph's spans (SpanEntity).
 */
class CellNode2 extends ElementNode {
    @Override
    final int getPartType() { return 32; }
}
