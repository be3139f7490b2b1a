/*
 * Loads a word-processing package into a document tree, then repairs and links that tree. The
 * constructor stores the package, the main part and the style and numbering readers, and opens a
 * PartElement on the main part. postProcess reads the side parts, lets the subclass read the body
 * through initializeBody, and then runs the comment, shape, altChunk, list and table passes in a
 * fixed order. Readers form a stack: pushReader, swapReader, openReaderFor and createReader push
 * the current reader and make a new one current, and popReader restores it, so these calls must be
 * paired. Relationship ids always resolve against the current reader's owner part.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the state that the part readers share: the reader stack, the comments by id, queued
 * altChunks, the footnote reader and an image cache keyed by part name.
 */
abstract class AbstractDocumentReader extends XmlDocumentReaderBase implements ShapeSupplier {
    protected AbstractDocumentReader(com.drarorel.tika.asp.words.internal.OpcDocument fileStore, com.drarorel.tika.asp.words.internal.PartHandle baseFile, DocumentBase rootNode, LoadOptions loadOptions, DocumentCompliance compatSettings, StylesReader stylesReader, BodyReader paragraphSink, NumberingReader numberingReader, SectionReader sectionReader) throws Exception {
        super(rootNode, loadOptions, 9, compatSettings, paragraphSink, sectionReader);
        this.fileStore = fileStore;
        this.baseFile = baseFile;
        this.styleLoader = stylesReader;
        // The numbering reader is kept in shapeLoader, and postProcess calls readNumbering on it.
        this.shapeLoader = numberingReader;
        // The first reader takes its warning callback from the load options; pushReader later
        // copies the callback from whichever reader is current.
        this.currentReader = new PartElement(this.baseFile, loadOptions.getWarningCallback(), 9, compatSettings);
    }

    /**
     * Reads the package parts and post-processes the loaded document.
     */
    final void postProcess() throws Exception {

        // The fonts, settings, styles, numbering, people and comment parts are all read before
        // initializeBody reads the body.
        FontTableReader.readFonts(this);
        PackagePartReader.read(this);
        WebSettingsReader.readSettings(this);
        this.styleLoader.readStyles(this);
        this.shapeLoader.readNumbering(this);
        PeopleSectionReader.readPeople(this);
        CommentsExtendedReader.readCommentsExtended(this);
        CommentsIdsReader.readCommentsIds(this);
        CommentsExtensibleReader.readCommentsExtensible(this);
        CommentsReader.readComments(this);

        // getFootnote looks notes up in this reader, so it is built before the body is read.
        this.footnotes = new FootnoteReader(this);

        // Supplied by the subclass; every pass below works on the tree and the pending collections
        // filled while it runs.
        initializeBody();
        // Content controls above run level are wrapped around their ranges once every story is read.
        endCustomXmlContext();

        // Style defaults are applied only once the body is complete, so styles added during body
        // reading are covered too.
        for (Style style : getDocument().getStyles()) {
            com.drarorel.tika.asp.words.NodeUtils.applyStyleDefaults(style);
        }

        applyComments();
        flushZOrderedShapes();
        linkShapeIds();
        resolveShapeLists();
        applyPageNumberSettings();
        // altChunk content is imported only after the main tree and its shapes are final, and the
        // list and table passes run after it.
        insertAltChunks();

        // List styles are unlinked, then each list's style is pointed back at a surviving list,
        // then missing lists are created; the style references are cleared only at the very end.
        getDocument().getLists().unlinkListStyles();
        updateListStyles();
        ensureListsExist();

        finalizeTables();

        resolveShapeReferences();

        getDocument().getLists().clearListStyleReferences();
        applyCollectedStyles();
    }

    /**
     * Built on first use and then reused, with strict or transitional names taken from the import
     * settings.
     */
    final OoxmlNamespaces getResourceCache() {
        if (this.cachedResolver == null)
            this.cachedResolver = new OoxmlNamespaces(getImportSettings().isStrictCompliance());

        return this.cachedResolver;
    }

    /**
     * Points list styles whose linked list no longer resolves to a list that uses them.
     */
    private void updateListStyles() {
        for (List list : getDocument().getLists()) {
            linkListStyle(list);
        }

    }

