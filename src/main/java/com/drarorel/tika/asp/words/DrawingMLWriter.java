/*
 * Writes two DrawingML fragments through the visitor's current XmlWriter: the image reference
 * attributes of a blip, and a hyperlink element with its relationship and extension list.
 * writeDataModel only writes attributes, so it must be called while its element's start tag is
 * still open. Both methods create relationship ids as they write, through the visitor or the
 * writer's document.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * DrawingML pieces that the extension list writer writes inside the elements it opens: the image
 * reference of a blip and a hyperlink of non-visual drawing properties.
 */
final class DrawingMLWriter
{
    private DrawingMLWriter()
    {
    }

    /**
     * The attributes that refer to an image (as on a:blip or asvg:svgBlip): r:embed to the image
     * part of embedded data, r:link to a linked file. A null image writes nothing.
     */
    static void writeDataModel(BlipData image, OoxmlExportVisitor visitor) throws Exception
    {
        if (image == null)
            return;

        XmlWriter writer = visitor.getCurrentWriter();
        // An image can carry both embedded bytes and a link, in which case both r:embed and r:link
        // are written.
        if (image.hasImageData())
            writer.writeAttributeIfNotEmpty("r:embed", visitor.resolveBytes(image.getImageBytes()));
        if (StringUtil2.isNotEmpty(image.getLink()))
            writer.writeAttributeIfNotEmpty("r:link", visitor.resolveLink(image.getLink()));
    }

    /**
     * A hyperlink element (a:hlinkClick, a:hlinkHover) of type CT_Hyperlink: r:id of a new
     * external hyperlink relationship to the target, which the reader stored as the id; the target
     * frame and the tooltip when set, then the extension list.
     */
    static void writeHyperlink(String name, String target, String targetFrame, String tooltip,
            EndMarkerMap<DrawingElement> extensions, OoxmlExportVisitor visitor) throws Exception
    {
        // A shape without a link, frame or tooltip has no hyperlink element.
        if (!StringUtil2.isNotEmpty(target) && !StringUtil2.isNotEmpty(targetFrame) && !StringUtil2.isNotEmpty(tooltip)
                && extensions == null)
            return;
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement(name);
        // The element may stand outside a:graphic (wp:docPr), where the prefix is not declared.
        if (name.startsWith("a:"))
            writer.writeAttribute("xmlns:a", OoxmlNamespaces.lookupNamespace(6, visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT));
        // r:id is required; an empty one stands for a link without a target.
        String relationshipId = StringUtil2.isNotEmpty(target)
                ? writer.getDocument().getRelationships().addRelationship(
                        visitor.getContext().getStrictOptions().getTargetType(), StringUtil.encodeUrl(target), true)
                : "";
        writer.writeAttribute("r:id", relationshipId);
        if (StringUtil2.isNotEmpty(targetFrame))
            writer.writeAttribute("tgtFrame", targetFrame);
        if (StringUtil2.isNotEmpty(tooltip))
            writer.writeAttribute("tooltip", tooltip);
        // All attributes are written before this call, because the extension list writes child
        // content.
        ExtensionListWriter.writeExtensionList(extensions, visitor);
        writer.closeElementNamed(name);
    }
}
