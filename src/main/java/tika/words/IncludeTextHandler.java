/*
 * Updates an include-type field by reading a named source and building the field's new result from
 * it. The name comes from a nested-field argument or the options. The source is opened through the
 * document's resource callback for http and https URLs, or as a local file otherwise. With an
 * XPath the source is parsed as XML and the XPath value becomes the result; without one, the
 * source is loaded as a document and its content is imported at the field end, after which section
 * settings and field locks are adjusted. Any failure while opening or processing becomes a
 * TextField holding an error message.
 */
package tika.words;

final class IncludeTextHandler {
    private Field sourceField;

    private IncludeTextOptions options;

    static FieldUpdater3 loadInclude(Field field) throws Exception {
        // The field itself is cast to IncludeTextOptions, so only fields that implement that type
        // can be passed.
        IncludeTextHandler loader = new IncludeTextHandler(field, (IncludeTextOptions)field);
        return loader.execute();
    }

    private IncludeTextHandler(Field field, IncludeTextOptions fieldOptions) {
        sourceField = field;
        options = fieldOptions;
    }

     private FieldUpdater3 execute() throws Exception {
        String sourceName = getSourceName();

        // A null resource is allowed by try-with-resources and is simply not closed. Every opened
        // source is closed on every path.
        try (tika.words.internal.OutputSink source = openSource(sourceName, sourceField.getStart().getDocument().getResourceLoadingCallback())) {
            if (source == null) {
                return errorResult(sourceName);
            }

            return hasXPath() ? extractXml(source) : loadDocument(source, sourceName);
        }
        catch (Exception e) {
            return errorResult(sourceName);
        }
    }

    private FieldUpdater3 errorResult(String sourceName) throws Exception {
        return new TextField(sourceField, errorMessage(sourceName));
    }

    private String errorMessage(String sourceName) throws Exception {
        // The message depends only on whether an XPath is set, not on which step failed.
        return hasXPath() ? tika.words.internal.MessageFormatter.format("Error! Word encountered an error while loading the XML file {0}.", sourceName) : "Error! Not a valid filename.";
    }

    /**
     * Absolute http and https URLs go to openRemoteResource. Anything else resolves to a local
     * path, or falls back to the raw name, and gives null when no file exists there, which execute
     * reports as an error.
     */
    private static tika.words.internal.OutputSink openSource(String sourceName, IResourceLoadingCallback callback) throws Exception {
        tika.words.internal.UrlBuilder url = tika.words.internal.FileNameUtils.parseUri(sourceName);
        if (isHttpUrl(url)) {
            return Document.openRemoteResource(url.toUriString(), callback);
        }

        String sourcePath = getSourcePath(url) != null ? getSourcePath(url) : sourceName;

        if (!tika.words.internal.CollectionUtil.fileExists(sourcePath)) {
            return null;
        }

        return tika.words.internal.CollectionUtil.openFile(sourcePath);
    }

    /**
     * Returns null when parsing gave no URL or when the local path can't be read, so the caller
     * uses the raw name.
     */
    private static String getSourcePath(tika.words.internal.UrlBuilder url) {
        if (url == null) {
            return null;
        }

        try {
            return url.getLocalPath();
        }
        catch (Exception e) {
            return null;
        }
    }

    private FieldUpdater3 loadDocument(tika.words.internal.OutputSink source, String sourceName) throws Exception {
        // Load format 255 gets a fixed message as the result. Any other format is opened as a
        // Document.
        if (FileFormatUtil.detectFileFormat(source).getLoadFormat() == 255)
            return new TextField(sourceField, "Cannot include document of this type at the moment.");

        Document sourceDoc = new Document(source, null, false);
        return insertDocument(sourceDoc, sourceName);
    }

