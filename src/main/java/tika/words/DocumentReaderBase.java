/*
 * Reads one package part of a word-processing document into the document model, then runs a fixed
 * series of fix-ups over the finished tree. The constructor keeps the part store, the main part
 * and the helper readers, and opens a PartElement over the main part. runReadPhases reads the
 * shared parts (fonts, custom XML, web settings, styles, numbering, people, comments), calls the
 * subclass hook runPasses for the content, and then works through styles, comments, shapes, alt
 * chunks, lists, tables and recorded styles. The current reader is swapped through a stack:
 * pushPart, pushReader and openRelatedPart save it and popReader restores it, so part-relative
 * paths and relationships resolve against whichever part is current.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.EmbeddedPackage;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.FormatConverter;
import tika.words.internal.KeywordTable;
import tika.words.internal.ObjectStack;
import tika.words.internal.OutputSink;
import tika.words.internal.PackagePart;
import tika.words.internal.PartStore;
import tika.words.internal.StreamBase;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base reader for a document package part. Keeps the stack of part readers,
 * resolves relationships and runs the read phases of the concrete readers.
 */
abstract class DocumentReaderBase extends Element2 implements ShapeSupplier {
    protected DocumentReaderBase(PartStore store, PackagePart source, DocumentBase document,
            LoadOptions options, CompatibilitySettings compat, StylesReader styles,
            BodyReader bodyReader, NumberingParser numbering, SectionPropsReader sectionReader)
            throws Exception {
        super(document, options, 9, compat, bodyReader, sectionReader);
        this.partStore = store;
        this.mainPart = source;
        this.stylesReader = styles;
        this.numberingParser = numbering;
        // The first reader covers the main part and takes its warning callback from the options.
        // Later pushes replace it, and popReader brings it back.
        this.reader = new PartElement(this.mainPart, options.getWarningCallback(), 9, compat);
    }

    /**
     * Steps run in a fixed order: shared parts first, then the subclass content passes, then
     * fix-ups over the completed tree. initLists runs before applyListStyles and
     * ensureListDefinitions, and finishLists runs only after resolvePendingLinks.
     */
    final void runReadPhases() throws Exception {
        FontTableReader.readFontTable(this);
        CustomXmlReader.read(this);
        WebSettingsReader.readWebSettings(this);
        stylesReader.readStyles(this);
        numberingParser.readNumbering(this);
        PeopleReader.read(this);
        CommentsExtendedReader.read(this);
        CommentsIdsReader.read(this);
        CommentsExtensibleReader.read(this);
        CommentsReader.read(this);
        // The footnote reader is created here, before runPasses. getFootnote dereferences this
        // field, so it depends on runReadPhases having reached this line.
        this.footnotes = new FootnoteReader(this);
        
        runPasses();
        
        // Each style is normalized only after all content passes have run.
        for (Style style : this.getDocument().getStyles())
        {
            NodeUtils.normalizeStyle(style);
        }
        
        applyCommentData();
        sortShapeZOrder();
        linkShapeIds();
        bindShapeGroups();
        applyPageNumbers();
        insertAltChunks();
        this.getDocument().getLists().initLists();
        applyListStyles();
        ensureListDefinitions();
        finishTables();
        resolvePendingLinks();
        
        this.getDocument().getLists().finishLists();
        
        applyRecordedStyles();
    }

    /**
     * Built on the first call from the importer's strict flag, then reused by every later call.
     */
    final DocumentOptions getDocumentOptions() {
        if (this.documentOptions == null) {
            this.documentOptions = new DocumentOptions(getImporter().isStrict());
        }

        return this.documentOptions;
    }

    private void applyListStyles() {
        for (List list : getDocument().getLists()) {
            applyListStyle(list);
        }
    }

    // Follows the style links of a list; returns null when a linked list is missing.
    private List findRootList(List list) {
        List linkedList;
        // Walks from a list to the list named by its style's paragraph list id. It stops with the
        // current list when that list has no style, or when its style points to a list with the
        // same list id. Example: list 5 whose style names list 5 returns list 5; a style naming
        // list 7 when no list 7 exists returns null. A null start also returns null.
        for (; list != null; list = linkedList) {
            if (list.getStyle() == null) {
                return list;
            }
            if ((linkedList = getDocument().getLists().getListByListId(
                    list.getStyle().getParagraphAttributes().getListId())) == null) {
                return null;
            }
            if (linkedList.getListId() == list.getListId()) {
                return list;
            }
        }
        return null;
    }

