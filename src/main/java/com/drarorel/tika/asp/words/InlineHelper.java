/*
 * Static helpers that resolve a MarkerNode's run formatting from its document, its own run
 * attributes and its parent paragraph. fetchInheritedAttr looks up a single attribute along the
 * style chain. getExpandedRunPr layers whole collections into a fresh RunAttrCollection, so later
 * layers override earlier ones. Both find the character style through the style index stored as
 * attribute 50 of the node's attributes.
 */
package com.drarorel.tika.asp.words;

/**
 * Run formatting of nodes that sit inline in a paragraph (runs, shapes, inline tags, equations):
 * what they inherit from their styles, and their complete run properties.
 * <p>
 * The expand flags are those of Paragraph.buildParaMarkRunProps: 0x8 the final revisions view of
 * the paragraph style, 0x10 the formatting before a formatting revision, 0x80 the styles only,
 * without the node's own attributes.
 */
final class InlineHelper
{
    private InlineHelper()
    {
    }

    /**
     * The value a run attribute takes when the node does not set it: from the node's character
     * style, then from the paragraph style, then from the document defaults.
     */
    static Object fetchInheritedAttr(MarkerNode inline, int attrKey)
    {
        DocumentBase doc = inline.getDocument_IInline();
        RunAttrCollection own = inline.getRunPr_IInline();
        Object value;

        Style charStyle = getCharacterStyle(doc, own);
        // Stops at the first non-null answer; a character style that lacks the attribute falls
        // through to the paragraph.
        if (charStyle != null && (value = charStyle.resolveAttr(attrKey, false)) != null)
            return value;

        Paragraph paragraph = inline.getParentParagraph_IInline();
        // Once a paragraph exists, its style's answer is returned even when it is null, so the
        // document defaults are consulted only for nodes outside a paragraph.
        if (paragraph != null)
            return paragraph.getParagraphStyle(0).resolveAttr(attrKey, true);

        return doc != null ? doc.getStyles().getDefaultRunAttributes().getOwn(attrKey) : null;
    }

    /**
     * A new collection holding every run attribute of the node: the paragraph style's run
     * attributes (with the document defaults), then the character style's, then the node's own.
     */
    static RunAttrCollection getExpandedRunPr(MarkerNode inline, int flags)
    {
        RunAttrCollection result = new RunAttrCollection();
        DocumentBase doc = inline.getDocument_IInline();
        Paragraph paragraph = inline.getParentParagraph_IInline();

        if (paragraph != null)
        {
            // Flag 0x8 picks paragraph style variant 1 instead of 0, and 0x80 is removed from the
            // flags passed to the style.
            paragraph.getParagraphStyle((flags & 0x8) != 0 ? 1 : 0).applyRunAttrs(result, flags & ~0x80);
        }
        else if (doc != null)
        {
            // Without a paragraph, the result starts from the document defaults instead.
            doc.getStyles().getDefaultRunAttributes().copyAllWithDefaultsTo(result);
        }

        WordAttrCollection own = inline.getRunPr_IInline();
        if (own == null)
            return result;
        // With flag 0x10 and an attached collection, its revision props replace the own
        // attributes, and the character style below is then looked up from those.
        if ((flags & 0x10) != 0 && own.hasAttrCollection())
            own = own.getAttrCollection().getRevisionProps();

        Style charStyle = getCharacterStyle(doc, own);
        // The defaults were copied with the paragraph style already.
        if (charStyle != null)
            charStyle.applyRunAttrs(result, flags & ~0x81);

        if ((flags & 0x80) == 0)
            own.copyAllWithDefaultsTo(result);
        return result;
    }

    /**
     * The character style the attributes name (attribute 50), or null.
     */
    private static Style getCharacterStyle(DocumentBase doc, AttrCollection attrs)
    {
        if (doc == null || attrs == null)
            return null;
        Object index = attrs.getOwn(50);
        // A missing or non-Integer value yields null rather than an error.
        return index instanceof Integer ? doc.getStyles().getByIndex((Integer) index, false) : null;
    }
}
