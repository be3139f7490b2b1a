/*
 * Turns annotation elements read through XmlReader into document-model objects. Bookmarks and
 * comment ranges become nodes inserted by the builder. Insertion and deletion marks become
 * InsertDeleteRevision values. Formatting changes on sections, cells and rows become RevisionInfo
 * objects, while paragraph and run formatting are passed to the content handler. Each entry point
 * wraps the reader in a RevisionReader and returns early if it is not valid (readComment checks
 * completeness and returns null), then switches on the kind's index in the shared elementNames
 * table. Insertion and deletion around run content are registered with builder.moveRangeTracker
 * before the nested content is read, and resolved afterwards.
 */
package com.drarorel.tika.asp.words;

/**
 * Instances carry the two handlers needed by the non-static readers; the static methods use only
 * their arguments and static helpers such as ReaderRegistry.
 */
final class AnnotationDispatcher {
    /**
     * Receives the pPr and rPr content of formatting annotations, in readRevisionContent and
     * readRevisions.
     */
    private ContentStreamFactory contentHandler;
    /**
     * Parses the sectPr found inside a formatting annotation, for readPropertyAnnotation.
     */
    private SectionHandler propertyHandler;

    AnnotationDispatcher(ContentStreamFactory contentHandler, SectionHandler propertyHandler) {
        this.contentHandler = contentHandler;
        this.propertyHandler = propertyHandler;
    }

    /**
     * Handles one annotation at the current reader position, inserting bookmark and comment-range
     * nodes through the builder. Insertion and deletion annotations instead wrap nested content
     * that readAnnotations reads, and readAnnotations calls back here for nested annotations, so
     * the two methods recurse into each other.
     */
    static void readBookmarkOrComment(XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        RevisionReader revision;
        if (!(revision = new RevisionReader(reader)).isValid()) {
            return;
        }
        // Case numbers are positions in elementNames. A kind of "Word.Comment.End" gives index 3
        // and inserts a CommentRangeEnd, while a kind with no case here, such as "Word.Formatting"
        // at 7, falls to the unsupported warning.
        switch (elementNames.indexOf(revision.getKind())) {
            case 0:
                // The id-to-name entry lets the matching Bookmark.End, which carries only an id,
                // find the bookmark name later.
                builder.getIdToNameMap().put(revision.getId(), revision.getName());
                BookmarkStart start = new BookmarkStart(builder.getDocument(), revision.getName());
                // Column bounds are applied only when both are non-negative; if either is
                // negative, neither setter is called.
                if (revision.getFirstColumn() >= 0 && revision.getLastColumn() >= 0) {
                    start.setFirstColumn(revision.getFirstColumn());
                    start.setLastColumn(revision.getLastColumn());
                }
                builder.insertNode(start);
                break;
            case 1:
                String s;
                // An end whose id was never recorded by a start is dropped without a warning.
                // Removing the entry after inserting means a second end with the same id also
                // finds nothing and is dropped.
                if ((s = com.drarorel.tika.asp.words.internal.NodeUtils.findInMap(builder.getIdToNameMap(), (Object)Integer.valueOf(revision.getId()))) != null) {
                    builder.insertNode(new BookmarkEnd(builder.getDocument(), s));
                    com.drarorel.tika.asp.words.internal.NodeUtils.removeFromMap(builder.getIdToNameMap(), Integer.valueOf(revision.getId()));
                }
                break;
            case 2:
                builder.insertNode(new CommentRangeStart(builder.getDocument(), revision.getId()));
                break;
            case 3:
                builder.insertNode(new CommentRangeEnd(builder.getDocument(), revision.getId()));
                break;
            case 4:
                // Type 0 is used for insertions and 1 for deletions. The mark must be added before
                // readAnnotations reads the enclosed content and resolved only after it, so the
                // tracker holds the mark for exactly the content read in between.
                InsertDeleteRevision w = createRevision(revision, 0);
                builder.moveRangeTracker.addMark(w);
                readAnnotations(builder);
                builder.moveRangeTracker.resolveMovedContent(w);
                break;
            case 5:
                w = createRevision(revision, 1);
                builder.moveRangeTracker.addMark(w);
                readAnnotations(builder);
                builder.moveRangeTracker.resolveMovedContent(w);
                break;
            default:
                builder.emitUnsupportedWarning(revision.getKind());
        }
    }

