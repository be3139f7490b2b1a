/*
 * Leaf wrapper holding one paragraph with one run of text. Subclasses decide where edited text is
 * stored via setTextValue. It wraps no real node of its own, so rebinding is refused and
 * getWrappedNode gives null.
 */
package com.drarorel.tika.asp.words;

abstract class TextNodeBase extends ChartNodeBase {
    protected TextNodeBase(Document document, String text) throws Exception
    {
        super(document);
        appendTextParagraph(document, text);
    }
    
    private void appendTextParagraph(Document document, String text) throws Exception
    {
        Paragraph para = new Paragraph(document);
        // A single run means getText reflects exactly the text passed here.
        para.appendChild(new Run(document, text));
        this.appendChild(para);
    }
    
    @Override
    final boolean isValidChild(Node node)
    {
        return node.getNodeType() == NodeType.PARAGRAPH;
    }
    
    @Override
    final void stripTrailingCharacter()
    {
        String text = this.getText();
        // Drops the last character and writes the rest back: "Sales" becomes "Sale". Empty text
        // makes substring throw, because the end index would be -1.
        this.setTextValue(text.substring(0, 0 + (text.length() - 1)));
    }
    
    protected abstract void setTextValue(String p0);
    
    @Override
    final void setWrappedNode(Node value)
    {
        throw new UnsupportedOperationException();
    }
    
    @Override
    final Node getWrappedNode()
    {
        // Leaves return null, so getWrappedNodeOf on a leaf gives null; the parent holds the real
        // node.
        return null;
    }
}
