/*
 * Adapts a structured document tag to InlineContext so that run-formatting code can treat it like
 * an inline node. Direct reads and every edit go straight to the tag's run attribute collection.
 * Inherited and expanded lookups are handed to NodeUtils with this adapter as context.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class SdtRunPropertyAccess implements InlineContext
{
    SdtRunPropertyAccess(StructuredDocumentTag sdt)
    {
        this.sdt = sdt;
    }

    @Override
    public final Object getDirectRunAttr(int attrId)
    {
        return sdt.getRunAttributes().getDirectAttr(attrId);
    }

    @Override
    public final Object fetchInheritedRunAttr(int attrId)
    {
        return NodeUtils.fetchInheritedRunAttr(this, attrId);
    }

    @Override
    public final void setRunAttr(int attrId, Object value)
    {
        sdt.getRunAttributes().setAttr(attrId, value);
    }

    @Override
    public final void removeRunAttr(int attrId)
    {
        sdt.getRunAttributes().remove(attrId);
    }

    @Override
    public final void clearRunAttrs()
    {
        sdt.getRunAttributes().clear();
    }

    @Override
    public final Paragraph getParentParagraph_IInline()
    {
        // The tag's parent node, narrowed to Paragraph through CollectionUtil.safeCast.
        return CollectionUtil.safeCast(sdt.getParentNode(), Paragraph.class);
    }

    @Override
    public final DocumentBase getDocument_IInline()
    {
        return sdt.getDocument();
    }

    /**
     * Replacing the collection is ignored; changes have to go through setRunAttr and the other
     * edit methods, or through the object from getRunPr_IInline, which is the tag's own
     * collection.
     */
    @Override
    public final void setRunPr_IInline(RunProperties2 value)
    {
        // 不做任何处理
    }

    @Override
    public final RunProperties2 getExpandedRunPr_IInline(int options)
    {
        return NodeUtils.getExpandedRunPr(this, options);
    }

    @Override
    public final RunProperties2 getRunPr_IInline()
    {
        return sdt.getRunAttributes();
    }

    private StructuredDocumentTag sdt;
}