    /**
     * Follows a chain of lists through their styles' list ids. It returns the first list with no
     * style, or a list whose style points back to itself. It returns null for null input or when a
     * link names a missing list. Example: list A's style carries the id of list B, and B has no
     * style, so B is returned; if no list has that id, null is returned.
     */
    private List resolveListRoot(List list) {
        while (list != null) {
            // If this list was not linked using a style, nothing to do.
            if (list.getStyle() == null)
                return list;

            // Try to get the list that the style links to using its list id number.
            // If result list is null then the list has been removed.
            List linkedList = getDocument().getLists().getListByListId(list.getStyle().getParagraphProps().getListId());
            if (linkedList == null)
                return null;

            // A list that links back to itself through its style ends the chain.
            if (linkedList.getListId() == list.getListId())
                return list;

            list = linkedList;
        }

        return null;
    }

    /**
     * Lists whose definition does not name a list style, and lists whose style has index 12, are
     * left alone. Example: the style carries list id 7 and no list 7 exists, so
     * resolveListRoot(null) gives null and the style is given this list's id.
     */
    private void linkListStyle(List list) {
        // Only list styles are considered.
        Style style = getDocument().getStyles().getByIndex(list.getListDefinition().getStyleId(), false);
        if (style == null || style.getType() != StyleType.LIST || style.getIndex() == 12)
            return;

        List targetList = getDocument().getLists().getListByListId(style.getParagraphProps().getListId());
        List newList = resolveListRoot(targetList);
        if (newList == null)
            style.getParagraphProps().setListId(list.getListId());

        // When the list the style points to has style id 12 in its definition, this list's
        // definition is given that value too.
        if (targetList != null && targetList.getListDefinition().getStyleId() == 12)
            list.getListDefinition().setStyleId(12);
    }

    /**
     * Each queued chunk has its content imported at its container, along with headers and footers
     * where needed. The container is then removed and a data-loss warning is raised. The queue is
     * cleared at the end, so a second call does nothing.
     */
    private void insertAltChunks() throws Exception {
        if (this.altChunks.size() > 0) {
            // Styles are brought to their minimum set before any foreign content is imported.
            getDocument().getStyles().ensureMinimum();

            // We may have several altchunks in the document.
            for (int i = 0; i < this.altChunks.size(); i++) {
                AltChunkInsertion altChunk = this.altChunks.get(i);
                Document altDoc = altChunk.getDocument();

                CompositeNode altChunkNode = altChunk.getContainer();
                Node altChunkNodeAfter = altChunk.getLastChild();

                // The chunk's story type is passed on as the import format mode for the body and
                // header imports.
                int importFormatMode = altChunk.getStoryType();
                boolean isAltChunkInline = altChunk.isInline();
                boolean isAltChunkInTheEmptyParagraph = false;

                Node node = altChunkNode.getParentNode();
                // True only when the container's parent is a body and the container is that body's
                // first child.
                if (node != null && node.getNodeType() == NodeType.BODY)
                    isAltChunkInTheEmptyParagraph = NodeUtils.areEqual(((Body) node).getFirstChild(), altChunkNode);

                // Headers are imported when the chunk opens the body or the chunk document has
                // more than one section; the last section's headers follow only when both hold.
                if (isAltChunkInTheEmptyParagraph || altDoc.getSections().getCount() > 1)
                    importHeaders(altDoc, altChunkNode, importFormatMode);

                if (isAltChunkInline)
                    insertContent(altDoc, altChunkNode, altChunkNodeAfter);
                else
                    importBody(altDoc, altChunkNode, importFormatMode);

                if (isAltChunkInTheEmptyParagraph && altDoc.getSections().getCount() > 1)
                    importLastHeaders(altDoc, altChunkNode, importFormatMode);

                altChunkNode.remove();
                emitWarning(WarningType.DATA_LOSS, WarningSource.DOCX, "The altChunk is replaced with its content.");
            }

            this.altChunks.clear();
        }
    }

