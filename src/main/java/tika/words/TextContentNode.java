package tika.words;

/**
 * Base wrapper node for the text of another object: chart titles, chart series names and
 * SDT titles.
 *
 * The node holds one paragraph with a single run that contains the text.
 */
abstract class TextContentNode extends WrapperNode2
{
    /**
     * The paragraph and run are built here, so a new node already holds its text.
     */
    protected TextContentNode(Document doc, String text) throws Exception
    {
        super(doc);
        appendText(doc, text);
    }

    private void appendText(Document doc, String text) throws Exception
    {
        Paragraph para = new Paragraph(doc);
        para.appendChild(new Run(doc, text));
        appendChild(para);
    }

    @Override
    final boolean canContain(Node node)
    {
        return node.getNodeType() == 8;
    }

    @Override
    final void trimChildren()
    {
        // The text without its last character goes back to the wrapped object.
        String text = getText();
        // If getText returns an empty string, substring throws an index exception.
        setText(text.substring(0, text.length() - 1));
    }

    protected abstract void setText(String value);

    /**
     * Text nodes are never bound to a node: setNode throws and getNode returns null.
     */
    @Override
    final void setNode(Node node)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    final Node getNode()
    {
        return null;
    }
}
