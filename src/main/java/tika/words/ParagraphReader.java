/*
 * Builds one Paragraph node for each paragraph element. It enters the node in the builder, flushes
 * the pending run and nodes, and applies pending table-style and run formatting. It then reads the
 * element's attributes unless the load level is set and walks the children. The property child
 * goes to the change reader and every other child goes to the run dispatcher. Finally it finishes
 * and leaves the node, returning whether the properties marked a section end.
 */
package tika.words;

import tika.words.internal.KeywordTable;

final class ParagraphReader extends ElementMatcher {
    ParagraphReader(ParagraphChangeReader paraState, ContentDispatcher runReader) {
        this.propertyChangeReader = paraState;
        this.runReader = runReader;
    }

    @Override
    final boolean matches(BaseDocumentBuilder builder) throws Exception {
        boolean isSectionEnd = false;
        Paragraph para = new Paragraph(builder.getDocument());
        builder.enterNode(para);
        // The pending run is flushed with empty run properties before the new paragraph is
        // tracked, so that earlier content does not land in it.
        BodyElementReader.flushRun(builder, new RunProperties2());
        builder.flushPendingNodes();
        builder.trackNode(para);
        // Pending formatting is applied once, then discarded.
        if (builder.tableStyles.getCount() > 0) {
            builder.tableStyles.applyTo(para.getParagraphAttrs());
            builder.runProps.applyTo(para.getBreakRunAttrs());
            // Both lists are cleared only when tableStyles had entries; pending run properties
            // alone are left in place.
            builder.tableStyles.clear();
            builder.runProps.clear();
        }
        // Attributes are skipped entirely when the load options have a level set.
        if (!builder.getLoadOptions().isLevelSet())
            readParagraphProperties(builder, para);
        ElementReader2 reader = builder.getNodeWriter();
        // Moves the reader from any attribute back to the element so that the child walk starts
        // from it.
        reader.moveToElement();
        while (reader.moveToNextChild("p")) {
            switch (names.indexOf(reader.getLocalName())) {
            case 0:
                // If there are several property children, only the last one's section-end result
                // is kept.
                isSectionEnd = this.propertyChangeReader.readProperties(builder, para.getParagraphAttrs(), para.getBreakRunAttrs());
                break;
            default:
                this.runReader.end(builder);
                break;
            }
        }
        // Resets the nesting level that attribute case 6 may have raised while reading the
        // attributes.
        reader.setNestingLevel(0);
        builder.getCurrentNode();
        reader.setCurrentNode(builder.getCurrentNode());
        NodeUtils.finishParagraph((Paragraph)builder.getCurrentNode());
        // The paragraph is finished before the builder leaves it.
        builder.leaveNode(8);
        return isSectionEnd;
    }

    /**
     * Each attribute is parsed as an integer. Integer.MIN_VALUE signals an unparsed value and is
     * skipped in every case except textId. Attributes with no case, such as rsidDel, are ignored.
     */
    private static void readParagraphProperties(BaseDocumentBuilder builder, Paragraph para) {
        ElementReader2 reader = builder.getNodeWriter();
        while (reader.moveToNextAttribute()) {
            switch (names.indexOf(reader.getLocalName())) {
            case 1:
                int templateId = StyleValues.parseIntegerValue(reader.getValue());
                para.setParaId(templateId);
                // The paragraph is registered by id only when the id parsed, the id is pending or
                // present in the numbering map, and the paragraph has an ancestor for code 19.
                if (templateId != Integer.MIN_VALUE &&
                        (builder.pendingEntries.contains(templateId) || builder
                        .getNumberingMap().containsKey(templateId)) &&
                        para.getAncestor(19) != null)
                    builder.paragraphs.put(templateId, para);
                break;
            case 2:
                para.setTextId(StyleValues.parseIntegerValue(reader.getValue()));
                break;
            case 4:
                templateId = StyleValues.parseIntegerValue(reader.getValue());
                if (templateId != Integer.MIN_VALUE)
                        para.getParagraphAttrs().setAttr(1580, Integer.valueOf(templateId));
                break;
            case 5:
                templateId = StyleValues.parseIntegerValue(reader.getValue());
                if (templateId != Integer.MIN_VALUE)
                        para.getBreakRunAttrs().setAttr(40, templateId);
                break;
            case 6:
                templateId = StyleValues.parseIntegerValue(reader.getValue());
                if (templateId != Integer.MIN_VALUE)
                        reader.setNestingLevel(templateId);
                break;
            case 7:
                templateId = StyleValues.parseIntegerValue(reader.getValue());
                if (templateId != Integer.MIN_VALUE)
                        para.getBreakRunAttrs().setAttr(30, templateId);
                break;
            }
        }
    }

    /**
     * Shared with ReaderFactory and used for the property child of each paragraph.
     */
    private ParagraphChangeReader propertyChangeReader;

    private ContentDispatcher runReader;

    /**
     * Indices 0 and 1 are the property element and id attribute; indices 2 to 7 are the other
     * paragraph attributes read above.
     */
    private static final KeywordTable names = new KeywordTable("pPr", "paraId", "textId", "rsidDel", "rsidP", "rsidR", "rsidRDefault", "rsidRPr");
}
