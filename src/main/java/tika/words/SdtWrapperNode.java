/*
 * Wraps a structured document tag with one SdtTagNode child holding the tag's title, and accepts
 * only SdtChildNode children.
 */
package tika.words;

/**
 * Wrapper node for a Structured Document Tag (SDT).
 */
final class SdtWrapperNode extends WrapperNode2
{
    SdtWrapperNode(Document doc, StructuredDocumentTag sdt) throws Exception
    {
        super(doc);
        this.sdt = sdt;
        appendTitleNode(doc);
    }

    private void appendTitleNode(Document doc) throws Exception
    {
        SdtTagNode tag = new SdtTagNode(doc, sdt.getTitle());
        appendChild(tag);
    }

    @Override
    final boolean canContain(Node node)
    {
        return node instanceof SdtChildNode;
    }

    @Override
    final void setNode(Node node)
    {
        // Unlike the chart wrapper, rebinding leaves the child alone, so its text stays that of
        // the previously bound tag.
        sdt = (StructuredDocumentTag)node;
    }

    @Override
    final Node getNode()
    {
        return sdt;
    }

    @Override
    final int getKind()
    {
        // NodeMapper.getSdtNode searches the ancestors for kind 4.
        return 4;
    }

    private StructuredDocumentTag sdt;
}