    /**
     * Imports an inline altChunk and merges the paragraphs at its boundaries.
     */
    private static void insertContent(Document altDoc, CompositeNode altChunkMarker, Node previousNode) throws Exception {
        // If AC is in paragraph then we need to merge first and last paragraph.
        Paragraph firstParagraphIfAny = NodeUtils.asType(altChunkMarker.getPreviousNonMarkupSibling(), Paragraph.class);

        // If the AC's import container was inside SDT, then remember it to relocate merged paragraph(s) content later.
        StructuredDocumentTag sdtAsAltChunkImportContainer = NodeUtils.asType(altChunkMarker.getPreviousNonMarkupSibling(), StructuredDocumentTag.class);

        // Import the contents of the alternative format document into this document.
        importBody(altDoc, altChunkMarker, 0);

        // importBody is always given format mode 0 here. The paragraph before the marker is then
        // merged with the paragraph that follows it after the import. The second paragraph's
        // layout is copied over, its properties become the first paragraph's, and its content
        // moves into the first paragraph.
        if (firstParagraphIfAny != null) {
            Paragraph secondParagraphIfAny = NodeUtils.asType(firstParagraphIfAny.getNextNonMarkupSibling(), Paragraph.class);
            if (secondParagraphIfAny != null)
                copyParagraphProps(firstParagraphIfAny, secondParagraphIfAny);

            firstParagraphIfAny.getParagraphFormat().clearFormatting();

            if (secondParagraphIfAny != null) {
                ParagraphAttrCollection secondParagraphFrameProperties = secondParagraphIfAny.getParagraphProperties();

                firstParagraphIfAny.setParagraphProperties(
                        (ParagraphAttrCollection) secondParagraphFrameProperties.deepClone()
                );

                // Taking the last child each time keeps the order: children [a,b,c] after node P
                // become P,c, then P,b,c, then P,a,b,c.
                while(secondParagraphIfAny.hasChildNodes())
                    firstParagraphIfAny.insertAfter(
                            secondParagraphIfAny.getLastChild(),
                            previousNode
                    );

                firstParagraphIfAny.moveRangeAfter(
                        firstParagraphIfAny.getNextSibling(),
                        secondParagraphIfAny,
                        previousNode
                );

                // Delete the excessive second paragraph node.
                secondParagraphIfAny.remove();
            }
        }

        // Alternative chunk is nested to some existing SDT? Then we need to merge all paragraphs, which we might have created.
        if (sdtAsAltChunkImportContainer != null) {
            // When the marker followed an SDT, the paragraph after the SDT's parent is merged into
            // the SDT in the same way. That paragraph's style passes to the SDT's parent
            // paragraph, and the paragraph is then removed.
            Paragraph lastParagraphIfAny = NodeUtils.asType(sdtAsAltChunkImportContainer.getParentNode().getNextNonMarkupSibling(), Paragraph.class);
            if (lastParagraphIfAny != null) {
                // Move all children of the paragraph after the SDT's parent next to the SDT.
                while (lastParagraphIfAny.hasChildNodes())
                    sdtAsAltChunkImportContainer.insertAfter(
                            lastParagraphIfAny.getLastChild(),
                            previousNode
                    );

                sdtAsAltChunkImportContainer.moveRangeAfter(
                        sdtAsAltChunkImportContainer.getParentNode().getNextSibling(),
                        lastParagraphIfAny,
                        previousNode
                );

                // Now we need to hoist the last paragraph features.
                Paragraph container = NodeUtils.asType(sdtAsAltChunkImportContainer.getParentNode(), Paragraph.class);
                if (container != null) {
                    ParagraphFormat containerParaFormat = container.getParagraphFormat();
                    Paragraph finalParagraphStyle = lastParagraphIfAny;

                    containerParaFormat.setStyle(
                            lastParagraphIfAny.getParagraphStyle(0)
                    );
                }

                lastParagraphIfAny.remove();
            }
        }
    }

