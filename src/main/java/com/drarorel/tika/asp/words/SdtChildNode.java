/*
 * Base for text nodes placed under a structured document tag wrapper. They keep no link to the
 * tag; they reach it through their parent wrapper.
 */
package com.drarorel.tika.asp.words;

abstract class SdtChildNode extends TextNodeBase {
    protected SdtChildNode(Document document, String text) throws Exception
    {
        super(document, text);
    }
    
    final StructuredDocumentTag getSdtNode()
    {
        this.getParentNode();
        // Only valid while attached to an SdtWrapperNode; a detached node throws here.
        final SdtWrapperNode wrapper = (SdtWrapperNode)this.getParentNode();
        return (StructuredDocumentTag)wrapper.getWrappedNode();
    }
}
