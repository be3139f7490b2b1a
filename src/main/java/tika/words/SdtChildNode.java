/*
 * Base for text nodes placed under an SdtWrapperNode, and getSdt reaches the tag through that
 * parent.
 */
package tika.words;

abstract class SdtChildNode extends TextContentNode
{
    protected SdtChildNode(Document doc, String text) throws Exception
    {
        super(doc, text);
    }

    final StructuredDocumentTag getSdt()
    {
        getParentNode();
        // Throws ClassCastException if the parent is not an SdtWrapperNode, and
        // NullPointerException if there is no parent.
        return (StructuredDocumentTag)(((SdtWrapperNode)getParentNode()).getNode());
    }
}
