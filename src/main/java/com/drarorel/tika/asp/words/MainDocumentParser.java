/*
 * Reads the main document part into a Document. initializeBody fixes the order: first the warning
 * callback is attached, then the theme, body, document finishing, VBA data and toolbar settings
 * are read. After that the glossary part is loaded into its own GlossaryDocument, and finally
 * section page sizes are capped. The document and body reader are kept in fields because the later
 * steps use them directly.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.OpcDocument;
import com.drarorel.tika.asp.words.internal.PartHandle;
import java.util.Iterator;

class MainDocumentParser extends AbstractDocumentReader {


    /**
     * The document and section handler are kept here as well as in the base class so the methods
     * below can reach them directly.
     */
    MainDocumentParser(OpcDocument fileStore, PartHandle inputSource, Document document, LoadOptions loadOptions, DocumentCompliance compliance, StylesReader stylesReader, BodyReader sectionHandler, NumberingReader listHandler, SectionReader primaryHandler) throws Exception {
        super(fileStore, inputSource, document, loadOptions, compliance, stylesReader, sectionHandler, listHandler, primaryHandler);
        this.document2 = document;
        this.sectionHandler = sectionHandler;
    }

    @Override
    boolean isPendingFlag() {
        return false;
    }


    @Override
    protected void initializeBody() throws Exception {
        // The warning callback is attached first, so warnings from every later step reach it.
        getDocument().setWarningCallback(getLoadOptions().getWarningCallback());
        ThemePartReader.readThemePart(this);
        readDocumentBody();
        finishDocument();
        VbaSuppDataLoader.readVbaData(this);
        ToolbarSettingsReader.read(this);
        readGlossary();
        clampPageSize();
    }

    private void readDocumentBody() throws Exception {
        // An absent space attribute reads as "" and so turns preserve-space off.
        setPreserveSpace("preserve".equals(getNodeBuilder().getAttribute("space", "")));
        while (getNodeBuilder().moveToNextChild("document")) {
            // Index 0 is "background", parsed as a shape; index 1 is "body".
            switch (knownElements.indexOf(getNodeBuilder().getLocalName())) {
                case 0:
                    ShapeParser.parseShape(this);
                    break;
                case 1:
                    readBody(document2);
                    break;
                default:
                    // An unrecognized child first gets a section and body created if needed, then
                    // is written through the body reader.
                    readUnknownElement();
                    break;
            }
        }
        // The alt-chunk section is read once the document's children are exhausted.
        readAltChunkSection();
    }

    private void readUnknownElement() throws Exception {
        ensureSectionAndBody(document2);
        sectionHandler.writeElement(this);
    }

    private void readGlossary() throws Exception {
        com.drarorel.tika.asp.words.internal.PartHandle handle;
        // With no glossary relationship, the document gets no GlossaryDocument at all.
        if ((handle = resolveFile(getBaseFile(), getResourceCache().getGlossaryRelationship())) == null) {
            return;
        }
        document2.setGlossaryDocument(new GlossaryDocument());
        GlossaryDocumentReader glossaryReader;
        (glossaryReader = DocumentReaderFactory.createGlossaryReader(getFileStore(), handle, document2.getGlossaryDocument(), getLoadOptions(), document2.getComplianceInfo())).postProcess();
        glossaryReader.finishDocument();
    }

    /**
     * Width and height are checked separately, each with its own warning. A section with width
     * 4000 and height 5000 ends with both at 3052.8 and two warnings emitted.
     */
    private void clampPageSize() {
        Iterator iterator = document2.getSections().iterator();
        while (iterator.hasNext()) {
            Section section;
            if ((section = (Section) iterator.next()).getPageSetup().getPageWidth() > 3052.8) {
                section.getPageSetup().setPageWidth(3052.8);
                emitWarning(WarningType.MINOR_FORMATTING_LOSS, WarningSource.DOCX, "PageWidth has been truncated.");
            }
            if (section.getPageSetup().getPageHeight() > 3052.8) {
                section.getPageSetup().setPageHeight(3052.8);
                emitWarning(WarningType.MINOR_FORMATTING_LOSS, WarningSource.DOCX, "PageHeight has been truncated.");
            }
        }
    }

    /**
     * Returns the same Document that was passed to the constructor.
     */
    @ReservedForInternalUse
    @Deprecated
    public final Document getDocument() {
        return document2;
    }

    private Document document2;
    private BodyReader sectionHandler;
    private static final KeywordTable knownElements = new KeywordTable(
            new String[] { "background", "body" });
}