    private FieldUpdater3 insertDocument(Document sourceDoc, String sourceName) throws Exception {
        // The section start is captured before the import so that setSectionStart2 can put it back
        // afterwards.
        int startingSectionStart = ((Section)sourceField.getEnd().getAncestor(2)).getPageSetup().getSectionStart();
        boolean updateSectionStart = false;

        NodeRange2 range;
        // The nested-update scope is closed in the finally block, including on the early return
        // for a missing bookmark.
        tika.words.internal.DisposableNode insertingNode = sourceField.getUpdater().beginNestedUpdate();
        try {
            BookmarkTracker bookmarkTracker;
            // Without a bookmark, everything from the first body child of the first section to the
            // last body child of the last section is imported. The paragraph merge is requested
            // when the first content child has node type 8.
            if (!tika.words.internal.StringUtil.hasText(options.getBookmarkName())) {
                bookmarkTracker = null;
                Node lastNode = sourceDoc.getLastSection().getBody().getLastChild();
                Node firstNode = sourceDoc.getFirstSection().getBody().getFirstChild();
                updateSectionStart = sourceDoc.getFirstSection().getBody().getFirstContentChild().getNodeType() == 8;
                range = new NodeRange2(firstNode, lastNode);
            }
            else {
                // With a bookmark, only its expanded span is imported, and a BookmarkTracker
                // records the bookmark nodes copied in so that unmatched halves can be removed.
                Bookmark bookmark = sourceDoc.getRange().getBookmarks().get(options.getBookmarkName());
                if (bookmark == null) {
                    return new TextField(sourceField, "Error! Bookmark not defined.");
                }

                range = bookmark.getExpandedSpan();
                bookmarkTracker = new BookmarkTracker();
            }

            // The import map is cached per source name on the update context, so repeated includes
            // of the same source share one map.
            StringKeyedCache cache = sourceField.getUpdateContext().getImportCache();
            tika.words.internal.IntCodeMap hashMap = cache.getOrCreate(sourceName);
            NodeImporterAdapter importAdapter = new NodeImporterAdapter(sourceDoc, sourceField.getStart().getMainDocument(), hashMap);
            DocumentSplitter.formatNodeWith(range, sourceField.getEnd(), importAdapter, bookmarkTracker, 13);
            if (bookmarkTracker != null) {
                bookmarkTracker.removeUnmatched();
            }
        }
        finally {
            insertingNode.dispose();
        }

        // These steps run only after the nested scope has been disposed.
        if (updateSectionStart)
            mergeIntoParagraph();

        adjustSection(range, startingSectionStart);

        if (options.getLockFields())
            lockFields();

        // Success returns a FormatField2 over the field instead of a text result.
        return new FormatField2(sourceField);
    }

    private FieldUpdater3 extractXml(tika.words.internal.OutputSink source) throws Exception {
        // Parse or XPath errors propagate to execute and become the XML error message there.
        org.w3c.dom.Document xmlDoc = tika.words.internal.XmlConverter.parse(source, true);
        String extractedValue = NodeUtils.evaluateXPath(xmlDoc, options.getXPath(), options.getNamespaceMappings());
        return new ResultField(sourceField, extractedValue);
    }

    private boolean hasXPath() throws Exception {
        return !tika.words.internal.MessageFormatter.isNullOrEmpty(options.getXPath());
    }

    private static boolean isHttpUrl(tika.words.internal.UrlBuilder sourceUrl) {
        if (sourceUrl == null || !sourceUrl.isAbsolute()) {
            return false;
        }

        // The scheme is compared case-insensitively. Null or relative URLs are never treated as
        // remote.
        String scheme = sourceUrl.getScheme().toLowerCase();
        return ("http".equals(scheme) || "https".equals(scheme));
    }

    /**
     * Walks from node up to the ancestor of the boundary type. At each level the current node must
     * be a first child, or a composite with no earlier sibling other than markers; otherwise the
     * result is false.
     */
    private static boolean isLeadingBoundary(Node node, int boundaryNodeType) {
        for (Node current = node; current.getNodeType() != boundaryNodeType; current = current.getParentNode()) {
            if (!current.isFirstChild() && (!current.isComposite() || (current.getPreviousSiblingSkippingMarkers() != null)))
                return false;
        }
        return true;
    }

    /**
     * Mirror of isLeadingBoundary, checking last children and following siblings instead.
     */
    private static boolean isTrailingBoundary(Node node, int boundaryNodeType) {
        for (Node current = node; current.getNodeType() != boundaryNodeType; current = current.getParentNode()) {
            if (!current.isLastChild() && (!current.isComposite() || (current.getNextSiblingSkippingMarkers() != null)))
                return false;
        }
        return true;
    }

