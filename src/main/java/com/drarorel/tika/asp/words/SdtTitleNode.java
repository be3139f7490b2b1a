/*
 * Text node holding a structured document tag's title, kind 5. Writes go to the tag found through
 * the parent wrapper.
 */
package com.drarorel.tika.asp.words;

final class SdtTitleNode extends SdtChildNode {
    SdtTitleNode(Document document, String text) throws Exception
    {
        super(document, text);
    }
    
    @Override
    protected final void setTextValue(String title)
    {
        StructuredDocumentTag node = this.getSdtNode();
        // Keeps tag and title in step: with tag "Name" and title "Name", setting "City" sets both.
        // With tag "id1" and title "Name", only the title changes.
        if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(node.getTag(), node.getTitle())) {
            node.setTag(title);
        }
        node.setTitle(title);
    }
    
    @Override
    final int getNodeKind()
    {
        return 5;
    }
}