    /**
     * Acts only when the list definition's style index names an existing style of type 4 whose
     * index is not 12. If the list named by that style does not lead to a root (findRootList(null)
     * also gives null), the style is rebound to this list's id. If the style's list definition
     * carries style index 12, that index is copied onto this list's definition.
     */
    private void applyListStyle(List list) {
        Style style;
        if ((style = getDocument().getStyles().getByStyleIndex(list.getListDef().getStyleIndex(), false)) != null
                && style.getType() == 4 && style.getStyleIndex() != 12) {
            List styleList = getDocument().getLists().getListByListId(style.getParagraphAttributes().getListId());
            if (findRootList(styleList) == null) {
                style.getParagraphAttributes().setListId(list.getListId());
            }
            if (styleList != null && styleList.getListDef().getStyleIndex() == 12) {
                list.getListDef().setStyleIndex(12);
            }
        }
    }

    protected final void readBodyContent(DocumentBase document) throws Exception {
        ensureSectionAndBody(document);
        // The element name is captured before the loop because reading children moves the reader
        // and changes getLocalName.
        String localName = reader.getLocalName();
        // Each sectPr child closes a section. Any other child is passed to the table reader's
        // onEnd.
        while (reader.hasElement(localName)) {
            if ("sectPr".equals(reader.getLocalName())) {
                finishSection(true);
            } else {
                ReaderFactory.getTableReader().onEnd(this);
            }
        }
        // Text still buffered when the element ends is flushed into a trailing paragraph.
        if (reader.getTextBuffer().length() > 0) {
            readParagraphBody(getDocument());
        }
    }

    protected abstract void runPasses() throws Exception;

    /**
     * Returns early when a node of type 3 (a Body) is already current, so repeated calls never
     * nest a second section. Otherwise it enters a new Section and then a Body inside it.
     */
    protected final void ensureSectionAndBody(DocumentBase document) {
        if (getCurrentNode().getNodeType() == 3) {
            return;
        }
        enterNode(new Section(document));
        enterNode(new Body(document));
    }

    protected final void ensureSectionBody() throws Exception {
        // Acts only while a body is open. It leaves the body, fills the enclosing section from
        // sectionState when that has entries and from the document state otherwise, then leaves
        // the section.
        if (getCurrentNode().getNodeType() == 3) {
            leaveNode(3);
            ((Section) getCurrentNode()).setBodyFrom(this.sectionState.getCount() > 0 ? this.sectionState : getDocumentState());
            leaveNode(2);
        }
    }

    final PartElement popReader() {
        // With an empty stack, the current reader becomes null and null is returned.
        this.reader = this.readerStack.size() > 0 ? this.readerStack.pop() : null;
        return this.reader;
    }

    @Override
    public final XmlReader getXmlReader() {
        return this.reader;
    }

    /**
     * Resolves against the current reader's part. When the resolved path is null or empty, the
     * store is not consulted and null is returned.
     */
    private PackagePart resolvePart(String partPath) {
        String resolvedPartPath;
        if (StringUtil.isNotEmpty(resolvedPartPath = resolvePath(partPath))) {
            return this.partStore.lookupPart(resolvedPartPath);
        }
        return null;
    }

    @Override
    public final NumberedEntry getEntry(String resource) throws Exception {
        PackagePart partUri;
        if ((partUri = resolvePart(resource)) == null) {
            return null;
        }
        // The stream is rewound first because it may already have been read, and isMetafile
        // inspects it from the start.
        partUri.getStream().seek(0);
        
        // Metafile content is unpacked whole into an OleEmbeddedEntry. Any other part is wrapped
        // with its stream and content type.
        if (EmbeddedPackage.isMetafile(partUri.getStream()))
        {
            EmbeddedPackage embeddedPackage = new EmbeddedPackage(partUri.getStream());
            return new OleEmbeddedEntry(embeddedPackage.readAll());
        }

        return new SheetFormulaValue(partUri.getStream(), partUri.getContentType());
    }

