package com.drarorel.tika.asp.words;

final class PlaceholderRun extends LayoutTextRun
{
    public PlaceholderRun(DocumentPart runElement) throws Exception
    {
        super(runElement);
    }

    @Override
    final void accept(LayoutTreeVisitor visitor) throws Exception
    {
        visitor.visitNote(this);
    }

    /**
     * Whether the box is marked (a checked check box). The source must be a BaseFieldNode, or
     * the cast fails.
     */
    final boolean isMarked() throws Exception
    {
        return ((BaseFieldNode)this.source).isSatisfied();
    }
}