    /**
     * When the field spans its whole section, that section takes a deep clone of the properties of
     * the section holding the end of the imported range. Otherwise only the captured section start
     * is restored.
     */
    private void adjustSection(NodeRange2 insertedRange, int startingSectionStart) {
        boolean isLeading = isLeadingBoundary(sourceField.getStart(), 2);
        boolean isTrailing = isTrailingBoundary(sourceField.getEnd(), 2);

        if (isLeading && isTrailing) {
            copySectionSettings(insertedRange);
        }
        else {
            setSectionStart2(startingSectionStart);
        }
    }

    private void copySectionSettings(NodeRange2 insertedRange) {
        ((Section)sourceField.getEnd().getAncestor(2)).setSectionProperties((SectionProperties)((Section)insertedRange.getEnd().getNode().getAncestor(2)).getSectionProperties().deepClone());
    }

    private void setSectionStart2(int sectionStart) {
        ((Section)sourceField.getEnd().getAncestor(2)).getPageSetup().setSectionStart(sectionStart);
    }

    /**
     * An argument that holds a nested field is read as text, stripped of surrounding double
     * quotes, with doubled backslashes collapsed, so quoted "C:\\a.doc" becomes C:\a.doc.
     * Otherwise the options' plain source name is used.
     */
    private String getSourceName() throws Exception {
        FieldResult2 fieldSeparator = sourceField.getFieldCode().getArgument(options.getSourceFullNameArgumentIndex());
        String sourceName = null;
        if (fieldSeparator == null || !fieldSeparator.hasFieldStart()) {
            sourceName = options.getSourceFullName();
        }
        else {
            sourceName = tika.words.internal.MessageFormatter.trim(fieldSeparator.getText(), '"');
            sourceName = sourceName.replace("\\\\", "\\");
        }

        return sourceName;
    }

    private void lockFields() {
        // Every node of type 22 among the field's nodes is cast to FieldStart and locked.
        for (Node node : sourceField.getNodes(1)) {
            if (node.getNodeType() == 22) {
                ((FieldStart)node).isLocked(true);
            }
        }
    }

    /**
     * Moves the separator paragraph's children to the front of the following paragraph and removes
     * the separator paragraph. Nothing happens when the next sibling, skipping markers, is not a
     * Paragraph.
     */
    private void mergeIntoParagraph() throws Exception {
        Paragraph separatorParagraph = sourceField.getSeparator().getParentParagraph();
        Paragraph destParagraph = tika.words.internal.CollectionUtil.asType(separatorParagraph.getNextSiblingSkippingMarkers(), Paragraph.class);

        if (destParagraph == null) {
            return;
        }

        Node destNode = destParagraph.getFirstChild();
        Node node;
        for (Node child = separatorParagraph.getFirstChild(); child != null; child = node) {
            // The next sibling is read before the move, because insertBefore re-parents child and
            // changes its siblings.
            node = child.getNextSibling();
            destParagraph.insertBefore(child, destNode);
        }

        destParagraph.insertRangeBefore(separatorParagraph.getNextSibling(), destParagraph, destNode);
        separatorParagraph.remove();
    }

    /**
     * Records bookmark start nodes (type 9) and end nodes (type 10) by name as they are added
     * during import. A later node with the same name replaces the earlier entry.
     */
    static final class BookmarkTracker implements NodeListener {
        private tika.words.internal.ExtensionList<Node> starts;
        private tika.words.internal.ExtensionList<Node> ends;

        BookmarkTracker() {
            starts = new tika.words.internal.ExtensionList<>();
            ends = new tika.words.internal.ExtensionList<>();
        }

        @Override
        public final void onNodeAdded(Node parent, Node node) {
            if (node.getNodeType() == 9)
                starts.set(((BookmarkStart)node).getName(), node);
            else if (node.getNodeType() == 10)
                ends.set(((BookmarkEnd)node).getName(), node);
        }

        /**
         * A start with a matching end keeps both. A start without an end is removed, and the ends
         * still left in the map had no start and are removed as well.
         */
        final void removeUnmatched() {
            for (String name : starts.getKeys()) {
                if (ends.containsKey(name))
                    ends.remove(name);
                else
                    starts.get(name).remove();
            }

            for (Node node : ends.getValues())
                node.remove();
        }
    }
}