    /**
     * Copies the first paragraph's layout attributes into the second paragraph's properties.
     * Border attributes are copied as well only when the first paragraph holds at least one layout
     * attribute.
     */
    private static void copyParagraphProps(Paragraph firstParagraph, Paragraph secondParagraph) {
        firstParagraph.getParagraphProperties().copyAttrsTo(
                secondParagraph.getParagraphProperties(),
                ParagraphAttrCollection.layoutAttrKeys
        );

        if (firstParagraph.getParagraphProperties().containsAny(ParagraphAttrCollection.layoutAttrKeys)) {
            firstParagraph.getParagraphProperties().copyAttrsTo(
                    secondParagraph.getParagraphProperties(),
                    ParagraphAttrCollection.borderAttrKeys
            );
        }
    }

    /**
     * The last body is brought to its minimum content before its last child ends the range. The
     * range runs from the first section's first body child to the last section's last child. It is
     * relocated into the container and converted from the chunk document into the container's
     * document.
     */
    private static void importBody(Document altDoc, CompositeNode altChunkImportContainer, int importFormatMode) throws Exception {
        Body lastBody = altDoc.getLastSection().getBody();
        lastBody.ensureMinimum();

        CursorRange range = new CursorRange(altDoc.getFirstSection().getBody().getFirstChild(), lastBody.getLastChild());
        NodeImportAdapter importer = new NodeImportAdapter(altDoc, altChunkImportContainer.getDocument(), importFormatMode);
        NodeRelocator.relocate(range, altChunkImportContainer, importer, null, 0);
    }

    /**
     * The chunk's first-section headers and footers are appended into the section that holds the
     * container. When the chunk has more than one section and the container's section has a
     * following section, that section's headers and footers are copied the other way. They are
     * prepended into each chunk section that is neither first nor last, using a reverse importer.
     */
    private static void importHeaders(Document doc, CompositeNode altChunkImportContainer, int importFormatMode) throws Exception {
        NodeImporter sourceToDestImporter = new NodeImporter(doc, altChunkImportContainer.getDocument(), importFormatMode);
        NodeImporter destToSourceImporter = null;

        Section altChunkSection = (Section) altChunkImportContainer.getAncestor(NodeType.SECTION);

        if (doc.getFirstSection().getHeadersFooters().getCount() > 0)
            copyHeadersFooters(doc.getFirstSection().getHeadersFooters(), altChunkSection, sourceToDestImporter, true);

        if (doc.getSections().getCount() > 1 && (altChunkSection.getNextSibling()) != null) {
            destToSourceImporter = new NodeImporter(altChunkImportContainer.getDocument(), doc, importFormatMode);
            Section followingSection = (Section) altChunkSection.getNextSibling();

            for (Section section : doc.getSections()) {
                if (!section.isFirstSection() && !section.isLastChild())
                    copyHeadersFooters(followingSection.getHeadersFooters(), section, destToSourceImporter, false);
            }
        }
    }

    private static void importLastHeaders(Document doc, CompositeNode altChunkImportContainer, int importFormatMode) throws Exception {
        Section altChunkSection = (Section) altChunkImportContainer.getAncestor(NodeType.SECTION);
        NodeImporter sourceToDestImporter = new NodeImporter(doc, altChunkImportContainer.getDocument(), importFormatMode);
        copyHeadersFooters(doc.getLastSection().getHeadersFooters(), altChunkSection, sourceToDestImporter, true);
    }

    /**
     * Every source header or footer is imported. Where the destination has none of that type, the
     * imported copy is added. When copyToFirst is set, an empty paragraph is appended and then the
     * source children are imported after it. Otherwise an empty paragraph is prepended and the
     * copy's children go in front of it. Example: destination [x] becomes [E,x], and a copy [a,b]
     * gives [b,E,x] and then [a,b,E,x].
     */
    private static void copyHeadersFooters(HeaderFooterCollection sourceHdrsFtrs, Section destSection, NodeImporter importer, boolean copyToFirst) throws Exception {
        for (HeaderFooter sourceHf : sourceHdrsFtrs) {
            HeaderFooter newHf = (HeaderFooter) importer.importNode(sourceHf, true);
            HeaderFooter destHf = destSection.getHeadersFooters().getByHeaderFooterType(sourceHf.getHeaderFooterType());
            if (destHf != null) {
                if (copyToFirst) {
                    destHf.appendParagraph("");
                    importer.importChildren(sourceHf, destHf);
                } else {
                    destHf.prependChild(new Paragraph(destHf.getDocument()));
                    for (; newHf.hasChildNodes(); )
                        destHf.prependChild(newHf.getLastChild());
                }
            } else
                destSection.getHeadersFooters().add(newHf);
        }
    }

