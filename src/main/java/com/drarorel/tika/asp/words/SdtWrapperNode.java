/*
 * Wraps a structured document tag with one editable title child, kind 4. The child reads the tag
 * through this wrapper, so rebinding only needs to swap the stored tag.
 */
package com.drarorel.tika.asp.words;

final class SdtWrapperNode extends ChartNodeBase {
    SdtWrapperNode(Document document, StructuredDocumentTag node) throws Exception
    {
        super(document);
        this.sdtNode = node;
        this.appendTitleChild(document);
    }
    
    private void appendTitleChild(Document document) throws Exception
    {
        // Built from the tag's current title; later edits flow back through
        // SdtTitleNode.setTextValue.
        Node child = new SdtTitleNode(document, this.sdtNode.getTitle());
        this.appendChild(child);
    }
    
    @Override
    final boolean isValidChild(Node node)
    {
        return node instanceof SdtChildNode;
    }
    
    @Override
    final void setWrappedNode(Node value)
    {
        // No child resync is needed, since SdtChildNode.getSdtNode always reads the tag through
        // this field.
        this.sdtNode = (StructuredDocumentTag)value;
    }
    
    @Override
    final Node getWrappedNode()
    {
        return this.sdtNode;
    }
    
    @Override
    final int getNodeKind()
    {
        return 4;
    }
    
    private StructuredDocumentTag sdtNode;
}
