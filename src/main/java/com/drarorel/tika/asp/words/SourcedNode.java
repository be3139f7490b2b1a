package com.drarorel.tika.asp.words;

class SourcedNode extends LayoutResult
{
    private com.drarorel.tika.asp.words.internal.Transform sourceNode;

    SourcedNode(com.drarorel.tika.asp.words.internal.RectF r, com.drarorel.tika.asp.words.internal.Drawable b) {
        super(r, b);
        // Every sourced node starts flagged as hit, with no source node set.
        this.hit = true;
    }

    final com.drarorel.tika.asp.words.internal.Transform getSourceNode() {
        return this.sourceNode;
    }

    final void setSourceNode(com.drarorel.tika.asp.words.internal.Transform value) {
        this.sourceNode = value;
    }
}