    /**
     * Applies the data collected from the extended comment parts to the comments.
     */
    private void applyComments() {
        applyCommentDone();
        applyCommentDetails();
    }

    /**
     * Each entry maps a paragraph id to a flag. Entries whose paragraph was not collected are
     * skipped. The comment that holds the paragraph gets its done state from the flag. When the
     * flag's index names a collected paragraph, the comment's parent id is set to the id of the
     * comment holding that paragraph.
     */
    private void applyCommentDone() {
        for (com.drarorel.tika.asp.words.internal.IdMap2.GlyphCursor cursor = this.pendingFootnotes.cursor(); cursor.moveNext(); ) {
            int targetParaId = cursor.getKey();
            IndexFlag flag = (IndexFlag) cursor.getValue();

            Paragraph targetParagraph = this.pendingParagraphs.get(targetParaId);
            if (targetParagraph == null)
                continue;

            Comment comment = (Comment) targetParagraph.getAncestor(NodeType.COMMENT);
            comment.setDone(flag.enabled);

            Paragraph parentParagraph = this.pendingParagraphs.get(flag.index);
            if (parentParagraph != null) {
                Comment parentComment = (Comment) parentParagraph.getAncestor(NodeType.COMMENT);
                comment.setParentId(parentComment.getId());
            }
        }
    }

    /**
     * Each entry maps a paragraph id to properties. The comment holding that paragraph gets its
     * level, raw UTC date-time and resolved state from them, and entries whose paragraph was not
     * collected are skipped.
     */
    private void applyCommentDetails() {
        for (Map.Entry runAttr : getRunAttrMap().entrySet()) {
            int paragraphId = (Integer) runAttr.getKey();
            ShapeFormat properties = (ShapeFormat) runAttr.getValue();

            Paragraph paragraph = this.pendingParagraphs.get(paragraphId);
            if (paragraph == null)
                continue;

            Comment comment = (Comment) paragraph.getAncestor(NodeType.COMMENT);
            comment.setLevel(properties.getLevel());
            comment.setUtcDateTimeRaw(properties.getColor());
            comment.setResolved(properties.isVisible());
        }
    }

    /**
     * Called once by postProcess, after the side parts and footnotes are read and before any pass.
     */
    protected abstract void initializeBody() throws Exception;

    /**
     * Walks the children of the current element. A sectPr closes the current section; every other
     * child goes to the paragraph sink.
     */
    protected final void readBody(DocumentBase node) throws Exception {
        ensureSectionAndBody(node);

        // The parent's local name is read once before the reader moves; moveToNextChild uses it to
        // know whose children to walk.
        for (String localName = this.currentReader.getLocalName(); this.currentReader.moveToNextChild(localName); ) {
            if ("sectPr".equals(this.currentReader.getLocalName())) {
                finishSection(true);
                continue;
            }
            DocumentReaderFactory.getParagraphSink().writeElement(this);
        }

        // If text is still pending after the body, complete the current paragraph.
        if (this.currentReader.getTextBuffer().length() > 0)
            readEmbedded(getDocument());
    }

    // Make sure a section and a body are open.
    protected final void ensureSectionAndBody(DocumentBase node) {
        // Section and body are pushed together, and only when no body is open, so repeated calls
        // never nest them.
        if (getCurrentComposite().getNodeType() != NodeType.BODY) {
            pushCompositeNode(new Section(node));
            pushCompositeNode(new Body(node));
        }
    }

    protected final void readAltChunkSection() throws Exception {
        // Does nothing unless a body is open. Otherwise it closes the body, applies the collected
        // section settings to the section under it, and closes that section.
        if (getCurrentComposite().getNodeType() == NodeType.BODY) {
            popNodeOfType(NodeType.BODY);
            ((Section) getCurrentComposite()).applySectionProperties(getSectionSettings());
            popNodeOfType(NodeType.SECTION);
        }
    }

