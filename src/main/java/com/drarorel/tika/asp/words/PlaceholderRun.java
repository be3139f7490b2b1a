package com.drarorel.tika.asp.words;

final class PlaceholderRun extends TextRun5
{
    public PlaceholderRun(DocumentPart runElement) throws Exception
    {
        super(runElement);
    }

    @Override
    final void accept(NodeVisitor2 visitor) throws Exception
    {
        visitor.visitNote(this);
    }

    /**
     * The source must be a BaseFieldNode, or the cast fails.
     */
    final boolean isHidden3() throws Exception
    {
        return ((BaseFieldNode)this.source).isSatisfied();
    }
}
