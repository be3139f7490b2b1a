/*
 * Reads the main document part. runPasses attaches warnings, reads the theme, and walks the
 * document element's children, where background gives shape properties, body gives content, and
 * anything else opens a section and body first. It then closes the open section and flushes
 * context. VBA and customizations load next, then the glossary is read by a separate reader that
 * runs its own full read phases. Finally, oversized page dimensions are capped.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.PackagePart;
import tika.words.internal.PartStore;

import java.util.Iterator;

class MainDocumentReader extends DocumentReaderBase {
    MainDocumentReader(PartStore store,
                           PackagePart source, Document document, LoadOptions options,
                           CompatibilitySettings compat, StylesReader styles,
                           BodyReader bodyReader, NumberingParser numbering,
                           SectionPropsReader sectionReader) throws Exception {
        super(store, source, document,
                        options, compat, styles, bodyReader, numbering, sectionReader);
        this.mainDocument = document;
        this.bodyReader = bodyReader;
    }

    @Override
    protected void runPasses() throws Exception {
        NodeUtils.attachWarnings(this, this.getLoadOptions().getWarningCallback());
        ThemeParser.readThemePart(this);
        readBodyElements();
        flushContext();
        DocumentVbaLoader.load(this);
        CustomizationParser.parse(this);
        readGlossary();
        truncatePageSizes();
    }

    @Override
    boolean isInFrame()
    {
        return false;
    }

    private void readBodyElements() throws Exception {
        // The keep-layout flag follows the document element's space attribute being "preserve".
        setKeepLayout("preserve".equals(getXmlReader().getAttr("space", "")));
        while (getXmlReader().hasElement("document")) {
            // Index 0 of tagNames is background and index 1 is body.
            switch (tagNames.indexOf(getXmlReader().getLocalName())) {
                case 0:
                    ShapeReader.readShapeProperties(this);
                    break;
                case 1:
                    readBodyContent(this.mainDocument);
                    break;
                default:
                    readUnknownElement();
            }
        }
        // Once the document element ends, any body still open is closed into its section.
        ensureSectionBody();
    }

    private void readUnknownElement() throws Exception {
        ensureSectionAndBody(this.mainDocument);
        this.bodyReader.onEnd(this);
    }

    /**
     * The glossary relationship name comes from the document options and is resolved from the main
     * part. Without it, nothing happens. Otherwise a new GlossaryDocument is attached, and a
     * separate reader fills it through runReadPhases followed by flushContext.
     */
    private void readGlossary() throws Exception {
        PackagePart glossary;
        if ((glossary = resolveRelation(getMainPart(), getDocumentOptions().getGlossaryName())) == null) {
            return;
        }
        this.mainDocument.setGlossaryDocument(new GlossaryDocument());
        GlossaryDocumentReader glossaryReader =
                ReaderFactory
                        .newDocumentDirector(getPartStore(), glossary,
                                this.mainDocument.getGlossaryDocument(), this.getLoadOptions(), this.mainDocument.getCompliancePolicy());
        glossaryReader.runReadPhases();
        glossaryReader.flushContext();
    }

    @ReservedForInternalUse
    @Deprecated
    public final Document getDocument() {
        return this.mainDocument;
    }

    /**
     * Each section's width and height are checked separately. Example: a width of 4000 becomes
     * 3052.8 with one warning, and a section with both dimensions over the limit reports two
     * warnings.
     */
    private void truncatePageSizes() {
        Iterator iterator = this.mainDocument.getSections().iterator();
        while (iterator.hasNext()) {
            Section section = (Section) iterator.next();
            if (section.getPageSetup().getPageWidth() > 3052.8D) {
                section.getPageSetup().setPageWidth(3052.8D);
                reportWarning(65536, 9, "PageWidth has been truncated.");
            }
            if (section.getPageSetup().getPageHeight() > 3052.8D) {
                section.getPageSetup().setPageHeight(3052.8D);
                reportWarning(65536, 9, "PageHeight has been truncated.");
            }
        }
    }

    private Document mainDocument;
    private BodyReader bodyReader;
    private static final KeywordTable tagNames = new KeywordTable("background", "body");
}
