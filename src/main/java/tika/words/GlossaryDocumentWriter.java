/*
 * Writes a glossary document as its own package. createMainPart adds a root part and relates
 * glossary/document.xml to it. writeMainContent writes the w:glossaryDocument root and a
 * w:docParts wrapper, then visits the document so visitBuildingBlockStart emits each block's
 * properties and section content. The element layout mirrors what GlossaryDocumentReader reads.
 */
package tika.words;

import tika.words.internal.Guid;
import tika.words.internal.PackagePart;

/**
 * Writes Glossary segment (word\glossary directory).
 */
final class GlossaryDocumentWriter extends DocxWriter
{
    /**
     * Creates instance of the writer object.
     */
    GlossaryDocumentWriter(OoxmlSaver saver)
    {
        super(saver, saver.getDocument().getGlossaryDocument(), saver.getWarningCallback());
    }

	/**
	 * Creates part for the {@link #getDocument()}.
	 */
	@Override
	protected final PackagePart createMainPart() throws Exception
	{
		// The root part has no parent, and the glossary document part is added as a child of it
		// through the glossary relationship type.
		PackagePart mainPart = getPackage().addRootPart(null, getDocumentOptions().getRootRelType());
		return getPackage().addPart(mainPart, "glossary/document.xml", 
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document.glossary+xml", 
			getDocumentOptions().getGlossaryRelType());
	}
	
    /**
     * Writes the main content of the document.
     */
    @Override
	protected final void writeMainContent() throws Exception
    {
        DocxPartWriter xml = getCurrentWriter();
        xml.writeWordDocumentRoot("w:glossaryDocument");
        
        xml.startElement("w:docParts");
        
        // Visiting the document calls visitBuildingBlockStart for each block between the docParts
        // tags.
        getDocument().accept(this);
        
        xml.endElement();
        
        xml.endDocument();
    }

    @Override
	public final int visitBuildingBlockStart(BuildingBlock block) throws Exception
    {
        // Properties are written before the body, and both elements are closed within this call.
        getCurrentWriter().startElement("w:docPart");
        
        writeBuildingBlockProperties(block);
        
        getCurrentWriter().startElement("w:docPartBody");
        
        writeSections(block);
        
        getCurrentWriter().endElement(); // w:docPartBody
        
        getCurrentWriter().endElement(); // w:docPart
        
        return 1;
    }
    
    private void writeBuildingBlockProperties(BuildingBlock block)
    {
        DocxPartWriter xml = getCurrentWriter();
        
        xml.startElement("w:docPartPr");
        xml.startElement("w:name");
        xml.writeTrueOnlyElement("w:decorated", block.isFlagged());
        xml.writeAttribute("w:val", block.getName());
        xml.endElement(); // w:name
        xml.writeElement("w:style", block.getStyle());
        xml.startElement("w:category");
        xml.writeElement("w:name", block.getCategory());
        xml.writeElement("w:gallery", DateParser.formatGallery(block.getGallery()));
        xml.endElement(); // w:category
        
        // Type 0 writes no w:types at all. Type 7 is written as w:all, matching the reader, and
        // any other type as a single w:type.
        if (block.getType() != 0)
        {
            xml.startElement("w:types");
            if (block.getType() == 7)
                xml.writeBooleanElement("w:all", true);
            else
                xml.writeElement("w:type", DateParser.formatType(block.getType()));
            xml.endElement(); // w:types
        }

        xml.startElement("w:behaviors");
        xml.writeElement("w:behavior", DateParser.formatBehavior(block.getBehavior()));
        xml.endElement(); // w:behaviors
        xml.writeElement("w:description", block.getDescription());
        
        // The guid is omitted when it equals Guid.EMPTY; otherwise it is formatted with "B" and
        // uppercased.
        if (!block.getGuidKey().equals(Guid.EMPTY))
            xml.writeElement("w:guid", block.getGuidKey().format("B").toUpperCase());
        
        xml.endElement(); // w:docPartPr
    }
}
