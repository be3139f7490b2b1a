/*
 * Holds the text of a ChartTitle. The title text is copied in on construction, and setText writes
 * edited text back to whichever title is bound at that moment.
 */
package tika.words;

/**
 * Node for a chart title.
 */
class ChartTitleNode extends ChartTextNode
{
    ChartTitleNode(Document doc, ChartTitle title) throws Exception
    {
        super(doc, title.getText());
        this.title = title;
    }

    @Override
    protected final void setText(String text)
    {
        title.setText(text);
    }

    @Override
    int getKind()
    {
        // Kind 1 marks a main chart title, and the axis subclass overrides it with 3.
        return 1;
    }

    final ChartTitle getTitle()
    {
        return this.title;
    }

    /**
     * Rebinds the node without refreshing the text it holds.
     */
    final void setTitle(ChartTitle title)
    {
        this.title = title;
    }

    private ChartTitle title;
}
