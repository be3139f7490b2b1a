/*
 * Exports a document as plain text by visiting it, with subclasses appending text to whichever
 * buffer getCurrentBuffer returns. save resets the state, visits each section in order, and then
 * writes the main buffer followed by the secondary one in the options' encoding. The options'
 * export mode decides where each section's headers and footers go. Mode 2 sends them to the
 * secondary buffer, so they come after all body text, while mode 1 visits types 1 and 3 around the
 * body in the main buffer. The output field is the one piece of shared state: it points at the
 * main buffer except while exportHeadersFooters runs.
 */
package com.drarorel.tika.asp.words;

abstract class TextExporterBase extends DocumentVisitor implements SaveOptionsWriter {
    @Override
    public final SaveOutputParameters save(DocumentShapeState context) throws Exception {
        // saveOptions must be a TxtSaveOptionsBase; any other options type fails here with a
        // ClassCastException before any output is made.
        initialize(context.document, (TxtSaveOptionsBase)context.saveOptions);
        fileName = context.fileName;
        // Every top-level child of the document is cast to Section.
        for (var node = document.getFirstChild(); node != null; node = node.getNextSibling())
            visitSection((Section)node);

        var writer = new com.drarorel.tika.asp.words.internal.BufferedWriter2(context.context, options.getEncodingHolder());
        // The secondary buffer, which holds mode-2 headers and footers, is written after all body
        // text.
        writer.write(output.toString());
        writer.write(secondaryOutput.toString());
        writer.flush();

        return new SaveOutputParameters("text/plain");
    }

    /**
     * Resets both buffers, so only this node's text is returned.
     */
    final String exportNode(Node note, TxtSaveOptionsBase options) throws Exception {
        // Unlike save, this does not reset fileName, which keeps whatever the last save set.
        initialize(note.getDocument(), options);
        note.accept(this);
        // Only the main buffer is returned; any text the visit put in the secondary buffer is
        // dropped.
        return output.toString();
    }

    static String getRunText(Run run) {
        var value = run.getText();
        // property 885, when present, supplies the text to export instead of the run's own
        if (run.getRunProperties().containsKey(885)) {
            // The stored value must be a FractionData, or the cast fails.
            var math = (FractionData)run.getRunProperties().get(885);
            value = math.getText();
        }

        // Capitals apply when either the run's font or its paragraph mark's font has all caps set.
        if (run.getFont().getAllCaps() || isAllCaps(run))
            value = value.toUpperCase();

        return value;
    }

    protected void exportHeadersFooters(Section section) throws Exception {
        // Headers and footers go to the secondary buffer; output must be switched back to main
        // before the body is visited.
        output = secondaryOutput;
        // Types are visited in the array's order, 0 to 5, each at most once per section.
        for (var headerFooterType : headerFooterTypes) {
            visitHeaderFooter(section, headerFooterType);
            // A paragraph break follows each header or footer that exists.
            if (section.getHeadersFooters().getByHeaderFooterType(headerFooterType) != null)
                com.drarorel.tika.asp.words.internal.NodeUtils.append(output, options.getParagraphBreak());
        }

        output = mainOutput;
    }

    private void visitHeaderFooter(Section section, int type) throws Exception {
        var base = section.getHeadersFooters().getByHeaderFooterType(type);
        if (base != null)
            base.accept(this);
    }

    private static int[] headerFooterTypes = new int[] { 0, 1, 2, 3, 4, 5 };

    private void visitSection(Section section) throws Exception {
        if (options.getExportHeadersFootersMode() == 2)
            exportHeadersFooters(section);

        // Mode 1 writes header-footer types 1 and 3 inline, before and after the body.
        if (options.getExportHeadersFootersMode() == 1)
            visitHeaderFooter(section, 1);

        // A section with no body still gets its headers and footers.
        if (section.getBody() != null)
            section.getBody().accept(this);

        if (options.getExportHeadersFootersMode() == 1)
            visitHeaderFooter(section, 3);
    }

    private static boolean isAllCaps(Run run) {
        var paragraph = run.getParentParagraph();
        // Returns false when the paragraph, its mark or the mark's font is missing.
        return paragraph != null && paragraph.getParagraphBreakFont() != null && paragraph.getParagraphBreakFont().getAllCaps();
    }

    private void initialize(DocumentBase document, TxtSaveOptionsBase options) {
        this.document = document;
        this.options = options;
        mainOutput = new StringBuilder();
        secondaryOutput = new StringBuilder();
        // Output starts on the main buffer, so body text lands there unless exportHeadersFooters
        // has switched it.
        output = mainOutput;
    }

    final DocumentBase getDocument() {
        return document;
    }

    final StringBuilder getCurrentBuffer() {
        return output;
    }

    /**
     * This is always the secondary buffer, whatever output currently points to.
     */
    protected final StringBuilder getTextBuffer() {
        return secondaryOutput;
    }

    protected final TxtSaveOptionsBase getOptions() {
        return options;
    }

    protected final String getFileName() {
        return fileName;
    }

    private TxtSaveOptionsBase options;
    private DocumentBase document;
    private StringBuilder output;
    private StringBuilder mainOutput;
    private StringBuilder secondaryOutput;
    private String fileName;
}