    /**
     * Records a numbering change on a paragraph as ListLevelProperties carrying the revision's
     * author and date, with the kind deciding which flag is set. This mirrors
     * RevisionAwareWriter.writeNumberingChange, which writes legal numbering back as
     * Word.Insertion and other numbering as Word.Numbering.
     */
    static void readRevisionRun(ParagraphAttrCollection paragraph, XmlReader reader) {
        RevisionReader revision;
        if (!(revision = new RevisionReader(reader)).isValid()) {
            return;
        }
        ListLevelProperties numbering;
        (numbering = new ListLevelProperties()).setAuthor(revision.getAuthor());
        numbering.setDateTime(revision.getDate());
        switch (elementNames.indexOf(revision.getKind())) {
            case 6:
                // For Word.Numbering (index 6), the numbering text is applied before the
                // properties are marked custom and attached to the paragraph.
                ContentStreamFactory.applyNumbering(numbering, revision.getNumberingText());
                numbering.setCustomNumbering(true);
                paragraph.setListFormat(numbering);
                break;
            case 4:
                numbering.setLegalNumbering(true);
                paragraph.setListFormat(numbering);
                break;
            default:
                // Any other kind leaves the paragraph unchanged and only raises a warning through
                // the reader.
                reader.emitWarning(16777216, 13, "Unexpected annotation type.");
                break;
        }
    }