    @Override
    public byte[] getImageBytes(String resource) throws Exception {
        PackagePart partUri;
        // The cache key is the resolved part name, so a resource that does not resolve shares a
        // single key with every other unresolved resource.
        String key = ((partUri = resolvePart(resource)) == null) ? "" : partUri.getName();
        byte[] buffer;
        // Bytes are read and interned only on a cache miss. Later calls for the same part return
        // the cached array.
        if ((buffer = CollectionUtil.get(imageCache, key)) == null) {
            Ref contentType = new Ref<>(null);
            buffer = readImageBytes(partUri, contentType);
            contentType.get();
            CollectionUtil.put(imageCache, key, buffer);
        }
        return buffer;
    }

    /**
     * Wraps pending run content in a new Paragraph: it enters the paragraph, flushes the run with
     * a fresh PropertyCollection2, and leaves node type 8.
     */
    final void readParagraphBody(DocumentBase document) throws Exception {
        enterNode(new Paragraph(document));
        BodyElementReader.flushRun(this, new PropertyCollection2());
        leaveNode(8);
    }

    /**
     * Has three outcomes. An unreadable part gives the empty image. A metafile, when conversion to
     * PNG is enabled, gives converted bytes with content type "image/png". Anything else gives the
     * raw stream bytes with the part's content type. Every result passes through internBytes.
     */
    private byte[] readImageBytes(PackagePart part, Ref<String> contentType)
            throws Exception {
        contentType.set("");
        byte[] buffer;
        if (isReadablePart(part)) {
            if ((getLoadOptions().getConvertMetafilesToPng())
                    && (EndRecordLocator.isMetafile(FormatConverter.getFormat(part.getExtension())))) {
                contentType.set("image/png");
                // The stream is rewound before it is wrapped, because conversion reads it from its
                // current position.
                part.getStream().seek(0L);
                OutputSink sink = CollectionUtil.toOutputSink(part.getStream());
                // The try/finally closes the sink even when the conversion throws.
                try {
                    buffer = EndRecordLocator.toBytes((StreamBase) sink);
                } finally {
                    if (sink != null) {
                        sink.close();
                    }
                }
            } else {
                contentType.set(part.getContentType());
                // The buffer is sized from the stream length cast to int, and the stream is
                // rewound before the bytes are copied.
                buffer = new byte[(int) part.getStream().length()];
                part.getStream().seek(0L);
                part.getStream().read(buffer, 0, buffer.length);
                if ("image/x-pcz".equals(contentType.get())) {
                    buffer = WordArtFormat.stripHeader(buffer);
                }
                // Raw bytes are repaired at the offset found by getRepairOffset only when
                // needsRepair reports it. This runs after the header strip, so it sees the
                // stripped bytes.
                if (EndRecordLocator.needsRepair(buffer)) {
                    buffer = EndRecordLocator.repair(buffer, EndRecordLocator.getRepairOffset(buffer));
                }
            }
        } else {
            buffer = EndRecordLocator.emptyImage();
        }
        return internBytes(buffer);
    }

    /**
     * Returns null when the resource does not resolve. Otherwise it returns all bytes of the part
     * stream.
     */
    final byte[] getPartBytes(String resource) {
        PackagePart partUri;
        if ((partUri = resolvePart(resource)) == null) {
            return null;
        }
        return CollectionUtil.readAllBytes(partUri.getStream());
    }

    /**
     * The result depends on which reader is on top of the stack, because the path is resolved
     * against that reader's part.
     */
    @Override
    public String resolvePath(String target) {
        return reader.getPart().resolvePath(target);
    }

    /**
     * The relationship id is looked up on the current reader's part, so the part that owns relId
     * must be current when this is called.
     */
    @Override
    public final boolean isExternalRel(String relId) {
        return reader.getPart().getRelationships().get(relId).isExternal();
    }

    final boolean isExternalRelation(String relId) {
        return reader.getPart().getRelationships().get(relId).isExternal();
    }

    @Override
    public final void buildDocument() {

    }

