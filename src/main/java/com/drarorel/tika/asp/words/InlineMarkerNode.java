package com.drarorel.tika.asp.words;

class InlineMarkerNode extends TypedNode implements HyperlinkSource
{
    InlineMarkerNode(Node node)
    {
        super(9217);
        this.sourceNode = node;
        Node ancestor = node.getAncestor(InlineStory.class);
        if (ancestor != null)
        {
            switch (ancestor.getNodeType())
            {
                case NodeType.COMMENT:
                    this.markerType = 4;
                    return;
                case NodeType.FOOTNOTE:
                    // Footnote marker type follows the footnote type.
                    this.markerType = ((Footnote) ancestor).getFootnoteType() == FootnoteType.FOOTNOTE ? 2 : 3;
            }
        }

    }

    @Override
    final int getStoryType()
    {
        return this.markerType;
    }

    @Override
    final int getLength()
    {
        return 1;
    }

    @Override
    final String getText() throws Exception
    {
        if ((this.markerType == 2 || this.markerType == 3) && this.getContainer() != null)
        {
            return ((NoteLayoutStory) this.getContainer().getOwner()).getStartNode().getText();
        }

        String text = this.sourceNode.getText();
        char referenceChar = this.sourceNode.getText().charAt(0);
        switch (referenceChar)
        {
            case '\u0002':
                return "1";
            case '\u0005':
                return " ";
            default:
                throw new IllegalStateException("Unexpected reference char.");
        }
    }

    @Override
    public final String getFirstName()
    {
        if (this.getSettings().isAnnotationEnabled() && this.getParentNode() instanceof NoteStoryBase && this.spanReference == null)
        {
            this.spanReference = com.drarorel.tika.asp.words.internal.MessageFormatter.format("#_AsposeWordsSpanRef{0}", this.hashCode());
        }

        return this.spanReference;
    }

    @Override
    public final String getSecondName()
    {
        return null;
    }

    @Override
    final DocumentNode copy() throws Exception
    {
        Object copy = new InlineMarkerNode(this.sourceNode);
        this.copyBaseTo((DocumentNode) copy);
        return (DocumentNode) copy;
    }

    @Override
    final int getKindMask()
    {
        return 1024;
    }

    private String spanReference;
    private int markerType;
    private Node sourceNode;
}
