/*
 * Serializes revision marks as aml:annotation elements, with border and shading overrides. The
 * start methods for formatting, insert/delete and move changes open aml:annotation plus
 * aml:content and leave both open for writeRevisionEnd. The numbering, insert/delete and move mark
 * methods close the annotation before returning. All of them share writeAnnotationStart for the
 * id, author, date and w:type attributes.
 */
package com.drarorel.tika.asp.words;


/**
 * Writes revisions as aml:annotation elements. Every annotation opened here must be closed, either
 * within the same method or later by writeRevisionEnd.
 */
final class RevisionAwareWriter extends WordXmlWriter {
    private IWarningCallback warningCallback;

    RevisionAwareWriter(com.drarorel.tika.asp.words.internal.InputSource target, boolean

    indent, IWarningCallback warningCallback) throws Exception {
        super(target, new com.drarorel.tika.asp.words.internal.DefaultCharsetWrapper(false), indent, true);
        this.warningCallback = warningCallback;
    }

    @Override
    protected final void writeBorderBody(String s, Border border) {
        writeElementWithAttrs(s, "w:val", SdtEnumParser.formatLineStyle(border.getLineStyle()), "w:sz", Integer.valueOf
                (border.getRawLineWidth()), "wx:bdrwidth", Integer.valueOf(com.drarorel.tika.asp.words.internal.NodeUtils
                .toTwips(border.getLineThicknessPt())), "w:space", Integer.valueOf(border.getRawDistance()),
                "w:color", border.getColorValue(), "w:shadow", nullIfFalse(border.getShadow()), "w:frame", nullIfFalse
                (border.isFrame()));
    }

    @Override
    final void writeShading(Shading shading) {
        // Null or inherited shading writes nothing, so only shading set on this element produces a
        // w:shd element.
        if (shading == null || shading.isInherited()) {
            return;
        } else {
            writeElementWithAttrs("w:shd", "w:val", EnumParser.formatTexture(shading.getTexture(), false), "w:color",
                    shading.getForegroundPatternColorData(), "w:fill", shading.getBackgroundPatternColorData());
            return;
        }
    }

    @Override
    final void writeRevisionStart(RevisionInfo attributes, String s, int i) {
        // Leaves both aml:annotation and aml:content open. writeRevisionEnd closes them in
        // reverse order.
        writeAnnotationStart(i, attributes.getAuthor(), attributes.getDateTime(), "Word.Formatting");
        writeStartElement("aml:content");
    }

    @Override
    final void writeInsertDeleteStart(InsertDeleteRevision revision, int i) {
        // For InsertDeleteRevision, type 0 means insertion and any other type deletion, matching
        // the types createRevision in AnnotationDispatcher gives on reading.
        String type = revision.getType() == 0 ? "Word.Insertion" : "Word.Deletion";
        writeAnnotationStart(i, revision.getAuthor(), revision.getDateTime(), type);
        writeStartElement("aml:content");
    }

    @Override
    final void writeMoveStart(MoveRevision move, int i) {
        // Move types are read differently: type 1 is written as Word.Insertion and any other type
        // as Word.Deletion, whereas InsertDeleteRevision type 1 is a deletion.
        String type = move.getType() == 1 ? "Word.Insertion" : "Word.Deletion";
        writeAnnotationStart(i, move.getAuthor(), move.getDateTime(), type);
        writeStartElement("aml:content");
    }

    @Override
    final void writeRevisionEnd() {
        closeElementNamed("aml:content");
        closeElementNamed("aml:annotation");
    }

    @Override
    final void writeNumberingChange(ListLevelProperties numbering, int i) {
        // Legal numbering is written as Word.Insertion, the kind
        // AnnotationDispatcher.readRevisionRun turns back into legal numbering. w:original is
        // added only for a non-default style, and since no aml:content is opened, the annotation
        // is closed here.
        String type = numbering.getLegalNumbering() ? "Word.Insertion" : "Word.Numbering";
        writeAnnotationStart(i, numbering.getAuthor(), numbering.getDateTime(), type);
        if (numbering.hasNonDefaultStyle()) {
            writeElementString("w:original", SdtLockMode.describeNumberFormat(numbering));
        }
        closeElementNamed("aml:annotation");
    }

    @Override
    final void writeInsertDeleteRevision(InsertDeleteRevision revision, int i) {
        String type = revision.getType() == 0 ? "Word.Insertion" : "Word.Deletion";
        writeAnnotationStart(i, revision.getAuthor(), revision.getDateTime(), type);
        closeElementNamed("aml:annotation");
    }

    @Override
    final void writeMoveRevision(MoveRevision move, int i) {
        // Type 2 moves produce no annotation at all.
        if (move.getType() == 2) {
            return;
        } else {
            String type = move.getType() == 1 ? "Word.Insertion" : "Word.Deletion";
            writeAnnotationStart(i, move.getAuthor(), move.getDateTime(), type);
            closeElementNamed("aml:annotation");
            return;
        }
    }

    @Override
    final void writeCellInsertDeleteRevision(InsertDeleteRevision revision, int i) {
        // Table cell revisions are not written; only a warning is reported
        if (warningCallback != null) {
            com.drarorel.tika.asp.words.NodeUtils.warn(warningCallback, WarningType.MINOR_FORMATTING_LOSS, WarningSource.WORD_ML, "Table cell edit revisions are lost.");
        }
        return;
    }

    /**
     * Opens aml:annotation without closing it, so the caller must close it. The date is omitted
     * when it equals DateValue.MIN_VALUE, mirroring readComment, and author and type go through
     * writeAttributeIfNotEmpty.
     */
    private void writeAnnotationStart(int i, String author, com.drarorel.tika.asp.words.internal.DateValue date, String type) {
        writeStartElement("aml:annotation");
        writeIntAttribute("aml:id", i);
        writeAttributeIfNotEmpty("aml:author", author);
        if (!com.drarorel.tika.asp.words.internal.DateValue.areEqual(date, com.drarorel.tika.asp.words.internal.DateValue.MIN_VALUE)) {
            writeAttributeIfNotEmpty("aml:createdate", com.drarorel.tika.asp.words.internal.IntParser.formatDate(date));
        }
        writeAttributeIfNotEmpty("w:type", type);
    }
}