    /**
     * Reads children until the textbox element ends. txbxContent, at index 0 of TEXTBOX_TAG, is
     * read between pushState and popState so state changes made inside the text box do not reach
     * the surrounding content. Other children are skipped. The method always returns false.
     */
    @Override
    public final boolean readTextBoxes(ShapeBase shape) throws Exception {
        while (reader.hasElement("textbox")) {
            switch (TEXTBOX_TAG.indexOf(reader.getLocalName())) {
                case 0:
                    pendingState.pushState();
                    ReaderFactory.getTableReader();
                    readTextBoxContent(shape);
                    pendingState.popState();
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
        return false;
    }

    @Override
    final Footnote getFootnote(int id, int type) {
        return this.footnotes.getFootnote(id, type);
    }

    /**
     * The first comment stored for an id is kept, and later comments with the same id are ignored.
     */
    @Override
    final void addComment(Comment comment) {
        if (!this.comments.containsKey(comment.getId())) {
            this.comments.put(comment.getId(), comment);
        }
    }

    @Override
    final Comment getComment(int id) {
        return comments.get(id);
    }

    /**
     * On this reader, isInBody and isInFootnote throw IllegalStateException, while isInComment
     * always answers true.
     */
    @Override
    final boolean isInBody() {
        throw new IllegalStateException("Not expected to call this.");
    }

    @Override
    final boolean isInComment() {
        return true;
    }

    @Override
    final boolean isInFootnote() {
        throw new IllegalStateException("Not expected to call this.");
    }

    /**
     * The path is resolved against the current part before that reader is saved. The new reader
     * takes over the current reader's warning callback.
     */
    final PartElement pushPart(String partUri) throws Exception {
        PackagePart part = findPart(resolvePath(partUri));
        this.readerStack.push(this.reader);
        this.reader = new PartElement(part, this.reader.getWarningCallback(), 9, getImporter());
        return this.reader;
    }

    /**
     * Each push saves the previous reader on the stack and must be matched by one popReader to
     * restore it.
     */
    final PartElement pushReader(PartElement reader) {
        this.readerStack.push(this.reader);
        this.reader = reader;
        return this.reader;
    }

    /**
     * Opens a second reader over the same part as the current one, limited by the given element
     * name and namespace map, and makes it current.
     */
    final PartElement pushReaderWith(String localName, Map<String, String> namespaces) {
        return pushReader(new PartElement(reader.getPart(), getImporter(), localName, namespaces));
    }

    final PackagePart resolveRelation(PackagePart part, String relationshipId) {
        return partStore.resolveRelation(part, relationshipId);
    }

    final PackagePart findPart(String partPath) {
        return partStore.findPart(partPath);
    }

    /**
     * The argument is resolved as a relationship of the main part, whichever reader is current.
     */
    PartElement openPart(String partUri) throws Exception {
        return openRelatedPart(mainPart, partUri);
    }

    /**
     * Returns null and leaves the stack unchanged when the relationship does not resolve.
     * Otherwise it pushes a reader over the target part, which the caller must later pop.
     */
    final PartElement openRelatedPart(PackagePart basePart, String relId)
            throws Exception {
        PackagePart partUri;
        if ((partUri = resolveRelation(basePart, relId)) == null) {
            return null;
        }
        return pushReader(new PartElement(partUri, getLoadOptions().getWarningCallback(),
                9, getImporter()));
    }

    @Override
    public final ShapeBase readDrawingShape() throws Exception {
        DrawingReader dr = new DrawingReader();
        return dr.readDrawing(this);
    }

    /**
     * Chunks are only collected here. insertAltChunks merges them after all content has been read.
     */
    final void addAltChunk(AltChunkInfo chunk) {
        CollectionUtil.addItem(this.altChunks, chunk);
    }

    /**
     * For each chunk, the chunk's Document is merged at its container. Headers and footers are
     * copied first when the container is the first child of its Body or the chunk has more than
     * one section. The content is then inserted inline or as body blocks. When both conditions
     * hold, the chunk's last-section headers are copied as well. Finally the container is removed
     * and a warning is reported. Clearing the list makes a second call do nothing.
     */
    private void insertAltChunks() throws Exception {
        if (this.altChunks.size() > 0) {
            // Minimum styles are ensured once, before any chunk content is merged.
            getDocument().getStyles().ensureMinimum();
            for (int i = 0; i < this.altChunks.size(); i++) {
                AltChunkInfo altChunk = this.altChunks.get(i);
                Document document = altChunk.getDocument();
                CompositeNode chunkContainer = altChunk.getContainer();
                Node chunkLastChild = altChunk.getLastChild();
                int currentFlags = altChunk.getStoryType();
                boolean isInline = altChunk.isInline();
                boolean isContainerInsideBody = false;
                Node parent = chunkContainer.getParentNode();
                // A parent of node type 3 is cast to Body to test whether the container is its
                // first child.
                if (parent != null && parent.getNodeType() == 3) {
                    isContainerInsideBody = 
                            CollectionUtil.isSameNode(((Body) parent).getFirstChild(), chunkContainer);
                }
                if ((isContainerInsideBody) || (document.getSections().getCount() > 1)) {
                    copyHeadersFooters(document, chunkContainer, currentFlags);
                }
                if (isInline) {
                    insertInlineChunk(document, chunkContainer, chunkLastChild);
                } else {
                    insertBodyContent(document, chunkContainer, currentFlags);
                }
                if ((isContainerInsideBody) && (document.getSections().getCount() > 1)) {
                    copyLastHeadersFooters(document, chunkContainer, currentFlags);
                }
                chunkContainer.remove();
                reportWarning(1, 9, "The altChunk is replaced with its content.");
            }
            this.altChunks.clear();
        }
    }


    private static void insertInlineChunk(Document document, CompositeNode container, Node boundaryNode)
            throws Exception {
        // Both neighbours are captured before insertion. Afterwards, the paragraph following
        // paraBefore is taken as the chunk's first paragraph.
        Paragraph paraBefore = CollectionUtil.cast(container.getPreviousSiblingSkippingMarkers(), Paragraph.class);
        StructuredDocumentTag sdtBefore = CollectionUtil.cast(container.getPreviousSiblingSkippingMarkers(),
                        StructuredDocumentTag.class);
        insertBodyContent(document, container, 0);
        if (paraBefore != null) {
            Paragraph paraInChunk = CollectionUtil.cast(
                            paraBefore.getNextSiblingSkippingMarkers(), Paragraph.class);
            if (paraInChunk != null) {
                copyParagraphKeys(paraBefore, paraInChunk);
            }
            // The preceding paragraph's formatting is cleared even when no chunk paragraph follows
            // it.
            paraBefore.getParagraphFormat().clearFormatting();
            if (paraInChunk != null) {
                paraBefore.setFrameProperties((FrameProperties) paraInChunk.getFrameProperties().copy());
                // Children are moved from the last one backward, each placed directly after
                // boundaryNode. Each move lands before the one moved earlier, so the original
                // order is kept.
                while (paraInChunk.hasChildNodes()) {
                    paraBefore.insertAfter(paraInChunk.getLastChild(), boundaryNode);
                }
                paraBefore.insertRangeAfter(paraBefore.getNextSibling(), paraInChunk, boundaryNode);
                paraInChunk.remove();
            }
        }
        if (sdtBefore != null) {
            // For a structured tag, the chunk paragraph is the one after the tag's parent. Its
            // children are moved into the tag the same way, and the tag's parent paragraph takes
            // the chunk paragraph's style at position 0.
            Paragraph paraInChunk = CollectionUtil.cast(
                    sdtBefore.getParentNode().getNextSiblingSkippingMarkers(), Paragraph.class);
            if (paraInChunk != null) {
                while (paraInChunk.hasChildNodes()) {
                    sdtBefore.insertAfter(paraInChunk.getLastChild(), boundaryNode);
                }
                sdtBefore.insertRangeAfter(sdtBefore.getParentNode().getNextSibling(), paraInChunk,
                        boundaryNode);
                Paragraph sdtParaAfter = CollectionUtil.cast(
                        sdtBefore.getParentNode(), Paragraph.class);
                if (sdtParaAfter != null) {
                    sdtParaAfter.getParagraphFormat().setStyle(paraInChunk.getStyleAt(0));
                }
                paraInChunk.remove();
            }
        }
    }

    /**
     * Layout keys are always copied. Border keys are copied only when the target has layout keys
     * after that copy.
     */
    private static void copyParagraphKeys(Paragraph paragraphBefore, Paragraph paragraphInserted) {
        paragraphBefore.getFrameProperties().copyKeys(paragraphInserted.getFrameProperties(),
                FrameProperties.layoutKeys);
        if (paragraphBefore.getFrameProperties().hasKeys(FrameProperties.layoutKeys)) {
            paragraphBefore.getFrameProperties().copyKeys(paragraphInserted.getFrameProperties(),
                    FrameProperties.borderKeys);
        }
    }

    /**
     * The last body is given its minimum content first, so the copied range from the first
     * section's first child to the last section's last child has an end node. The importer maps
     * nodes from the chunk document into the container's document.
     */
    private static void insertBodyContent(Document document, CompositeNode container, int currentFlags)
            throws Exception {
        Body bodyTo = document.getLastSection().getBody();
        bodyTo.ensureMinimum();
        RangeCopier.copyRange(
                new FieldRange(document.getFirstSection().getBody().getFirstChild(),
                        bodyTo.getLastChild()),
                container, new NodeImporterAdapter(document, container.getDocument(), currentFlags),
                null, 0);
    }

    /**
     * The chunk's first-section headers fill the section holding the container (ifEmpty true).
     * When the chunk has several sections and the host section has a next sibling, that sibling's
     * headers are prepended into every chunk section that is neither linked to the previous one
     * nor the last. That step uses an importer running in the opposite direction.
     */
    private static void copyHeadersFooters(Document targetDoc, CompositeNode container, int storyType)
            throws Exception {
        NodeImporter sourceImporter = new NodeImporter(targetDoc, container.getDocument(),
                storyType);
        Section sectionServingHeaders = (Section) container.getAncestor(2);
        if (targetDoc.getFirstSection().getHeadersFooters().getCount() > 0) {
            copyHeaderFooters(targetDoc.getFirstSection().getHeadersFooters(), sectionServingHeaders,
                    sourceImporter, true);
        }
        if (targetDoc.getSections().getCount() > 1) {
            Section nextSecInOrg = sectionServingHeaders.getNextSibling() != null
                    ? (Section) sectionServingHeaders.getNextSibling()
                    : null;
            if (nextSecInOrg != null) {
                NodeImporter sourceToTarget = new NodeImporter(container.getDocument(), targetDoc,
                        storyType);
                Iterator it = targetDoc.getSections().iterator();
                while (it.hasNext()) {
                    Section section = (Section) it.next();
                    if (!(section.isLinkedToPrevious() || section.isLastSection())) {
                        copyHeaderFooters(nextSecInOrg.getHeadersFooters(), section, sourceToTarget,
                                false);
                    }
                }
            }
        }
    }

    /**
     * The chunk's last-section headers are merged into the section that holds the container, in
     * ifEmpty mode.
     */
    private static void copyLastHeadersFooters(Document document, CompositeNode container, int storyType)
            throws Exception {
        Section nextSecInOrig = (Section) container.getAncestor(2);
        NodeImporter importer = new NodeImporter(document, container.getDocument(), storyType);
        copyHeaderFooters(document.getLastSection().getHeadersFooters(), nextSecInOrig, importer,
                true);
    }

    /**
     * Entries are matched by header/footer type. A missing target receives the imported copy. In
     * ifEmpty mode, an empty paragraph is appended and the source children are copied after it.
     * Otherwise a new paragraph is prepended, and the imported children are prepended from the
     * last, so they end up before it in their original order.
     */
    private static void copyHeaderFooters(HeaderFooterCollection sourceHeaders, Section targetSection,
            NodeImporter importer, boolean ifEmpty) throws Exception {
        for (HeaderFooter sourceHdr : sourceHeaders) {
            HeaderFooter sourceHdrImported = (HeaderFooter) importer.importNode(sourceHdr, true);
            HeaderFooter targetHdr = targetSection.getHeadersFooters()
                    .getByHeaderFooterType(sourceHdr.getHeaderFooterType());
            if (targetHdr == null) {
                targetSection.getHeadersFooters().add(sourceHdrImported);
            } else if (ifEmpty) {
                targetHdr.appendParagraph("");
                importer.copyChildren(sourceHdr, targetHdr);
            } else {
                targetHdr.prependChild(new Paragraph(targetHdr.getDocument()));
                while (sourceHdrImported.hasChildNodes()) {
                    targetHdr.prependChild(sourceHdrImported.getLastChild());
                }
            }
        }
    }

    protected final PartStore getPartStore() {
        return this.partStore;
    }

    final PackagePart getMainPart() {
        return this.mainPart;
    }

    /**
     * Returns the live list, so changes made by callers are seen by this reader.
     */
    final ArrayList<Integer> getIds() {
        return this.ids;
    }

    private void applyCommentData() {
        applyCommentDone();
        applyCommentPositions();
    }

    /**
     * Each pending entry is keyed by a paragraph id. The comment enclosing that paragraph
     * (ancestor type 19) gets the entry's flag as its done state. When the entry's count names
     * another known paragraph, that paragraph's comment id becomes the parent id.
     */
    private void applyCommentDone() {
        FloatArrayMap.Enumerator enumerator = this.pendingEntries.getEnumerator();
        while (enumerator.moveNext()) {
            int paraId = enumerator.getKey();
            CountFlagPair pair = (CountFlagPair) enumerator.getValue();
            Paragraph paraWithComment;
            if ((paraWithComment = this.paragraphs.get(paraId)) != null) {
                Comment comment = (Comment) paraWithComment.getAncestor(19);
                comment.setDone(pair.flag);
                Paragraph resolved;
                if ((resolved = this.paragraphs.get(pair.count)) != null) {
                    comment.setParentId(((Comment) resolved.getAncestor(19)).getId());
                }
            }
        }
    }

    /**
     * For each numbering-map entry whose paragraph is known, values from its FillState are copied
     * onto the comment enclosing that paragraph. Entries for unknown paragraphs are skipped.
     */
    private void applyCommentPositions() {
        for (Map.Entry entry : getNumberingMap().entrySet()) {
            int paraId = (Integer) entry.getKey();
            FillState state = (FillState) entry.getValue();
            Paragraph refPara;
            if ((refPara = this.paragraphs.get(paraId)) != null) {
                Comment comment = 
                        (Comment) refPara.getAncestor(19);
                comment.setSourceId(state.getSize());
                comment.setColor(state.getColor());
                comment.setHidden(state.isVisible());
            }
        }
    }

    /**
     * Null parts and XML parts (by content type or by extension) are rejected. An
     * application/octet-stream part is accepted even when its stream is empty. Any other part must
     * have a non-zero stream length.
     */
    private static boolean isReadablePart(PackagePart part) throws Exception {
        if (part == null) {
            return false;
        }
        if ((("application/xml".equals(part.getContentType()))
                || ("xml".equals(part.getExtension())))) {
            return false;
        }
        if ("application/octet-stream".equals(part.getContentType())) {
            return true;
        }
        if (part.getStream().length() == 0L) {
            return false;
        }
        return true;
    }

    private void finishTables() {
        for (Table table : tables) {
            table.createLayout();
        }
    }

    /**
     * Because this uses isReadablePart, an XML part, or an empty part that is not octet-stream,
     * counts as absent even when it resolves.
     */
    final boolean partExists(String target) throws Exception {
        return isReadablePart(resolvePart(target));
    }

    /**
     * Holds the readers saved by the push methods, with the most recent on top.
     */
    private ObjectStack<PartElement> readerStack = new ObjectStack<>();
    /**
     * Comments keyed by id and filled by addComment.
     */
    private FloatArrayMap<Comment> comments = new FloatArrayMap<>();
    private DocumentOptions documentOptions;
    private PartStore partStore;
    private PackagePart mainPart;
    private StylesReader stylesReader;
    private NumberingParser numberingParser;
    private FootnoteReader footnotes;
    private ArrayList<AltChunkInfo> altChunks = new ArrayList<>();
    private ArrayList<Integer> ids = new ArrayList<>();
    /**
     * Image bytes cached per reader instance, keyed by resolved part name.
     */
    private HashMap<String, byte[]> imageCache = new HashMap<>();
    /**
     * The reader that element reading, path resolution and relationship lookup currently use.
     */
    private PartElement reader;
    private static final KeywordTable TEXTBOX_TAG = 
            new KeywordTable("txbxContent");
}
