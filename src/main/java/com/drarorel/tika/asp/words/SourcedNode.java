package com.drarorel.tika.asp.words;

/**
 * A laid-out rectangle of a drawing with the transform of the node it was taken from.
 */
class SourcedNode extends DrawingRegion
{
    private com.drarorel.tika.asp.words.internal.Transform sourceNode;

    SourcedNode(com.drarorel.tika.asp.words.internal.RectF r, com.drarorel.tika.asp.words.internal.Drawable b) {
        super(r, b);
        // Every sourced node starts with its value set, and with no source node.
        this.hasValue = true;
    }

    final com.drarorel.tika.asp.words.internal.Transform getSourceNode() {
        return this.sourceNode;
    }

    final void setSourceNode(com.drarorel.tika.asp.words.internal.Transform value) {
        this.sourceNode = value;
    }
}