    /**
     * Reads a Word.Formatting annotation for paragraph properties. Within each content child of
     * the annotation, every pPr element is passed with the revision to contentHandler.readContent,
     * and other children are skipped. Any other kind only produces an unsupported warning.
     */
    final void readRevisionContent(XmlDocumentReaderBase builder, ParagraphAttrCollection paragraph, RunAttrCollection properties) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        RevisionReader revision;
        if (!(revision = new RevisionReader(reader)).isValid()) {
            return;
        }
        switch (elementNames.indexOf(revision.getKind())) {
            case 7:
                while (reader.moveToNextChild("annotation")) {
                    switch (elementNames.indexOf(reader.getLocalName())) {
                        case 8:
                            while (reader.moveToNextChild("content")) {
                                switch (elementNames.indexOf(reader.getLocalName())) {
                                    case 9:
                                        contentHandler.readContent(builder, paragraph, properties, revision);
                                        break;
                                    default:
                                        reader.skipElement();
                                }
                            }
                            break;

                        default:
                            reader.skipElement();
                    }
                }

                break;

            default:
                builder.emitUnsupportedWarning(revision.getKind());
                break;
        }
    }

    /**
     * Same nesting as readRevisionContent, but the content child searched for is sectPr, and its
     * properties are parsed by propertyHandler into the given SectionFormat.
     */
    final void readPropertyAnnotation(SectionFormat paragraph, XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        RevisionReader revision;
        if (!(revision = new RevisionReader(reader)).isValid()) {
            return;
        }
        switch (elementNames.indexOf(revision.getKind())) {
            case 7:
                while (reader.moveToNextChild("annotation")) {
                    switch (elementNames.indexOf(reader.getLocalName())) {
                        case 8:
                            while (reader.moveToNextChild("content")) {
                                switch (elementNames.indexOf(reader.getLocalName())) {
                                    case 10:
                                        SectionFormat paragraphCopy = paragraph;
                                        // The clone must be taken before clear(), because it keeps
                                        // the attributes held before the revision; clear() then
                                        // lets processSection fill the format from the sectPr. The
                                        // clone is copied back into the format and wrapped in a
                                        // RevisionInfo with the revision's author and date.
                                        WordAttrCollection collection = (WordAttrCollection)paragraph.deepClone();
                                        paragraph.clear();
                                        propertyHandler.processSection(builder, paragraph);
                                        collection.copyAttrsTo(paragraph);
                                        paragraph.setAttrCollection(new RevisionInfo(collection, revision
                                                .getAuthor(), revision.getDate()));
                                        break;
                                    default:
                                        reader.skipElement();
                                }
                            }
                            break;
                        default:
                            reader.skipElement();
                    }
                }

                break;
            default:
                builder.emitUnsupportedWarning(revision.getKind());
                break;
        }
    }

    /**
     * Cell variant of the formatting snapshot. Unlike the section and paragraph readers there is
     * no inner content loop: each content child of the annotation is read directly by the style
     * reader from ReaderRegistry into the cleared format.
     */
    static void readFormattingAnnotation(CellProperties format, XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        RevisionReader revision;
        if (!(revision = new RevisionReader(reader)).isValid()) {
            return;
        }
        switch (elementNames.indexOf(revision.getKind())) {
            case 7:
                while (reader.moveToNextChild("annotation")) {
                    switch (elementNames.indexOf(reader.getLocalName())) {
                        case 8:
                            CellProperties formatCopy = format;
                            WordAttrCollection collection = (WordAttrCollection)format.deepClone();
                            format.clear();
                            ReaderRegistry.getStyleReader().read(builder, format);
                            collection.copyAttrsTo(format);
                            format.setAttrCollection(new RevisionInfo(collection, revision.getAuthor(), revision.getDate()));
                            break;

                        default:
                            reader.skipElement();
                    }
                }

                break;

            default:
                builder.emitUnsupportedWarning(revision.getKind());
                break;
        }
    }

    /**
     * readInsertedRevision and readDeletedRevision differ only in the flag passed on, which
     * readRevisionBody uses to pick the properties reader for a Word.Formatting annotation.
     */
    static void readInsertedRevision(XmlDocumentReaderBase builder, PropertyCollection row) {
        readRevision(builder, row, true);
    }

    static void readDeletedRevision(XmlDocumentReaderBase builder, PropertyCollection row) {
        readRevision(builder, row, false);
    }

    /**
     * Insertion and deletion kinds store a mark on the row and return at once without reading
     * children; Word.Formatting passes each content child through readRevisionBody.
     */
    private static void readRevision(XmlDocumentReaderBase builder, PropertyCollection row, boolean inserted) {
        XmlReader reader = builder.getNodeBuilder();
        RevisionReader revision;
        if (!(revision = new RevisionReader(reader)).isValid()) {
            return;
        }
        switch (elementNames.indexOf(revision.getKind())) {
            case 4:
                addRevisionMark(row, revision, 0);
                return;
            case 5:
                addRevisionMark(row, revision, 1);
                return;
            case 7:
                while (reader.moveToNextChild("annotation")) {
                    switch (elementNames.indexOf(reader.getLocalName())) {
                        case 8:
                            readRevisionBody(builder, row, revision, inserted);
                            break;

                        default:
                            reader.skipElement();
                            break;
                    }
                }

                break;

            default:
                builder.emitUnsupportedWarning(revision.getKind());
                break;
        }
    }

    /**
     * Works on the row's own attribute collection. If that collection already has an attribute
     * collection, it is cleared first, and entry 10010 is removed. The flag then chooses
     * readTablePr (true) or readRowProperties (false), and the result is copied back and attached
     * as a RevisionInfo with the revision's author and date.
     */
    private static void readRevisionBody(XmlDocumentReaderBase builder, PropertyCollection row, RevisionReader revision, boolean inserted) {
        PropertyCollection rowCopy = row;
        WordAttrCollection collection;
        if ((collection = (WordAttrCollection)row.getAttributes()).hasAttrCollection()) {
            collection.clearAttributes();
        }
        row.remove(10010);
        if (inserted) {
            TablePropertiesReader.readTablePr(row, builder);
        } else {
            RowPropertiesReader.readRowProperties(row, builder);
        }
        collection.copyAttrsTo(row);
        row.setAttrCollection(new RevisionInfo(collection, revision.getAuthor(), revision.getDate()));
    }

    /**
     * Type 1 is stored under key 12 and type 0 under key 14, the same keys readRevisions uses on
     * run properties. The callers here pass only 0 or 1, so the exception is raised only for other
     * values.
     */
    private static void addRevisionMark(PropertyCollection row, RevisionReader revision, int i) {
        switch (i) {
            case 1:
                InsertDeleteRevision w = new InsertDeleteRevision(i, revision.getAuthor(), revision.getDate());
                PropertyCollection rowCopy = row;
                row.setLocal(12, w);
                return;

            case 0:
                w = new InsertDeleteRevision(i, revision.getAuthor(), revision.getDate());
                rowCopy = row;
                row.setLocal(14, w);
                return;

            default:
                throw new IllegalArgumentException("Unexpected revision type.");
        }
    }

    /**
     * Run-level counterpart. A Word.Formatting annotation hands each rPr inside its content
     * children to contentHandler.readRevisionItems, while insertion and deletion set a mark
     * directly on the run properties.
     */
    final void readRevisions(RunAttrCollection properties, XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        RevisionReader revision;
        if (!(revision = new RevisionReader(reader)).isValid()) {
            return;
        }
        switch (elementNames.indexOf(revision.getKind())) {
            case 7:
                while (reader.moveToNextChild("annotation")) {
                    switch (elementNames.indexOf(reader.getLocalName())) {
                        case 8:
                            while (reader.moveToNextChild("content")) {
                                switch (elementNames.indexOf(reader.getLocalName())) {
                                    case 11:
                                        contentHandler.readRevisionItems(builder, properties, revision);
                                        break;
                                    default:
                                        reader.skipElement();
                                }
                            }
                            break;
                        default:
                            reader.skipElement();
                    }
                }

                break;
            case 4:
                properties.setLocal(14, createRevision(revision, 0));
                return;
            case 5:
                properties.setLocal(12, createRevision(revision, 1));
                return;
            // Unlike the other readers, an unknown kind here is skipped without a warning.
            default:
                reader.skipElement();
                break;
        }
    }

    /**
     * Builds a mark of the given type, copying author and date from the reader; the callers pass 0
     * for Word.Insertion and 1 for Word.Deletion.
     */
    private static InsertDeleteRevision createRevision(RevisionReader revision, int type) {
        InsertDeleteRevision w;
        (w = new InsertDeleteRevision(type)).setAuthor(revision.getAuthor());
        w.setDateTime(revision.getDate());
        return w;
    }

    /**
     * Reads the children of each content element inside the current annotation. r elements go to
     * the run content reader, and nested annotation elements recurse through
     * readBookmarkOrComment, so a bookmark inside an insertion is still inserted. Other elements
     * at either level are skipped.
     */
    private static void readAnnotations(XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader;
        for (reader = builder.getNodeBuilder(); reader.moveToNextChild("annotation"); ) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 8:
                    while (reader.moveToNextChild("content")) {
                        switch (elementNames.indexOf(reader.getLocalName())) {
                            case 12:
                                ReaderRegistry.getRunContentReader().readContent(builder);
                                break;
                            case 13:
                                readBookmarkOrComment(builder);
                                break;
                            default:
                                reader.skipElement();
                        }
                    }
                    break;

                default:
                    reader.skipElement();
            }
        }
    }

    /**
     * Builds a Comment from an annotation, or returns null when RevisionReader reports it
     * incomplete, before any tracker scope is opened. The pushScope and popScope calls bracket the
     * reading of the comment body.
     */
    static Comment readComment(RunAttrCollection properties, XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        RevisionReader revision;
        if (!(revision = new RevisionReader(reader)).isComplete()) {
            return null;
        }
        builder.moveRangeTracker.pushScope();
        Comment comment;
        (comment = new Comment(builder.getDocument(), properties)).setIdInternal(revision.getId());
        comment.setAuthor(revision.getAuthor());
        comment.setInitial(revision.getInitials());
        // A revision whose date equals DateValue.MIN_VALUE leaves the comment's date untouched;
        // RevisionAwareWriter likewise omits aml:createdate for that value.
        if (!com.drarorel.tika.asp.words.internal.DateValue.areEqual(revision.getDate(), com.drarorel.tika.asp.words.internal.DateValue.MIN_VALUE)) {
            comment.setDateTimeRaw(com.drarorel.tika.asp.words.internal.DateValue.withKind(revision.getDate(), 2L));
        }
        while (reader.moveToNextChild("annotation")) {
            switch (elementNames.indexOf(reader.getLocalName())) {
                case 8:
                    BodyChildParser parser = ReaderRegistry.getBookmarkReader();
                    Comment commentCopy = comment;
                    XmlDocumentReaderBase builderCopy = builder;
                    BodyChildParser parserCopy = parser;
                    // Each content child is handed to builder.runWithComposite with the comment,
                    // and then the loop continues with the next child.
                    builderCopy.runWithComposite(commentCopy);
                    continue;
                default:
                    reader.skipElement();
                    break;
            }
        }
        builder.moveRangeTracker.popScope();
        return comment;
    }

    /**
     * Shared lookup for annotation kinds (indexes 0 to 7) and element local names (8 to 13). Every
     * switch in the class compares against these positions, so reordering entries changes which
     * case runs.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable elementNames = new com.drarorel.tika.asp.words.internal.KeywordTable("Word.Bookmark.Start",
            "Word.Bookmark.End", "Word.Comment.Start", "Word.Comment.End", "Word.Insertion", "Word.Deletion", "Word.Numbering", "Word.Formatting", "content", "pPr", "sectPr", "rPr", "r", "annotation");
}
