/*
 * Adapts a structured document tag to the MarkerNode interface, so run-formatting code can treat
 * the tag like an inline node. Direct reads, writes, removals and clears go straight to the tag's
 * run attribute collection. Inherited and expanded lookups go through InlineHelper with this
 * adapter as the node.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;

final class SdtRunAttrAdapter implements MarkerNode {
    SdtRunAttrAdapter(StructuredDocumentTag sdt) {
        tag = sdt;
    }

    @Override
    public final Object getDirectRunAttr(int attrKey) {
        return tag.getRunAttrs().getOwn(attrKey);
    }

    @Override
    public final Object fetchInheritedRunAttr(int attrKey) {
        return InlineHelper.fetchInheritedAttr(this, attrKey);
    }

    @Override
    public final void setRunAttr(int attrKey, Object value) {
        tag.getRunAttrs().setLocal(attrKey, value);
    }

    @Override
    public final void removeRunAttr(int attrKey) {
        tag.getRunAttrs().remove(attrKey);
    }

    @Override
    public final void clearRunAttrs() {
        tag.getRunAttrs().clear();
    }

    @Override
    public final Paragraph getParentParagraph_IInline() {
        // Passes the tag's parent node through NodeUtils.asType against Paragraph.
        return NodeUtils.asType(tag.getParentNode(), Paragraph.class);
    }

    @Override
    public final DocumentBase getDocument_IInline() {
        return tag.getDocument();
    }

    /**
     * The value is ignored, and getRunPr_IInline keeps returning the tag's own collection.
     */
    @Override
    public final void setRunPr_IInline(RunAttrCollection value) { }

    @Override
    public final RunAttrCollection getExpandedRunPr_IInline(int flags) {
        return InlineHelper.getExpandedRunPr(this, flags);
    }

    @Override
    public final RunAttrCollection getRunPr_IInline() {
        return tag.getRunAttrs();
    }

    private StructuredDocumentTag tag;
}