    @Override
    public final XmlReader getNodeBuilder() {
        return this.currentReader;
    }

    /**
     * Returns null when the id resolves to an empty or null target.
     */
    private com.drarorel.tika.asp.words.internal.PartHandle getFileEntry(String internalId) {
        String packageId = resolveName(internalId);
        return com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(packageId) ? this.fileStore.getPart(packageId) : null;
    }

    @Override
    public final BookmarkRef getResourceStream(String internalId) throws Exception {
        com.drarorel.tika.asp.words.internal.PartHandle entry = getFileEntry(internalId);
        if (entry == null)
            return null;

        entry.getStream().setPosition(0L);

        // Data wrapped in a package stream is unwrapped first.
        if (com.drarorel.tika.asp.words.internal.PackageKeyStream.isOlePackage(entry.getStream())) {
            com.drarorel.tika.asp.words.internal.PackageKeyStream pkgStream = new com.drarorel.tika.asp.words.internal.PackageKeyStream(entry.getStream());

            return new OleObjectExtractor(pkgStream.getRoot());
        }

        return new WorksheetPart(entry.getStream(), entry.getContentType());
    }

    @Override
    public byte[] getImageBytes(String internalId) throws Exception {
        com.drarorel.tika.asp.words.internal.PartHandle entry = getFileEntry(internalId);
        String key = entry == null ? "" : entry.getName();

        byte[] imageBytes = NodeUtils.getOrNull(this.imageCache, key);

        if (imageBytes == null) {

            Ref<String> imageContentType = new Ref<>(null);
            imageBytes = loadFileBytes(entry, imageContentType);

            imageContentType.get();

            NodeUtils.putValue(this.imageCache, key, imageBytes);
        }

        return imageBytes;
    }

    /**
     * Wraps what the part reader reads in a new paragraph. The push and pop must match, or later
     * content lands in the wrong node.
     */
    final void readEmbedded(DocumentBase node) throws Exception {
        pushCompositeNode(new Paragraph(node));
        DocumentReaderFactory.getPartReader().readContent(this);
        popNodeOfType(NodeType.PARAGRAPH);
    }

    /**
     * Takes one of three paths. A metafile is rendered to PNG when the option asks for it. Other
     * real content is read whole from the start of its stream. Anything else gets the placeholder
     * image. Every result goes through internBytes.
     */
    private byte[] loadFileBytes(com.drarorel.tika.asp.words.internal.PartHandle entry, Ref<String> imageContentType) throws Exception {
        imageContentType.set("");

        byte[] bytes;
        if (isRealContent(entry)) {
            if (getLoadOptions().getConvertMetafilesToPng() && com.drarorel.tika.asp.words.internal.ImageTypes.isMetafile(com.drarorel.tika.asp.words.internal.ImageTypes.fromExtension(entry.getExtension()))) {
                // We will render the onscreen representation to PNG.
                imageContentType.set("image/png");

                entry.getStream().setPosition(0L);

                com.drarorel.tika.asp.words.internal.InputSource wrappedStream = NodeUtils.toInputSource(entry.getStream());

                try {
                    bytes = com.drarorel.tika.asp.words.internal.ImageUtils.convertToPng(wrappedStream);
                } finally {
                    // The wrapped stream is closed even when conversion throws.
                    if (wrappedStream != null)
                        wrappedStream.close();
                }
            } else {
                imageContentType.set(entry.getContentType());
                bytes = new byte[(int) entry.getStream().length()];
                entry.getStream().setPosition(0L);
                entry.getStream().read(bytes, 0, bytes.length);

                // Unpack x-pcz data.
                if ("image/x-pcz".equals(imageContentType.get()))
                    bytes = VmlValueFormatter.stripHeader(bytes);

                if (com.drarorel.tika.asp.words.internal.ImageUtils.needsConversion(bytes)) {
                    String imageContentTypeString = com.drarorel.tika.asp.words.internal.ImageUtils.detectContentType(bytes);
                    bytes = com.drarorel.tika.asp.words.internal.ImageUtils.convert(bytes, imageContentTypeString);
                }
            }
        } else
            bytes = com.drarorel.tika.asp.words.internal.ImageUtils.getNoImageBytes();

        return internBytes(bytes);
    }

