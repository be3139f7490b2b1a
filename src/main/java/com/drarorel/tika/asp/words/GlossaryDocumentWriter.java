package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.PartHandle;

/// <summary>
///   Implements generation of the Glossary document part in the Wordprocessing ML format.
/// </summary>
final class GlossaryDocumentWriter extends OoxmlExportVisitor
{
    GlossaryDocumentWriter(DocumentSaver saver)
    {
        super(saver, saver.getDocument().getGlossaryDocument(), saver.getWarningCallback());
    }

    /// <summary>Creates the glossary document part.</summary>
    @Override
    protected final PartHandle createMainPart() throws Exception
    {
        // The glossary part is related from the main document part (the package's root part)
        // with the glossary relationship type, as word/glossary/document.xml.
        PartHandle mainPart = getPackage().getRelatedPart(null, getNameProvider().getMainDocumentType());

        String partName = "glossary/document.xml";
        return getPackage().addPart(mainPart, partName,
                getNameProvider().getGlossaryContentType(),
                getNameProvider().getGlossaryRelationship());
    }

    /// <summary>Saves main body of the document.</summary>
    @Override
    protected final void writeDocumentBody() throws Exception
    {
        XmlWriter writer = getCurrentWriter();

        writer.writeDocumentRoot("w:glossaryDocument");
        // Every building block visited below is written inside this one w:docParts element.
        writer.writeStartElement("w:docParts");

        // Export the tree
        getDocument().accept(this);

        writer.endElement(); // w:docParts
        writer.endDocument();
    }

    /// <summary>Export the building block node.</summary>
    @Override
    public final int visitBuildingBlockStart(BuildingBlock block) throws Exception
    {
        getCurrentWriter().writeStartElement("w:docPart");

        // Properties must precede the body inside w:docPart.
        writeProperties(block);

        getCurrentWriter().writeStartElement("w:docPartBody");
        writeBuildingBlockBody(block);
        // The first endElement closes w:docPartBody and the second closes w:docPart.
        getCurrentWriter().endElement();

        getCurrentWriter().endElement();

        return 1;
    }

    /**
     * The block's sections are exported as in the main document; this visit skips the block
     * itself (visitBuildingBlockStart returns 1), so the children are walked here.
     */
    private void writeBuildingBlockBody(BuildingBlock block) throws Exception
    {
        block.acceptChildren(this);
    }

    private void writeProperties(BuildingBlock block)
    {
        XmlWriter writer = getCurrentWriter();
        writer.writeStartElement("w:docPartPr");

        writer.writeStartElement("w:name");
        // The decorated flag and the name go as attributes of w:name, the same pair
        // parseDecoration reads back.
        writer.writeBooleanAttribute("w:decorated", block.isFlagSet());
        writer.writeAttributeIfNotEmpty("w:val", block.getName());
        writer.endElement();
        writer.writeStringValue("w:style", block.getStyle());

        writer.writeStartElement("w:category");
        writer.writeStringValue("w:name", block.getCategory());
        writer.writeStringValue("w:gallery", ValueConverter.formatGallery(block.getGallery()));
        writer.endElement();

        // A type of 0 omits w:types entirely, and type 7 is written as the "all" flag instead of a
        // w:type child; the reader maps "all" back to 7.
        if (block.getType() != 0) {
            writer.writeStartElement("w:types");
            if (block.getType() == 7)
                writer.writeBooleanAttribute("w:all", true);
            else
                writer.writeStringValue("w:type", ValueConverter.formatType(block.getType()));

            writer.endElement();
        }

        writer.writeStartElement("w:behaviors");
        writer.writeStringValue("w:behavior", ValueConverter.formatBehavior(block.getBehavior()));
        writer.endElement();

        writer.writeStringValue("w:description", block.getDescription());
        // The guid is omitted when it equals the empty id; otherwise it is written upper-cased.
        if (!block.getGuidValue().equals(ClassId.EMPTY))
            writer.writeStringValue("w:guid", block.getGuidValue().format("B").toUpperCase());

        writer.endElement();
    }
}
