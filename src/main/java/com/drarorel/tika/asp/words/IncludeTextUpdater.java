/*
 * Computes the result of a text-including field. The source name from the field code is opened
 * over HTTP or HTTPS, or from a local file. With an XPath option the source is parsed as XML and
 * the evaluated string becomes the result. Otherwise the source is loaded as a document, and its
 * whole body or a named bookmark range is relocated to the field end. The section layout is then
 * adjusted, the included fields are optionally locked, and a format command is returned. Any
 * failure becomes an error text command.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BitSource;
import com.drarorel.tika.asp.words.internal.CodeMap;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.UriReference;
import com.drarorel.tika.asp.words.internal.XmlReaderFactory;

final class IncludeTextUpdater
{
    private IncludeTextUpdater(Field field, IncludeTextFieldSource options)
    {
        this.field = field;
        this.options = options;
    }

    /**
     * Every exception, including one from loading, yields the same error text. The input is closed
     * in finally even on an early return.
     */
    private FieldCommand computeResult() throws Exception
    {
        String sourceName = getSourceName();
        try
        {
            InputSource input = loadSourceDocument(sourceName, field.getStart().getDocument().getResourceLoadingCallback());
            try
            {
                // A null input means the local file does not exist.
                if (input == null) return errorResult(sourceName);
                return hasXPath() ? updateFromXml(input) : updateFromBuffer(input, sourceName);
            }
            finally
            {
                if (input != null) input.close();
            }
        }
        catch (Exception ex)
        {
            return errorResult(sourceName);
        }
    }

    private FieldCommand errorResult(String sourceName) throws Exception
    {
        return new TextWriteCommand(field, errorMessage(sourceName));
    }

    private String errorMessage(String sourceName) throws Exception
    {
        // The error text depends on the mode, so XML failures name the source.
        if (hasXPath())
            return MessageFormatter.format("Error! Word encountered an error while loading the XML file {0}.", sourceName);
        return "Error! Not a valid filename.";
    }

    private static InputSource loadSourceDocument(String sourceName, IResourceLoadingCallback callback) throws Exception
    {
        // Only absolute http/https URIs are fetched remotely. Anything else, including a name that
        // does not parse, is treated as a local path: the URI's file path if one can be read, else
        // the raw name.
        final UriReference uri = StringUtil.parseUri(sourceName);
        if (isHttpUrl(uri))
            return Document.openSource(uri.getUrl(), callback);
        final String path = getLocalPath(uri) != null ? getLocalPath(uri) : sourceName;
        if (!NodeUtils.fileExists(path))
            return null;
        return NodeUtils.openFile(path);
    }

    private static String getLocalPath(UriReference uri)
    {
        if (uri == null) return null;
        try
        {
            return uri.getFilePath();
        }
        catch (Exception ignored)
        {
            return null;
        }
    }

    private FieldCommand updateFromBuffer(InputSource input, String sourceName) throws Exception
    {
        // 255 marks a format that cannot be loaded
        if (FileFormatUtil.detectFileFormatInternal(input).getLoadFormat() == LoadFormat.UNKNOWN)
            return new TextWriteCommand(field, "Cannot include document of this type at the moment.");
        // The input stream has already passed through format detection before it is loaded here.
        final Document document = new Document(input, null, false);
        return updateFromDocument(document, sourceName);
    }

    private FieldCommand updateFromDocument(Document document, String sourceName) throws Exception
    {
        // The section start is captured before import so that restoreSectionStart can reapply it
        // afterwards.
        int sectionStart = ((Section)field.getEnd().getAncestor(NodeType.SECTION)).getPageSetup().getSectionStart();
        boolean startsWithParagraph = false;
        // The owner's lock is held only during import. It is released in finally, including when a
        // missing bookmark returns early.
        BitSource bits = field.getOwner().acquireLock();
        CursorRange range;
        try
        {
            BookmarkPairCollector collector = null;
            // Without a bookmark, the whole body is taken, from the first child of the first
            // section to the last child of the last. The code records whether the first
            // significant child is a paragraph so that unwrapParagraph runs later.
            if (!StringUtil2.isNotEmpty(options.getBookmarkName()))
            {
                final Node end = document.getLastSection().getBody().getLastChild();
                final Node start = document.getFirstSection().getBody().getFirstChild();
                startsWithParagraph = document.getFirstSection().getBody().getFirstSignificantChild().getNodeType() == NodeType.PARAGRAPH;
                range = new CursorRange(start, end);
            }
            else
            {
                final Bookmark bookmark = document.getRange().getBookmarks().get(options.getBookmarkName());
                if (bookmark == null) return new TextWriteCommand(field, "Error! Bookmark not defined.");
                range = bookmark.getExpandedRange();
                // A collector is used only for bookmark ranges, where copied bookmark markers may
                // lack their partners.
                collector = new BookmarkPairCollector();
            }

            CodeMapCache numbering = field.getFieldContext().getNumbering();
            // The code map is looked up per source name in the field context's numbering cache and
            // handed to the import adapter.
            CodeMap codeMap = numbering.getCodeMap(sourceName);
            NodeImportAdapter adapter = new NodeImportAdapter(document, field.getStart().getMainDocument(), codeMap);
            NodeRelocator.relocate(range, field.getEnd(), adapter, collector, 13);
            if (collector != null) collector.removeUnpairedBookmarks();
        }
        finally
        {
            bits.dispose();
        }
        // These steps run after the lock is released and in this order: the separator paragraph is
        // merged first, then layout is applied, then fields are locked.
        if (startsWithParagraph) unwrapParagraph();
        applyLayout(range, sectionStart);
        if (options.getLockFields()) lockFields();
        return new FormatCommand(field);
    }

    private FieldCommand updateFromXml(InputSource input) throws Exception
    {
        org.w3c.dom.Document document = XmlReaderFactory.parse(input, true);
        String s = DocumentUtil.evaluateXPath(document, options.getXPath(), options.getNamespaceMappings());
        return new TextFieldCommand(field, s);
    }

    private boolean hasXPath() throws Exception
    {
        // A blank or missing XPath selects document mode.
        if (!MessageFormatter.isBlank(options.getXPath())) return true;
        return false;
    }

    private static boolean isHttpUrl(UriReference uri)
    {
        if (uri == null || !uri.isAbsolute()) return false;
        final String scheme = uri.getScheme().toLowerCase();
        if (!"http".equals(scheme) && !"https".equals(scheme)) return false;
        return true;
    }

    /**
     * Climbs from node to the first ancestor of nodeType. It fails if any level is not a first
     * child, unless that level is composite and only markup lies before it. For example, a field
     * start that is the first run of the section's first paragraph passes.
     */
    private static boolean isAtSectionStart(Node node, int nodeType)
    {
        Node ancestor = node;
        while (ancestor.getNodeType() != nodeType)
        {
            if (!ancestor.isFirstChild())
            {
                if (!ancestor.isComposite() || ancestor.getPreviousNonMarkupSibling() != null)
                    return false;
            }
            ancestor = ancestor.getParentNode();
        }
        return true;
    }

    /**
     * Mirror of isAtSectionStart, checking last children and the markup that follows them.
     */
    private static boolean isAtSectionEnd(Node node, int nodeType)
    {
        Node ancestor = node;
        while (ancestor.getNodeType() != nodeType)
        {
            if (!ancestor.isLastChild())
            {
                if (!ancestor.isComposite() || ancestor.getNextNonMarkupSibling() != null)
                    return false;
            }
            ancestor = ancestor.getParentNode();
        }
        return true;
    }

    private void applyLayout(CursorRange range, int sectionStart)
    {
        boolean atSectionStart = isAtSectionStart(field.getStart(), NodeType.SECTION);
        boolean atSectionEnd = isAtSectionEnd(field.getEnd(), NodeType.SECTION);
        // Only a field spanning its whole section takes the included section's properties,
        // deep-cloned so nothing is shared. Otherwise the section start captured before import is
        // put back.
        if (atSectionStart && atSectionEnd)
            linkSectionStart(range); else
            restoreSectionStart(sectionStart);
    }

    private void linkSectionStart(CursorRange range)
    {
        ((Section)field.getEnd().getAncestor(NodeType.SECTION)).setSectionProperties((SectionFormat) ((Section)range.getStartPosition().getNode().getAncestor(NodeType.SECTION)).getSectionProperties().deepClone());
    }

    private void restoreSectionStart(int start)
    {
        ((Section)field.getEnd().getAncestor(NodeType.SECTION)).getPageSetup().setSectionStart(start);
    }

    private String getSourceName() throws Exception
    {
        // A simple argument's literal text is preferred, with quotes trimmed and doubled
        // backslashes collapsed, so "C:\\docs\\a.doc" becomes C:\docs\a.doc. A missing or complex
        // argument falls back to the option value.
        ArgumentEntry argument = field.getFieldCodeInfo().getArgumentAt(options.getSourceFullNameArgumentIndex());
        if (argument == null || !argument.isSimple()) return options.getSourceFullName();
        return MessageFormatter.trim(argument.getText(), '\"').replace("\\\\", "\\");
    }

    private void lockFields()
    {
        // Every field start inside the field's area range is marked locked.
        for (Node node : field.getAreaRange(1))
            if (node.getNodeType() == NodeType.FIELD_START)
                ((FieldStart)node).isLocked(true);
    }

    private void unwrapParagraph() throws Exception
    {
        final Paragraph paragraph = field.getSeparator().getParentParagraph();
        final Paragraph nextParagraph = NodeUtils.castNode(paragraph.getNextNonMarkupSibling(), Paragraph.class);
        // With no paragraph after the separator's paragraph, nothing is merged.
        if (nextParagraph == null) return;
        // Move the separator paragraph's content into the following paragraph
        Node ref = nextParagraph.getFirstChild();
        for (Node child = paragraph.getFirstChild(), next; child != null; child = next)
        {
            next = child.getNextSibling();
            nextParagraph.insertBefore(child, ref);
        }
        nextParagraph.moveRangeBefore(paragraph.getNextSibling(), nextParagraph, ref);
        // The paragraph is emptied by then and is removed.
        paragraph.remove();
    }

    static FieldCommand update(Field field) throws Exception
    {
        // The field is cast to its own options, so a field that is not IncludeTextFieldSource
        // throws ClassCastException.
        return new IncludeTextUpdater(field, (IncludeTextFieldSource)field).computeResult();
    }

    private Field field;

    private IncludeTextFieldSource options;

    /**
     * Records cloned bookmark starts and ends by name as nodes are cloned, checking the second
     * argument, the clone. removeUnpairedBookmarks then deletes each start whose name has no
     * recorded end and each end with no recorded start.
     */
    static final class BookmarkPairCollector implements NodePairListener
    {
        @Override
        public final void onNodeCloned(Node start, Node end)
        {
            if (end.getNodeType() == NodeType.BOOKMARK_START)
                startMap.put(((BookmarkStart)end).getName(), end); else
                if (end.getNodeType() == NodeType.BOOKMARK_END)
                    endMap.put(((BookmarkEnd)end).getName(), end);
        }

        final void removeUnpairedBookmarks()
        {
            // Paired ends are dropped from endMap, so the ends left after this loop are exactly
            // the unpaired ones.
            for (String name : startMap.keys())
                if (endMap.containsKey(name))
                    endMap.remove(name); else
                    startMap.get(name).remove();
            for (Node node : endMap.values())
                node.remove();
        }

        private EndMarkerMap<Node> startMap = new EndMarkerMap<>();

        private EndMarkerMap<Node> endMap = new EndMarkerMap<>();
    }
}