    /**
     * Returns null for an unresolved id; otherwise the whole stream of the part is read.
     */
    final byte[] getFileBytes(String internalId) {
        com.drarorel.tika.asp.words.internal.PartHandle entry = getFileEntry(internalId);
        if (entry == null)
            return null;

        return NodeUtils.readAllBytes(entry.getStream());
    }

    @Override
    public String resolveName(String partName) {
        // The result depends on which reader is current, because the id is looked up in its owner
        // part's relationships.
        return this.currentReader.getOwnerPart().getRelationshipTarget(partName);
    }

    @Override
    public final boolean isExternalTarget(String name) {
        com.drarorel.tika.asp.words.internal.Relationship rel = this.currentReader.getOwnerPart().getRelationships().getById(name);
        return rel.isExternal();
    }

    final boolean isExternalFile(String partName) {
        com.drarorel.tika.asp.words.internal.Relationship rel = this.currentReader.getOwnerPart().getRelationships().getById(partName);
        return rel.isExternal();
    }

    @Override
    public final void finishDocument() {

    }

    @Override
    public final boolean readTextbox(ShapeBase shape) throws Exception {
        while (this.currentReader.moveToNextChild("textbox"))
            switch (textboxTag.indexOf(this.currentReader.getLocalName())) {
                case 0:
                    // Read the textbox content into the shape.
                    this.textboxNesting++;
                    DocumentReaderFactory.getParagraphSink();
                    runWithComposite(shape);
                    this.textboxNesting--;
                    break;

                default:
                    this.currentReader.skipElement();
            }

        return false;
    }

    @Override
    final Footnote getFootnote(int ooxmlId, int noteType) {
        // FootnoteReader takes the note type first and the id second.
        return this.footnotes.getFootnote(noteType, ooxmlId);
    }

    @Override
    final void addComment(Comment comment) {
        // The first comment seen for an id is kept, and later ones with the same id are ignored.
        if (!this.commentMap.containsKey(comment.getId()))
            this.commentMap.add(comment.getId(), comment);
    }

    @Override
    final Comment getComment(int ooxmlId) {
        return this.commentMap.get(ooxmlId);
    }

    @Override
    final boolean isAtStoryStart() {
        // Always throws.
        throw new IllegalStateException("Not expected to call this.");
    }

    /**
     * The table and row readers shared with WordML ask whether the element is a foreign custom
     * XML element; every element of a DOCX part is read, so none is.
     */
    @Override
    final boolean isAtStoryEnd() {
        return false;
    }

    /**
     * The relationship is resolved against the current reader, and the part is then opened with
     * that reader's warning callback. The old reader is pushed, so a popReader must follow.
     */
    final PartElement pushReader(String contentId) throws Exception {
        com.drarorel.tika.asp.words.internal.PartHandle entry = findFile(resolveName(contentId));

        this.readerStack.push(this.currentReader);
        this.currentReader = new PartElement(entry, this.currentReader.getWarningCallback(), 9, getImportSettings());
        return this.currentReader;
    }

    /**
     * Resolves the id relative to the main part rather than the current reader.
     */
    PartElement openReader(String contentId) throws Exception {
        return openReaderFor(this.baseFile, contentId);
    }

    final PartElement openReaderFor(com.drarorel.tika.asp.words.internal.PartHandle basePart, String contentId) throws Exception {
        com.drarorel.tika.asp.words.internal.PartHandle entry = resolveFile(basePart, contentId);

        // Returns null without pushing anything, so the caller must not call popReader in that
        // case.
        if (entry == null)
            return null;

        PartElement newReader = new PartElement(entry, getLoadOptions().getWarningCallback(), 9, getImportSettings());
        return swapReader(newReader);
    }

    /**
     * Part names of the package, in the strict or the transitional form the document uses.
     */
    final OoxmlNamespaces getNameProvider() {
        // Creates a new instance on each call, unlike getResourceCache.
        return new OoxmlNamespaces(getImportSettings().isStrictCompliance());
    }

    final PartElement popReader() {
        // When the stack is empty the current reader becomes null.
        this.currentReader = this.readerStack.size() > 0 ? this.readerStack.pop() : null;
        return this.currentReader;
    }

    final PartElement swapReader(PartElement newReader) {
        this.readerStack.push(this.currentReader);

        this.currentReader = newReader;
        return this.currentReader;
    }

    final PartElement createReader(String content, Map<String, String> nsManager) {
        // Reads an in-memory string with the given namespaces. It keeps the current owner part, so
        // relationship ids resolve as before.
        PartElement newReader = new PartElement(this.currentReader.getOwnerPart(), getImportSettings(), content, nsManager);
        return swapReader(newReader);
    }

    @Override
    final boolean isInsideField() {
        // Always true.
        return true;
    }

    final com.drarorel.tika.asp.words.internal.PartHandle resolveFile(com.drarorel.tika.asp.words.internal.PartHandle basePart, String contentId) {
        return this.fileStore.getRelatedPart(basePart, contentId);
    }

    final com.drarorel.tika.asp.words.internal.PartHandle findFile(String packageId) {
        return this.fileStore.getPart(packageId);
    }

    @Override
    public final ShapeBase createShape() throws Exception {
        DrawingReader shapeReader = new DrawingReader();
        return shapeReader.readShape(this);
    }

    final void addAltChunk(AltChunkInsertion chunkInfo) {
        NodeUtils.addItem(this.altChunks, chunkInfo);
    }

    protected final com.drarorel.tika.asp.words.internal.OpcDocument getFileStore() {
        return this.fileStore;
    }

    final com.drarorel.tika.asp.words.internal.PartHandle getBaseFile() {
        return this.baseFile;
    }

    final ArrayList<Integer> getPendingIds() {
        return this.pendingIds;
    }

    final boolean hasContent(String content) throws Exception {
        return isRealContent(getFileEntry(content));
    }

    /**
     * The checks run in order. Null gives false, and XML by content type or extension gives false.
     * An octet-stream gives true even when its stream is empty. Any other zero-length stream gives
     * false, and the rest give true.
     */
    private static boolean isRealContent(com.drarorel.tika.asp.words.internal.PartHandle entry) throws Exception {
        if (entry == null) return false;
        if ("application/xml".equals(entry.getContentType()) || "xml".equals(entry.getExtension()))
            return false;

        if ("application/octet-stream".equals(entry.getContentType()))
            return true;

        if (entry.getStream().length() == 0L)
            return false;

        return true;
    }

    private void finalizeTables() {
        // Rebuilds the column grid of every table collected while the body was read.
        for (Table table : this.pendingTables) {
            table.updateColumnGrid();
        }
    }

    private com.drarorel.tika.asp.words.internal.OpcDocument fileStore;
    private com.drarorel.tika.asp.words.internal.PartHandle baseFile;
    /**
     * Readers put aside by pushReader, swapReader or createReader, restored by popReader.
     */
    private com.drarorel.tika.asp.words.internal.ObjectStack<PartElement> readerStack = new com.drarorel.tika.asp.words.internal.ObjectStack<>();
    private StylesReader styleLoader;
    private NumberingReader shapeLoader;
    private OoxmlNamespaces cachedResolver;
    private PartElement currentReader;
    private com.drarorel.tika.asp.words.internal.IdMap2<Comment> commentMap = new com.drarorel.tika.asp.words.internal.IdMap2<>();
    private FootnoteReader footnotes;
    /**
     * Filled through addAltChunk during body reading and emptied by insertAltChunks.
     */
    private ArrayList<AltChunkInsertion> altChunks = new ArrayList<>();
    private ArrayList<Integer> pendingIds = new ArrayList<>();
    /**
     * Image bytes keyed by part name, filled by getImageBytes.
     */
    private HashMap<String, byte[]> imageCache = new HashMap<>();
    /**
     * Depth of the textbox contents being read.
     */
    private int textboxNesting;
    /**
     * indexOf gives 0 for txbxContent and any other value for other names.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable textboxTag = new com.drarorel.tika.asp.words.internal.KeywordTable("txbxContent");
}
