package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.LayoutRenderer;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Helpers of the node, reader and writer classes that need this package: warnings, node tests and
 * searches. The general helpers are inherited from
 * {@link com.drarorel.tika.asp.words.internal.NodeUtils}.
 */
final class NodeUtils extends com.drarorel.tika.asp.words.internal.NodeUtils {
    private NodeUtils() {
    }

    // ------------------------------------------------------------------------------------------
    // Warnings
    // ------------------------------------------------------------------------------------------

    /** Sends a warning of {@code warningType} from {@code source}; a null callback drops it. */
    static void warn(IWarningCallback callback, int warningType, int source, String description) {
        if (callback != null) {
            callback.warning(new WarningInfo(warningType, source, description));
        }
    }

    /** Sends a warning whose description is {@code format} with its {0}, {1}... items filled. */
    static void warning(IWarningCallback callback, int warningType, int source, String format, Object... args) {
        if (callback != null) {
            warn(callback, warningType, source, MessageFormatter.format(format, args));
        }
    }

    static void warnOfType(IWarningCallback callback, int warningType, int source, String format, Object... args) {
        warning(callback, warningType, source, format, args);
    }

    static void reportWarning(IWarningCallback callback, int warningType, int source, String description) {
        warn(callback, warningType, source, description);
    }

    static void reportFormattedWarning(IWarningCallback callback, int warningType, int source, String format, Object... args) {
        warning(callback, warningType, source, format, args);
    }

    /** A reader's warning of minor formatting loss. */
    static void warn(IWarningCallback callback, int source, String format, Object... args) {
        warning(callback, WarningType.MINOR_FORMATTING_LOSS, source, format, args);
    }

    static void warning(IWarningCallback callback, int source, String format, Object... args) {
        warn(callback, source, format, args);
    }

    static void sendWarning(IWarningCallback callback, int source, String format, Object... args) {
        warn(callback, source, format, args);
    }

    static void emitWarning(IWarningCallback callback, int source, String format, Object... args) {
        warn(callback, source, format, args);
    }

    static void addWarning(IWarningCallback callback, int source, String format, Object... args) {
        warn(callback, source, format, args);
    }

    /** A reader's note that is only a hint, not a loss. */
    static void inform(IWarningCallback callback, int source, String format, Object... args) {
        warning(callback, WarningType.HINT, source, format, args);
    }

    // ------------------------------------------------------------------------------------------
    // Node kinds
    // ------------------------------------------------------------------------------------------

    /**
     * Whether {@code node} only marks a position and holds no content: the starts and ends of
     * bookmarks, editable ranges, move ranges, ranged structured document tags and comment ranges.
     */
    static boolean isMarkupNode(Node node) {
        if (node == null) {
            return false;
        }
        switch (node.getNodeType()) {
            case NodeType.BOOKMARK_START:
            case NodeType.BOOKMARK_END:
            case NodeType.EDITABLE_RANGE_START:
            case NodeType.EDITABLE_RANGE_END:
            case NodeType.MOVE_FROM_RANGE_START:
            case NodeType.MOVE_FROM_RANGE_END:
            case NodeType.MOVE_TO_RANGE_START:
            case NodeType.MOVE_TO_RANGE_END:
            case NodeType.STRUCTURED_DOCUMENT_TAG_RANGE_START:
            case NodeType.STRUCTURED_DOCUMENT_TAG_RANGE_END:
            case NodeType.COMMENT_RANGE_START:
            case NodeType.COMMENT_RANGE_END:
                return true;
            default:
                return false;
        }
    }

    static boolean isMarkup(Node node) {
        return isMarkupNode(node);
    }

    static boolean isMarkerNode(Node node) {
        return isMarkupNode(node);
    }

    /**
     * Whether {@code parent} wraps its children without being a level of its own: a smart tag or
     * a structured document tag, whose children belong to the parent around it.
     */
    static boolean isTransparentParent(Node parent) {
        return parent != null
                && (parent.getNodeType() == NodeType.SMART_TAG || parent.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG);
    }

    /** Whether {@code parent} is a shape or group shape holding the node in its text. */
    static boolean isTransparentShapeParent(Node parent) {
        return parent != null
                && (parent.getNodeType() == NodeType.SHAPE || parent.getNodeType() == NodeType.GROUP_SHAPE);
    }

    /**
     * Whether the walk up to the ancestors stops at {@code node}: comments, footnotes and shapes
     * hold stories of their own.
     */
    static boolean isSearchBoundary(Node node) {
        switch (node.getNodeType()) {
            case NodeType.COMMENT:
            case NodeType.FOOTNOTE:
            case NodeType.SHAPE:
                return true;
            default:
                return false;
        }
    }

    /** Markup and structured document tags may stand at every level of the tree. */
    static boolean isAnyLevelNode(Node node) {
        return isMarkupNode(node) || node.getNodeType() == NodeType.STRUCTURED_DOCUMENT_TAG;
    }

    /** Whether {@code node} may stand inline, as a child of a paragraph. */
    static boolean isAtExactStart(Node node) {
        switch (node.getNodeType()) {
            case NodeType.RUN:
            case NodeType.FIELD_START:
            case NodeType.FIELD_SEPARATOR:
            case NodeType.FIELD_END:
            case NodeType.FORM_FIELD:
            case NodeType.SPECIAL_CHAR:
            case NodeType.SMART_TAG:
            case NodeType.SHAPE:
            case NodeType.GROUP_SHAPE:
            case NodeType.COMMENT:
            case NodeType.FOOTNOTE:
            case NodeType.OFFICE_MATH:
            case NodeType.SUB_DOCUMENT:
                return true;
            default:
                return isAnyLevelNode(node);
        }
    }

    /** Whether {@code node} may stand at block level, as a child of a body or cell. */
    static boolean isAtExactEnd(Node node) {
        switch (node.getNodeType()) {
            case NodeType.PARAGRAPH:
            case NodeType.TABLE:
                return true;
            default:
                return isAnyLevelNode(node);
        }
    }

    /** Whether {@code node} may stand at cell level, as a child of a row. */
    static boolean isWithinParagraph(Node node) {
        return node.getNodeType() == NodeType.CELL || isAnyLevelNode(node);
    }

    /** Whether {@code node} may stand at row level, as a child of a table. */
    static boolean isAtExactParagraphEnd(Node node) {
        return node.getNodeType() == NodeType.ROW || isAnyLevelNode(node);
    }

    /** Whether a sibling before a node leaves it the first of its parent: only markup does. */
    static boolean isMatchingSibling(Node node) {
        return isMarkupNode(node);
    }

    /**
     * The nearest node at or before {@code start} among its siblings that is not markup (unless
     * {@code includeMarkup}), looking into smart tags and structured document tags from their end.
     */
    static Node findPreviousNode(Node start, boolean includeMarkup) {
        for (Node node = start; node != null; node = node.getPreviousSibling()) {
            if (!includeMarkup && isMarkupNode(node)) {
                continue;
            }
            if (isTransparentParent(node)) {
                Node inner = findPreviousNode(((CompositeNode) node).getLastChild(), includeMarkup);
                if (inner != null) {
                    return inner;
                }
                continue;
            }
            return node;
        }
        return null;
    }

    /** As {@link #findPreviousNode}, forward. */
    static Node findNextNode(Node start, boolean includeMarkup) {
        for (Node node = start; node != null; node = node.getNextSibling()) {
            if (!includeMarkup && isMarkupNode(node)) {
                continue;
            }
            if (isTransparentParent(node)) {
                Node inner = findNextNode(((CompositeNode) node).getFirstChild(), includeMarkup);
                if (inner != null) {
                    return inner;
                }
                continue;
            }
            return node;
        }
        return null;
    }

    /** The extractor that writes a node in {@code saveFormat}: plain text, or HTML otherwise. */
    static NodeTextConverter getExtractorForFormat(int saveFormat) {
        if (saveFormat == 70) {
            return new NodeTextConverter() {
                @Override
                public String extractText(Node node) {
                    return node.getText();
                }
            };
        }
        return new NodeHtmlConverter(new HtmlSaveOptions(saveFormat));
    }

    /** The extractor that writes a node with {@code saveOptions}. */
    static NodeTextConverter getExtractorForOptions(SaveOptions saveOptions) {
        if (saveOptions instanceof HtmlSaveOptions) {
            return new NodeHtmlConverter((HtmlSaveOptions) saveOptions);
        }
        return getExtractorForFormat(saveOptions.getSaveFormat());
    }

    /** Markup takes no part in the content, so it does not count as a significant child. */
    static boolean isInsignificant(Node node) {
        return isMarkupNode(node);
    }

    /**
     * Whether a search for children of {@code nodeType} may skip markup and look through smart
     * tags and structured document tags: not for any type (0), markup or those containers.
     */
    static boolean canSearchNonBlankOnly(int nodeType) {
        switch (nodeType) {
            case NodeType.ANY:
            case NodeType.SMART_TAG:
            case NodeType.STRUCTURED_DOCUMENT_TAG:
            case NodeType.BOOKMARK_START:
            case NodeType.BOOKMARK_END:
            case NodeType.EDITABLE_RANGE_START:
            case NodeType.EDITABLE_RANGE_END:
            case NodeType.MOVE_FROM_RANGE_START:
            case NodeType.MOVE_FROM_RANGE_END:
            case NodeType.MOVE_TO_RANGE_START:
            case NodeType.MOVE_TO_RANGE_END:
            case NodeType.STRUCTURED_DOCUMENT_TAG_RANGE_START:
            case NodeType.STRUCTURED_DOCUMENT_TAG_RANGE_END:
            case NodeType.COMMENT_RANGE_START:
            case NodeType.COMMENT_RANGE_END:
                return false;
            default:
                return true;
        }
    }

    /**
     * The first node from {@code start} on that is not markup, looking through smart tags and
     * structured document tags; with {@code compositeOnly} the first such composite node.
     */
    static Node firstNonBlank(Node start, boolean compositeOnly) {
        Node node = findNextNode(start, false);
        while (node != null && compositeOnly && !node.isComposite()) {
            node = node.getNextSiblingOrAncestor();
        }
        return node;
    }

    /** As {@link #firstNonBlank}, backward from {@code start}. */
    static Node lastNonBlank(Node start, boolean compositeOnly) {
        Node node = findPreviousNode(start, false);
        while (node != null && compositeOnly && !node.isComposite()) {
            node = node.getPreviousSiblingOrAncestor();
        }
        return node;
    }

    /**
     * Whether {@code node} is {@code child} itself, or lies inside it through smart tags and
     * structured document tags only.
     */
    static boolean nodeMatches(Node node, Node child) {
        for (Node current = node; current != null; current = current.getParentNode()) {
            if (current == child) {
                return true;
            }
            if (!isTransparentParent(current.getParentNode())) {
                return false;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // Node tree
    // ------------------------------------------------------------------------------------------

    /** Whether {@code node} is a shape or a group shape. */
    static boolean isShapeNode(Node node) {
        return node != null && (node.getNodeType() == NodeType.SHAPE || node.getNodeType() == NodeType.GROUP_SHAPE);
    }

    /** Whether {@code node} may stand at block level, as the text of a shape holds it. */
    static boolean isStructuralNode(Node node) {
        return isAtExactEnd(node);
    }

    /** Whether {@code node} holds block-level content: a body, header or footer, cell, shape, comment or footnote. */
    static boolean isBlockContainer(Node node) {
        if (node == null) {
            return false;
        }
        switch (node.getNodeType()) {
            case NodeType.BODY:
            case NodeType.HEADER_FOOTER:
            case NodeType.CELL:
            case NodeType.SHAPE:
            case NodeType.COMMENT:
            case NodeType.FOOTNOTE:
                return true;
            default:
                return false;
        }
    }

    /** Whether {@code node} is content rather than markup. */
    static boolean isContentNode(Node node) {
        return node != null && !isMarkupNode(node);
    }

    /** Whether {@code node} shows nothing: markup, or a run without text. */
    static boolean isEmptyMarker(Node node) {
        return isMarkupNode(node) || (node.getNodeType() == NodeType.RUN && node.getText().length() == 0);
    }

    static boolean isBlankNode(Node node) {
        return isEmptyMarker(node);
    }

    /** The number of ancestors of {@code node}. */
    static int getDepth(Node node) {
        int depth = 0;
        for (Node current = node.getParentNode(); current != null; current = current.getParentNode()) {
            depth++;
        }
        return depth;
    }

    /** The ancestor {@code levels} up from {@code node}; 0 gives the node itself. */
    static Node ancestorUp(Node node, int levels) {
        Node current = node;
        for (int i = 0; i < levels && current != null; i++) {
            current = current.getParentNode();
        }
        return current;
    }

    /** {@code node} itself when it is of {@code nodeType}, else its nearest ancestor of that type. */
    static Node getAncestorOrSelf(Node node, int nodeType) {
        if (node == null) {
            return null;
        }
        return node.getNodeType() == nodeType ? node : node.getAncestorOfType(nodeType);
    }

    /** The paragraph holding {@code node}, or null. */
    static Paragraph getParagraph(Node node) {
        return (Paragraph) getAncestorOrSelf(node, NodeType.PARAGRAPH);
    }

    /**
     * The paragraph holding {@code node}; for a node between paragraphs, the next paragraph
     * after it, or null.
     */
    static Paragraph getNearestParagraph(Node node) {
        Paragraph paragraph = getParagraph(node);
        if (paragraph != null) {
            return paragraph;
        }
        for (Node next = node.getNextSibling(); next != null; next = next.getNextSibling()) {
            if (next.getNodeType() == NodeType.PARAGRAPH) {
                return (Paragraph) next;
            }
        }
        return null;
    }

    /** The story a node belongs to: its nearest body, header or footer, shape, comment or footnote. */
    private static Node getStoryNode(Node node) {
        for (Node current = node; current != null; current = current.getParentNode()) {
            switch (current.getNodeType()) {
                case NodeType.BODY:
                case NodeType.HEADER_FOOTER:
                case NodeType.SHAPE:
                case NodeType.COMMENT:
                case NodeType.FOOTNOTE:
                    return current;
                default:
                    break;
            }
        }
        return null;
    }

    static boolean areInSameStory(Node first, Node second) {
        return getStoryNode(first) == getStoryNode(second);
    }

    /**
     * Whether {@code node} starts a table column range: a bookmark start, editable range start or
     * range marker with a column range set.
     */
    static boolean isAtTableColumn(Node node) {
        if (node instanceof BookmarkStart) {
            return ((BookmarkStart) node).isColumn();
        }
        if (node instanceof EditableRangeStart) {
            return ((EditableRangeStart) node).isColumn();
        }
        return node instanceof RangeMarkerNode && ((RangeMarkerNode) node).isColumn();
    }

    /**
     * Joins two composites: the children of {@code source} are moved, in order, in front of the
     * first child of {@code target}. {@code source} is left empty; the callers remove it.
     */
    static void joinComposites(CompositeNode source, CompositeNode target) throws Exception {
        for (Node child = source.getLastChild(); child != null; child = source.getLastChild()) {
            target.prependChild(child);
        }
    }

    /**
     * Whether {@code child} may stand in {@code tag} at its markup level: 1 inline, 2 block, 3 row,
     * 4 cell; an unknown level takes any child.
     */
    static boolean canContain(StructuredDocumentTag tag, Node child) {
        switch (tag.getLevel()) {
            case 1:
                return isAtExactStart(child);
            case 2:
                return isAtExactEnd(child);
            case 3:
                return isAtExactParagraphEnd(child);
            case 4:
                return isWithinParagraph(child);
            default:
                return true;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Revisions
    // ------------------------------------------------------------------------------------------

    static boolean isInsertRevision(RevisionTrackable node) {
        return node.getInsertRevision() != null;
    }

    static boolean isDeleteRevision(RevisionTrackable node) {
        return node.getDeleteRevision() != null;
    }

    static boolean isMoveFromRevision(MoveRangeElement node) {
        return node.getMoveFromRevision() != null;
    }

    static boolean isMoveToRevision(MoveRangeElement node) {
        return node.getMoveToRevision() != null;
    }

    /** Whether the run formatting of {@code inline} holds a formatting revision. */
    static boolean isFormatRevision(Inline inline) {
        return inline.getRunProperties().hasAttrCollection();
    }

    // ------------------------------------------------------------------------------------------
    // Run attributes of inline nodes
    // ------------------------------------------------------------------------------------------

    /**
     * The value of run attribute {@code key} that an inline node inherits: from its character
     * style (attribute 50) first, then from the style of its paragraph, which falls back to the
     * document defaults. Without a paragraph only the character style is asked.
     */
    private static Object inheritRunAttr(RunAttrCollection own, Paragraph paragraph, DocumentBase document, int key) {
        Object charStyleIndex = own.getOwn(50);
        if (charStyleIndex != null) {
            Style charStyle = document.getStyles().getByIndex(((Integer) charStyleIndex).intValue(), false);
            Object value;
            if (charStyle != null && (value = charStyle.resolveAttr(key, false)) != null) {
                return value;
            }
        }
        return paragraph != null ? paragraph.getParagraphStyle(0).resolveAttr(key, true) : null;
    }

    static Object fetchInheritedRunAttr(MarkerNode node, int key) {
        return inheritRunAttr(node.getRunPr_IInline(), node.getParentParagraph_IInline(), node.getDocument_IInline(), key);
    }

    static Object fetchInheritedRunAttr(Inline node, int key) {
        return inheritRunAttr(node.getRunPr_IInline(), node.getParentParagraph_IInline(), node.getDocument(), key);
    }

    static Object fetchInheritedAttr(MarkerNode node, int key) {
        return fetchInheritedRunAttr(node, key);
    }

    /**
     * The full run formatting of an inline node: the paragraph style's run attributes, then the
     * character style's, then the node's own (left out under flag 0x80). Flag 0x8 reads the final
     * revisions view of the paragraph style; flag 0x10 the formatting held by a formatting
     * revision.
     */
    private static RunAttrCollection expandRunPr(RunAttrCollection runPr, Paragraph paragraph, DocumentBase document, int flags) {
        RunAttrCollection result = new RunAttrCollection();
        if (paragraph != null) {
            paragraph.getParagraphStyle((flags & 0x8) != 0 ? 1 : 0).applyRunAttrs(result, flags & ~0x80);
        }
        WordAttrCollection own = (flags & 0x10) != 0 && runPr.hasAttrCollection()
                ? runPr.getAttrCollection().getRevisionProps() : runPr;
        Object charStyleIndex = own.getOwn(50);
        if (charStyleIndex != null) {
            Style charStyle = document.getStyles().getByIndex(((Integer) charStyleIndex).intValue(), false);
            if (charStyle != null) {
                charStyle.applyRunAttrs(result, flags & ~0x81);
            }
        }
        if ((flags & 0x80) == 0) {
            own.copyAllWithDefaultsTo(result);
        }
        return result;
    }

    static RunAttrCollection getExpandedRunPr(MarkerNode node, int flags) {
        return expandRunPr(node.getRunPr_IInline(), node.getParentParagraph_IInline(), node.getDocument_IInline(), flags);
    }

    static RunAttrCollection getExpandedRunPr(Inline node, int flags) {
        return expandRunPr(node.getRunPr_IInline(), node.getParentParagraph_IInline(), node.getDocument(), flags);
    }

    static RunAttrCollection expandRunPr(MarkerNode node, int flags) {
        return getExpandedRunPr(node, flags);
    }

    static RunAttrCollection getRunProperties(MarkerNode node, int flags) {
        return getExpandedRunPr(node, flags);
    }

    /** The value of run attribute {@code key} set on {@code source}, or else inherited by it. */
    static Object fetchAttr(IFormattingSource source, int key) {
        Object value = source.getDirectRunAttr(key);
        return value != null ? value : source.fetchInheritedRunAttr(key);
    }

    /**
     * The toggle attribute {@code key} of {@code source} as a boolean. Toggles are stored as BoolEx;
     * an own inherited or inverted-inherited value is resolved against what {@code source} inherits.
     */
    static boolean fetchBoolAttr(IFormattingSource source, int key) {
        Object value = source.getDirectRunAttr(key);
        if (value instanceof BoolEx)
            value = ((BoolEx) value).resolveFromRun(source, key);
        else if (value == null)
            value = source.fetchInheritedRunAttr(key);
        return value == BoolEx.TRUE || Boolean.TRUE.equals(value);
    }

    /** The value of run attribute {@code key} set on {@code node}, or else inherited by it. */
    static Object fetchAttribute(Inline node, int key) {
        Object value = node.getDirectRunAttr(key);
        return value != null ? value : node.fetchInheritedRunAttr(key);
    }

    static Object getProperty(Inline node, int key) {
        return fetchAttribute(node, key);
    }

    static boolean fetchBoolAttr(Inline node, int key) {
        return fetchBoolAttr((IFormattingSource) node, key);
    }

    static boolean getBoolProperty(Inline node, int key) {
        return fetchBoolAttr(node, key);
    }

    // ------------------------------------------------------------------------------------------
    // Strings of the binary formats
    // ------------------------------------------------------------------------------------------

    /** The encoding of the eight-bit strings of the binary formats. */
    private static com.drarorel.tika.asp.words.internal.Encodings ansiEncoding() {
        return com.drarorel.tika.asp.words.internal.Encodings.getEncoding(1252);
    }

    /** {@code text} up to its first null character. */
    private static String trimAtNull(String text) {
        int end = text.indexOf('\0');
        return end < 0 ? text : text.substring(0, end);
    }

    /** {@code text} without the null characters at its end. */
    private static String trimTrailingNulls(String text) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '\0') {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * Reads {@code count} characters, two bytes each when {@code unicode} (UTF-16LE), one byte each
     * in the ANSI code page otherwise.
     */
    static char[] readStringData(com.drarorel.tika.asp.words.internal.BinaryReader reader, boolean unicode, int count) throws Exception {
        if (count <= 0) {
            return new char[0];
        }
        byte[] bytes = reader.readBytes(unicode ? count * 2 : count);
        return (unicode ? com.drarorel.tika.asp.words.internal.Encodings.getUnicode() : ansiEncoding()).getString(bytes).toCharArray();
    }

    /**
     * Reads a string of a string table: its character count (16 bits when {@code unicode}, 8 bits
     * otherwise), then its characters, then, when {@code terminated}, one null character.
     */
    static String readString(com.drarorel.tika.asp.words.internal.BinaryReader reader, boolean unicode, boolean terminated) throws Exception {
        int count = unicode ? reader.readUInt16() & 0xFFFF : reader.readByte() & 0xFF;
        String text = new String(readStringData(reader, unicode, count));
        if (terminated) {
            readStringData(reader, unicode, 1);
        }
        return text;
    }

    /**
     * Writes a string as {@link #readString(com.drarorel.tika.asp.words.internal.BinaryReader, boolean, boolean)}
     * reads it, cut to {@code maxLength} characters; null writes an empty string.
     */
    static void writeString(String text, int maxLength, com.drarorel.tika.asp.words.internal.LittleEndianWriter writer, boolean unicode, boolean terminated) throws Exception {
        String value = text == null ? "" : text;
        int limit = unicode ? 0xFFFF : 0xFF;
        if (value.length() > Math.min(maxLength, limit)) {
            value = value.substring(0, Math.min(maxLength, limit));
        }
        if (unicode) {
            writer.writeShort(value.length());
        } else {
            writer.writeByte((byte) value.length());
        }
        if (terminated) {
            value = value + '\0';
        }
        writer.writeBytes((unicode ? com.drarorel.tika.asp.words.internal.Encodings.getUnicode() : ansiEncoding()).getBytes(value));
    }

    /**
     * Reads {@code byteCount} bytes of UTF-16LE text; the null characters that end it are dropped.
     */
    static String readString(com.drarorel.tika.asp.words.internal.BinaryReader reader, int byteCount) throws Exception {
        if (byteCount <= 0) {
            return "";
        }
        return trimTrailingNulls(com.drarorel.tika.asp.words.internal.Encodings.getUnicode().getString(reader.readBytes(byteCount)));
    }

    /** Reads {@code byteCount} bytes of text in {@code codePage}; the null characters that end it are dropped. */
    static String readStringWithCodePage(com.drarorel.tika.asp.words.internal.BinaryReader reader, int byteCount, int codePage) throws Exception {
        if (byteCount <= 0) {
            return "";
        }
        return trimTrailingNulls(com.drarorel.tika.asp.words.internal.Encodings.getEncoding(codePage).getString(reader.readBytes(byteCount)));
    }

    /** Writes {@code text} as UTF-16LE with a null character after it; null writes the null character only. */
    static void writeString(String text, com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception {
        writer.writeBytes(com.drarorel.tika.asp.words.internal.Encodings.getUnicode().getBytes((text == null ? "" : text) + '\0'));
    }

    /**
     * Reads {@code charCount} characters, the null terminator included, in {@code codePage}; the
     * text ends at the first null character.
     */
    static String readString(com.drarorel.tika.asp.words.internal.BinaryReader reader, short charCount, int codePage) throws Exception {
        com.drarorel.tika.asp.words.internal.Encodings encoding = com.drarorel.tika.asp.words.internal.Encodings.getEncoding(codePage);
        int width = encoding.getByteCount('A');
        if (charCount <= 0) {
            return "";
        }
        return trimAtNull(encoding.getString(reader.readBytes(charCount * width)));
    }

    /** Reads a 16-bit character count, then that many characters in {@code codePage}. */
    static String readPrefixedString(com.drarorel.tika.asp.words.internal.BinaryReader reader, int codePage) throws Exception {
        return readString(reader, reader.readInt16(), codePage);
    }

    /**
     * Writes {@code text} in {@code codePage} with a null character after it; with {@code prefixed}
     * its character count, the null included, goes first as 16 bits.
     */
    static void writeString(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer, String text, int codePage, boolean prefixed) throws Exception {
        String value = text == null ? "" : text;
        if (prefixed) {
            writer.writeShort(value.length() + 1);
        }
        writer.writeBytes(com.drarorel.tika.asp.words.internal.Encodings.getEncoding(codePage).getBytes(value + '\0'));
    }

    /** Reads a name of {@code length} UTF-16LE characters that fills its field; null characters end it. */
    static String readFixedString(com.drarorel.tika.asp.words.internal.BinaryReader reader, int length) throws Exception {
        return trimAtNull(com.drarorel.tika.asp.words.internal.Encodings.getUnicode().getString(reader.readBytes(length * 2)));
    }

    /** Writes {@code text} into a field of {@code length} UTF-16LE characters, cut or padded with nulls. */
    static void writeFixedString(String text, com.drarorel.tika.asp.words.internal.LittleEndianWriter writer, int length) throws Exception {
        String value = text == null ? "" : text;
        if (value.length() > length) {
            value = value.substring(0, length);
        }
        writer.writeBytes(com.drarorel.tika.asp.words.internal.Encodings.getUnicode().getBytes(value));
        writer.writeZeroes((length - value.length()) * 2);
    }


    // ------------------------------------------------------------------------------------------
    // Public option values to the values of the savers
    // ------------------------------------------------------------------------------------------

    /** A {@link PdfCompliance} value as the internal compliance level: 0 PDF 1.7, 1 PDF 1.5, 2 PDF/A-1a, 3 PDF/A-1b. */
    static int toInternalCompliance(int compliance) {
        switch (compliance) {
            case PdfCompliance.PDF_15:
                return 1;
            case PdfCompliance.PDF_A_1_A:
                return 2;
            case PdfCompliance.PDF_A_1_B:
                return 3;
            default:
                return 0;
        }
    }

    /** The {@link PdfCompliance} value of an internal compliance level. */
    static int toPublicCompliance(int level) {
        switch (level) {
            case 1:
                return PdfCompliance.PDF_15;
            case 2:
                return PdfCompliance.PDF_A_1_A;
            case 3:
                return PdfCompliance.PDF_A_1_B;
            default:
                return PdfCompliance.PDF_17;
        }
    }

    /** A {@link PdfTextCompression} value as the saver's: 0 none, 3 the Flate (deflate) filter. */
    static int toInternalTextCompression(int compression) {
        return compression == PdfTextCompression.FLATE ? 3 : 0;
    }

    /** A {@link PdfFontEmbeddingMode} value as the saver's: 0 embeds all, 1 the non-standard fonts, 2 none. */
    static int toInternalFontEmbeddingMode(int mode) {
        switch (mode) {
            case PdfFontEmbeddingMode.EMBED_NONSTANDARD:
                return 1;
            case PdfFontEmbeddingMode.EMBED_NONE:
                return 2;
            default:
                return 0;
        }
    }

    /** A {@link PdfCustomPropertiesExport} value as the saver's: 0 none, 1 the info dictionary, 2 XMP metadata. */
    static int toInternalCustomPropertiesExport(int export) {
        switch (export) {
            case PdfCustomPropertiesExport.STANDARD:
                return 1;
            case PdfCustomPropertiesExport.METADATA:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * A page mode value as the saver's, whose values are those of the catalog's /PageMode: 0 none,
     * 1 outlines, 2 thumbnails, 3 full screen, 4 optional content, 5 attachments.
     */
    static int toInternalPageMode(int pageMode) {
        return pageMode >= 0 && pageMode <= 5 ? pageMode : 0;
    }

    /** A {@link PdfImageColorSpaceExportMode} value as the saver's: 0 automatic, 1 simple CMYK. */
    static int toInternalImageColorSpaceExportMode(int mode) {
        return mode == PdfImageColorSpaceExportMode.SIMPLE_CMYK ? 1 : 0;
    }

    /**
     * A {@link PdfZoomBehavior} value as the fit type of the opening destination: a zoom factor
     * opens with /XYZ (0), fit page with /Fit (1), fit width with /FitH (2), fit height with /FitV
     * (3), fit box with /FitB (5).
     */
    static int toInternalZoomBehavior(int zoomBehavior) {
        switch (zoomBehavior) {
            case PdfZoomBehavior.FIT_PAGE:
                return 1;
            case PdfZoomBehavior.FIT_WIDTH:
                return 2;
            case PdfZoomBehavior.FIT_HEIGHT:
                return 3;
            case PdfZoomBehavior.FIT_BOX:
                return 5;
            default:
                return 0;
        }
    }

    /** A {@link PdfImageCompression} value as the saver's: 0 automatic, 1 JPEG. */
    static int toInternalImageCompression(int compression) {
        return compression == PdfImageCompression.JPEG ? 1 : 0;
    }


    // ------------------------------------------------------------------------------------------
    // Table cells
    // ------------------------------------------------------------------------------------------

    /**
     * The number of columns {@code cell} covers: itself and the cells after it that are merged
     * into it horizontally.
     */
    static int getColumnSpan(Cell cell) {
        int span = 1;
        if (cell.getCellFormat().getHorizontalMerge() == CellMerge.FIRST) {
            for (Node next = cell.getNextSibling(); next instanceof Cell
                    && ((Cell) next).getCellFormat().getHorizontalMerge() == CellMerge.PREVIOUS; next = next.getNextSibling()) {
                span++;
            }
        }
        return span;
    }

    /** The cell of {@code row} at column {@code column}, horizontally merged cells counting as one; null past the end. */
    private static Cell getCellAtColumn(Row row, int column) {
        for (Cell cell = row.getFirstCell(); cell != null; cell = (Cell) cell.getNextCompositeNode()) {
            if (cell.getCellIndexInRowWithMerge() == column && cell.getCellFormat().getHorizontalMerge() != CellMerge.PREVIOUS) {
                return cell;
            }
        }
        return null;
    }

    /**
     * The number of rows {@code cell} covers: itself and the cells in the same column of the rows
     * below that are merged into it vertically.
     */
    static int getRowSpan(Cell cell) {
        if (cell.getCellFormat().getVerticalMerge() != CellMerge.FIRST || cell.getParentRow() == null) {
            return 1;
        }
        int column = cell.getCellIndexInRowWithMerge();
        int span = 1;
        for (Node row = cell.getParentRow().getNextSibling(); row instanceof Row; row = row.getNextSibling()) {
            Cell below = getCellAtColumn((Row) row, column);
            if (below == null || below.getCellFormat().getVerticalMerge() != CellMerge.PREVIOUS) {
                break;
            }
            span++;
        }
        return span;
    }


    /**
     * The first node of {@code nodeType} inside {@code node}, at any depth; null when {@code node}
     * is not composite or holds none.
     */
    static Node findNodeOfType(Node node, int nodeType) {
        return node != null && node.isComposite() ? ((CompositeNode) node).getChild(nodeType, 0, true) : null;
    }

    /** Whether {@code node} is a composite that holds nothing but markup. */
    static boolean isCompositeEmpty(Node node) {
        return node.isComposite() && findNextNode(((CompositeNode) node).getFirstChild(), false) == null;
    }


    // ------------------------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------------------------

    /**
     * A new, empty field object of the class that stands for field type {@code fieldType} (the
     * field type codes of the binary format, 88 for HYPERLINK); a type without a class of its own
     * gives a {@link FieldUnknown}.
     */
    private static Field newFieldOfType(int fieldType) {
        switch (fieldType) {
            case 3: return new FieldRef();
            case 4: return new FieldXE();
            case 6: return new FieldSet();
            case 7: return new FieldIf();
            case 8: return new FieldIndex();
            case 9: return new FieldTC();
            case 10: return new FieldStyleRef();
            case 12: return new FieldSeq();
            case 13: return new FieldToc();
            case 14: return new FieldInfo();
            case 15: return new FieldTitle();
            case 16: return new FieldSubject();
            case 17: return new FieldAuthor();
            case 18: return new FieldKeywords();
            case 19: return new FieldComments();
            case 20: return new FieldLastSavedBy();
            case 22: return new FieldSaveDate();
            case 23: return new FieldPrintDate();
            case 24: return new FieldRevNum();
            case 25: return new FieldEditTime();
            case 29: return new FieldFileName();
            case 32: return new FieldTime();
            case 34: return new FieldFormula();
            case 37: return new FieldPageRef();
            case 38: return new FieldAsk();
            case 39: return new FieldFillIn();
            case 43: return new FieldSkipIf();
            case 45: return new FieldDde();
            case 49: return new FieldEQ();
            case 50: return new FieldGoToButton();
            case 51: return new FieldMacroButton();
            case 52: return new FieldAutoNumOut();
            case 53: return new FieldAutoNumLgl();
            case 54: return new FieldAutoNum();
            case 56: return new FieldLink();
            case 57: return new FieldSymbol();
            case 59: return new FieldMergeField();
            case 60: return new FieldUserName();
            case 61: return new FieldUserInitials();
            case 62: return new FieldUserAddress();
            case 64: return new FieldDocVariable();
            case 67: return new FieldIncludePicture();
            case 68: return new FieldIncludeText();
            case 69: return new FieldFileSize();
            case 70: return new FieldFormText();
            case 73: return new FieldToa();
            case 74: return new FieldTA();
            case 78: return new FieldDatabase();
            case 79: return new FieldAutoText();
            case 80: return new FieldCompare();
            case 81: return new FieldAddIn();
            case 84: return new FieldAdvance();
            case 85: return new FieldDocProperty();
            case 88: return new FieldHyperlink();
            case 89: return new FieldAutoTextList();
            case 90: return new FieldListNum();
            case 94: return new FieldGreetingLine();
            case 96: return new FieldCitation();
            case 98: return new FieldMergeBarcode();
            case 99: return new FieldDisplayBarcode();
            default: return new FieldUnknown();
        }
    }

    /**
     * The field object for the field that {@code start}, {@code separator} (null when the field
     * has none) and {@code end} delimit, of the class of the start's field type.
     */
    static Field createField(FieldStart start, FieldSeparator separator, FieldEnd end) throws Exception {
        Field field = newFieldOfType(start.getFieldType());
        field.initParts(start, separator, end);
        return field;
    }

    /** The field object for the nodes of {@code parts}. */
    static Field createFieldFromParts(FieldParts parts) throws Exception {
        return createField(parts.getStart(), parts.getSeparator(), parts.getEnd());
    }


    // ------------------------------------------------------------------------------------------
    // Punctuation compression of far east text
    // ------------------------------------------------------------------------------------------

    /** Whether punctuation compression applies to {@code lcid}: the Chinese and Japanese locales. */
    static boolean isSupportedLanguage(int lcid) {
        return usesFullTable(lcid) || usesCompressedTable(lcid) || usesBasicTable(lcid);
    }

    /** Simplified Chinese (PRC, Singapore), whose full-width stops sit in the corner of their cell. */
    static boolean usesFullTable(int lcid) {
        return lcid == 2052 || lcid == 4100;
    }

    /** Traditional Chinese (Taiwan, Hong Kong, Macao), whose stops and separators are centred. */
    static boolean usesCompressedTable(int lcid) {
        return lcid == 1028 || lcid == 3076 || lcid == 5124;
    }

    /** Japanese. */
    static boolean usesBasicTable(int lcid) {
        return lcid == 1041;
    }

    // ------------------------------------------------------------------------------------------
    // Mail merge
    // ------------------------------------------------------------------------------------------

    /** The part {@code field} plays in a mail merge region: 1 a region start, 2 a region end, 0 none. */
    static int getRegionKind(Field field) {
        if (field instanceof FieldMergeField) {
            FieldMergeField mergeField = (FieldMergeField) field;
            if (mergeField.isRegionStart()) {
                return 1;
            }
            if (mergeField.isRegionEnd()) {
                return 2;
            }
        }
        return 0;
    }


    /**
     * Removes the nodes of {@code field}, its start to its end, from the document. Returns the node
     * right after the field, or the paragraph that held its end when the end was the paragraph's
     * last child; null when the field was already removed.
     */
    static Node unlinkNode(Field field) throws Exception {
        FieldStart start = field.getStart();
        FieldEnd end = field.getEnd();
        if (start.getParentNode() == null || end.getParentNode() == null) {
            return null;
        }
        Node next = end.getNextSibling();
        CompositeNode endParent = end.getParentNode();
        NodeRangeRemover.removeNodeRange(start, end, false);
        if (next != null && next.getParentNode() != null) {
            return next;
        }
        return endParent.getParentNode() != null ? endParent : null;
    }


    /**
     * The version {@code name} stands for, "N" or "N.M" with decimal digits; null when it is not
     * a version.
     */
    static VersionNumber tryParseVersion(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.indexOf('.');
        String main = dot < 0 ? name : name.substring(0, dot);
        String sub = dot < 0 ? null : name.substring(dot + 1);
        if (!isDigits(main) || (sub != null && !isDigits(sub))) {
            return null;
        }
        try {
            int value = Integer.parseInt(main);
            return sub == null ? new VersionNumber(value) : new VersionNumber(value, Integer.parseInt(sub));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isDigits(String text) {
        if (text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * The int under {@code key} in {@code options}, brought into {@code min}..{@code max}; when
     * the key is missing or its value is not a number, {@code defaultValue}.
     */
    static int getIntInRange(com.drarorel.tika.asp.words.internal.OrderedMap<String> options, String key, int defaultValue, int min, int max) {
        if (!options.containsKey(key)) {
            return defaultValue;
        }
        try {
            int value = Integer.parseInt(options.get(key).trim());
            return Math.max(min, Math.min(max, value));
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Mail merge data sources
    // ------------------------------------------------------------------------------------------

    /** Whether {@code fieldIndex} addresses a field of {@code source}. */
    static boolean isValidFieldIndex(DataSource source, int fieldIndex) throws Exception {
        return fieldIndex >= 0 && fieldIndex < source.getFieldCount();
    }

    /**
     * Looks the field {@code fieldName} up in {@code source} and puts its value of the current
     * record in {@code fieldValue}; false, with null put, when there is no such field.
     */
    static boolean getValueByName(DataSource source, String fieldName, com.drarorel.tika.asp.words.ref.Ref<Object> fieldValue) throws Exception {
        int index = source.getFieldIndex(fieldName);
        if (index < 0) {
            fieldValue.set(null);
            return false;
        }
        return source.getFieldValue(index, fieldValue);
    }

    /**
     * A data column name as a merge field name can hold it: the spaces, which field codes cannot
     * hold, become underscores.
     */
    static String normalizeFieldName(String name) {
        return name == null ? null : name.replace(' ', '_');
    }

    /**
     * Stores a floating table's position {@code value} under {@code key} (4170 x, 4190 y, in twips)
     * as one less, the way the table properties writer reads it back (stored + 1).
     */
    static void setPosition(PropertyCollection properties, int key, int value) {
        properties.setLocal(key, Integer.valueOf(value - 1));
    }


    // ------------------------------------------------------------------------------------------
    // Borders in RTF and in the binary format
    // ------------------------------------------------------------------------------------------

    /**
     * Writes the control words that describe {@code border} after its side keyword: the line
     * style, \brdrw (twips), \brsp (twips), \brdrcf and the shadow and frame flags. The RTF
     * reader reads them back (BorderHandler).
     */
    static void writeBorder(RtfWriterContext context, Border border) throws Exception {
        RtfTokenWriter writer = context.getWriter();
        int lineStyle = border.getLineStyle();
        if (lineStyle == 0) {
            writer.writeControlWord("\\brdrnone");
            return;
        }
        if (border.isArtLine()) {
            writer.writeControlWordValue("\\brdrart", RtfUtils.removeBias(lineStyle));
            writer.writeControlWordValue("\\brdrw", RtfUtils.toTwentieths(border.getLineWidth()));
        } else {
            String name = RtfTokenMaps.borderCodeName(lineStyle);
            writer.writeControlWord(name != null && name.length() > 0 ? name : "\\brdrs");
            writer.writeControlWordValue("\\brdrw", (int) Math.round(border.getLineWidth() * 20.0));
        }
        if (border.getDistanceFromText() != 0) {
            writer.writeControlWordValue("\\brsp", (int) Math.round(border.getDistanceFromText() * 20.0));
        }
        if (!border.getColorValue().isEmpty()) {
            writer.writeControlWordValue("\\brdrcf", context.getColorIndex(border.getColorValue()));
        }
        if (border.getShadow()) {
            writer.writeControlWord("\\brdrsh");
        }
        if (border.isFrame()) {
            writer.writeControlWord("\\brdrframe");
        }
    }

    /** The bytes of a border in a table sprm: 8 for the full Brc, 4 for the Brc80. */
    static int getBorderSize(boolean extended) {
        return extended ? 8 : 4;
    }

    /** The low byte of a Brc's last word: the distance in points (5 bits), shadow and frame. */
    private static int borderFlags(Border border) {
        return (Math.min(border.getRawDistance(), 31) & 31) | (border.getShadow() ? 0x20 : 0) | (border.isFrame() ? 0x40 : 0);
    }

    /**
     * Writes {@code border} as a Brc80: width (eighths of a point, whole points for art borders),
     * line style, palette colour index and the distance, shadow and frame byte. With
     * {@code nilIfRemoved} a border removed on purpose (style 0 set explicitly) is written as the
     * nil value 0xFFFFFFFF.
     */
    static void writeBorder(Border border, com.drarorel.tika.asp.words.internal.LittleEndianWriter writer, boolean nilIfRemoved) throws Exception {
        if (nilIfRemoved && border.getLineStyle() == LineStyle.NONE && border.isExplicitlySet()) {
            writer.writeInt(-1);
            return;
        }
        writer.writeByte((byte) Math.min(border.getRawLineWidth(), 255));
        writer.writeByte((byte) border.getLineStyle());
        writer.writeByte((byte) ColorPalette.toPaletteIndex(border.getColorValue()));
        writer.writeByte((byte) borderFlags(border));
    }

    /**
     * Writes {@code border} as a Brc: its colour as a COLORREF, width, line style and the
     * distance, shadow and frame word. {@code nilIfRemoved} as for the Brc80.
     */
    static void writeExtendedBorder(Border border, com.drarorel.tika.asp.words.internal.LittleEndianWriter writer, boolean nilIfRemoved) throws Exception {
        if (nilIfRemoved && border.getLineStyle() == LineStyle.NONE && border.isExplicitlySet()) {
            writer.writeInt(-1);
            writer.writeInt(-1);
            return;
        }
        writer.writeInt(ColorPalette.packRgb(border.getColorValue()));
        writer.writeByte((byte) Math.min(border.getRawLineWidth(), 255));
        writer.writeByte((byte) border.getLineStyle());
        writer.writeShort(borderFlags(border));
    }

    /** Writes {@code border} as a Brc when {@code extended}, else as a Brc80. */
    static void writeBorder(Border border, com.drarorel.tika.asp.words.internal.LittleEndianWriter writer, boolean nilIfRemoved, boolean extended) throws Exception {
        if (extended) {
            writeExtendedBorder(border, writer, nilIfRemoved);
        } else {
            writeBorder(border, writer, nilIfRemoved);
        }
    }

    /** A border of the given raw line style, width, colour, distance and flags; the nil style 0xFF reads as no border. */
    private static Border newBorder(int lineStyle, int rawWidth, com.drarorel.tika.asp.words.internal.Color2 color, int flags) {
        Border border = new Border();
        if (lineStyle == 0xFF) {
            return border;
        }
        border.setLineStyleRaw(lineStyle);
        if (lineStyle != 0) {
            border.setRawLineWidth(rawWidth);
        }
        border.setColorValue(color);
        border.setRawDistance(flags & 31);
        border.setShadow((flags & 0x20) != 0);
        border.setFrame((flags & 0x40) != 0);
        return border;
    }

    /**
     * Reads the two-byte border of the Word 6 format: width in 3 bits (units of 0.75 point; 6 and
     * 7 give dotted and dashed hairlines), line type in 2 bits, shadow, palette colour in 5 bits
     * and distance in 5 bits.
     */
    static Border readBorderV0(com.drarorel.tika.asp.words.internal.BinaryReader reader, Border previous) throws Exception {
        int value = reader.readUInt16() & 0xFFFF;
        int width = value & 7;
        int type = (value >> 3) & 3;
        boolean shadow = (value & 0x20) != 0;
        int ico = (value >> 6) & 31;
        int space = (value >> 11) & 31;
        int lineStyle;
        int eighths;
        if (width == 6) {
            lineStyle = 6;
            eighths = 6;
        } else if (width == 7) {
            lineStyle = 7;
            eighths = 6;
        } else {
            lineStyle = width == 0 && type == 0 ? 0 : (type == 0 ? 1 : type);
            eighths = width * 6;
        }
        return newBorder(lineStyle, eighths, ColorPalette.fromPaletteIndex(ico), space | (shadow ? 0x20 : 0));
    }

    /** Reads a Brc without its size byte: COLORREF, width, line style and the distance, shadow and frame word. */
    static Border readBorderV1(com.drarorel.tika.asp.words.internal.BinaryReader reader, Border previous) throws Exception {
        int colorRef = reader.readInt32();
        int width = reader.readByte() & 0xFF;
        int type = reader.readByte() & 0xFF;
        int flags = reader.readUInt16() & 0xFFFF;
        return newBorder(type, width, ColorPalette.unpackColor(colorRef), flags);
    }

    /** Reads a Brc80: width, line style, palette colour index and the distance, shadow and frame byte. */
    static Border readBorderV2(com.drarorel.tika.asp.words.internal.BinaryReader reader, Border previous) throws Exception {
        int width = reader.readByte() & 0xFF;
        int type = reader.readByte() & 0xFF;
        int ico = reader.readByte() & 0xFF;
        int flags = reader.readByte() & 0xFF;
        return newBorder(type, width, ColorPalette.fromPaletteIndex(ico), flags);
    }

    /** Reads a Brc operand: its size byte, then the Brc. */
    static Border readBorderV3(com.drarorel.tika.asp.words.internal.BinaryReader reader, Border previous) throws Exception {
        reader.readByte();
        return readBorderV1(reader, previous);
    }


    // ------------------------------------------------------------------------------------------
    // Shading read from RTF
    // ------------------------------------------------------------------------------------------

    /** The shading under {@code key} in {@code properties}, created and stored there when it is missing. */
    static Shading getOrCreateShading(WordAttrCollection properties, int key) {
        Shading shading = (Shading) properties.getOwn(key);
        if (shading == null) {
            shading = new Shading();
            properties.setLocal(key, shading);
        }
        return shading;
    }

    /** Percentages of shading (in tenths) and the texture codes that stand for them. */
    private static final int[][] SHADING_PERCENT_TEXTURES = {
            {0, 0}, {25, 35}, {50, 2}, {75, 36}, {100, 3}, {125, 37}, {150, 38}, {175, 39},
            {200, 4}, {225, 40}, {250, 5}, {275, 41}, {300, 6}, {325, 42}, {350, 43}, {375, 44},
            {400, 7}, {425, 45}, {450, 46}, {475, 47}, {500, 8}, {525, 48}, {550, 49}, {575, 50},
            {600, 9}, {625, 51}, {650, 52}, {675, 53}, {700, 10}, {725, 54}, {750, 11}, {775, 55},
            {800, 12}, {825, 56}, {850, 57}, {875, 58}, {900, 13}, {925, 59}, {950, 60}, {975, 61},
            {1000, 1}};

    /**
     * The texture code nearest to a shading of {@code hundredths} hundredths of a percent, as the
     * RTF shading keywords give it: 0 clear, 10000 solid, 2500 the 25 percent texture.
     */
    static int textureFromPercent(int hundredths) {
        int tenths = Math.max(0, Math.min(1000, hundredths / 10));
        int best = 0;
        for (int i = 1; i < SHADING_PERCENT_TEXTURES.length; i++) {
            if (Math.abs(SHADING_PERCENT_TEXTURES[i][0] - tenths) < Math.abs(SHADING_PERCENT_TEXTURES[best][0] - tenths)) {
                best = i;
            }
        }
        return SHADING_PERCENT_TEXTURES[best][1];
    }

    /** Applies a shading percentage keyword (\clshdng, \chshdng: hundredths of a percent) to {@code shading}. */
    static void setShadingPercent(Shading shading, RtfToken token) throws Exception {
        shading.setTexture(textureFromPercent(token.readParam()));
    }

    /** Applies a background pattern colour keyword (\clcbpat, \chcbpat: a colour table index). */
    static void setBackgroundColor(RtfReaderState state, Shading shading, RtfToken token) throws Exception {
        shading.setBackgroundPatternColorData(state.getShadingState().getColor(token.readParam()));
    }

    /** Applies a foreground pattern colour keyword (\clcfpat, \chcfpat: a colour table index). */
    static void setForegroundColor(RtfReaderState state, Shading shading, RtfToken token) throws Exception {
        shading.setForegroundPatternColorData(state.getShadingState().getColor(token.readParam()));
    }

    /** Applies a cell background pattern keyword (\clbghoriz to \clbgdkdcross) as its texture. */
    static void setPattern(Shading shading, RtfToken token) throws Exception {
        int texture = CellLookupTables.lookupBackground(token.getName(), false);
        if (texture == Integer.MIN_VALUE) {
            texture = CellLookupTables.lookupBackground(token.getName(), true);
        }
        if (texture != Integer.MIN_VALUE) {
            shading.setTexture(texture);
        }
    }


    // ------------------------------------------------------------------------------------------
    // Revisions made by a comparison
    // ------------------------------------------------------------------------------------------

    /** The author and date the comparison marks its revisions with: those set on the document compared into. */
    private static CommentAuthor getRevisionAuthor(CompareContext context) {
        return context.getOldDocument().getRevisionAuthorInfo();
    }

    /** Marks {@code node} deleted by the comparison. */
    static void markTrackableDeleted(RevisionTrackable node, CompareContext context) {
        ChangeTracker.markDeleteRevision(node, getRevisionAuthor(context));
    }

    /** Marks every node of {@code field}, its start to its end, deleted by the comparison. */
    static void markTrackableDeleted(Field field, CompareContext context) {
        Node end = field.getEnd();
        for (Node node = field.getStart(); node != null; node = node.nextPreOrder(node.getDocument())) {
            if (node instanceof RevisionTrackable) {
                markTrackableDeleted((RevisionTrackable) node, context);
            }
            if (node == end) {
                break;
            }
        }
    }

    /** Marks {@code node} and all it holds that can carry a revision deleted by the comparison. */
    static void markDeleted(Node node, CompareContext context) {
        if (node.isComposite()) {
            for (Node child = ((CompositeNode) node).getFirstChild(); child != null; child = child.getNextSibling()) {
                markDeleted(child, context);
            }
        }
        if (node instanceof RevisionTrackable) {
            ChangeTracker.markDeleteRevision((RevisionTrackable) node, getRevisionAuthor(context));
        }
    }

    /** Marks {@code node} and all it holds that can carry a revision inserted by the comparison. */
    static void markInserted(Node node, CompareContext context) {
        if (node.isComposite()) {
            for (Node child = ((CompositeNode) node).getFirstChild(); child != null; child = child.getNextSibling()) {
                markInserted(child, context);
            }
        }
        if (node instanceof RevisionTrackable) {
            ChangeTracker.markInsertRevision((RevisionTrackable) node, getRevisionAuthor(context));
        }
    }


    /**
     * Replaces {@code oldNode} by {@code newNode} of the other document as revisions: a copy of
     * the new node goes in right after the old one marked inserted, and the old one is marked
     * deleted.
     */
    static void markReplaced(Node oldNode, Node newNode, CompareContext context) throws Exception {
        Node copy = context.getOldDocument().importNode(newNode, true);
        oldNode.getParentNode().insertAfter(copy, oldNode);
        markDeleted(oldNode, context);
        markInserted(copy, context);
    }

    /** A copy of {@code node} of the other document, imported into the compared document and marked inserted. */
    static Node cloneNode(Node node, CompareContext context, boolean deep) throws Exception {
        Node copy = context.getOldDocument().importNode(node, deep);
        markInserted(copy, context);
        return copy;
    }

    /**
     * A run of the compared document holding the {@code length} characters of {@code run} of the
     * other document from {@code start}, with its formatting, marked inserted.
     */
    static Run copyRunPart(Run run, int start, int length, CompareContext context) throws Exception {
        Run copy = (Run) context.getOldDocument().importNode(run, false);
        copy.setText(run.getText().substring(start, start + length));
        markInserted(copy, context);
        return copy;
    }

    /** Puts {@code newNode} before {@code position}. */
    private static void insertInPlace(Node newNode, Node position) throws Exception {
        position.getParentNode().insertBefore(newNode, position);
    }

    /** Puts {@code newNode} at the end: into {@code position} when it is composite, else after it. */
    private static void insertAtEnd(Node newNode, Node position) throws Exception {
        if (position.isComposite()) {
            ((CompositeNode) position).appendChild(newNode);
        } else {
            position.getParentNode().insertAfter(newNode, position);
        }
    }

    /** Inserts the inserted {@code run} before {@code position} of the compared document. */
    static void insertRunInPlace(Run run, Node source, Node position, CompareContext context) throws Exception {
        insertInPlace(run, position);
    }

    /** Inserts the inserted {@code run} at the end of the compared text, at {@code position}. */
    static void insertRunAtEnd(Run run, Node source, Node position, CompareContext context) throws Exception {
        insertAtEnd(run, position);
    }

    /** Inserts a copy of {@code source} of the other document, marked inserted, before {@code position}; returns the copy. */
    static Node insertNodeInPlace(Node source, Node position, CompareContext context) throws Exception {
        Node copy = cloneNode(source, context, true);
        insertInPlace(copy, position);
        return copy;
    }

    /** Inserts a copy of {@code source} of the other document, marked inserted, at the end, at {@code position}; returns the copy. */
    static Node insertNodeAtEnd(Node source, Node position, CompareContext context) throws Exception {
        Node copy = cloneNode(source, context, true);
        insertAtEnd(copy, position);
        return copy;
    }

    /** Copies of the nodes of {@code field} of the other document, its start up to its end within the start's parent, marked inserted. */
    private static java.util.ArrayList<Node> copyFieldNodes(Field field, CompareContext context) throws Exception {
        java.util.ArrayList<Node> copies = new java.util.ArrayList<Node>();
        Node end = field.getEnd();
        for (Node node = field.getStart(); node != null; node = node.getNextSibling()) {
            copies.add(cloneNode(node, context, true));
            if (node == end) {
                break;
            }
        }
        return copies;
    }

    /** Inserts copies of the nodes of {@code field} of the other document, marked inserted, before {@code position}. */
    static void insertFieldInPlace(Field field, Node position, CompareContext context) throws Exception {
        for (Node copy : copyFieldNodes(field, context)) {
            insertInPlace(copy, position);
        }
    }

    /** Inserts copies of the nodes of {@code field} of the other document, marked inserted, at the end, at {@code position}. */
    static void insertFieldAtEnd(Field field, Node position, CompareContext context) throws Exception {
        Node last = position;
        for (Node copy : copyFieldNodes(field, context)) {
            if (last == position) {
                insertAtEnd(copy, position);
            } else {
                last.getParentNode().insertAfter(copy, last);
            }
            last = copy;
        }
    }


    /**
     * {@code value} checked as the {@code name} ("width" or "height") of {@code shape} in points:
     * a negative or not finite size throws when {@code throwOnError}, else it is taken as 0.
     */
    static double checkSize(ShapeBase shape, double value, boolean throwOnError, String name) {
        if (value >= 0.0 && !Double.isInfinite(value)) {
            return value;
        }
        if (throwOnError) {
            throw new IllegalArgumentException("The " + name + " of a shape must be a non-negative number of points.");
        }
        return 0.0;
    }


    // ------------------------------------------------------------------------------------------
    // DrawingML elements
    // ------------------------------------------------------------------------------------------

    /** Writes the empty element {@code name} with the coordinates x and y, as wp:simplePos, wp:start and wp:lineTo take them. */
    static void writePointElement(String name, int x, int y, XmlWriter writer) {
        writer.writeStartElement(name);
        writer.writeIntAttribute("x", x);
        writer.writeIntAttribute("y", y);
        writer.endElement();
    }

    /** Writes the empty element {@code name} with the extents cx and cy, as wp:extent and a:ext take them. */
    static void writeSizeElement(String name, int cx, int cy, XmlWriter writer) {
        writer.writeStartElement(name);
        writer.writeIntAttribute("cx", cx);
        writer.writeIntAttribute("cy", cy);
        writer.endElement();
    }


    // ------------------------------------------------------------------------------------------
    // Bookmarks and editable ranges read from WordprocessingML
    // ------------------------------------------------------------------------------------------

    /**
     * Reads w:bookmarkStart at the reader's position: its id, w:name, the column range of a table
     * column bookmark and w:displacedByCustomXml, and inserts the bookmark start. The end carries
     * only the id, so the id is mapped to the name for {@link #readBookmarkEnd}.
     */
    static void readBookmarkStart(XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        String id = reader.getAttribute("id", null);
        if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(id)) {
            return;
        }
        String name = reader.getAttribute("name", "");
        builder.getIdToNameMap().put(com.drarorel.tika.asp.words.internal.IntParser.parseInt(id), name);
        BookmarkStart start = new BookmarkStart(builder.getDocument(), name);
        String colFirst = reader.getAttribute("colFirst", null);
        String colLast = reader.getAttribute("colLast", null);
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(colFirst) && com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(colLast)) {
            start.setFirstColumn(com.drarorel.tika.asp.words.internal.IntParser.parseInt(colFirst));
            start.setLastColumn(com.drarorel.tika.asp.words.internal.IntParser.parseInt(colLast));
        }
        start.setDisplacedByCustomXml(DocumentSettingsMapper.parseNavigationDirection(reader.getAttribute("displacedByCustomXml", null)));
        builder.insertNode(start);
    }

    /**
     * Reads w:bookmarkEnd at the reader's position and inserts the end of the bookmark whose
     * start had the same id. An end with an unknown id (no start, or a second end) inserts
     * nothing; the id is forgotten once its end is read.
     */
    static void readBookmarkEnd(XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        String id = reader.getAttribute("id", null);
        if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(id)) {
            return;
        }
        Integer key = com.drarorel.tika.asp.words.internal.IntParser.parseInt(id);
        String name = builder.getIdToNameMap().remove(key);
        if (name == null) {
            return;
        }
        BookmarkEnd end = new BookmarkEnd(builder.getDocument(), name);
        end.setDisplacedByCustomXml(DocumentSettingsMapper.parseNavigationDirection(reader.getAttribute("displacedByCustomXml", null)));
        builder.insertNode(end);
    }

    /**
     * Reads w:permStart at the reader's position: its id, the editor (w:ed) or editor group
     * (w:edGrp), the column range of a table column range and w:displacedByCustomXml, and inserts
     * the editable range start.
     */
    static void readPermStart(XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        String id = reader.getAttribute("id", null);
        if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(id)) {
            return;
        }
        EditableRangeStart start = new EditableRangeStart(builder.getDocument(),
                com.drarorel.tika.asp.words.internal.IntParser.parseInt(id),
                reader.getAttribute("ed", ""),
                DocumentSettingsMapper.parseEditingRestriction(reader.getAttribute("edGrp", null)));
        String colFirst = reader.getAttribute("colFirst", null);
        String colLast = reader.getAttribute("colLast", null);
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(colFirst) && com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(colLast)) {
            start.setFirstColumn(com.drarorel.tika.asp.words.internal.IntParser.parseInt(colFirst));
            start.setLastColumn(com.drarorel.tika.asp.words.internal.IntParser.parseInt(colLast));
        }
        start.setDisplacedByCustomXml(DocumentSettingsMapper.parseNavigationDirection(reader.getAttribute("displacedByCustomXml", null)));
        builder.insertNode(start);
    }

    /** Reads w:permEnd at the reader's position: its id and w:displacedByCustomXml, and inserts the editable range end. */
    static void readPermEnd(XmlDocumentReaderBase builder) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        String id = reader.getAttribute("id", null);
        if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(id)) {
            return;
        }
        EditableRangeEnd end = new EditableRangeEnd(builder.getDocument(), com.drarorel.tika.asp.words.internal.IntParser.parseInt(id));
        end.setDisplacedByCustomXml(DocumentSettingsMapper.parseNavigationDirection(reader.getAttribute("displacedByCustomXml", null)));
        builder.insertNode(end);
    }


    // ------------------------------------------------------------------------------------------
    // Package parts
    // ------------------------------------------------------------------------------------------

    /** Writes a W3CDTF date element of the core properties, with its xsi:type, when {@code value} is set. */
    private static void writeCoreDate(com.drarorel.tika.asp.words.internal.XmlWriter writer, String name, com.drarorel.tika.asp.words.internal.DateValue value) {
        if (value == null || value.getTicks() <= 1) {
            return;
        }
        writer.writeStartElement(name);
        writer.writeAttribute("xsi:type", "dcterms:W3CDTF");
        writer.writeText(com.drarorel.tika.asp.words.internal.IntParser.formatDateTime(value));
        writer.endElement();
    }

    /**
     * Writes the core properties part (docProps/core.xml) of a package: cp:coreProperties with
     * the Dublin Core and package properties given, each left out when empty or unset.
     */
    static void writeCoreProperties(com.drarorel.tika.asp.words.internal.XmlWriter writer, String title, String subject, String creator, String keywords,
            String description, String lastModifiedBy, String revision, com.drarorel.tika.asp.words.internal.DateValue lastPrinted,
            com.drarorel.tika.asp.words.internal.DateValue created, com.drarorel.tika.asp.words.internal.DateValue modified,
            String category, String contentStatus, String language, String version) {
        writer.startInlineElement("cp:coreProperties");
        writer.writeAttribute("xmlns:cp", "http://schemas.openxmlformats.org/package/2006/metadata/core-properties");
        writer.writeAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
        writer.writeAttribute("xmlns:dcterms", "http://purl.org/dc/terms/");
        writer.writeAttribute("xmlns:dcmitype", "http://purl.org/dc/dcmitype/");
        writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        writer.writeElementIfNotEmpty("dc:title", title);
        writer.writeElementIfNotEmpty("dc:subject", subject);
        writer.writeElementIfNotEmpty("dc:creator", creator);
        writer.writeElementIfNotEmpty("cp:keywords", keywords);
        writer.writeElementIfNotEmpty("dc:description", description);
        writer.writeElementIfNotEmpty("cp:lastModifiedBy", lastModifiedBy);
        writer.writeElementIfNotEmpty("cp:revision", revision);
        if (lastPrinted != null && lastPrinted.getTicks() > 1) {
            writer.writeElementString("cp:lastPrinted", com.drarorel.tika.asp.words.internal.IntParser.formatDateTime(lastPrinted));
        }
        writeCoreDate(writer, "dcterms:created", created);
        writeCoreDate(writer, "dcterms:modified", modified);
        writer.writeElementIfNotEmpty("cp:category", category);
        writer.writeElementIfNotEmpty("cp:contentStatus", contentStatus);
        writer.writeElementIfNotEmpty("dc:language", language);
        writer.writeElementIfNotEmpty("cp:version", version);
        writer.endDocument();
    }


    // ------------------------------------------------------------------------------------------
    // Theme colours
    // ------------------------------------------------------------------------------------------

    /** A theme tint or shade given as a hex byte ("BF") or a number; -1 when not given. */
    private static int parseThemeByte(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue() & 0xFF;
        }
        if (value == null || value.toString().length() == 0) {
            return -1;
        }
        try {
            return Integer.parseInt(value.toString().trim(), 16) & 0xFF;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The colour of {@code theme} that {@code themeColor} names (a slot name such as "accent1", or
     * its index), lightened by {@code tint} and darkened by {@code shade} (hex bytes, FF leaving
     * the colour as it is); null when there is no theme or no theme colour.
     */
    static com.drarorel.tika.asp.words.internal.Color2 resolveThemeColor(Object themeColor, Object tint, Object shade, Theme theme) {
        if (theme == null || themeColor == null) {
            return null;
        }
        int index;
        if (themeColor instanceof Number) {
            index = ((Number) themeColor).intValue();
        } else {
            String name = themeColor.toString();
            if (name.length() == 0 || "none".equals(name)) {
                return null;
            }
            index = ColorSlot.parseColorIndex(name);
        }
        if (index < 0) {
            return null;
        }
        com.drarorel.tika.asp.words.internal.Color2 color = theme.getThemeColor(index).resolve(theme, null);
        int r = color.getRed(), g = color.getGreen(), b = color.getBlue();
        int shadeValue = parseThemeByte(shade);
        if (shadeValue >= 0) {
            r = r * shadeValue / 255;
            g = g * shadeValue / 255;
            b = b * shadeValue / 255;
        }
        int tintValue = parseThemeByte(tint);
        if (tintValue >= 0) {
            r = r + (255 - r) * (255 - tintValue) / 255;
            g = g + (255 - g) * (255 - tintValue) / 255;
            b = b + (255 - b) * (255 - tintValue) / 255;
        }
        return com.drarorel.tika.asp.words.internal.Color2.fromArgb(color.getAlpha(), r, g, b);
    }


    /**
     * Whether nodes of {@code nodeType} never hold other nodes: runs, field characters, special
     * characters, form fields, sub-documents and the range markers. 0 (any type) is not a leaf type.
     */
    static boolean isLeafNodeType(int nodeType) {
        switch (nodeType) {
            case NodeType.BOOKMARK_START:
            case NodeType.BOOKMARK_END:
            case NodeType.EDITABLE_RANGE_START:
            case NodeType.EDITABLE_RANGE_END:
            case NodeType.MOVE_FROM_RANGE_START:
            case NodeType.MOVE_FROM_RANGE_END:
            case NodeType.MOVE_TO_RANGE_START:
            case NodeType.MOVE_TO_RANGE_END:
            case NodeType.RUN:
            case NodeType.FIELD_START:
            case NodeType.FIELD_SEPARATOR:
            case NodeType.FIELD_END:
            case NodeType.FORM_FIELD:
            case NodeType.SPECIAL_CHAR:
            case NodeType.STRUCTURED_DOCUMENT_TAG_RANGE_START:
            case NodeType.STRUCTURED_DOCUMENT_TAG_RANGE_END:
            case NodeType.COMMENT_RANGE_START:
            case NodeType.COMMENT_RANGE_END:
            case NodeType.SUB_DOCUMENT:
                return true;
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Linked images
    // ------------------------------------------------------------------------------------------

    /**
     * The bytes of the image at {@code uri} (a file path or a URL), loaded through the document's
     * resource loading callback; null when the callback skips it or nothing could be loaded.
     */
    static byte[] loadImageBytes(String uri, DocumentBase document) throws Exception {
        ResourceLoader loader = new ResourceLoader(document.getResourceLoadingCallback(), document.getWarningCallback());
        return loader.loadResourceOrDefault(null, uri, false);
    }

    /** The same as loadImageBytes: the image at {@code uri}, or null. */
    static byte[] loadImage(String uri, DocumentBase document) throws Exception {
        return loadImageBytes(uri, document);
    }

    /** The image at {@code fileName} (a path or a URL) as a stream, or null when none was loaded. */
    static com.drarorel.tika.asp.words.internal.InputSource loadImageFile(String fileName, DocumentBase document) throws Exception {
        byte[] data = loadImageBytes(fileName, document);
        return data == null ? null : new com.drarorel.tika.asp.words.internal.ByteBuffer2(data);
    }

    // ------------------------------------------------------------------------------------------
    // Lists
    // ------------------------------------------------------------------------------------------

    /**
     * Gives a list level read in error back the values of a new level at {@code levelIndex}:
     * numbering from 1 in style 0 with no format or number text, left aligned, not legal,
     * restarting after the previous level, trailing tab, no picture bullet or linked style, and
     * no paragraph or run attributes of its own.
     */
    static void resetLevel(ListLevel level, int levelIndex) {
        level.setStartAt(1);
        level.setNumberStyle(0);
        level.setNumberFormat("");
        level.setAlignment(0);
        level.isLegal(false);
        level.setRestartAfterLevel(levelIndex - 1);
        level.setTrailingCharacter(0);
        level.setListIndex(-1);
        level.setLinkedStyleId(12287);
        level.setFlagW(false);
        level.setFlagS(false);
        level.setFlagT(false);
        level.setIndentA(0);
        level.setIndentB(0);
        level.getParagraphAttrs().clear();
        level.getRunAttrs().clear();
    }

    // ------------------------------------------------------------------------------------------
    // Layout parts
    // ------------------------------------------------------------------------------------------

    /** The number of child parts of a layout container; 0 for a part that holds none. */
    static int getChildCount(DocumentPart part) {
        if (!(part instanceof ContainerNode)) {
            return 0;
        }
        int count = 0;
        for (DocumentPart child = ((ContainerNode) part).getFirstChild(); child != null; child = child.getNextSibling()) {
            count++;
        }
        return count;
    }

    // ------------------------------------------------------------------------------------------
    // Shape values
    // ------------------------------------------------------------------------------------------

    /**
     * The first text id (shape key 128) of the text box chain with the given zero-based index:
     * the chain number, counted from 1, in the high 16 bits, and the position in the chain in the
     * low 16 bits, which the caller adds (0 for the first box of the chain).
     */
    static int toChainId(int chainIndex) {
        return (chainIndex + 1) << 16;
    }

    /** The rotation in degrees of the shape {@code node}; 0 for a node that is no shape. */
    static float getRotation(Node node) {
        return node instanceof ShapeBase ? (float) ((ShapeBase) node).getRotation() : 0f;
    }

    /**
     * The paragraph alignment (0 left, 1 center, 2 right, 3 justify, 4 distributed) of the text of
     * a text path whose alignment (shape key 194, as AttributeValueParser.parseTextAlign reads
     * v:textpath's v-text-align) is {@code textPathAlign}: 0 stretch-justify and 4 letter-justify
     * spread the letters, 5 justify spreads the words, 1 center, 2 left, 3 right. Null and unknown
     * codes give center, the text path's default.
     */
    static int toParagraphAlignment(Integer textPathAlign) {
        if (textPathAlign == null) {
            return 1;
        }
        switch (textPathAlign.intValue()) {
            case 0:
            case 4:
                return 4;
            case 2:
                return 0;
            case 3:
                return 2;
            case 5:
                return 3;
            default:
                return 1;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Shape guide formulas
    // ------------------------------------------------------------------------------------------

    /**
     * An operand of a shape guide formula: a number written as text, or else the name of a guide
     * (or adjust value) whose value the lookup gives.
     */
    static double resolveOperand(String text, DoubleLookup lookup) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return lookup.lookupDouble(text);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Text differences
    // ------------------------------------------------------------------------------------------

    /**
     * The shortest edit script that turns text a into text b, compared char by char. See
     * diffSequences for the form of the edits.
     */
    static DiffEdit[] diffStrings(String a, String b) {
        int[] sa = new int[a.length()];
        for (int i = 0; i < sa.length; i++)
            sa[i] = a.charAt(i);
        int[] sb = new int[b.length()];
        for (int i = 0; i < sb.length; i++)
            sb[i] = b.charAt(i);
        return diffSequences(sa, sb);
    }

    /**
     * The shortest edit script that turns sequence a into sequence b (the linear-space
     * divide-and-conquer form of the O(ND) difference algorithm). Each edit covers a run of changes
     * with no equal item inside: startA is its start in a and lengthA the number of items of a it
     * deletes; startB is its start in b and lengthB the number of items of b it inserts. The edits are
     * in ascending order and everything between them is equal in a and b.
     */
    static DiffEdit[] diffSequences(int[] a, int[] b) {
        java.util.ArrayList<DiffEdit> edits = new java.util.ArrayList<DiffEdit>();
        java.util.ArrayDeque<int[]> pending = new java.util.ArrayDeque<int[]>();
        pending.push(new int[] { 0, a.length, 0, b.length });
        while (!pending.isEmpty()) {
            int[] r = pending.pop();
            int aLo = r[0], aHi = r[1], bLo = r[2], bHi = r[3];
            while (aLo < aHi && bLo < bHi && a[aLo] == b[bLo]) {
                aLo++;
                bLo++;
            }
            while (aLo < aHi && bLo < bHi && a[aHi - 1] == b[bHi - 1]) {
                aHi--;
                bHi--;
            }
            int[] snake = (aLo == aHi || bLo == bHi) ? null : findMiddleSnake(a, aLo, aHi, b, bLo, bHi);
            if (snake == null || (snake[0] == aLo && snake[1] == bLo && snake[2] == aHi && snake[3] == bHi)) {
                addEdit(edits, aLo, aHi - aLo, bLo, bHi - bLo);
                continue;
            }
            // The part after the snake is pushed first, so the part before it is handled first and
            // the edits come out in order.
            pending.push(new int[] { snake[2], aHi, snake[3], bHi });
            pending.push(new int[] { aLo, snake[0], bLo, snake[1] });
        }
        return edits.toArray(new DiffEdit[0]);
    }

    /** Appends an edit, joining it to the previous one when no equal item lies between them. */
    private static void addEdit(java.util.ArrayList<DiffEdit> edits, int aPos, int aLen, int bPos, int bLen) {
        if (aLen == 0 && bLen == 0)
            return;
        DiffEdit last = edits.isEmpty() ? null : edits.get(edits.size() - 1);
        if (last != null && last.startA + last.lengthA == aPos && last.startB + last.lengthB == bPos) {
            last.lengthA += aLen;
            last.lengthB += bLen;
            return;
        }
        DiffEdit edit = new DiffEdit();
        edit.startA = aPos;
        edit.lengthA = aLen;
        edit.startB = bPos;
        edit.lengthB = bLen;
        edits.add(edit);
    }

    /**
     * The middle snake of the shortest edit path between a[aLo..aHi) and b[bLo..bHi), searched from
     * both ends at once: {start in a, start in b, end in a, end in b}.
     */
    private static int[] findMiddleSnake(int[] a, int aLo, int aHi, int[] b, int bLo, int bHi) {
        int n = aHi - aLo;
        int m = bHi - bLo;
        int delta = n - m;
        boolean odd = (delta & 1) != 0;
        int max = (n + m + 1) / 2;
        int off = max + 1;
        int[] forward = new int[2 * max + 3];
        int[] backward = new int[2 * max + 3];
        for (int d = 0; d <= max; d++) {
            for (int k = -d; k <= d; k += 2) {
                int x = (k == -d || (k != d && forward[off + k - 1] < forward[off + k + 1]))
                        ? forward[off + k + 1] : forward[off + k - 1] + 1;
                int y = x - k;
                int xs = x, ys = y;
                while (x < n && y < m && a[aLo + x] == b[bLo + y]) {
                    x++;
                    y++;
                }
                forward[off + k] = x;
                int kb = delta - k;
                if (odd && kb >= -(d - 1) && kb <= d - 1 && x + backward[off + kb] >= n)
                    return new int[] { aLo + xs, bLo + ys, aLo + x, bLo + y };
            }
            for (int k = -d; k <= d; k += 2) {
                int x = (k == -d || (k != d && backward[off + k - 1] < backward[off + k + 1]))
                        ? backward[off + k + 1] : backward[off + k - 1] + 1;
                int y = x - k;
                int xs = x, ys = y;
                while (x < n && y < m && a[aHi - 1 - x] == b[bHi - 1 - y]) {
                    x++;
                    y++;
                }
                backward[off + k] = x;
                int kf = delta - k;
                if (!odd && kf >= -d && kf <= d && forward[off + kf] + x >= n)
                    return new int[] { aLo + n - x, bLo + m - y, aLo + n - xs, bLo + m - ys };
            }
        }
        return new int[] { aLo, bLo, aHi, bHi };
    }

    // ------------------------------------------------------------------------------------------
    // WordprocessingML section properties (w:sectPr), the inverse of SectionHandler/SectionReader
    // ------------------------------------------------------------------------------------------

    /**
     * Writes the w:sectPr of a section into the main document part: the header and footer
     * references, the footnote and endnote properties, then the own section attributes in the
     * order of CT_SectPr, and last the tracked change of the section properties.
     */
    static void writeSectionProperties(Section section, OoxmlExportVisitor visitor) throws Exception {
        SectionFormat props = section.getSectionProperties();
        WordXmlWriter writer = visitor.getWriter();
        writer.writeStartElement("w:sectPr");
        writer.writeAttributeIfNotEmpty("w:rsidSect", SdtLockMode.objectToHex(props.getOwn(2250)));
        for (HeaderFooter headerFooter : section.getHeadersFooters())
            visitor.writeHeaderFooter(headerFooter);
        // Separators belong to the settings part; a section writes only its own note options.
        visitor.writeNoteReferences(props, false);
        writeSectionChildren(props, writer, true, visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT, visitor.getCompliance() != OoxmlCompliance.ECMA_376_2006);
        if (props.hasAttrCollection() && props.getAttrCollection().getRevisionProps() instanceof SectionFormat) {
            RevisionInfo revision = props.getAttrCollection();
            SectionFormat former = (SectionFormat) revision.getRevisionProps();
            writer.writeRevisionStart(revision, "w:sectPrChange", visitor.nextRevisionId());
            writer.writeStartElement("w:sectPr");
            visitor.writeNoteReferences(former, false);
            writeSectionChildren(former, writer, true, visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT, false);
            writer.closeElementNamed("w:sectPr");
            writer.writeRevisionEnd();
        }
        writer.closeElementNamed("w:sectPr");
    }

    /**
     * Writes the w:sectPr of a section in the WordprocessingML 2003 form: headers and footers are
     * written inline (w:hdr, w:ftr), the values take their hyphenated spellings and the text
     * direction is w:textFlow.
     */
    static void writeSectionProps(Section section, WordMlExporter exporter) throws Exception {
        SectionFormat props = section.getSectionProperties();
        WordXmlWriter writer = exporter.getWriter();
        writer.writeStartElement("w:sectPr");
        for (HeaderFooter headerFooter : section.getHeadersFooters())
            exporter.writeHeaderFooter(headerFooter);
        exporter.writeNoteReferences(props, false);
        writeSectionChildren(props, writer, false, false, false);
        writer.closeElementNamed("w:sectPr");
    }

    /**
     * The children of sectPr after the references and note options (EG_SectPrContents), for own
     * keys only. {@code ooxml} false gives the WordprocessingML 2003 names; {@code strict} the
     * ISO/IEC 29500 Strict text directions; {@code extensions} allows the Word 2013 footnote
     * columns element, whose namespace is declared only then.
     */
    private static void writeSectionChildren(SectionFormat p, WordXmlWriter writer, boolean ooxml, boolean strict,
            boolean extensions) throws Exception {
        Integer value;
        if ((value = ownInt(p, 2030)) != null)
            writer.writeStringValue("w:type", sectionToken(SECTION_START_NAMES, value, ooxml));

        writer.writeElementWithAttrs("w:pgSz",
                "w:w", ownInt(p, 2260),
                "w:h", ownInt(p, 2270),
                "w:orient", (value = ownInt(p, 2210)) == null ? null
                        : (value == Orientation.LANDSCAPE ? "landscape" : "portrait"),
                "w:code", ownInt(p, 2090));

        // All seven margins are required by the schema, so once one is set the others are written
        // with their effective values.
        if (p.containsAny(2300, 2290, 2310, 2280, 2320, 2330, 2312)) {
            writer.writeElementWithAttrs("w:pgMar",
                    "w:top", p.getValueOrDefault(2300),
                    "w:right", p.getValueOrDefault(2290),
                    "w:bottom", p.getValueOrDefault(2310),
                    "w:left", p.getValueOrDefault(2280),
                    "w:header", p.getValueOrDefault(2320),
                    "w:footer", p.getValueOrDefault(2330),
                    "w:gutter", p.getValueOrDefault(2312));
        }

        writer.writeElementWithAttrs("w:paperSrc", "w:first", ownInt(p, 2070), "w:other", ownInt(p, 2080));

        writePageBorders(p, writer, ooxml);

        value = ownInt(p, 2180);
        writer.writeElementWithAttrs("w:lnNumType",
                ooxml ? "w:countBy" : "w:count-by", ownInt(p, 2120),
                // The stored start is one higher than the written one.
                "w:start", value == null ? null : Integer.valueOf(value - 1),
                "w:distance", ownInt(p, 2400),
                "w:restart", (value = ownInt(p, 2110)) == null ? null
                        : sectionToken(LINE_NUMBER_RESTART_NAMES, value, ooxml));

        Boolean restart = ownBool(p, 2050);
        value = ownInt(p, 2010);
        Integer chapterSeparator = ownInt(p, 2190);
        writer.writeElementWithAttrs("w:pgNumType",
                "w:fmt", value == null ? null : hyphenateIfWordMl(SdtEnumParser.formatNumberStyle(value), ooxml),
                // The reader turns restarting on with any start value, so the start is written only
                // for a section that restarts its page numbers.
                "w:start", restart != null && restart ? Integer.valueOf(p.getPageStartingNumber()) : null,
                ooxml ? "w:chapStyle" : "w:chap-style", ownInt(p, 2020),
                ooxml ? "w:chapSep" : "w:chap-sep", chapterSeparator == null ? null
                        : sectionToken(CHAPTER_SEPARATOR_NAMES, chapterSeparator, ooxml));

        writeColumns(p, writer);

        Boolean flag;
        // The stored flag is the inverse of formProt.
        if ((flag = ownBool(p, 2390)) != null)
            writer.writeBooleanValue("w:formProt", !flag);
        if ((value = ownInt(p, 2340)) != null)
            writer.writeStringValue("w:vAlign", sectionToken(PAGE_VERTICAL_ALIGNMENT_NAMES, value, ooxml));
        if ((flag = ownBool(p, 2100)) != null)
            writer.writeBooleanValue("w:noEndnote", flag);
        if ((flag = ownBool(p, 2040)) != null)
            writer.writeBooleanValue("w:titlePg", flag);
        if ((value = ownInt(p, 2440)) != null)
            writer.writeStringValue(ooxml ? "w:textDirection" : "w:textFlow", formatTextDirection(value, ooxml, strict));
        if ((flag = ownBool(p, 2450)) != null)
            writer.writeBooleanValue("w:bidi", flag);
        if ((flag = ownBool(p, 2410)) != null)
            writer.writeBooleanValue("w:rtlGutter", flag);

        value = ownInt(p, 2430);
        writer.writeElementWithAttrs("w:docGrid",
                "w:type", value == null ? null : sectionToken(GRID_TYPE_NAMES, value, ooxml),
                ooxml ? "w:linePitch" : "w:line-pitch", ownInt(p, 2170),
                ooxml ? "w:charSpace" : "w:char-space", ownInt(p, 2420));

        // Only a positive count is read back.
        if (extensions && (value = ownInt(p, 2540)) != null && value > 0)
            writer.writeIntValue("w15:footnoteColumns", value);
    }

    /** w:pgBorders with its attributes (zOrder 2230, display 2220, offsetFrom 2240) and sides. */
    private static void writePageBorders(SectionFormat p, WordXmlWriter writer, boolean ooxml) throws Exception {
        Border top = ownBorder(p, 2130), left = ownBorder(p, 2140), bottom = ownBorder(p, 2150),
                right = ownBorder(p, 2160);
        Boolean front = ownBool(p, 2230);
        Integer display = ownInt(p, 2220);
        Integer offsetFrom = ownInt(p, 2240);
        if (top == null && left == null && bottom == null && right == null)
            return;
        writer.writeStartElement("w:pgBorders");
        writer.writeAttributeValue(ooxml ? "w:zOrder" : "w:z-order", front == null ? null : (front ? "front" : "back"));
        writer.writeAttributeValue("w:display", display == null ? null : sectionToken(BORDER_DISPLAY_NAMES, display, ooxml));
        writer.writeAttributeValue(ooxml ? "w:offsetFrom" : "w:offset-from",
                offsetFrom == null ? null : (offsetFrom == 1 ? "page" : "text"));
        writer.writeBorder("w:top", top);
        writer.writeBorder("w:left", left);
        writer.writeBorder("w:bottom", bottom);
        writer.writeBorder("w:right", right);
        writer.closeElementNamed("w:pgBorders");
    }

    /** w:cols: equalWidth 2360, space 2370, num 2350, sep 2060, and the columns 2380. */
    private static void writeColumns(SectionFormat p, WordXmlWriter writer) {
        ColumnCollection columns = p.getColumnCollection();
        boolean hasColumns = columns != null && columns.getCount() > 0;
        Boolean equalWidth = ownBool(p, 2360);
        Boolean separator = ownBool(p, 2060);
        if (!writer.writeAttributesIfAny("w:cols",
                "w:equalWidth", equalWidth,
                "w:space", ownInt(p, 2370),
                "w:num", ownInt(p, 2350),
                "w:sep", separator)) {
            if (!hasColumns)
                return;
            writer.writeStartElement("w:cols");
        }
        if (hasColumns) {
            for (int i = 0; i < columns.getCount(); i++) {
                TextColumn column = columns.get(i);
                writer.writeStartElement("w:col");
                writer.writeIntAttribute("w:w", column.getWidthTwips());
                writer.writeIntAttribute("w:space", column.getSpaceAfterTwips());
                writer.closeElementNamed("w:col");
            }
        }
        writer.closeElementNamed("w:cols");
    }

    /**
     * The token of a code in a section value table of {code, WordprocessingML name, 2003 name}
     * rows; an unknown code gives null, so nothing is written for it.
     */
    private static String sectionToken(Object[][] table, int code, boolean ooxml) {
        for (Object[] row : table) {
            if ((Integer) row[0] == code)
                return (String) (ooxml ? row[1] : row[2]);
        }
        return null;
    }

    /**
     * A text direction (TextOrientation) as ST_TextDirection: the transitional names, the Strict
     * ones, or the hyphenated WordprocessingML 2003 ones.
     */
    static String formatTextDirection(int orientation, boolean ooxml, boolean strict) {
        for (Object[] row : TEXT_DIRECTION_NAMES) {
            if ((Integer) row[0] == orientation)
                return (String) (!ooxml ? row[3] : strict ? row[2] : row[1]);
        }
        return null;
    }

    /** The inverse of {@link #formatTextDirection}, for any of its name forms; horizontal for another name. */
    static int parseTextDirection(String name) {
        for (Object[] row : TEXT_DIRECTION_NAMES) {
            for (int i = 1; i < row.length; i++)
                if (row[i].equals(name))
                    return (Integer) row[0];
        }
        return TextOrientation.HORIZONTAL;
    }

    /** "lowerRoman" becomes "lower-roman" for WordprocessingML 2003; the inverse of the readers' camelCase. */
    private static String hyphenateIfWordMl(String name, boolean ooxml) {
        if (ooxml || name == null)
            return name;
        StringBuilder sb = new StringBuilder(name.length() + 4);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c) && i > 0) {
                sb.append('-');
                sb.append(Character.toLowerCase(c));
            } else
                sb.append(c);
        }
        return sb.toString();
    }

    private static Integer ownInt(AttrCollection props, int key) {
        Object value = props.getOwn(key);
        return value instanceof Integer ? (Integer) value : null;
    }

    private static Boolean ownBool(AttrCollection props, int key) {
        Object value = props.getOwn(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    private static Border ownBorder(AttrCollection props, int key) {
        Object value = props.getOwn(key);
        return value instanceof Border && !((Border) value).isInherited() ? (Border) value : null;
    }

    private static final Object[][] SECTION_START_NAMES = {
        {SectionStart.CONTINUOUS, "continuous", "continuous"}, {SectionStart.NEW_COLUMN, "nextColumn", "next-column"},
        {SectionStart.NEW_PAGE, "nextPage", "next-page"}, {SectionStart.EVEN_PAGE, "evenPage", "even-page"},
        {SectionStart.ODD_PAGE, "oddPage", "odd-page"}};

    private static final Object[][] LINE_NUMBER_RESTART_NAMES = {
        {LineNumberRestartMode.RESTART_PAGE, "newPage", "new-page"},
        {LineNumberRestartMode.RESTART_SECTION, "newSection", "new-section"},
        {LineNumberRestartMode.CONTINUOUS, "continuous", "continuous"}};

    /** The separator between chapter and page number: hyphen, period, colon, em dash, en dash. */
    private static final Object[][] CHAPTER_SEPARATOR_NAMES = {
        {0, "hyphen", "hyphen"}, {1, "period", "period"}, {2, "colon", "colon"}, {3, "emDash", "em-dash"},
        {4, "enDash", "en-dash"}};

    /** Vertical alignment of the text on the page: top, center, justified, bottom. */
    private static final Object[][] PAGE_VERTICAL_ALIGNMENT_NAMES = {
        {0, "top", "top"}, {1, "center", "center"}, {2, "both", "both"}, {3, "bottom", "bottom"}};

    /** The pages a page border is drawn on: all, the first only, all but the first. */
    private static final Object[][] BORDER_DISPLAY_NAMES = {
        {0, "allPages", "all-pages"}, {1, "firstPage", "first-page"}, {2, "notFirstPage", "not-first-page"}};

    private static final Object[][] GRID_TYPE_NAMES = {
        {SectionLayoutMode.DEFAULT, "default", "default"}, {SectionLayoutMode.GRID, "linesAndChars", "lines-and-chars"},
        {SectionLayoutMode.LINE_GRID, "lines", "lines"}, {SectionLayoutMode.SNAP_TO_CHARS, "snapToChars", "snap-to-chars"}};

    /** {orientation, transitional, Strict, WordprocessingML 2003}. */
    private static final Object[][] TEXT_DIRECTION_NAMES = {
        {TextOrientation.HORIZONTAL, "lrTb", "tb", "lr-tb"},
        {TextOrientation.DOWNWARD, "tbRl", "rl", "tb-rl"},
        {TextOrientation.UPWARD, "btLr", "lr", "bt-lr"},
        {TextOrientation.HORIZONTAL_ROTATED_FAR_EAST, "lrTbV", "tbV", "lr-tb-v"},
        {TextOrientation.VERTICAL_FAR_EAST, "tbRlV", "rlV", "tb-rl-v"},
        {TextOrientation.VERTICAL_ROTATED_FAR_EAST, "tbLrV", "lrV", "tb-lr-v"}};

    // ------------------------------------------------------------------------------------------
    // WordprocessingML table cell properties (w:tcPr)
    // ------------------------------------------------------------------------------------------

    /**
     * Writes the w:tcPr of a cell (or of a table style or conditional style) from its own keys, in
     * the order of CT_TcPr; nothing is written when no child would be. Keys: 3020 preferred width,
     * 3900 grid span, 3040/3030 horizontal/vertical merge, borders 3110 top, 3120 left, 3130
     * bottom, 3140 right, 3200/3210 inside, 3160 diagonal down, 3150 diagonal up, 3170 shading,
     * 3180 wrap, margins 3070/3090/3080/3100 (twips), 3050 direction, 3190 fit text, 3060 vertical
     * alignment, 3220 hide mark; then the cell insert/delete marks and w:tcPrChange.
     */
    static void writeCellAttributes(CellProperties props, OoxmlExportVisitor visitor) throws Exception {
        writeCellProperties(props, visitor, true, visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT);
    }

    /** The WordprocessingML 2003 form of {@link #writeCellAttributes}: w:hmerge, w:vmerge, w:textFlow. */
    static void writeCellProperties(CellProperties props, WordMlExporter exporter) throws Exception {
        writeCellProperties(props, exporter, false, false);
    }

    private static void writeCellProperties(CellProperties props, DocumentWriterContext ctx, boolean ooxml,
            boolean strict) throws Exception {
        if (props == null)
            return;
        WordXmlWriter writer = ctx.getWriter();
        ParagraphStyleWriter.Container tcPr = new ParagraphStyleWriter.Container(writer, "w:tcPr", null);
        writeCellChildren(props, tcPr, writer, ooxml, strict);

        if (props.hasInsertRevision() || props.hasDeleteRevision()) {
            tcPr.open();
            if (props.hasInsertRevision())
                writer.writeCellInsertDeleteRevision(props.getInsertRevision(), ctx.nextRevisionId());
            if (props.hasDeleteRevision())
                writer.writeCellInsertDeleteRevision(props.getDeleteRevision(), ctx.nextRevisionId());
        }

        // The 2003 form records formatting changes in another way.
        if (ooxml && props.hasAttrCollection() && props.getAttrCollection().getRevisionProps() instanceof CellProperties) {
            tcPr.open();
            RevisionInfo revision = props.getAttrCollection();
            writer.writeRevisionStart(revision, "w:tcPrChange", ctx.nextRevisionId());
            // The former properties go into their own w:tcPr, which the schema requires even when empty.
            ParagraphStyleWriter.Container former = new ParagraphStyleWriter.Container(writer, "w:tcPr", null);
            former.open();
            writeCellChildren((CellProperties) revision.getRevisionProps(), former, writer, ooxml, strict);
            former.close();
            writer.writeRevisionEnd();
        }
        tcPr.close();
    }

    private static void writeCellChildren(CellProperties p, ParagraphStyleWriter.Container tcPr, WordXmlWriter writer,
            boolean ooxml, boolean strict) throws Exception {
        Object width = p.getOwn(3020);
        if (width instanceof PreferredWidth) {
            tcPr.open();
            writer.writePreferredWidth("w:tcW", (PreferredWidth) width, strict);
        }
        Integer value;
        if ((value = ownInt(p, 3900)) != null) {
            tcPr.open();
            writer.writeIntValue("w:gridSpan", value);
        }
        if ((value = ownInt(p, 3040)) != null && value != CellMerge.NONE) {
            tcPr.open();
            writer.writeStringValue(ooxml ? "w:hMerge" : "w:hmerge", AlignmentParser.formatNumberRestart(value));
        }
        if ((value = ownInt(p, 3030)) != null && value != CellMerge.NONE) {
            tcPr.open();
            writer.writeStringValue(ooxml ? "w:vMerge" : "w:vmerge", AlignmentParser.formatNumberRestart(value));
        }

        Border top = ownBorder(p, 3110), left = ownBorder(p, 3120), bottom = ownBorder(p, 3130),
                right = ownBorder(p, 3140), insideH = ownBorder(p, 3200), insideV = ownBorder(p, 3210),
                diagonalDown = ownBorder(p, 3160), diagonalUp = ownBorder(p, 3150);
        if (top != null || left != null || bottom != null || right != null || insideH != null || insideV != null
                || diagonalDown != null || diagonalUp != null) {
            tcPr.open();
            writer.writeBorders("w:tcBorders",
                    "w:top", top,
                    strict ? "w:start" : "w:left", left,
                    "w:bottom", bottom,
                    strict ? "w:end" : "w:right", right,
                    "w:insideH", insideH,
                    "w:insideV", insideV,
                    "w:tl2br", diagonalDown,
                    "w:tr2bl", diagonalUp);
        }

        Object shading = p.getOwn(3170);
        if (shading instanceof Shading && !((Shading) shading).isInherited()) {
            tcPr.open();
            writer.writeShading((Shading) shading);
        }

        Boolean flag;
        // Text wraps by default; noWrap is the inverse of the stored flag.
        if ((flag = ownBool(p, 3180)) != null) {
            tcPr.open();
            writer.writeBooleanValue("w:noWrap", !flag);
        }

        Integer marginTop = ownInt(p, 3070), marginLeft = ownInt(p, 3090), marginBottom = ownInt(p, 3080),
                marginRight = ownInt(p, 3100);
        if (marginTop != null || marginLeft != null || marginBottom != null || marginRight != null) {
            tcPr.open();
            writer.writeStartElement("w:tcMar");
            if (marginTop != null)
                writer.writeMeasure("w:top", marginTop, strict);
            if (marginLeft != null)
                writer.writeMeasure(strict ? "w:start" : "w:left", marginLeft, strict);
            if (marginBottom != null)
                writer.writeMeasure("w:bottom", marginBottom, strict);
            if (marginRight != null)
                writer.writeMeasure(strict ? "w:end" : "w:right", marginRight, strict);
            writer.closeElementNamed("w:tcMar");
        }

        if ((value = ownInt(p, 3050)) != null) {
            String direction = formatTextDirection(value, ooxml, strict);
            if (direction != null) {
                tcPr.open();
                writer.writeStringValue(ooxml ? "w:textDirection" : "w:textFlow", direction);
            }
        }
        if ((flag = ownBool(p, 3190)) != null) {
            tcPr.open();
            writer.writeBooleanValue("w:tcFitText", flag);
        }
        if ((value = ownInt(p, 3060)) != null) {
            tcPr.open();
            writer.writeStringValue("w:vAlign", AlignmentParser.formatVerticalAlignment(value));
        }
        if ((flag = ownBool(p, 3220)) != null) {
            tcPr.open();
            writer.writeBooleanValue("w:hideMark", flag);
        }
    }

    // ------------------------------------------------------------------------------------------
    // WordprocessingML content controls (w:sdt), the inverse of SdtParser
    // ------------------------------------------------------------------------------------------

    /**
     * Opens a content control: w:sdt, its w:sdtPr in the order of CT_SdtPr (the Word 2010 and 2013
     * extensions only when the compliance declares their namespaces), w:sdtEndPr, and w:sdtContent,
     * which the visitor fills and {@link #writeSdtEnd} closes.
     */
    static void writeSdtStart(StructuredDocumentTag sdt, OoxmlExportVisitor visitor) throws Exception {
        WordXmlWriter writer = visitor.getWriter();
        boolean extensions = visitor.getCompliance() != OoxmlCompliance.ECMA_376_2006;
        writer.writeStartElement("w:sdt");
        writer.writeStartElement("w:sdtPr");

        RunAttrCollection runAttrs = sdt.getRunAttrs();
        if (runAttrs != null && runAttrs.getCount() > 0)
            EffectApplier.writeRunAttrs(runAttrs, runAttrs, visitor);
        writer.writeStringValue("w:alias", sdt.getTitle());
        writer.writeStringValue("w:tag", sdt.getTag());
        if (sdt.getId() != 0)
            writer.writeIntValue("w:id", sdt.getId());
        writer.writeStringValue("w:lock", formatLockMode(sdt.getLockContentControl(), sdt.getLockContents()));
        if (StringUtil2.isNotEmpty(sdt.getPlaceholderName())) {
            writer.writeStartElement("w:placeholder");
            writer.writeStringValue("w:docPart", sdt.getPlaceholderName());
            writer.closeElementNamed("w:placeholder");
        }
        if (sdt.isTemporary())
            writer.writeBooleanValue("w:temporary", true);
        if (sdt.isShowingPlaceholderText())
            writer.writeBooleanValue("w:showingPlcHdr", true);
        XmlMapping mapping = sdt.getXmlMapping();
        if (mapping != null && !mapping.isEmpty()) {
            writer.writeElementWithAttrs("w:dataBinding",
                    "w:prefixMappings", mapping.getPrefixMappings(),
                    "w:xpath", mapping.getXPath(),
                    "w:storeItemID", mapping.getStoreItemId());
        }
        // The reader keeps w:label as the item index and w:tabIndex as the appearance value.
        if (sdt.isItemIndexSet())
            writer.writeIntValue("w:label", sdt.getItemIndex());
        if (sdt.getAppearance() != 0)
            writer.writeIntValue("w:tabIndex", sdt.getAppearance());

        if (extensions) {
            com.drarorel.tika.asp.words.internal.Color2 color = sdt.getColorSetting();
            if (color != null) {
                // The reader keeps the theme colour, shade and tint under the font name members.
                writer.writeElementWithAttrs("w15:color",
                        "w:val", SdtLockMode.colorToString(color),
                        "w:themeColor", sdt.getAsciiFontName(),
                        "w:themeShade", sdt.getHAnsiFontName(),
                        "w:themeTint", sdt.getEastAsiaFontName());
            }
            if (sdt.getCharScale() > 0 && sdt.getCharScale() < SDT_APPEARANCE_NAMES.length)
                writer.writeStringValue("w15:appearance", SDT_APPEARANCE_NAMES[sdt.getCharScale()]);
            if (sdt.getPosition() == 1)
                writer.writeBooleanValue("w15:webExtensionCreated", true);
            else if (sdt.getPosition() == 2)
                writer.writeBooleanValue("w15:webExtensionLinked", true);
        }

        writeSdtTypeElement(sdt, writer, extensions);
        writer.closeElementNamed("w:sdtPr");

        RunAttrCollection endAttrs = sdt.getEndCharacterAttrs();
        if (endAttrs != null && endAttrs.getCount() > 0) {
            writer.writeStartElement("w:sdtEndPr");
            EffectApplier.writeRunAttrs(endAttrs, endAttrs, visitor);
            writer.closeElementNamed("w:sdtEndPr");
        }

        writer.writeStartElement("w:sdtContent");
    }

    /** Closes the w:sdtContent and w:sdt that {@link #writeSdtStart} opened. */
    static void writeSdtEnd(StructuredDocumentTag sdt, OoxmlExportVisitor visitor) {
        WordXmlWriter writer = visitor.getWriter();
        writer.closeElementNamed("w:sdtContent");
        writer.closeElementNamed("w:sdt");
    }

    /** The element naming the type of the content control, with its type properties. */
    private static void writeSdtTypeElement(StructuredDocumentTag sdt, WordXmlWriter writer, boolean extensions)
            throws Exception {
        StructuredTagBase props = sdt.getProperties();
        switch (sdt.getSdtType()) {
            case SdtType.BIBLIOGRAPHY:
                writer.writeEmptyElement("w:bibliography");
                break;
            case SdtType.CITATION:
                writer.writeEmptyElement("w:citation");
                break;
            case SdtType.EQUATION:
                writer.writeEmptyElement("w:equation");
                break;
            case SdtType.DROP_DOWN_LIST:
            case SdtType.COMBO_BOX:
                writeSdtListItems(sdt.getSdtType() == SdtType.COMBO_BOX ? "w:comboBox" : "w:dropDownList",
                        ((ListItemsTagBase) props).getListItems(), writer);
                break;
            case SdtType.DATE:
                writeSdtDate((DateTag) props, writer);
                break;
            case SdtType.BUILDING_BLOCK_GALLERY:
                writeSdtDocPart("w:docPartList", (BuildingBlockTagBase) props, writer);
                break;
            case SdtType.DOC_PART_OBJ:
                writeSdtDocPart("w:docPartObj", (BuildingBlockTagBase) props, writer);
                break;
            case SdtType.GROUP:
                writer.writeEmptyElement("w:group");
                break;
            case SdtType.PICTURE:
                writer.writeEmptyElement("w:picture");
                break;
            case SdtType.PLAIN_TEXT:
                writer.writeStartElement("w:text");
                if (((TextSdtSettings) props).isMultiline())
                    writer.writeBooleanAttribute("w:multiLine", true);
                writer.closeElementNamed("w:text");
                break;
            case SdtType.CHECKBOX:
                if (extensions)
                    writeSdtCheckBox((CheckBoxField) props, writer);
                break;
            case SdtType.REPEATING_SECTION:
                if (extensions) {
                    RepeatingSectionTag section = (RepeatingSectionTag) props;
                    writer.writeStartElement("w15:repeatingSection");
                    writer.writeStringValue("w15:sectionTitle", section.getXmlNamespace());
                    if (section.isLocked())
                        writer.writeBooleanValue("w15:doNotAllowInsertDeleteSection", true);
                    writer.closeElementNamed("w15:repeatingSection");
                }
                break;
            case SdtType.REPEATING_SECTION_ITEM:
                if (extensions)
                    writer.writeEmptyElement("w15:repeatingSectionItem");
                break;
            case SdtType.ENTITY_PICKER:
                if (extensions)
                    writer.writeEmptyElement("w14:entityPicker");
                break;
            default:
                // Rich text is the type of a content control that names none.
                break;
        }
    }

    private static void writeSdtListItems(String name, SdtListItemCollection items, WordXmlWriter writer) {
        writer.writeStartElement(name);
        writer.writeAttributeIfNotEmpty("w:lastValue", items.getLastValue());
        for (SdtListItem item : items) {
            writer.writeStartElement("w:listItem");
            writer.writeAttributeIfNotEmpty("w:displayText", item.getDisplayText());
            writer.writeAttribute("w:value", item.getValue());
            writer.closeElementNamed("w:listItem");
        }
        writer.closeElementNamed(name);
    }

    /** w:date: fullDate, then dateFormat, lid (kept as the precision by the reader), storeMappedDataAs and calendar. */
    private static void writeSdtDate(DateTag date, WordXmlWriter writer) {
        writer.writeStartElement("w:date");
        if (!DateValue.areEqual(date.getDateStorage(), DateValue.MIN_VALUE))
            writer.writeAttributeIfNotEmpty("w:fullDate", IntParser.formatDateTime(date.getDateStorage()));
        writer.writeStringValue("w:dateFormat", date.getDateFormat());
        if (date.getPrecision() > 0)
            writer.writeStringValue("w:lid", BooleanParser.formatLocaleId(date.getPrecision(), true));
        // The storage format (DateTag's locale id, see SdtParser.parseDate).
        int storageFormat = date.getLocaleId();
        if (storageFormat >= 0 && storageFormat < SdtParser.DATE_STORAGE_FORMAT_NAMES.length)
            writer.writeStringValue("w:storeMappedDataAs", SdtParser.DATE_STORAGE_FORMAT_NAMES[storageFormat]);
        String calendar = SDT_CALENDAR_NAMES[0];
        int calendarType = date.getCalendarType();
        if (calendarType >= 0 && calendarType < SDT_CALENDAR_NAMES.length)
            calendar = SDT_CALENDAR_NAMES[calendarType];
        writer.writeStringValue("w:calendar", calendar);
        writer.closeElementNamed("w:date");
    }

    /** w:docPartObj or w:docPartList: gallery (the name), category and unique. */
    private static void writeSdtDocPart(String name, BuildingBlockTagBase docPart, WordXmlWriter writer) {
        writer.writeStartElement(name);
        writer.writeStringValue("w:docPartGallery", docPart.getBuildingBlockName());
        writer.writeStringValue("w:docPartCategory", docPart.getBuildingBlockCategory());
        if (docPart.isUnique())
            writer.writeBooleanValue("w:docPartUnique", true);
        writer.closeElementNamed(name);
    }

    /** w14:checkbox: checked, then the checked and unchecked glyphs (hexadecimal character codes). */
    private static void writeSdtCheckBox(CheckBoxField checkBox, WordXmlWriter writer) {
        writer.writeStartElement("w14:checkbox");
        writer.writeElementWithAttrs("w14:checked", "w14:val", checkBox.getChecked() ? "1" : "0");
        writeCheckBoxGlyph("w14:checkedState", checkBox.getCheckedGlyph(), writer);
        writeCheckBoxGlyph("w14:uncheckedState", checkBox.getUncheckedGlyph(), writer);
        writer.closeElementNamed("w14:checkbox");
    }

    private static void writeCheckBoxGlyph(String name, CheckBoxGlyph glyph, WordXmlWriter writer) {
        if (glyph == null)
            return;
        writer.writeElementWithAttrs(name,
                "w14:val", IntParser.formatCharCode((char) glyph.getCharCode()),
                "w14:font", glyph.getFontName());
    }

    /** ST_Lock from the two lock flags; null (nothing written) when neither is set. */
    private static String formatLockMode(boolean lockControl, boolean lockContents) {
        if (lockControl && lockContents)
            return "sdtContentLocked";
        if (lockControl)
            return "sdtLocked";
        if (lockContents)
            return "contentLocked";
        return null;
    }

    /** w15:appearance values by code (see ValueConverter.parseCharScale). */
    private static final String[] SDT_APPEARANCE_NAMES = {"boundingBox", "hidden", "tags"};

    /** ST_CalendarType by SdtCalendarType code (see ValueConverter.parseCalendarType). */
    private static final String[] SDT_CALENDAR_NAMES = {"gregorian", "gregorianArabic", "gregorianMeFrench",
            "gregorianUs", "gregorianXlitEnglish", "gregorianXlitFrench", "hebrew", "hijri", "japan", "korea", "none",
            "saka", "taiwan", "thai"};

    // ------------------------------------------------------------------------------------------
    // Smart tags and the document background
    // ------------------------------------------------------------------------------------------

    /**
     * Opens w:smartTag with its element and namespace and writes its custom properties
     * (w:smartTagPr); the visitor closes the element after the content.
     */
    static void writeSmartTag(SmartTag smartTag, XmlWriter writer) {
        writer.writeStartElement("w:smartTag");
        writer.writeAttributeIfNotEmpty("w:uri", smartTag.getUri());
        writer.writeAttribute("w:element", smartTag.getElement() == null ? "" : smartTag.getElement());
        CustomXmlPropertyCollection properties = smartTag.getProperties();
        if (properties != null && properties.getCount() > 0) {
            writer.writeStartElement("w:smartTagPr");
            for (CustomXmlProperty property : properties) {
                writer.writeStartElement("w:attr");
                writer.writeAttributeIfNotEmpty("w:uri", property.getUri());
                writer.writeAttribute("w:name", property.getName());
                writer.writeAttribute("w:val", property.getValue() == null ? "" : property.getValue());
                writer.closeElementNamed("w:attr");
            }
            writer.closeElementNamed("w:smartTagPr");
        }
    }

    /**
     * Writes what comes before w:body in w:document: the document background (w:background) with
     * its colour (shape key 385) and theme colour, shade and tint (4147 to 4149), as
     * ShapeParser reads them.
     */
    static void writeDocumentPrefix(MainDocumentWriter visitor) throws Exception {
        Shape background = visitor.getDocument().getBackgroundShape();
        if (!Shape.hasVisibleContent(background))
            return;
        Object color = background.getDirectShapeAttr(385);
        Object themeColor = background.getDirectShapeAttr(4147);
        Object themeShade = background.getDirectShapeAttr(4148);
        Object themeTint = background.getDirectShapeAttr(4149);
        WordXmlWriter writer = visitor.getWriter();
        writer.writeStartElement("w:background");
        writer.writeAttributeIfNotEmpty("w:color", color instanceof com.drarorel.tika.asp.words.internal.Color2
                ? ColorConverter.toColorString((com.drarorel.tika.asp.words.internal.Color2) color) : null);
        writer.writeAttributeIfNotEmpty("w:themeColor", themeColor instanceof String ? (String) themeColor : null);
        writer.writeAttributeIfNotEmpty("w:themeShade", themeShade instanceof String ? (String) themeShade : null);
        writer.writeAttributeIfNotEmpty("w:themeTint", themeTint instanceof String ? (String) themeTint : null);
        // A fill beyond the plain colour (gradient, pattern, picture: keys 384..447 and the fill
        // image 4110) needs the VML body, which the reader takes from v:background.
        if (background.getMarkupLanguage() == 1) {
            PropertySource attrs = background.getShapeAttrs();
            for (int i = 0; i < attrs.getCount(); i++) {
                int key = attrs.keyAt(i);
                if (key == 4110 || (key >= 384 && key <= 447 && key != 385)) {
                    writeShapeBody(background, true, writer, visitor);
                    break;
                }
            }
        }
        writer.endElement();
    }

    /**
     * Whether a top-level DrawingML shape is written inside mc:AlternateContent: the kinds that
     * need a namespace of their own in the Choice (wps shape, wpg group, wpc canvas, wpi ink and
     * the Word 2016 chart, see OoxmlExportVisitor.getNamespacePrefix), when the compliance
     * declares the markup compatibility namespace (not ECMA-376 1st edition).
     */
    static boolean isAlternateRequired(ShapeBase shape, int compliance) {
        if (compliance == 0 || shape.getMarkupLanguage() != 0 || shape.getShapeData() == null)
            return false;
        switch (shape.getShapeData().getShapeKind()) {
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
                return true;
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------------------------------
    // DrawingML pictures (pic:pic), the inverse of PictureShapeReader
    // ------------------------------------------------------------------------------------------

    /**
     * Writes the non-visual properties of a picture (nvPicPr); see {@link #writeElement(String,
     * ShapeWrapper, OoxmlExportVisitor)}.
     */
    static void writeShapeDataNamed(String prefix, ShapeWrapper shapeData, OoxmlExportVisitor visitor) throws Exception {
        writeElement(prefix, shapeData, visitor);
    }

    /**
     * Writes the non-visual properties of a DrawingML shape (nvSpPr, nvPicPr, nvGrpSpPr,
     * nvGraphicFramePr, nvCxnSpPr or nvContentPartPr under the prefix; the wps/wpg/wp elements
     * take the children without the container, as GroupShapeReader reads them), the inverse of
     * ShapeXmlReader.readNonVisualProperties: cNvPr with id, name, description, hidden flag, title
     * and extensions, then the kind's cNv*Pr with its own attribute (txBox, isComment), locks,
     * connection sites and extensions. The kind comes from the non-visual shape the reader kept in
     * the shape data's detail, else from the shape kind. The schema requires both children, so
     * shape data without a detail gets them with the values the reader gives missing attributes
     * (id 0, empty name).
     */
    static void writeElement(String prefix, ShapeWrapper shapeData, OoxmlExportVisitor visitor) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        NonVisualPropsBase detail = shapeData.getDetail();
        KindNonVisualDrawingPropsBase nonVisual = detail == null ? null : detail.getNonVisualShapeProps();
        int kind = nonVisual != null ? nonVisual.getType() : nonVisualKindOf(shapeData.getShapeKind());
        String[] names = NON_VISUAL_NAMES[kind];
        // The WordprocessingML shape, group and frame elements take cNvPr and the cNv*Pr element
        // directly, with the short names for connectors and frames (cNvCnPr, cNvFrPr).
        boolean unwrapped = "wps".equals(prefix) || "wpg".equals(prefix) || "wp".equals(prefix);
        String container = prefix + ":" + names[0];
        if (!unwrapped)
            writer.writeStartElement(container);

        NonVisualDrawingProps drawingProps = detail == null ? null : detail.getNonVisualDrawingProps();
        String cNvPr = prefix + ":cNvPr";
        writer.writeStartElement(cNvPr);
        writer.writeIntAttribute("id", drawingProps == null ? 0 : drawingProps.getId());
        writer.writeAttribute("name", drawingProps == null || drawingProps.getName() == null ? "" : drawingProps.getName());
        if (drawingProps != null) {
            writer.writeAttributeIfNotEmpty("descr", drawingProps.getDescription());
            if (drawingProps.getHidden())
                writer.writeAttribute("hidden", "1");
            writer.writeAttributeIfNotEmpty("title", drawingProps.getTitle());
            ExtensionListWriter.writeExtensionList(drawingProps.getExtensions(), visitor);
        }
        writer.closeElementNamed(cNvPr);

        String cNvKindPr = prefix + ":" + (unwrapped && kind == 0 ? "cNvCnPr" : unwrapped && kind == 1 ? "cNvFrPr" : names[1]);
        writer.writeStartElement(cNvKindPr);
        if (nonVisual != null) {
            if (kind == 4 && ((ShapeNonVisualDrawingProps) nonVisual).isRotateWithShape())
                writer.writeAttribute("txBox", "1");
            if (kind == 5 && !((ContentPartNonVisualDrawingProps) nonVisual).isVisible())
                writer.writeAttribute("isComment", "0");
            writeDrawingLocks("a:" + names[2], nonVisual.getExtensionList(), visitor);
            if (kind == 0) {
                writeConnectionSite("a:stCxn", ((ConnectorNonVisualDrawingProps) nonVisual).getStartConnection(), writer);
                writeConnectionSite("a:endCxn", ((ConnectorNonVisualDrawingProps) nonVisual).getEndConnection(), writer);
            }
            ExtensionListWriter.writeExtensionList(nonVisual.getExtensions(), visitor);
        }
        writer.closeElementNamed(cNvKindPr);

        if (!unwrapped)
            writer.closeElementNamed(container);
    }

    /** The non-visual kind (as KindNonVisualDrawingPropsBase.getType) of a shape kind that has no stored non-visual shape. */
    private static int nonVisualKindOf(int shapeKind) {
        switch (shapeKind) {
            case 1:
                return 0;
            case 2:
                return 3;
            case 12:
                return 1;
            case 3:
            case 5:
            case 9:
            case 10:
                return 2;
            case 11:
                return 5;
            default:
                return 4;
        }
    }

    private static void writeConnectionSite(String name, IndexedEntry site, XmlWriter writer) {
        if (site == null)
            return;
        writer.writeStartElement(name);
        writer.writeIntAttribute("id", site.getId());
        writer.writeIntAttribute("idx", site.getIndex());
        writer.closeElementNamed(name);
    }

    /**
     * {container, non-visual shape element, locks element} by non-visual kind: 0 connector,
     * 1 graphic frame, 2 group, 3 picture, 4 shape, 5 content part (see ShapeXmlReader.createShapeType).
     */
    private static final String[][] NON_VISUAL_NAMES = {
        {"nvCxnSpPr", "cNvCxnSpPr", "cxnSpLocks"},
        {"nvGraphicFramePr", "cNvGraphicFramePr", "graphicFrameLocks"},
        {"nvGrpSpPr", "cNvGrpSpPr", "grpSpLocks"},
        {"nvPicPr", "cNvPicPr", "picLocks"},
        {"nvSpPr", "cNvSpPr", "spLocks"},
        {"nvContentPartPr", "cNvContentPartPr", "cpLocks"}};

    /**
     * A DrawingML locks element (picLocks, spLocks, ...): the flags are numbered in the order of
     * the schema's attributes (see ShapeXmlReader.readLockFlags), only the set ones are written.
     */
    private static void writeDrawingLocks(String name, ObjectLocks locks, OoxmlExportVisitor visitor) throws Exception {
        if (locks == null)
            return;
        boolean any = locks.getExtensions() != null;
        for (int flag = 0; flag < DRAWING_LOCK_NAMES.length && !any; flag++)
            any = locks.getAttrValue(flag) != null;
        if (!any)
            return;
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement(name);
        for (int flag = 0; flag < DRAWING_LOCK_NAMES.length; flag++) {
            Object value = locks.getAttrValue(flag);
            if (value instanceof Boolean)
                writer.writeAttribute(DRAWING_LOCK_NAMES[flag], (Boolean) value ? "1" : "0");
        }
        ExtensionListWriter.writeExtensionList(locks.getExtensions(), visitor);
        writer.closeElementNamed(name);
    }

    /**
     * Writes the picture fill of a picture (blipFill): dpi and rotWithShape when they differ from
     * the reader's defaults (0 and true), a:blip with the image relationship (embedded data) or
     * link and its compression state, the source rectangle and the stretch or tile mode.
     */
    static void writePictureData(String prefix, DecorationFormat fill, OoxmlExportVisitor visitor) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        String name = prefix + ":blipFill";
        writer.writeStartElement(name);
        if (fill != null) {
            if (fill.getInset() != 0)
                writer.writeIntAttribute("dpi", fill.getInset());
            if (!fill.isOutlined())
                writer.writeAttribute("rotWithShape", "0");
            writeBlip(fill.getImage(), visitor);
            writer.writeRelativeRect(fill.getTransform(), "a", "srcRect", false);
            fill.getStretch().setMarkup(writer);
        }
        writer.closeElementNamed(name);
    }

    private static void writeBlip(BlipData image, OoxmlExportVisitor visitor) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement("a:blip");
        if (image.hasImageData())
            writer.writeAttributeIfNotEmpty("r:embed", visitor.resolveBytes(image.getImageBytes()));
        if (StringUtil2.isNotEmpty(image.getLink()))
            writer.writeAttributeIfNotEmpty("r:link", visitor.resolveLink(image.getLink()));
        int state = image.getImageId();
        if (state >= 0 && state < BLIP_COMPRESSION_NAMES.length - 1)
            writer.writeAttribute("cstate", BLIP_COMPRESSION_NAMES[state]);
        ExtensionListWriter.writeExtensionList(image.getExtensions(), visitor);
        writer.closeElementNamed("a:blip");
    }

    /** The lock attributes by flag number. */
    private static final String[] DRAWING_LOCK_NAMES = {"noGrp", "noSelect", "noRot", "noChangeAspect", "noMove",
            "noResize", "noEditPoints", "noAdjustHandles", "noChangeArrowheads", "noChangeShapeType", "noDrilldown",
            "noUngrp", "noCrop", "noTextEdit"};

    /** ST_BlipCompression by code (see ValueParser.parseCompressionState); the last, none, is the default. */
    private static final String[] BLIP_COMPRESSION_NAMES = {"email", "screen", "print", "hqprint", "none"};

    /**
     * Writes a DrawingML transform (a:xfrm, p:xfrm, dsp:txXfrm ... under the given name), the
     * inverse of XfrmParser.parseTransform: rotation in 60000ths of a degree and the flips
     * (1 horizontal, 2 vertical, 3 both) as attributes, then the offset and the extent in EMUs.
     */
    static void writeElement(String name, ShapeTransform transform, OoxmlExportVisitor visitor) {
        if (transform == null)
            return;
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement(name);
        Angle rotation = transform.getRotation();
        if (rotation != null && Math.round(rotation.getValue()) != 0)
            writer.writeAttribute("rot", Long.toString(Math.round(rotation.getValue())));
        int flip = transform.getFlipOrientation();
        if (flip == 1 || flip == 3)
            writer.writeAttribute("flipH", "1");
        if (flip == 2 || flip == 3)
            writer.writeAttribute("flipV", "1");
        writer.writeStartElement("a:off");
        writer.writeAttribute("x", Long.toString(Math.round(transform.getOffsetX())));
        writer.writeAttribute("y", Long.toString(Math.round(transform.getOffsetY())));
        writer.closeElementNamed("a:off");
        writer.writeStartElement("a:ext");
        writer.writeAttribute("cx", Long.toString(Math.round(transform.getWidth())));
        writer.writeAttribute("cy", Long.toString(Math.round(transform.getHeight())));
        writer.closeElementNamed("a:ext");
        writer.closeElementNamed(name);
    }

    /**
     * Writes the shape properties of a picture (spPr), the inverse of
     * ShapeXmlReader.readShapeProperties: bwMode (255 is unset), the transform, the preset
     * geometry, the fill (none when the getter hands out its default, a fill of kind 6 taken from
     * the style), the line, then the extensions. Not written: effects and 3-D properties (no
     * writers yet) and custom geometry.
     */
    static void writeShapeSettings(String prefix, ShapePropertiesHolder properties, OoxmlExportVisitor visitor) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        String name = prefix + ":spPr";
        writer.writeStartElement(name);
        if (properties != null) {
            if (properties.getBlackWhiteMode() != 255)
                writer.writeAttributeIfNotEmpty("bwMode", ValueParser.formatBwMode(properties.getBlackWhiteMode()));
            writeElement("a:xfrm", properties.getTransform(), visitor);
            writePresetGeometry(properties.getGeometry(), writer);
            // The line getter creates an empty line when none was read, so only a line with
            // properties of its own is written.
            if (properties instanceof HeaderFooterHolder) {
                writeFill(((HeaderFooterHolder) properties).getFillFormat(), visitor, false);
                LineFormat line = ((HeaderFooterHolder) properties).getLineFormat();
                if (line != null && line.getPropertyCount() > 0)
                    writeLine("a:ln", line, visitor);
            }
            ExtensionListWriter.writeExtensionList(properties.getPropertyExtensions(), visitor);
        }
        writer.closeElementNamed(name);
    }

    /**
     * a:prstGeom with the preset name and the adjust values read from the file (a:avLst; the
     * entries the preset definition supplies are marked removed and are not written back), the
     * inverse of GeometryParser for preset geometry. Custom geometry is not written.
     */
    private static void writePresetGeometry(ShapeGeometry geometry, XmlWriter writer) {
        if (geometry == null || !StringUtil2.isNotEmpty(geometry.getPresetName()))
            return;
        writer.writeStartElement("a:prstGeom");
        writer.writeAttribute("prst", geometry.getPresetName());
        writer.writeStartElement("a:avLst");
        AdjustmentSet guides = geometry.getGuides();
        if (guides != null) {
            for (AdjustmentEntry entry : guides.getEntries()) {
                if (entry.isRemoved() || entry.getFormula() == null)
                    continue;
                writer.writeStartElement("a:gd");
                writer.writeAttribute("name", entry.getName());
                writer.writeAttribute("fmla", entry.getFormula().getName());
                writer.closeElementNamed("a:gd");
            }
        }
        writer.closeElementNamed("a:avLst");
        writer.closeElementNamed("a:prstGeom");
    }

    // ------------------------------------------------------------------------------------------
    // DrawingML fills and colours, the inverse of FillParser and DmlColorParser
    // ------------------------------------------------------------------------------------------

    /**
     * Writes a DrawingML fill: blipFill, gradFill, grpFill, noFill, pattFill or solidFill by the
     * fill kind (0 to 5, as FillParser reads them; kind 6, a fill taken from the style, writes
     * nothing). {@code w14} writes the Word 2010 text fill form (w14 elements
     * with qualified attributes, as in w14:textFill); otherwise the a: form. A null fill writes
     * nothing.
     */
    static void writeFill(FormatSource fill, OoxmlExportVisitor visitor, boolean w14) throws Exception {
        if (fill == null)
            return;
        String prefix = w14 ? "w14" : "a";
        XmlWriter writer = visitor.getCurrentWriter();
        switch (fill.getFillType()) {
            case 0:
                writePictureData(prefix, (DecorationFormat) fill, visitor);
                break;
            case 1:
                writeGradientFill((GradientFillFormat) fill, prefix, writer);
                break;
            case 3:
                writer.writeEmptyElement(prefix + ":noFill");
                break;
            case 4: {
                PatternFillFormat pattern = (PatternFillFormat) fill;
                String name = prefix + ":pattFill";
                writer.writeStartElement(name);
                int preset = pattern.getPreset();
                if (preset >= 0 && preset < PRESET_PATTERN_NAMES.length)
                    writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "prst"), PRESET_PATTERN_NAMES[preset]);
                // The reader keeps bgClr as the background color and fgClr as the foreground color.
                writeColorElement(prefix + ":fgClr", pattern.getForegroundColor(), prefix, writer);
                writeColorElement(prefix + ":bgClr", pattern.getBackgroundColor(), prefix, writer);
                writer.closeElementNamed(name);
                break;
            }
            case 5:
                writeColorElement(prefix + ":solidFill", ((ShadingAdapter) fill).getStrategy(), prefix, writer);
                break;
            case 2:
                writer.writeEmptyElement(prefix + ":grpFill");
                break;
            default:
                break;
        }
    }

    /** a:gradFill: flip, rotWithShape, the stops, the linear or path shade and the tile rectangle. */
    private static void writeGradientFill(GradientFillFormat fill, String prefix, XmlWriter writer) {
        boolean percent = writer.getFormat() == 2;
        String name = prefix + ":gradFill";
        writer.writeStartElement(name);
        if (fill.getSpread() != 0)
            writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "flip"), ValueParser.formatFlip(fill.getSpread()));
        if (!fill.isReversed())
            writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "rotWithShape"), "0");
        java.util.ArrayList<PositionedEntry> stops = fill.getStops();
        if (stops != null && stops.size() > 0) {
            writer.writeStartElement(prefix + ":gsLst");
            for (PositionedEntry stop : stops) {
                writer.writeStartElement(prefix + ":gs");
                writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "pos"),
                        PercentConverter.formatScale(stop.getPosition(), percent));
                writeDmlColor(stop.getShapeFormat(), prefix, writer);
                writer.closeElementNamed(prefix + ":gs");
            }
            writer.closeElementNamed(prefix + ":gsLst");
        }
        Renderer shade = fill.getColorModel();
        if (shade instanceof LineConnection) {
            LineConnection linear = (LineConnection) shade;
            writer.writeStartElement(prefix + ":lin");
            Angle angle = linear.getProperties();
            writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "ang"),
                    Long.toString(angle == null ? 0L : Math.round(angle.getValue())));
            writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "scaled"), linear.isScaled() ? "1" : "0");
            writer.closeElementNamed(prefix + ":lin");
        } else if (shade instanceof PathGeometry) {
            PathGeometry path = (PathGeometry) shade;
            writer.writeStartElement(prefix + ":path");
            writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "path"), ValueParser.toPathTypeString(path.getPathType()));
            writer.writeRelativeRect(path.getGuides(), prefix, "fillToRect", false);
            writer.closeElementNamed(prefix + ":path");
        }
        writer.writeRelativeRect(fill.getTransform(), prefix, "tileRect", false);
        writer.closeElementNamed(name);
    }

    /** Writes a DrawingML colour (a: form) with its transforms; a null colour writes nothing. */
    static void writeNode(DmlColor color, OoxmlExportVisitor visitor) {
        writeDmlColor(color, "a", visitor.getCurrentWriter());
    }

    /** A colour wrapped in the named element (solidFill, fgClr, bgClr ...); nothing for no colour. */
    private static void writeColorElement(String name, DmlColor color, String prefix, XmlWriter writer) {
        if (color == null)
            return;
        writer.writeStartElement(name);
        writeDmlColor(color, prefix, writer);
        writer.closeElementNamed(name);
    }

    /**
     * srgbClr, hslClr, scrgbClr, schemeClr (phClr for the placeholder colour), prstClr or sysClr by
     * the colour kind (0 to 6), with the attributes DmlColorParser reads and then the transforms, which
     * write themselves.
     */
    private static void writeDmlColor(DmlColor color, String prefix, XmlWriter writer) {
        if (color == null)
            return;
        boolean percent = writer.getFormat() == 2;
        String name;
        switch (color.getKind()) {
            case 0: {
                HexColorSpec hex = (HexColorSpec) color;
                name = prefix + ":srgbClr";
                writer.writeStartElement(name);
                writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "val"), hex.getValue() == null ? "" : hex.getValue());
                if (hex.getLegacyIndex() != null)
                    writer.writeAttribute("legacySpreadsheetColorIndex", hex.getLegacyIndex());
                break;
            }
            case 1: {
                HslTransform hsl = (HslTransform) color;
                name = prefix + ":hslClr";
                writer.writeStartElement(name);
                Angle hue = hsl.getColor();
                writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "hue"),
                        Long.toString(hue == null ? 0L : Math.round(hue.getValue())));
                // The reader keeps sat as the lum modulation and lum as the hue shift.
                writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "sat"), PercentConverter.formatScale(hsl.getLumMod(), percent));
                writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "lum"), PercentConverter.formatScale(hsl.getHueShift(), percent));
                break;
            }
            case 2: {
                RgbColor rgb = (RgbColor) color;
                name = prefix + ":scrgbClr";
                writer.writeStartElement(name);
                writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "r"), PercentConverter.formatScale(rgb.getRed(), percent));
                writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "g"), PercentConverter.formatScale(rgb.getGreen(), percent));
                writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "b"), PercentConverter.formatScale(rgb.getBlue(), percent));
                break;
            }
            case 3:
                name = prefix + ":schemeClr";
                writer.writeStartElement(name);
                writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "val"), "phClr");
                break;
            case 4:
                name = prefix + ":prstClr";
                writer.writeStartElement(name);
                writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "val"),
                        ((TextValue) color).getValue() == null ? "" : ((TextValue) color).getValue());
                break;
            case 5:
                name = prefix + ":schemeClr";
                writer.writeStartElement(name);
                writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "val"),
                        ColorSlot.toString(((SchemeColor) color).getSchemeIndex()));
                break;
            case 6: {
                TextNode system = (TextNode) color;
                name = prefix + ":sysClr";
                writer.writeStartElement(name);
                writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "val"), system.getValue() == null ? "" : system.getValue());
                writer.writeAttributeIfNotEmpty(DrawingMlNamespaces.qualifyName(prefix, "lastClr"), system.getAltText());
                break;
            }
            default:
                return;
        }
        for (ElementContext transform : color.getTransforms())
            transform.writeAttribute(prefix, writer);
        writer.closeElementNamed(name);
    }

    /** ST_PresetPatternVal by code (see ValueParser.parsePresetPattern). */
    private static final String[] PRESET_PATTERN_NAMES = {"pct5", "pct10", "pct20", "pct25", "pct30", "pct40", "pct50",
            "pct60", "pct70", "pct75", "pct80", "pct90", "horz", "vert", "ltHorz", "ltVert", "dkHorz", "dkVert",
            "narHorz", "narVert", "dashHorz", "dashVert", "cross", "dnDiag", "upDiag", "ltDnDiag", "ltUpDiag",
            "dkDnDiag", "dkUpDiag", "wdDnDiag", "wdUpDiag", "dashDnDiag", "dashUpDiag", "diagCross", "smCheck",
            "lgCheck", "smGrid", "lgGrid", "dotGrid", "smConfetti", "lgConfetti", "horzBrick", "diagBrick",
            "solidDmnd", "openDmnd", "dotDmnd", "plaid", "sphere", "weave", "divot", "shingle", "wave", "trellis",
            "zigZag"};

    /**
     * Writes a DrawingML line (a:ln, or another name of the same type) from the properties set on
     * it, the inverse of LineStyleParser: w (EMU), cap, cmpd and algn, then the fill, the preset or
     * custom dash, the join (round, bevel, miter with its limit), head and tail ends and extensions.
     * A null line writes nothing.
     */
    static void writeLine(String name, LineFormat line, OoxmlExportVisitor visitor) throws Exception {
        if (line == null)
            return;
        XmlWriter writer = visitor.getCurrentWriter();
        int colon = name.indexOf(':');
        String prefix = colon > 0 ? name.substring(0, colon) : "a";
        boolean percent = writer.getFormat() == 2;
        writer.writeStartElement(name);
        Object value;
        if ((value = line.getProperty(0)) instanceof Double)
            writer.writeAttribute("w", Long.toString(Math.round((Double) value)));
        if ((value = line.getProperty(3)) instanceof Integer)
            writer.writeAttributeIfNotEmpty("cap", nameAt(LINE_CAP_NAMES, (Integer) value));
        if ((value = line.getProperty(2)) instanceof Integer)
            writer.writeAttributeIfNotEmpty("cmpd", nameAt(COMPOUND_LINE_NAMES, (Integer) value));
        if ((value = line.getProperty(4)) instanceof Boolean)
            writer.writeAttribute("algn", (Boolean) value ? "in" : "ctr");

        if ((value = line.getProperty(9)) instanceof FormatSource)
            writeFill((FormatSource) value, visitor, false);

        if ((value = line.getProperty(5)) instanceof LineDashStyle) {
            writer.writeElementWithAttrs(prefix + ":prstDash", "val", nameAt(DASH_NAMES, ((LineDashStyle) value).getDashType()));
        } else if (value instanceof CustomLineDash) {
            writer.writeStartElement(prefix + ":custDash");
            for (DashPoint point : ((CustomLineDash) value).getPoints()) {
                writer.writeStartElement(prefix + ":ds");
                writer.writeAttribute("d", PercentConverter.formatScale(point.getX(), percent));
                writer.writeAttribute("sp", PercentConverter.formatScale(point.getY(), percent));
                writer.closeElementNamed(prefix + ":ds");
            }
            writer.closeElementNamed(prefix + ":custDash");
        }

        if ((value = line.getProperty(6)) instanceof Integer) {
            switch ((Integer) value) {
                case 0:
                    writer.writeEmptyElement(prefix + ":bevel");
                    break;
                case 1:
                    writer.writeStartElement(prefix + ":miter");
                    Object limit = line.getProperty(1);
                    if (limit instanceof Double)
                        writer.writeAttribute("lim", PercentConverter.formatScale((Double) limit, percent));
                    writer.closeElementNamed(prefix + ":miter");
                    break;
                case 2:
                    writer.writeEmptyElement(prefix + ":round");
                    break;
                default:
                    break;
            }
        }

        writeLineEnd(prefix + ":headEnd", line.getProperty(7), writer);
        writeLineEnd(prefix + ":tailEnd", line.getProperty(8), writer);
        if ((value = line.getProperty(10)) != null)
            ExtensionListWriter.writeExtensionList(line.getExtensions(), visitor);
        writer.closeElementNamed(name);
    }

    /** a:headEnd or a:tailEnd: type, width and length by their codes. */
    private static void writeLineEnd(String name, Object end, XmlWriter writer) {
        if (!(end instanceof LineSpec))
            return;
        LineSpec spec = (LineSpec) end;
        writer.writeStartElement(name);
        writer.writeAttributeIfNotEmpty("type", nameAt(LINE_END_TYPE_NAMES, spec.getType()));
        writer.writeAttributeIfNotEmpty("w", nameAt(LINE_END_SIZE_NAMES, spec.getWidth()));
        writer.writeAttributeIfNotEmpty("len", nameAt(LINE_END_SIZE_NAMES, spec.getLength()));
        writer.closeElementNamed(name);
    }

    /** The name of a code in a table indexed by code, or null (nothing written) for an unknown code. */
    private static String nameAt(String[] names, int code) {
        return code >= 0 && code < names.length ? names[code] : null;
    }

    /** ST_LineCap by cap code (see ValueParser.parseLineCap). */
    private static final String[] LINE_CAP_NAMES = {"rnd", "sq", "flat"};

    /** ST_CompoundLine by ShapeLineStyle code (see ValueParser.parseCompoundType). */
    private static final String[] COMPOUND_LINE_NAMES = {"sng", "dbl", "thickThin", "thinThick", "tri"};

    /** ST_PresetLineDashVal by DashStyle code (see ValueParser.parseDashType). */
    private static final String[] DASH_NAMES = {"solid", "sysDash", "sysDot", "sysDashDot", "sysDashDotDot", "dot",
            "dash", "lgDash", "dashDot", "lgDashDot", "lgDashDotDot"};

    /** ST_LineEndType by ArrowType code (see ValueParser.parseArrowType). */
    private static final String[] LINE_END_TYPE_NAMES = {"none", "triangle", "stealth", "diamond", "oval", "arrow"};

    /** ST_LineEndLength and ST_LineEndWidth by code. */
    private static final String[] LINE_END_SIZE_NAMES = {"sm", "med", "lg"};

    // ------------------------------------------------------------------------------------------
    // VML shapes (w:pict): v:group, v:shape, v:rect, v:oval, v:roundrect, v:line, v:background.
    // The inverse of ShapeReader. The shape's own keys are routed by property group to the
    // collectors (ShapeFillWriter, VmlStroke, VmlShadow, TextPathWriter,
    // ImageDataWriter, ShapeLockWriter, ShapeVmlWriter, ExtrusionWriter, CalloutWriter,
    // DiagramWriter); the rest are attributes and style declarations of the shape element.
    // ------------------------------------------------------------------------------------------

    /** VML mso-position-horizontal by key 911, in the order of the model's horizontal alignment. */
    private static final String[] VML_POSITION_HORIZONTAL = { "absolute", "left", "center", "right", "inside", "outside" };
    /** VML mso-position-horizontal-relative by key 912. */
    private static final String[] VML_POSITION_HORIZONTAL_RELATIVE = { "margin", "page", "text", "char",
            "left-margin-area", "right-margin-area", "inner-margin-area", "outer-margin-area" };
    /** VML mso-position-vertical by key 913. */
    private static final String[] VML_POSITION_VERTICAL = { "absolute", "top", "center", "bottom", "inside", "outside" };
    /** VML mso-position-vertical-relative by key 914. */
    private static final String[] VML_POSITION_VERTICAL_RELATIVE = { "margin", "page", "text", "line",
            "top-margin-area", "bottom-margin-area", "inner-margin-area", "outer-margin-area" };
    /** VML mso-width-relative by key 1988. */
    private static final String[] VML_WIDTH_RELATIVE = { "margin", "page", "left-margin-area", "right-margin-area",
            "inner-margin-area", "outer-margin-area" };
    /** VML mso-height-relative by key 1989. */
    private static final String[] VML_HEIGHT_RELATIVE = { "margin", "page", "top-margin-area", "bottom-margin-area",
            "inner-margin-area", "outer-margin-area" };
    /** w10:wrap anchorx by key 912 and anchory by key 914 (the first four values only). */
    private static final String[] VML_ANCHOR_X = { "margin", "page", "text", "char" };
    private static final String[] VML_ANCHOR_Y = { "margin", "page", "text", "line" };
    /** w10:border* elements for the border keys 4106..4109. */
    private static final String[] VML_BORDER_NAMES = { "w10:bordertop", "w10:borderleft", "w10:borderbottom", "w10:borderright" };
    /** The shape element's o:border*color attributes for the border keys 4106..4109. */
    private static final String[] VML_BORDER_COLOR_NAMES = { "o:bordertopcolor", "o:borderleftcolor", "o:borderbottomcolor", "o:borderrightcolor" };

    /** DOCX: opens the v:group of a VML group shape; its children follow, the visitor closes it. */
    static void writeGroupStart(GroupShape groupShape, WordXmlWriter writer, ContentResolver resolver) throws Exception {
        writeShapeStart(groupShape, writer, resolver);
    }

    /** DOCX: writes what follows the child shapes of a group; the visitor closes v:group. */
    static void writeGroupEnd(GroupShape groupShape, WordXmlWriter writer) {
        writeShapeEnd(groupShape, writer);
    }

    /** WordprocessingML 2003: the same shape element as DOCX, through the exporter's resolver. */
    static void writeShape(ShapeBase shape, WordXmlWriter writer, ContentResolver resolver) throws Exception {
        writeShapeStart(shape, writer, resolver);
    }

    /**
     * Opens the VML element of a shape or group and writes its attributes and child elements. A
     * shape with child nodes is a text box: v:textbox and w:txbxContent are left open for the
     * paragraphs, and the visitor closes them before {@link #writeShapeEnd}.
     */
    static void writeShapeStart(ShapeBase shape, WordXmlWriter writer, ContentResolver resolver) throws Exception {
        writeShapeTypeDefinition(shape, writer, resolver);

        String elementName = getVmlElementName(shape);
        writer.writeStartElement(elementName);
        writeVmlShapeBody(shape, elementName, false, writer, resolver);

        if (!shape.isGroup() && shape.hasChildNodes())
            writeTextBoxStart(shape, writer);
    }

    /**
     * Writes the child elements that come after a shape's content (w10:wrap, w10:anchorlock and
     * the w10:border* elements); the caller then closes the shape element.
     */
    static void writeShapeEnd(ShapeBase shape, WordXmlWriter writer) {
        PropertySource attrs = shape.getShapeAttrs();
        if (shape.isTopLevel() && !shape.isInline()) {
            int wrapType = shape.getWrapType();
            String type = wrapType == 3 ? "" : AttributeValueParser.formatFloatingWrap(wrapType);
            String side = attrs.hasLocal(4098) ? AttributeValueParser.formatTabAlign(shape.getWrapSide()) : "";
            String anchorX = vmlName(VML_ANCHOR_X, shape.getRelativeHorizontalPosition());
            String anchorY = vmlName(VML_ANCHOR_Y, shape.getRelativeVerticalPosition());
            if (StringUtil2.isNotEmpty(type) || StringUtil2.isNotEmpty(side) || anchorX != null || anchorY != null) {
                writer.writeStartElement("w10:wrap");
                writer.writeAttributeIfNotEmpty("type", type);
                writer.writeAttributeIfNotEmpty("side", side);
                writer.writeAttributeIfNotEmpty("anchorx", anchorX);
                writer.writeAttributeIfNotEmpty("anchory", anchorY);
                writer.endElement();
            }
        }

        if (Boolean.TRUE.equals(attrs.getOwn(4099)))
            writer.writeEmptyElement("w10:anchorlock");

        for (int i = 0; i < VML_BORDER_NAMES.length; i++) {
            Border border = (Border) attrs.getOwn(4106 + i);
            if (border == null || !border.isVisible())
                continue;
            writer.writeStartElement(VML_BORDER_NAMES[i]);
            writer.writeAttributeIfNotEmpty("type", AttributeValueParser.formatBorderStyle(border.getLineStyle()));
            // The reader divides the width by 8.
            writer.writeAttributeIfNotEmpty("width", IntParser.formatInt((int) Math.round(border.getLineWidth() * 8.0)));
            if (border.getShadow())
                writer.writeAttribute("shadow", "t");
            writer.endElement();
        }
    }

    /**
     * WordprocessingML 2003 background (inside w:bgPict): the v:background element with the
     * shape's fill, the inverse of ShapeReader.readBackground.
     */
    static void writeShapeBody(Shape shape, boolean background, WordXmlWriter writer, ContentResolver resolver) throws Exception {
        String elementName = background ? "v:background" : getVmlElementName(shape);
        writer.writeStartElement(elementName);
        writeVmlShapeBody(shape, elementName, background, writer, resolver);
        writer.endElement();
    }

    /** v:group, v:rect (type 1), v:roundrect (2), v:oval (3), v:line (20), else v:shape. */
    private static String getVmlElementName(ShapeBase shape) {
        if (shape.isGroup())
            return "v:group";
        switch (shape.getShapeType()) {
            case 1:
                return "v:rect";
            case 2:
                return "v:roundrect";
            case 3:
                return "v:oval";
            case 20:
                return "v:line";
            default:
                return "v:shape";
        }
    }

    /**
     * Writes a v:shapetype for a preset shape type the first time the current part uses it, from the
     * type's registered properties. The resolver's name list holds the types already written.
     */
    private static void writeShapeTypeDefinition(ShapeBase shape, WordXmlWriter writer, ContentResolver resolver) throws Exception {
        if (shape.isGroup() || !"v:shape".equals(getVmlElementName(shape)) || shape.getShapeType() <= 0)
            return;

        String typeId = "_x0000_t" + IntParser.formatInt(shape.getShapeType());
        java.util.ArrayList<String> written = resolver.getAllNames();
        if (written.contains(typeId))
            return;

        PropertySource typeAttrs = ShapeTypeRegistry.getShapeType(shape.getShapeType());
        if (typeAttrs == null)
            return;
        written.add(typeId);

        writer.writeStartElement("v:shapetype");
        writer.writeAttribute("id", typeId);
        writer.writeAttribute("coordsize", "21600,21600");
        writer.writeAttribute("o:spt", IntParser.formatInt(shape.getShapeType()));

        VmlShapeCollectors collectors = new VmlShapeCollectors(shape, writer, resolver);
        for (int i = 0; i < typeAttrs.getCount(); i++)
            collectors.route(typeAttrs.keyAt(i), typeAttrs.valueAt(i));
        collectors.geometry.writeAdjustments();
        collectors.geometry.writePath();
        collectors.writeAttributes();
        collectors.writeChildren();
        writer.endElement();
    }

    /** Attributes and child elements of a VML shape element that is already open. */
    private static void writeVmlShapeBody(ShapeBase shape, String elementName, boolean background, WordXmlWriter writer,
            ContentResolver resolver) throws Exception {
        PropertySource attrs = shape.getShapeAttrs();
        VmlShapeCollectors collectors = new VmlShapeCollectors(shape, writer, resolver);
        for (int i = 0; i < attrs.getCount(); i++)
            collectors.route(attrs.keyAt(i), attrs.valueAt(i));
        if (shape instanceof Shape && collectors.imageData.getImageBytes() == null
                && ((Shape) shape).getImageData() != null && ((Shape) shape).getImageData().hasImage())
            collectors.imageData.applyProperty(4102, ((Shape) shape).getImageData().getImageBytes());

        if (!background) {
            String name = shape.getName();
            if (StringUtil2.isNotEmpty(name))
                writer.writeAttribute("id", name);
            writer.writeAttribute("o:spid", SdtLockMode.getVmlShapeId(shape));
            if ("v:shape".equals(elementName) && shape.getShapeType() > 0)
                writer.writeAttribute("type", "#_x0000_t" + IntParser.formatInt(shape.getShapeType()));
            writer.writeAttributeIfNotEmpty("style", buildVmlStyle(shape));
            writeVmlShapeAttributes(shape, attrs, writer, resolver);

            // The local coordinate space: size in keys 4127/4128, origin in 4125/4126.
            if (shape.isGroup() || attrs.containsAny(4127, 4128))
                writer.writeAttribute("coordsize", VmlValueFormatter.formatLongPair(shape.getCoordSizePacked()));
            if (attrs.containsAny(4125, 4126) && shape.getCoordOriginPacked() != 0)
                writer.writeAttribute("coordorigin", VmlValueFormatter.formatLongPair(shape.getCoordOriginPacked()));
            if ("v:roundrect".equals(elementName)) {
                Object adjust = attrs.getOwn(327);
                int size = shape.getPictureTypeAttr();
                if (adjust != null && size > 0)
                    writer.writeAttribute("arcsize", VmlValueFormatter.formatFixedInt(
                            (int) Math.round((Integer) adjust / (double) size * 65536.0)));
            } else if ("v:line".equals(elementName)) {
                writeLineEnds(shape, writer);
            }
            if (!"v:roundrect".equals(elementName) && !shape.isGroup())
                collectors.geometry.writeAdjustments();
            collectors.geometry.writePath();
        }

        collectors.writeAttributes();
        collectors.writeChildren();
    }

    /** v:line from/to: the ends of the bounds, swapped by the flip bits (1 = x, 2 = y). */
    private static void writeLineEnds(ShapeBase shape, WordXmlWriter writer) {
        boolean asPoints = shape.isTopLevel();
        double left = shape.getLeft();
        double top = shape.getTop();
        double right = left + shape.getWidth();
        double bottom = top + shape.getHeight();
        int flip = shape.getFlipOrientation();
        double x1 = (flip & 1) != 0 ? right : left;
        double x2 = (flip & 1) != 0 ? left : right;
        double y1 = (flip & 2) != 0 ? bottom : top;
        double y2 = (flip & 2) != 0 ? top : bottom;
        writer.writeAttribute("from", VmlValueFormatter.formatPointPair(x1, y1, asPoints));
        writer.writeAttribute("to", VmlValueFormatter.formatPointPair(x2, y2, asPoints));
    }

    /**
     * The style attribute: position, size, rotation, flip, visibility, z-index, wrap distances,
     * position alignment and relative sizes (ShapeReader.applyStyleProperty inverted). Top-level
     * lengths are points; a group child's are in its parent's coordinate units.
     */
    private static String buildVmlStyle(ShapeBase shape) {
        PropertySource attrs = shape.getShapeAttrs();
        CssStyleBuilder style = new CssStyleBuilder();
        boolean topLevel = shape.isTopLevel();
        boolean floating = !topLevel || !shape.isInline();

        if (floating) {
            style.add("position", "absolute");
            if (!"v:line".equals(getVmlElementName(shape))) {
                style.add(topLevel ? "margin-left" : "left", VmlValueFormatter.formatDouble(shape.getLeft(), topLevel));
                style.add(topLevel ? "margin-top" : "top", VmlValueFormatter.formatDouble(shape.getTop(), topLevel));
            }
        }
        if (!"v:line".equals(getVmlElementName(shape))) {
            style.add("width", VmlValueFormatter.formatDouble(shape.getWidth(), topLevel));
            style.add("height", VmlValueFormatter.formatDouble(shape.getHeight(), topLevel));
        }

        // Degrees; the reader scales a unitless angle by 65536 into key 4.
        double rotation = shape.getRotation();
        if (rotation != 0.0)
            style.add("rotation", IntParser.formatDecimal(rotation));
        int flip = shape.getFlipOrientation();
        if (flip != 0)
            style.add("flip", AttributeValueParser.formatWrapSide(flip));
        if (Boolean.TRUE.equals(attrs.getOwn(958)))
            style.add("visibility", "hidden");

        if (floating && (attrs.hasLocal(4154) || shape.getBehindText())) {
            int zOrder = shape.getZOrder();
            // A negative z-index puts the shape behind the text (the reader sets key 954 for it);
            // the offset keeps the order of the shapes behind the text.
            if (topLevel && shape.getBehindText() && zOrder >= 0)
                zOrder -= 251658240;
            style.add("z-index", IntParser.formatInt(zOrder));
        }

        if (Boolean.TRUE.equals(attrs.getOwn(953)))
            style.add("mso-wrap-edited", "f");
        addEmuStyle(style, attrs, "mso-wrap-distance-left", 900);
        addEmuStyle(style, attrs, "mso-wrap-distance-top", 901);
        addEmuStyle(style, attrs, "mso-wrap-distance-right", 902);
        addEmuStyle(style, attrs, "mso-wrap-distance-bottom", 903);

        if (topLevel && floating) {
            if (attrs.hasLocal(911))
                style.add("mso-position-horizontal", vmlName(VML_POSITION_HORIZONTAL, shape.getHorizontalAlignment()));
            style.add("mso-position-horizontal-relative",
                    vmlName(VML_POSITION_HORIZONTAL_RELATIVE, shape.getRelativeHorizontalPosition()));
            if (attrs.hasLocal(913))
                style.add("mso-position-vertical", vmlName(VML_POSITION_VERTICAL, shape.getVerticalAlignment()));
            style.add("mso-position-vertical-relative",
                    vmlName(VML_POSITION_VERTICAL_RELATIVE, shape.getRelativeVerticalPosition()));
        }

        if (attrs.hasLocal(133))
            style.add("mso-wrap-style", AttributeValueParser.formatBlockType(toIntValue(attrs.getOwn(133))));
        if (attrs.hasLocal(135))
            style.add("v-text-anchor", AttributeValueParser.formatTextAnchor(toIntValue(attrs.getOwn(135))));

        addIntStyle(style, attrs, "mso-width-percent", 1984);
        addIntStyle(style, attrs, "mso-height-percent", 1985);
        addIntStyle(style, attrs, "mso-left-percent", 1986);
        addIntStyle(style, attrs, "mso-top-percent", 1987);
        if (attrs.hasLocal(1988))
            style.add("mso-width-relative", vmlName(VML_WIDTH_RELATIVE, toIntValue(attrs.getOwn(1988))));
        if (attrs.hasLocal(1989))
            style.add("mso-height-relative", vmlName(VML_HEIGHT_RELATIVE, toIntValue(attrs.getOwn(1989))));

        return style.toCssString();
    }

    private static void addEmuStyle(CssStyleBuilder style, PropertySource attrs, String name, int key) {
        Object value = attrs.getOwn(key);
        if (value != null)
            style.add(name, VmlValueFormatter.formatEmuLength((Integer) value));
    }

    private static void addIntStyle(CssStyleBuilder style, PropertySource attrs, String name, int key) {
        Object value = attrs.getOwn(key);
        if (value != null)
            style.add(name, IntParser.formatInt((Integer) value));
    }

    /** The name at {@code code}, or null when the code is outside the table. */
    private static String vmlName(String[] names, int code) {
        return code >= 0 && code < names.length ? names[code] : null;
    }

    /** Enum keys hold an Integer or an enum-like number. */
    private static int toIntValue(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : toInt(value);
    }

    /**
     * The plain attributes of the shape element that no collector owns (ShapeReader.readShapeBody
     * inverted): placement flags, hyperlink, alternative text, wrap polygon, horizontal rule and
     * picture-bullet flags, border colours.
     */
    private static void writeVmlShapeAttributes(ShapeBase shape, PropertySource attrs, WordXmlWriter writer,
            ContentResolver resolver) {
        writer.writeAttributeIfNotEmpty("alt", (String) attrs.getOwn(897));
        writer.writeAttributeIfNotEmpty("href", (String) attrs.getOwn(898));
        writer.writeAttributeIfNotEmpty("target", (String) attrs.getOwn(4120));
        writer.writeAttributeIfNotEmpty("title", (String) attrs.getOwn(909));
        writeBoolAttr(writer, attrs, "o:allowincell", 944);
        writeBoolAttr(writer, attrs, "o:allowoverlap", 950);
        writeBoolAttr(writer, attrs, "o:preferrelative", 827);
        if (attrs.hasLocal(771))
            writer.writeAttributeIfNotEmpty("o:connectortype", AttributeValueParser.formatConnectorShape(toIntValue(attrs.getOwn(771))));
        if (attrs.hasLocal(772))
            writer.writeAttributeIfNotEmpty("o:bwmode", AttributeValueParser.formatImageColor(toIntValue(attrs.getOwn(772))));
        if (attrs.hasLocal(773))
            writer.writeAttributeIfNotEmpty("o:bwpure", AttributeValueParser.formatImageColor(toIntValue(attrs.getOwn(773))));
        if (attrs.hasLocal(774))
            writer.writeAttributeIfNotEmpty("o:bwnormal", AttributeValueParser.formatImageColor(toIntValue(attrs.getOwn(774))));
        writeBoolAttr(writer, attrs, "o:bullet", 945);
        writeBoolAttr(writer, attrs, "o:button", 956);
        writeBoolAttr(writer, attrs, "o:oleicon", 826);
        writeBoolAttr(writer, attrs, "o:hr", 948);
        writeBoolAttr(writer, attrs, "o:hrstd", 946);
        writeBoolAttr(writer, attrs, "o:hrnoshade", 947);
        if (attrs.hasLocal(915))
            writer.writeAttributeIfNotEmpty("o:hrpct", IntParser.formatInt((Integer) attrs.getOwn(915)));
        if (attrs.hasLocal(916))
            writer.writeAttributeIfNotEmpty("o:hralign", AttributeValueParser.formatParagraphAlign(toIntValue(attrs.getOwn(916))));
        ShapePoint[] wrapCoords = (ShapePoint[]) attrs.getOwn(899);
        if (wrapCoords != null && wrapCoords.length > 0)
            writer.writeAttributeIfNotEmpty("wrapcoords", VmlValueFormatter.formatPairs(wrapCoords, ' ', ' '));
        for (int i = 0; i < VML_BORDER_COLOR_NAMES.length; i++) {
            Border border = (Border) attrs.getOwn(4106 + i);
            if (border != null)
                writer.writeAttributeIfNotEmpty(VML_BORDER_COLOR_NAMES[i], VmlValueFormatter.formatBorder(border, resolver));
        }
    }

    private static void writeBoolAttr(WordXmlWriter writer, PropertySource attrs, String name, int key) {
        writer.writeAttributeIfNotEmpty(name, VmlValueFormatter.formatNullableBool(attrs.getOwn(key)));
    }

    /**
     * v:textbox and w:txbxContent of a text box shape, left open for its paragraphs: style
     * (layout-flow 136, mso-fit-shape-to-text 190, mso-next-textbox 142) and inset (129..132).
     */
    private static void writeTextBoxStart(ShapeBase shape, WordXmlWriter writer) {
        PropertySource attrs = shape.getShapeAttrs();
        writer.writeStartElement("v:textbox");

        CssStyleBuilder style = new CssStyleBuilder();
        if (attrs.hasLocal(136)) {
            int direction = toIntValue(attrs.getOwn(136));
            if (direction == 2) {
                // ShapeReader.applyTextDirection reads direction 2 from this pair.
                style.add("layout-flow", "vertical");
                style.add("mso-layout-flow-alt", "bottom-to-top");
            } else {
                style.add("layout-flow", AttributeValueParser.formatTextDirection(direction));
            }
        }
        if (Boolean.TRUE.equals(attrs.getOwn(190)))
            style.add("mso-fit-shape-to-text", "t");
        Object next = attrs.getOwn(142);
        if (next != null)
            style.add("mso-next-textbox", "#" + next);
        writer.writeAttributeIfNotEmpty("style", style.toCssString());

        if (attrs.containsAny(129, 130, 131, 132)) {
            StringBuilder inset = new StringBuilder();
            for (int key = 129; key <= 132; key++) {
                Object value = attrs.getOwn(key);
                if (value != null)
                    inset.append(VmlValueFormatter.formatEmuLength((Integer) value));
                inset.append(',');
            }
            writer.writeAttributeIfNotEmpty("inset", MessageFormatter.trimEnd(inset.toString(), ','));
        }

        writer.writeStartElement("w:txbxContent");
    }

    /**
     * The collectors of one VML shape element. {@link #route} hands each key to the collector of
     * its property group; the collectors then write their attributes and elements.
     */
    private static final class VmlShapeCollectors {
        VmlShapeCollectors(ShapeBase shape, WordXmlWriter writer, ContentResolver resolver) {
            this.resolver = resolver;
            fill = new ShapeFillWriter(shape, writer, resolver);
            stroke = new VmlStroke(writer, resolver);
            shadow = new VmlShadow(writer, resolver);
            textPath = new TextPathWriter(writer);
            imageData = new ImageDataWriter(shape, writer, resolver);
            lock = new ShapeLockWriter(writer);
            geometry = new ShapeVmlWriter(shape, writer);
            extrusion = new ExtrusionWriter(writer, resolver);
            callout = new CalloutWriter(writer);
            diagram = new DiagramWriter(resolver, writer);
        }

        final ContentResolver resolver;
        final ShapeFillWriter fill;
        final VmlStroke stroke;
        final VmlShadow shadow;
        final TextPathWriter textPath;
        final ImageDataWriter imageData;
        final ShapeLockWriter lock;
        final ShapeVmlWriter geometry;
        final ExtrusionWriter extrusion;
        final CalloutWriter callout;
        final DiagramWriter diagram;

        /** Escher property groups: protection, text path, picture, geometry, fill, line, shadow, 3-D, callout, diagram. */
        void route(int key, Object value) {
            if (value == null)
                return;
            if (key == 828 || (key >= 119 && key <= 127))
                lock.applyProperty(key, value);
            else if (key >= 192 && key <= 255)
                textPath.setProperty(key, value);
            else if ((key >= 256 && key <= 319) || (key >= 4102 && key <= 4104))
                imageData.applyProperty(key, value);
            else if (key == 507 || (key >= 325 && key <= 383))
                geometry.setProperty(key, value);
            else if ((key >= 384 && key <= 447) || key == 4110)
                fill.setProperty(key, value);
            else if ((key >= 448 && key <= 511) || key == 4111)
                stroke.setProperty(key, value);
            else if (key >= 512 && key <= 575)
                shadow.setProperty(key, value);
            else if (key >= 640 && key <= 767)
                extrusion.setAttribute(key, value);
            else if (key >= 832 && key <= 895)
                callout.setAttribute(key, value);
            else if (key >= 1280 && key <= 1341)
                diagram.setAttribute(key, value);
        }

        /** Attributes of the shape element: filled/fillcolor and stroked/strokecolor/strokeweight. */
        void writeAttributes() {
            fill.writeFilledAttributes();
            stroke.writeStrokedAttributes();
        }

        /** Child elements, in the order the VML of word-processing documents uses. */
        void writeChildren() throws Exception {
            byte[] fillImage = fill.getImageBytes();
            if (fillImage != null)
                fill.setTitle(resolver.resolveBytes(fillImage));
            fill.writeFill();

            byte[] strokeImage = stroke.getImageBytes();
            if (strokeImage != null)
                stroke.setRelId(resolver.resolveBytes(strokeImage));
            stroke.writeStroke();

            shadow.writeShadow();
            geometry.writeFormulas();
            geometry.writeVmlPath();
            textPath.writeTextPath();
            geometry.writeHandles();
            lock.write();

            byte[] image = imageData.getImageBytes();
            String link = imageData.getImageName();
            if (image != null) {
                imageData.setRelId(resolver.resolveBytes(image));
                if (StringUtil2.isNotEmpty(link))
                    imageData.setImageName(resolver.resolveLink(link));
            } else if (StringUtil2.isNotEmpty(link)) {
                imageData.setRelId(resolver.resolveLink(link));
            }
            imageData.write();

            extrusion.writeExtrusion();
            callout.writeCallout();
            diagram.writeDiagram();
        }
    }

    /**
     * The line properties of a VML shape (keys 448..511 and 4111): stroked, strokecolor,
     * strokeweight and o:insetpen go on the shape element, the rest into v:stroke, which is
     * written only when a property of its own was set (ShapeReader's stroke reading inverted).
     */
    private static final class VmlStroke {
        VmlStroke(WordXmlWriter writer, ContentResolver resolver) {
            this.writer = writer;
            this.resolver = resolver;
        }

        private final WordXmlWriter writer;
        private final ContentResolver resolver;
        /** Number of set properties that belong inside v:stroke. */
        private int changeCount;
        private byte[] imageBytes;
        private String relId;
        private String title;
        private String stroked;
        private String strokeColor;
        private String strokeWeight;
        private String insetPen;
        private String opacity;
        private String color2;
        private String fillType;
        private String lineStyle;
        private String dashStyle;
        private String joinStyle;
        private String endCap;
        private String startArrow;
        private String startArrowWidth;
        private String startArrowLength;
        private String endArrow;
        private String endArrowWidth;
        private String endArrowLength;

        void setProperty(int key, Object value) {
            switch (key) {
                // Written on the shape element.
                case 508:
                    stroked = VmlValueFormatter.formatNullableBool(value);
                    return;
                case 448:
                    strokeColor = resolver.formatColor((com.drarorel.tika.asp.words.internal.Color2) value);
                    return;
                case 459:
                    // The reader stores a unitless weight as whole points, a weight with a unit in
                    // EMU; only positive weights are written.
                    if (value instanceof Integer && (Integer) value > 0)
                        strokeWeight = VmlValueFormatter.formatEmuLength((Integer) value);
                    return;
                case 505:
                    insetPen = VmlValueFormatter.formatNullableBool(value);
                    return;
                // Written in v:stroke.
                case 4111:
                    imageBytes = (byte[]) value;
                    break;
                case 454:
                    title = (String) value;
                    break;
                case 449:
                    opacity = VmlValueFormatter.formatNullableInt(value);
                    break;
                case 450:
                    color2 = resolver.formatColor((com.drarorel.tika.asp.words.internal.Color2) value);
                    break;
                case 452:
                    fillType = AttributeValueParser.formatFillType(toIntValue(value));
                    break;
                case 461:
                    lineStyle = AttributeValueParser.formatCompoundLine(toIntValue(value));
                    break;
                case 462:
                    dashStyle = AttributeValueParser.formatDashStyle(toIntValue(value));
                    break;
                case 464:
                    startArrow = AttributeValueParser.formatArrowType(toIntValue(value));
                    break;
                case 465:
                    endArrow = AttributeValueParser.formatArrowType(toIntValue(value));
                    break;
                case 466:
                    startArrowWidth = AttributeValueParser.formatLineWidth(toIntValue(value));
                    break;
                case 467:
                    startArrowLength = AttributeValueParser.formatArrowLength(toIntValue(value));
                    break;
                case 468:
                    endArrowWidth = AttributeValueParser.formatLineWidth(toIntValue(value));
                    break;
                case 469:
                    endArrowLength = AttributeValueParser.formatArrowLength(toIntValue(value));
                    break;
                case 470:
                    joinStyle = AttributeValueParser.formatLineJoin(toIntValue(value));
                    break;
                case 471:
                    endCap = AttributeValueParser.formatLineCap(toIntValue(value));
                    break;
                default:
                    // Line keys VML has no attribute for.
                    return;
            }
            changeCount++;
        }

        byte[] getImageBytes() {
            return imageBytes;
        }

        /** The relationship id (or image name) of the stroke image; set before writeStroke. */
        void setRelId(String relId) {
            this.relId = relId;
        }

        void writeStrokedAttributes() {
            writer.writeAttributeIfNotEmpty("stroked", stroked);
            writer.writeAttributeIfNotEmpty("strokecolor", strokeColor);
            writer.writeAttributeIfNotEmpty("strokeweight", strokeWeight);
            writer.writeAttributeIfNotEmpty("o:insetpen", insetPen);
        }

        void writeStroke() {
            if (changeCount <= 0)
                return;

            writer.writeStartElement("v:stroke");
            // The image reference takes the resolver's attribute (r:id in DOCX, src in 2003 XML).
            writer.writeAttributeIfNotEmpty(resolver.getRelIdAttributeName(), relId);
            writer.writeAttributeIfNotEmpty("o:title", title);
            writer.writeAttributeIfNotEmpty("opacity", opacity);
            writer.writeAttributeIfNotEmpty("color2", color2);
            writer.writeAttributeIfNotEmpty("filltype", fillType);
            writer.writeAttributeIfNotEmpty("linestyle", lineStyle);
            writer.writeAttributeIfNotEmpty("dashstyle", dashStyle);
            writer.writeAttributeIfNotEmpty("joinstyle", joinStyle);
            writer.writeAttributeIfNotEmpty("endcap", endCap);
            writer.writeAttributeIfNotEmpty("startarrow", startArrow);
            writer.writeAttributeIfNotEmpty("startarrowwidth", startArrowWidth);
            writer.writeAttributeIfNotEmpty("startarrowlength", startArrowLength);
            writer.writeAttributeIfNotEmpty("endarrow", endArrow);
            writer.writeAttributeIfNotEmpty("endarrowwidth", endArrowWidth);
            writer.writeAttributeIfNotEmpty("endarrowlength", endArrowLength);
            writer.endElement();
        }
    }

    /**
     * The shadow properties of a VML shape (keys 512..575), written as v:shadow when any was set:
     * on (574), obscured (575), type (512), color (513), color2 (514), opacity (516), offset
     * (517/518) and offset2 (519/520) in EMU, matrix (521..526) and origin (528/529).
     */
    private static final class VmlShadow {
        VmlShadow(WordXmlWriter writer, ContentResolver resolver) {
            this.writer = writer;
            this.resolver = resolver;
        }

        private final WordXmlWriter writer;
        private final ContentResolver resolver;
        private int setCount;
        private String on;
        private String obscured;
        private String type;
        private String color;
        private String color2;
        private String opacity;
        private String offsetX;
        private String offsetY;
        private String offset2X;
        private String offset2Y;
        private String originX;
        private String originY;
        private final String[] matrix = new String[6];

        void setProperty(int key, Object value) {
            // A false flag alone does not make a v:shadow element.
            if (!(value instanceof Boolean) || (Boolean) value)
                setCount++;

            switch (key) {
                case 574:
                    on = VmlValueFormatter.formatBooleanIfChanged(value, false);
                    break;
                case 575:
                    obscured = VmlValueFormatter.formatBooleanIfChanged(value, false);
                    break;
                case 512:
                    type = AttributeValueParser.formatEffect(toIntValue(value));
                    break;
                case 513:
                    color = resolver.formatColor((com.drarorel.tika.asp.words.internal.Color2) value);
                    break;
                case 514:
                    color2 = resolver.formatColor((com.drarorel.tika.asp.words.internal.Color2) value);
                    break;
                case 516:
                    opacity = VmlValueFormatter.formatNullableInt(value);
                    break;
                case 517:
                    offsetX = VmlValueFormatter.formatEmuLength((Integer) value);
                    break;
                case 518:
                    offsetY = VmlValueFormatter.formatEmuLength((Integer) value);
                    break;
                case 519:
                    offset2X = VmlValueFormatter.formatEmuLength((Integer) value);
                    break;
                case 520:
                    offset2Y = VmlValueFormatter.formatEmuLength((Integer) value);
                    break;
                case 521:
                case 522:
                case 523:
                case 524:
                    matrix[key - 521] = VmlValueFormatter.formatNullableInt(value);
                    break;
                case 525:
                case 526:
                    // The perspective entries are 2^24-scaled fractions.
                    matrix[key - 521] = VmlValueFormatter.formatFraction((Integer) value);
                    break;
                case 528:
                    originX = VmlValueFormatter.formatNullableInt(value);
                    break;
                case 529:
                    originY = VmlValueFormatter.formatNullableInt(value);
                    break;
                default:
                    break;
            }
        }

        void writeShadow() {
            if (setCount <= 0)
                return;

            writer.writeStartElement("v:shadow");
            writer.writeAttributeIfNotEmpty("on", on);
            writer.writeAttributeIfNotEmpty("type", type);
            writer.writeAttributeIfNotEmpty("color", color);
            writer.writeAttributeIfNotEmpty("color2", color2);
            writer.writeAttributeIfNotEmpty("opacity", opacity);
            writer.writePairAttribute("origin", originX, originY);
            writer.writePairAttribute("offset", offsetX, offsetY);
            writer.writePairAttribute("offset2", offset2X, offset2Y);
            writer.writeAttributeIfNotEmpty("matrix", buildMatrix());
            writer.writeAttributeIfNotEmpty("obscured", obscured);
            writer.endElement();
        }

        /** Six comma-separated slots, empty ones kept in place, trailing commas trimmed. */
        private String buildMatrix() {
            StringBuilder sb = new StringBuilder();
            boolean any = false;
            for (int i = 0; i < matrix.length; i++) {
                if (i > 0)
                    sb.append(',');
                if (StringUtil2.isNotEmpty(matrix[i])) {
                    sb.append(matrix[i]);
                    any = true;
                }
            }
            return any ? MessageFormatter.trimEnd(sb.toString(), ',') : null;
        }
    }

    // ---- Math layout: spacing and the layout factory ----

    /**
     * Room before a math object that follows other content on its line, as NaryLayout.onBeforeLayout
     * gives an operator: 0.095 of the size, half that when no text run stands before it. The first
     * child of its parent gets none.
     */
    static void addSpaceBefore(MathNode node) {
        if (node.getIndex() <= 0)
            return;

        float space = 0.095f * node.getProperties().getSize() * (node.hasPreviousSibling() ? 1f : 0.5f);
        MathLayoutHelper.addVerticalMargins(node, space, 0);
    }

    /** The same room after a math object that a text run follows; the last child gets none. */
    static void addSpaceAfter(MathNode node) {
        if (node.getIndex() < 0 || !node.hasNextSibling())
            return;

        MathLayoutHelper.addHorizontalMargins(node, 0.095f * node.getProperties().getSize(), 0);
    }

    /**
     * Makes an object placed straight in the math root at least as tall as a line of its font
     * around the same baseline: the part above the baseline grows to the font ascent and the part
     * below to the font descent.
     */
    static void alignTopLevel(MathNode node) throws Exception {
        float ascent = node.getAscent();
        float lineAscent = node.getMetrics().getAscentPoints();
        if (ascent < lineAscent) {
            MathLayoutHelper.addVerticalMargins(node, 0, lineAscent - ascent);
            node.setAscent(lineAscent);
        }

        float descent = node.box.getHeight() - node.getAscent();
        float lineDescent = node.getMetrics().getDescentPoints();
        if (descent < lineDescent)
            MathLayoutHelper.addHorizontalMargins(node, 0, lineDescent - descent);
    }

    /**
     * Creates the layout node of a math object by its math object type and adds it to the parent
     * layout (none for the root). Types without a layout of their own (bar, border box, box,
     * phantom, the argument parts) get a plain node; bar and border box are drawn by its decoration.
     */
    static MathNode createLayout(OfficeMath math, MathNode parent, MathContext context) throws Exception {
        MathNode node;
        switch (math.getMathObject().getMathObjectType()) {
            case 1: // paragraph of equations, stacked
            case 9: // equation array
                node = new MatrixLayout(context, math);
                break;
            case 2:
                node = new AccentedLayout(context, math);
                break;
            case 6:
                node = new DelimiterLayout(context, math);
                break;
            case 10:
                node = new MathFractionElement(context, math);
                break;
            case 13:
                node = new MathFunctionElement(context, math);
                break;
            case 15:
                node = new MathGroupCharElement(context, math);
                break;
            case 17: // lower limit: the argument above the limit
                node = new MathLimitElement(context, math, true);
                break;
            case 18: // upper limit: the limit above the argument
                node = new MathLimitElement(context, math, false);
                break;
            case 19:
                node = new MathContainer(context, math);
                break;
            case 20: // matrix row
                node = parent instanceof MathContainer
                        ? new MatrixColumn(context, (MathContainer) parent, math)
                        : new MathNode(context, math);
                break;
            case 21:
                node = new NaryLayout(context, math);
                break;
            case 23:
                node = new RadicalElement(context, math);
                break;
            case 26: // pre-sub-superscript
            case 27: // subscript
            case 28: // sub-superscript
            case 29: // superscript
                node = new OperatorWithLimits(context, math);
                break;
            default:
                node = new MathNode(context, math);
                break;
        }

        if (parent != null)
            parent.addChild(node);
        return node;
    }

    // ---- Content controls ----

    /**
     * Fills a content control with its placeholder content: a copy of the content of its placeholder
     * building block (the inline content of the block's first paragraph for an inline tag, the
     * block's body content otherwise) or, when it has no block, a single run, which for a check box
     * shows the glyph of its current state. With applyTagFormatting the runs added take the tag's
     * own character formatting.
     */
    static void addPlaceholderContent(StructuredDocumentTag tag, boolean applyTagFormatting) throws Exception {
        // Only inline (1) and block (2) tags hold runs or paragraphs; row and cell tags hold rows and cells.
        if (tag.getLevel() != 1 && tag.getLevel() != 2)
            return;
        DocumentBase doc = tag.getDocument();
        Node before = tag.getLastChild();
        BuildingBlock block = tag.getPlaceholder();
        Section section = block != null ? block.getFirstSection() : null;
        if (section != null && section.getBody() != null && section.getBody().hasChildNodes()) {
            NodeImporter importer = new NodeImporter(block.getDocument(), doc, ImportFormatMode.USE_DESTINATION_STYLES);
            Node source = section.getBody().getFirstChild();
            if (tag.getLevel() == 1) {
                Paragraph first = section.getBody().getFirstParagraph();
                source = first != null ? first.getFirstChild() : null;
            }
            for (; source != null; source = source.getNextSibling())
                tag.appendChild(importer.importNode(source, true));
        } else {
            RunAttrCollection runPr = new RunAttrCollection();
            String text = "";
            if (tag.getSdtType() == SdtType.CHECKBOX) {
                CheckBoxField box = (CheckBoxField) tag.getProperties();
                CheckBoxGlyph glyph = box.getChecked() ? box.getCheckedGlyph() : box.getUncheckedGlyph();
                if (glyph == null)
                    glyph = box.getChecked() ? CheckBoxGlyph.CHECKED : CheckBoxGlyph.UNCHECKED;
                text = new String(Character.toChars(glyph.getCharCode()));
                runPr.setName(glyph.getFontName());
            }
            Run run = new Run(doc, text, runPr);
            if (tag.getLevel() == 1) {
                tag.appendChild(run);
            } else {
                Paragraph paragraph = new Paragraph(doc);
                paragraph.appendChild(run);
                tag.appendChild(paragraph);
            }
        }

        if (!applyTagFormatting || tag.getRunAttrs() == null)
            return;
        // Only the nodes added here take the tag's formatting.
        Node start = before != null ? before.getNextSibling() : tag.getFirstChild();
        for (Node node = start; node != null; node = node.nextPreOrder(tag)) {
            if (node.getNodeType() == NodeType.RUN)
                tag.getRunAttrs().copyAllTo(((Run) node).getRunProperties());
        }
    }

    // ---- CSS paragraph styling (ParagraphStyler) ----

    /**
     * Takes the vertical paragraph properties of a CSS property set: margin-top and margin-bottom
     * give the space before and after, and a line-height length gives an at-least line spacing (the
     * keyword normal keeps single spacing). Absent or unresolved values leave the format as it is.
     */
    static void applyFormatting(PropertySet sh, ParagraphFormat format) throws Exception {
        double value;
        if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(value = sh.getNumber("margin-top")))
            format.setSpaceBefore(Math.max(0, value));
        if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(value = sh.getNumber("margin-bottom")))
            format.setSpaceAfter(Math.max(0, value));
        if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(value = sh.getNumber("line-height")) && value > 0) {
            format.setLineSpacingRule(LineSpacingRule.AT_LEAST);
            format.setLineSpacing(value);
        }
    }

    /**
     * Takes the properties whose side depends on the text direction: margin-left and margin-right
     * give the left and right indents, and text-align the alignment. In a right-to-left paragraph
     * (bidi) the indents trade sides and left and right alignment swap, as the paragraph's start is
     * on its right.
     */
    static void applyDirectionalFormatting(PropertySet sh, boolean bidi, ParagraphFormat format) throws Exception {
        double left = sh.getNumber(bidi ? "margin-right" : "margin-left");
        double right = sh.getNumber(bidi ? "margin-left" : "margin-right");
        if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(left))
            format.setLeftIndent(left);
        if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(right))
            format.setRightIndent(right);

        CssDeclaration align = sh.get("text-align");
        if (align == null || align.getValue().getCount() == 0)
            return;
        CssValue value = align.getValue().getFirstTerm();
        if (value.matches(CssValue.CENTER))
            format.setAlignment(1);
        else if (value.matches(CssValue.JUSTIFY))
            format.setAlignment(3);
        else if (value.matches(CssValue.LEFT))
            format.setAlignment(bidi ? 2 : 0);
        else if (value.matches(CssValue.RIGHT))
            format.setAlignment(bidi ? 0 : 2);
    }

    // ---- HTML tables (TableBuilder) ----

    /**
     * Completes the format of a table cell built from HTML. With inheritColumnStyle the properties
     * of the cell's column (col / colgroup style) that the cell's own style does not set are applied
     * to the cell as well; the background is left out, TableBuilder.applyBackground resolves it by
     * cell, row and column. The resolved borders then go to the cell: with collapsing borders they are
     * the borders shared with the neighbours, otherwise the cell's own. A cell of a hidden row takes
     * fitText so that its content does not widen the table.
     */
    static void applyCellFormat(CellFormat format, PropertySet cellStyle, PropertySet columnStyle, BorderGroup borders,
            boolean inheritColumnStyle, boolean collapseBorders, boolean fitText) throws Exception {
        if (inheritColumnStyle && columnStyle != null && columnStyle != cellStyle) {
            for (CssDeclaration property : columnStyle) {
                if (cellStyle.get(property.getName()) != null || "background-color".equals(property.getName()))
                    continue;
                if (property instanceof PropertyValue)
                    ((PropertyValue) property).applyToCell(format);
            }
        }

        if (borders != null)
            borders.apply(format.getBorders());

        if (fitText)
            format.setFitText(true);
    }

    /**
     * Sets the box of a line-like shape read from ODF from its two end points, {x1, y1, x2, y2} in
     * points: left and top are the smaller coordinates, width and height the distances.
     */
    static void applyExtents(PropertySource props, double[] extents) {
        double x1 = extents[0], y1 = extents[1], x2 = extents[2], y2 = extents[3];
        props.set(4129, Math.min(x1, x2));
        props.set(4130, Math.min(y1, y2));
        props.set(4131, Math.abs(x2 - x1));
        props.set(4132, Math.abs(y2 - y1));
    }

    /**
     * Fits the image into the shape keeping the image's aspect ratio: the shape takes the largest
     * size of the image's proportions that fits in its current box. A 400x300 pt image in a 200x200 pt
     * shape gives 200x150.
     */
    static void applyImageFit(Shape shape) throws Exception {
        ImageSize size = shape.getImageData().getImageSize();
        double width = size.getWidthPoints();
        double height = size.getHeightPoints();
        if (width <= 0 || height <= 0)
            return;

        double ratio = Math.min(shape.getWidth() / width, shape.getHeight() / height);
        shape.applySize(width * ratio, height * ratio);
    }

    // ---- Math layout: moving laid out nodes ----

    /**
     * Room before a laid out math node: its content moves right by dx and down by dy inside a box
     * grown by the same amounts at its left and top edges (a gap ahead of a limit group, above a
     * lower limit).
     */
    static void nudge(MathNode node, float dx, float dy) {
        MathLayoutHelper.addVerticalMargins(node, dx, dy);
    }

    /**
     * Room after a laid out math node: its box grows by dx at the right edge and by dy at the
     * bottom edge, and the content stays (a gap below an upper limit, after an operator).
     */
    static void shift(MathNode node, float dx, float dy) {
        MathLayoutHelper.addHorizontalMargins(node, dx, dy);
    }

    /** Moves the drawn content of a math node by (dx, dy) and leaves its box and ascent alone. */
    static void translate(MathNode node, float dx, float dy) {
        if (node.getContent().getTransform() == null)
            node.getContent().setTransform(new com.drarorel.tika.asp.words.internal.Transform());
        node.getContent().getTransform().translate(dx, dy);
    }

    /**
     * The factor the limits of an n-ary operator are scaled by across the line: script text is 70%
     * of its base size, but never smaller than 6 points, so small sizes shrink less.
     */
    static float upperGapFor(com.drarorel.tika.asp.words.internal.ScaledFont metrics) {
        float size = metrics.getSize();
        if (size <= 0f)
            return 1f;
        return Math.min(1f, Math.max(0.7f, 6f / size));
    }

    /** The factor the limits are scaled by down the line; the same script reduction. */
    static float lowerGapFor(com.drarorel.tika.asp.words.internal.ScaledFont metrics) {
        return upperGapFor(metrics);
    }

    // ---- Layout positions and values ----



    /**
     * A resolved value of a diagram layout constraint, kept to a thousandth so that sums of
     * constraints compare equal. Every constraint type is kept to the same step.
     */
    static float quantize(int type, float value) {
        return Math.round(value * 1000.0) / 1000.0f;
    }

    static float normalizeValue(int type, float value) {
        return quantize(type, value);
    }


    /**
     * A copy of wrap polygon points pushed out by the wrap distances: points in the top half of the
     * polygon move up by {@code top}, the others down by {@code bottom}.
     */
    static long[] transformOffset(long[] points, int top, int bottom) {
        long[] result = new long[points.length];
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (long point : points) {
            float y = com.drarorel.tika.asp.words.internal.FixedPoint.getY(point);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        float middle = (minY + maxY) / 2f;
        for (int i = 0; i < points.length; i++) {
            float x = Float.intBitsToFloat((int) points[i]);
            float y = com.drarorel.tika.asp.words.internal.FixedPoint.getY(points[i]);
            y = y <= middle ? y - top : y + bottom;
            result[i] = com.drarorel.tika.asp.words.internal.FixedPoint.pack(x, y);
        }
        return result;
    }

    // ---- Node tests ----

    /** True when the node is of the given node type or stands directly in a node of that type. */
    static boolean matchesNodeType(Node node, int nodeType) {
        if (node == null)
            return false;
        if (node.getNodeType() == nodeType)
            return true;
        return node.getParentNode() != null && node.getParentNode().getNodeType() == nodeType;
    }

    // ---- Printing ----

    /**
     * The page ranges of the booklets a document prints as when folded: each booklet takes four
     * pages per sheet, {@code sheetsPerBooklet} sheets (0: one booklet for the whole document). With
     * reversed book fold printing the booklets come last first.
     */
    static PageRange[] splitBooklets(int pageCount, int sheetsPerBooklet, int multiplePages) {
        if (pageCount <= 0)
            return new PageRange[0];
        int pagesPerBooklet = sheetsPerBooklet > 0 ? sheetsPerBooklet * 4 : pageCount;
        int count = (pageCount + pagesPerBooklet - 1) / pagesPerBooklet;
        PageRange[] result = new PageRange[count];
        for (int i = 0; i < count; i++) {
            int from = i * pagesPerBooklet;
            int to = Math.min(pageCount, from + pagesPerBooklet) - 1;
            int slot = multiplePages == MultiplePagesType.BOOK_FOLD_PRINTING_REVERSE ? count - 1 - i : i;
            result[slot] = new PageRange(from, to);
        }
        return result;
    }

    // ---- XAML flow document properties ----

    /**
     * The character formatting of a XAML Run, Paragraph or Span: family (of the font slot
     * {@code fontFlags}), size, weight, style, colour against the current shading, decorations and
     * baseline; a highlight colour becomes the Background of a run (not of a paragraph).
     */
    static void writeFontPropsAt(WordXmlWriter writer, Font font, int fontFlags, ShadingStack styleState,
            boolean isParagraph) {
        writer.writeAttributeIfNotEmpty("FontFamily", font.getFontName(fontFlags));
        writer.writeAttributeIfNotEmpty("FontSize", FormatStrings.formatDimension(font.getSize(), "pt"));
        if (font.getBold())
            writer.writeAttributeIfNotEmpty("FontWeight", "Bold");
        if (font.getItalic())
            writer.writeAttributeIfNotEmpty("FontStyle", "Italic");
        writer.writeAttributeIfNotEmpty("Foreground", FormatStrings.toHexColor(styleState.resolveColor(font.getColorValue())));

        StringBuilder decorations = new StringBuilder();
        if (font.getUnderline() != Underline.NONE)
            decorations.append("Underline");
        if (font.getStrikeThrough() || font.getDoubleStrikeThrough())
            decorations.append(decorations.length() > 0 ? "," : "").append("Strikethrough");
        if (decorations.length() > 0)
            writer.writeAttributeIfNotEmpty("TextDecorations", decorations.toString());

        if (font.getSuperscript())
            writer.writeAttributeIfNotEmpty("BaselineAlignment", "Superscript");
        else if (font.getSubscript())
            writer.writeAttributeIfNotEmpty("BaselineAlignment", "Subscript");

        if (!isParagraph && !font.getHighlightColorValue().isEmpty())
            writer.writeAttributeIfNotEmpty("Background", FormatStrings.toHexColor(font.getHighlightColorValue()));
    }

    /** The character formatting of all the font's slots (flags 3), as {@link #writeFontPropsAt}. */
    static void writeFontProps(WordXmlWriter writer, Font font, ShadingStack styleState, boolean isParagraph) {
        writeFontPropsAt(writer, font, 3, styleState, isParagraph);
    }

    /** Four lengths in points as a XAML Thickness: "left,top,right,bottom". */
    private static String xamlThickness(double left, double top, double right, double bottom) {
        return FormatStrings.formatDimension(left, "pt") + "," + FormatStrings.formatDimension(top, "pt") + ","
                + FormatStrings.formatDimension(right, "pt") + "," + FormatStrings.formatDimension(bottom, "pt");
    }

    /** Alignment, indents (as Margin and TextIndent) and spacing of a XAML Paragraph. */
    static void writeParagraphProps(WordXmlWriter writer, Paragraph paragraph) {
        ParagraphFormat format = paragraph.getParagraphFormat();
        writer.writeAttributeIfNotEmpty("TextAlignment", FormatStrings.alignmentName(format.getAlignment()));
        writer.writeAttributeIfNotEmpty("Margin", xamlThickness(format.getLeftIndent(), format.getSpaceBefore(),
                format.getRightIndent(), format.getSpaceAfter()));
        if (format.getFirstLineIndent() != 0.0)
            writer.writeAttributeIfNotEmpty("TextIndent", MessageFormatter.format("{0}pt",
                    com.drarorel.tika.asp.words.internal.IntParser.formatNumber(format.getFirstLineIndent())));
    }

    /**
     * The Paragraph inside a XAML ListItem: alignment and spacing only, since the List places the
     * text at the list level's indent.
     */
    static void writeParagraphContentProps(WordXmlWriter writer, Paragraph paragraph) {
        ParagraphFormat format = paragraph.getParagraphFormat();
        writer.writeAttributeIfNotEmpty("TextAlignment", FormatStrings.alignmentName(format.getAlignment()));
        writer.writeAttributeIfNotEmpty("Margin", xamlThickness(0.0, format.getSpaceBefore(), format.getRightIndent(),
                format.getSpaceAfter()));
    }

    /** A XAML List: marker style of the paragraph's list level, its start number and text indent. */
    static void writeListProps(WordXmlWriter writer, Paragraph paragraph) {
        ListLevel level = paragraph.getListLevel(false);
        writer.writeAttributeIfNotEmpty("MarkerStyle", FormatStrings.numberStyleName(level));
        if (level.getStartAt() != 1)
            writer.writeAttributeIfNotEmpty("StartIndex", Integer.toString(level.getStartAt()));
        writer.writeAttributeIfNotEmpty("Margin", xamlThickness(level.getTextPosition(), 0.0, 0.0, 0.0));
    }

    /** A XAML ListItem: the alignment of the paragraph it holds. */
    static void writeListItemProps(WordXmlWriter writer, Paragraph paragraph) {
        writer.writeAttributeIfNotEmpty("TextAlignment",
                FormatStrings.alignmentName(paragraph.getParagraphFormat().getAlignment()));
    }

    /** A XAML Table: its cell spacing, when the table allows one. */
    static void writeTableProps(WordXmlWriter writer, Table table) {
        writer.writeAttributeIfNotEmpty("CellSpacing",
                FormatStrings.formatDimension(table.getAllowCellSpacing() ? table.getCellSpacing() : 0.0, "pt"));
    }

    /** A XAML TableCell: padding, borders (width and colour of the top border) and background. */
    static void writeCellFormat(WordXmlWriter writer, CellProperties format) {
        writer.writeAttributeIfNotEmpty("Padding", xamlThickness(format.getLeftPadding(), format.getTopMargin() / 20.0,
                format.getRightPadding(), format.getBottomMargin() / 20.0));

        Border left = format.getLeftBorder(), top = format.getTopBorder();
        Border right = format.getRightBorder(), bottom = format.getBottomBorder();
        writer.writeAttributeIfNotEmpty("BorderThickness", xamlThickness(visibleWidth(left), visibleWidth(top),
                visibleWidth(right), visibleWidth(bottom)));
        Border colored = top.isVisible() ? top : left.isVisible() ? left : right.isVisible() ? right : bottom;
        if (colored.isVisible())
            writer.writeAttributeIfNotEmpty("BorderBrush", FormatStrings.toHexColor(ShadingStack.orAuto(colored.getColorValue())));

        Shading shading = format.getShading();
        if (shading != null && !shading.getBackgroundPatternColorData().isEmpty())
            writer.writeAttributeIfNotEmpty("Background", FormatStrings.toHexColor(shading.getBackgroundPatternColorData()));
    }

    private static double visibleWidth(Border border) {
        return border.isVisible() ? border.getLineWidth() : 0.0;
    }

    // ---- HTML import: CSS rules that combine several properties (StyleApplier) ----

    /**
     * The size of a named page rule (CSS "size"): two lengths give the page width and height, one
     * length a square page, and the keywords landscape and portrait turn the page, keeping its
     * size. The margins of the rule are applied by the properties themselves.
     */
    static void applyPageSetup(PropertySet pageRule, PageSetup pageSetup) throws Exception {
        CssDeclaration size = pageRule.get("size");
        if (size == null || size.getValue().getCount() == 0)
            return;

        CssPropertyValue terms = size.getValue();
        double width = StyleValueHelper.resolveSize(terms.getTerm(0));
        if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(width)) {
            double height = terms.getCount() > 1 ? StyleValueHelper.resolveSize(terms.getTerm(1)) : width;
            if (com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(height))
                height = width;
            pageSetup.setPageWidth(width);
            pageSetup.setPageHeight(height);
            return;
        }

        String keyword = pageRule.getString("size");
        boolean landscape = "landscape".equalsIgnoreCase(keyword);
        if (!landscape && !"portrait".equalsIgnoreCase(keyword))
            return;
        double w = pageSetup.getPageWidth();
        double h = pageSetup.getPageHeight();
        if (landscape == (w < h)) {
            pageSetup.setPageWidth(h);
            pageSetup.setPageHeight(w);
        }
        pageSetup.setOrientation(landscape ? 2 : 1);
    }

    /**
     * The look of a horizontal rule (hr) from CSS: its colour is the first of background-color,
     * color and border-top-color that is given, and text-align places it (0 left, 1 centre,
     * 2 right). Other shapes take their look from their own properties.
     */
    static void applyShapeAppearance(PropertySet style, Shape shape) {
        if (!shape.isHorizontalRule())
            return;

        com.drarorel.tika.asp.words.internal.Color2 color = style.getColor("background-color");
        if (color == null)
            color = style.getColor("color");
        if (color == null)
            color = style.getColor("border-top-color");
        if (color != null)
            shape.getHorizontalRuleFormat().setColor(color.toColor());

        CssDeclaration align = style.get("text-align");
        if (align == null || align.getValue().getCount() == 0)
            return;
        if (align.getValue().matchesSingle(CssValue.LEFT))
            shape.getHorizontalRuleFormat().setAlignment(0);
        else if (align.getValue().matchesSingle(CssValue.CENTER))
            shape.getHorizontalRuleFormat().setAlignment(1);
        else if (align.getValue().matchesSingle(CssValue.RIGHT))
            shape.getHorizontalRuleFormat().setAlignment(2);
    }

    /**
     * Places an absolutely positioned shape (CSS position absolute with left and/or top): it floats
     * in front of the text, measured from the page's margins.
     */
    static void applyShapeGeometry(PropertySet style, Shape shape) throws Exception {
        if (!"absolute".equalsIgnoreCase(style.getString("position")))
            return;

        double left = style.getNumber("left");
        double top = style.getNumber("top");
        boolean hasLeft = !com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(left);
        boolean hasTop = !com.drarorel.tika.asp.words.internal.DoubleUtil.isUndefined(top);
        if (!hasLeft && !hasTop)
            return;

        shape.setWrapType(3);
        shape.setRelativeHorizontalPosition(0);
        shape.setRelativeVerticalPosition(0);
        if (hasLeft)
            shape.setLeft(left);
        if (hasTop)
            shape.setTop(top);
    }

    /**
     * The distance between a floating shape and the text wrapped around it: the collapsed margins
     * of the shape's box, as the layout tracker resolves them. Inline shapes keep their distances.
     */
    static void applyShapeWrapping(PropertySet style, Shape shape, TableLayoutBuilder tracker) throws Exception {
        if (shape.getWrapType() == 0 || tracker == null)
            return;

        if (tracker.getLeft().isDefined())
            shape.setDistanceLeft(Math.max(0, tracker.getLeft().getValue()));
        if (tracker.getRight().isDefined())
            shape.setDistanceRight(Math.max(0, tracker.getRight().getValue()));
        if (tracker.getTop().isDefined())
            shape.setDistanceTop(Math.max(0, tracker.getTop().getValue()));
        if (tracker.getBottom().isDefined())
            shape.setDistanceBottom(Math.max(0, tracker.getBottom().getValue()));
    }

    /**
     * The outer borders of a table from its CSS border properties. On the left and right side the
     * border of the first row's outer cell (leading, trailing) is used instead when it takes
     * precedence, as with collapsing borders the stronger of the two is drawn.
     */
    static void applyTableBorders(PropertySet style, Table table, BorderPart leading, BorderPart trailing) throws Exception {
        BorderGroup group = BorderGroup.create(style);
        // Border types: 0 bottom, 1 left, 2 right, 3 top.
        BorderPart[] sides = new BorderPart[4];
        for (int side = 0; side < 4; side++)
            sides[side] = group.getSide(side);
        if (leading != null && leading.compareWith(sides[1]) > 0)
            sides[1] = leading;
        if (trailing != null && trailing.compareWith(sides[2]) > 0)
            sides[2] = trailing;

        for (Row row = table.getFirstRow(); row != null; row = (Row) row.getNextCompositeNode()) {
            BorderCollection borders = row.getRowFormat().getBorders();
            for (int side = 0; side < 4; side++) {
                if (!sides[side].isAbsent())
                    sides[side].applyToBorder(borders.getByBorderType(side));
            }
        }
    }

    // ---- Styles and run formatting ----

    /**
     * Gives a style read from a document its name and, from the name, its place in the collection.
     * A name of a built-in style (unless the style is marked custom) gives that style's identifier;
     * the default style of a type that has no built-in name becomes the type's built-in default
     * (Normal, Default Paragraph Font, Normal Table, No List); every other style is a user style
     * (identifier 4094). Unless keepIndex is set (RTF numbers its styles itself) the style gets an
     * index: the fixed slot of its built-in style (see builtInStyleIndex) when that slot is free,
     * else the next free index.
     */
    static void applyStyleRef(String name, StyleCollection styles, boolean customStyle, boolean isDefault,
            boolean keepIndex, Style style) {
        style.setNameInternal(name, false);

        // The built-in identifier comes from the standard names, so reading the built-in style
        // sets themselves needs no built-in set.
        int builtIn = customStyle ? 4094 : ValueParser.parseStyleId(name);
        if (builtIn != 4094 && builtInStyleType(builtIn) != style.getType())
            builtIn = 4094;

        int identifier = builtIn;
        if (builtIn == 4094 && isDefault) {
            switch (style.getType()) {
                case StyleType.PARAGRAPH:
                    identifier = 0;
                    break;
                case StyleType.CHARACTER:
                    identifier = 65;
                    break;
                case StyleType.TABLE:
                    identifier = 105;
                    break;
                case StyleType.LIST:
                    identifier = 107;
                    break;
            }
        }
        style.setStyleIdentifier(identifier);

        if (keepIndex)
            return;
        int fixedIndex = builtInStyleIndex(builtIn);
        if (fixedIndex >= 0 && styles.getByIndex(fixedIndex, false) == null)
            style.setIndex(fixedIndex, false);
        else
            style.setIndex(styles.getNextAvailableIndex(), false);
    }

    /** The style type of a built-in style: 2 character, 3 table, 4 list, 1 paragraph. */
    private static int builtInStyleType(int identifier) {
        switch (identifier) {
            case 38: case 39: case 40: case 41: case 42: case 65: case 85: case 86: case 87: case 88:
            case 95: case 97: case 98: case 99: case 100: case 102: case 103: case 104:
                return 2;
            case 105:
                return 3;
            case 107: case 108: case 109: case 110:
                return 4;
            default:
                // 111 to 155 are the table styles, except 153 Balloon Text.
                return identifier >= 111 && identifier != 153 ? 3 : 1;
        }
    }

    /**
     * The fixed slot of the built-in styles that have one: Normal and the headings at their own
     * number, Default Paragraph Font at 10, Table Normal at 11, No List at 12; -1 for the others.
     */
    private static int builtInStyleIndex(int identifier) {
        if (identifier >= 0 && identifier <= 9)
            return identifier;
        switch (identifier) {
            case 65:
                return 10;
            case 105:
                return 11;
            case 107:
                return 12;
            default:
                return -1;
        }
    }

    /**
     * Finishes a style read from a binary document: the table and row formatting of a table style
     * take their alignment from the bidi-aware attributes, as the rows of the document's tables do.
     */
    static void applyStyleDefaults(Style style) {
        if (!(style instanceof TableStyle))
            return;

        TableStyle tableStyle = (TableStyle) style;
        if (tableStyle.getTableProperties() != null)
            ParagraphDefaults.normalizeBidi(tableStyle.getTableProperties());
        if (tableStyle.getRowProperties() != null)
            ParagraphDefaults.normalizeBidi(tableStyle.getRowProperties());
    }

    /**
     * Lays the character formatting a paragraph mark has of its own over target: its paragraph
     * style's run attributes, then its character style's, then its direct ones. Used to put a table
     * style's formatting beneath the paragraph's (modeFlags as for Style.applyRunAttrs).
     */
    static void applyRunAttrs(Paragraph paragraph, RunAttrCollection target, int modeFlags) {
        overlayRunAttrs(paragraph.getParagraphBreakRunProperties(), paragraph, paragraph.getDocument(), target, modeFlags);
    }

    /** The same for a run: the styles of its paragraph and its own, then its direct formatting. */
    static void applyRunAttrs(Run run, RunAttrCollection target, int modeFlags) {
        overlayRunAttrs(run.getRunProperties(), run.getParentParagraph(), run.getDocument(), target, modeFlags);
    }

    private static void overlayRunAttrs(RunAttrCollection own, Paragraph paragraph, DocumentBase document,
            RunAttrCollection target, int modeFlags) {
        if (paragraph != null)
            paragraph.getParagraphStyle(0).applyRunAttrs(target, modeFlags);
        Object charStyleIndex = own.getOwn(50);
        if (charStyleIndex != null) {
            Style charStyle = document.getStyles().getByIndex(((Integer) charStyleIndex).intValue(), false);
            if (charStyle != null)
                charStyle.applyRunAttrs(target, modeFlags);
        }
        own.copyAllTo(target);
    }

    // ------------------------------------------------------------------------------------------
    // DrawingML / Word 2010 run effects and 3-D, the inverse of EffectParser and Scene3DReader
    // ------------------------------------------------------------------------------------------
    // The effect models keep what the parsers read: lengths in EMUs, angles in 60000ths of a
    // degree, scales as fractions. With w14 the Word 2010 run form is written (w14 elements with
    // w14 attributes); otherwise the a: form.

    private static void writeEffectLength(XmlWriter writer, String prefix, String name, double emus) {
        if (emus != 0.0)
            writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, name), Long.toString(Math.round(emus)));
    }

    private static void writeEffectAngle(XmlWriter writer, String prefix, String name, Angle angle) {
        if (angle != null && angle.getValue() != 0.0)
            writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, name), Long.toString(Math.round(angle.getValue())));
    }

    private static void writeEffectScale(XmlWriter writer, String prefix, String name, double scale, double defaultScale) {
        if (scale != defaultScale)
            writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, name),
                    PercentConverter.formatScale(scale, writer.getFormat() == 2));
    }

    private static void writeEffectAlignment(XmlWriter writer, String prefix, int alignment, int defaultAlignment) {
        if (alignment != defaultAlignment && alignment >= 0 && alignment <= 8)
            writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "algn"), ValueParser.formatAlignment(alignment));
    }

    /** A glow (rad and its colour), read by EffectParser.parseGlow into an EffectAttribute. */
    static void writeEffectAttribute(EffectAttribute glow, OoxmlExportVisitor visitor, boolean w14) {
        if (glow == null)
            return;
        String prefix = w14 ? "w14" : "a";
        XmlWriter writer = visitor.getCurrentWriter();
        String name = prefix + ":glow";
        writer.writeStartElement(name);
        writeEffectLength(writer, prefix, "rad", glow.getAmount());
        writeDmlColor(glow.getEffectData(), prefix, writer);
        writer.closeElementNamed(name);
    }

    /**
     * An outer shadow (w14:shadow, a:outerShdw), read by EffectParser.parseOuterShadow into a
     * ReflectionEffect: blur radius, distance, direction, scales, skews, alignment and colour.
     */
    static void writeReflection(ReflectionEffect shadow, OoxmlExportVisitor visitor, boolean w14) {
        if (shadow == null)
            return;
        String prefix = w14 ? "w14" : "a";
        XmlWriter writer = visitor.getCurrentWriter();
        String name = prefix + (w14 ? ":shadow" : ":outerShdw");
        writer.writeStartElement(name);
        writeEffectLength(writer, prefix, "blurRad", shadow.getRadius());
        writeEffectLength(writer, prefix, "dist", shadow.getDistance());
        writeEffectAngle(writer, prefix, "dir", shadow.getStartColor());
        writeEffectScale(writer, prefix, "sx", shadow.getStartAlpha(), 1.0);
        writeEffectScale(writer, prefix, "sy", shadow.getEndAlpha(), 1.0);
        writeEffectAngle(writer, prefix, "kx", shadow.getInnerColor());
        writeEffectAngle(writer, prefix, "ky", shadow.getOuterColor());
        writeEffectAlignment(writer, prefix, shadow.getAlignment(), 6);
        if (!w14 && !shadow.isVisible())
            writer.writeAttribute("rotWithShape", "0");
        writeDmlColor(shadow.getFill(), prefix, writer);
        writer.closeElementNamed(name);
    }

    /**
     * A reflection (w14:reflection, a:reflection), read by EffectParser.parseReflection into a
     * ShadowEffect: blur radius, start and end alpha and position, distance, direction, fade
     * direction, scales, skews and alignment.
     */
    static void writeShadow(ShadowEffect reflection, OoxmlExportVisitor visitor, boolean w14) {
        if (reflection == null)
            return;
        String prefix = w14 ? "w14" : "a";
        XmlWriter writer = visitor.getCurrentWriter();
        String name = prefix + ":reflection";
        writer.writeStartElement(name);
        writeEffectLength(writer, prefix, "blurRad", reflection.getBlurRadius());
        writeEffectScale(writer, prefix, "stA", reflection.getOffsetY(), 1.0);
        writeEffectScale(writer, prefix, "stPos", reflection.getSkew(), 0.0);
        writeEffectScale(writer, prefix, "endA", reflection.getOffsetX(), 0.0);
        writeEffectScale(writer, prefix, "endPos", reflection.getScaleX(), 1.0);
        writeEffectLength(writer, prefix, "dist", reflection.getOpacity());
        writeEffectAngle(writer, prefix, "dir", reflection.getStartColor());
        writeEffectAngle(writer, prefix, "fadeDir", reflection.getTint());
        writeEffectScale(writer, prefix, "sx", reflection.getSizeX(), 1.0);
        writeEffectScale(writer, prefix, "sy", reflection.getSizeY(), 1.0);
        writeEffectAngle(writer, prefix, "kx", reflection.getEndColor());
        writeEffectAngle(writer, prefix, "ky", reflection.getMidColor());
        writeEffectAlignment(writer, prefix, reflection.getAlignment(), 6);
        if (!w14 && !reflection.getRotateWithShape())
            writer.writeAttribute("rotWithShape", "0");
        writer.closeElementNamed(name);
    }

    private static void writeRotation(XmlWriter writer, String prefix, EffectTriple rotation) {
        if (rotation == null)
            return;
        String name = prefix + ":rot";
        writer.writeStartElement(name);
        writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "lat"), angleText(rotation.getFirst()));
        writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "lon"), angleText(rotation.getSecond()));
        writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "rev"), angleText(rotation.getThird()));
        writer.closeElementNamed(name);
    }

    private static String angleText(Angle angle) {
        return Long.toString(angle == null ? 0L : Math.round(angle.getValue()));
    }

    /** A 3-D scene (scene3d): its camera and light rig with their rotations. */
    static void writeScene3D(Scene3D scene, OoxmlExportVisitor visitor, boolean w14) {
        writeScene3D(scene, visitor, w14, (w14 ? "w14" : "a") + ":scene3d");
    }

    /** As above, under the given element name (dgm:scene3d in a SmartArt style definition). */
    static void writeScene3D(Scene3D scene, OoxmlExportVisitor visitor, boolean w14, String name) {
        if (scene == null)
            return;
        String prefix = w14 ? "w14" : "a";
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement(name);

        RotationSettings camera = scene.getCamera();
        String cameraName = prefix + ":camera";
        writer.writeStartElement(cameraName);
        writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "prst"),
                nameAt(CAMERA_NAMES, camera == null ? 18 : camera.getMode()));
        if (camera != null) {
            writeEffectAngle(writer, prefix, "fov", camera.getAngle());
            writeEffectScale(writer, prefix, "zoom", camera.getScale(), 1.0);
            writeRotation(writer, prefix, camera.getShadow());
        }
        writer.closeElementNamed(cameraName);

        ShapeBounds lightRig = scene.getLightRig();
        String rigName = prefix + ":lightRig";
        writer.writeStartElement(rigName);
        writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "rig"),
                nameAt(LIGHT_RIG_NAMES, lightRig == null ? 12 : lightRig.getOffset()));
        writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "dir"),
                nameAt(LIGHT_DIRECTION_NAMES, lightRig == null ? 1 : lightRig.getDirection()));
        if (lightRig != null)
            writeRotation(writer, prefix, lightRig.getShape());
        writer.closeElementNamed(rigName);

        writer.closeElementNamed(name);
    }

    private static void writeBevel(XmlWriter writer, String prefix, String name, Extent bevel) {
        if (bevel == null)
            return;
        String element = prefix + ":" + name;
        writer.writeStartElement(element);
        writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "w"), Long.toString(Math.round(bevel.getWidth())));
        writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "h"), Long.toString(Math.round(bevel.getHeight())));
        writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "prst"), nameAt(BEVEL_NAMES, bevel.getCopies()));
        writer.closeElementNamed(element);
    }

    /**
     * The 3-D properties of a shape or run (sp3d, w14:props3d): depth, extrusion height, contour
     * width and material, then the bevels and the extrusion and contour colours.
     */
    static void writeShape3D(Shape3DProperties shape3d, OoxmlExportVisitor visitor, boolean w14) {
        writeShape3D(shape3d, visitor, w14, w14 ? "w14:props3d" : "a:sp3d");
    }

    /** As above, under the given element name (dgm:sp3d in a SmartArt style definition). */
    static void writeShape3D(Shape3DProperties shape3d, OoxmlExportVisitor visitor, boolean w14, String name) {
        if (shape3d == null)
            return;
        String prefix = w14 ? "w14" : "a";
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement(name);
        if (!w14)
            writeEffectLength(writer, prefix, "z", shape3d.getDepth());
        writeEffectLength(writer, prefix, "extrusionH", shape3d.getExtrusionHeight());
        writeEffectLength(writer, prefix, "contourW", shape3d.getContourWidth());
        if (shape3d.getPresetMaterial() != 7)
            writer.writeAttribute(DrawingMlNamespaces.qualifyName(prefix, "prstMaterial"),
                    nameAt(MATERIAL_NAMES, shape3d.getPresetMaterial()));
        writeBevel(writer, prefix, "bevelT", shape3d.getBevelTop());
        writeBevel(writer, prefix, "bevelB", shape3d.getBevelBottom());
        if (shape3d.getExtrusionColor() != null) {
            writer.writeStartElement(prefix + ":extrusionClr");
            writeDmlColor(shape3d.getExtrusionColor(), prefix, writer);
            writer.closeElementNamed(prefix + ":extrusionClr");
        }
        if (shape3d.getContourColor() != null) {
            writer.writeStartElement(prefix + ":contourClr");
            writeDmlColor(shape3d.getContourColor(), prefix, writer);
            writer.closeElementNamed(prefix + ":contourClr");
        }
        writer.closeElementNamed(name);
    }

    private static final String[] MATERIAL_NAMES = {
            "legacyMatte", "legacyPlastic", "legacyMetal", "legacyWireframe", "matte", "plastic", "metal",
            "warmMatte", "translucentPowder", "powder", "dkEdge", "softEdge", "clear", "flat", "softmetal"};
    private static final String[] LIGHT_DIRECTION_NAMES = {
            "tl", "t", "tr", "l", "r", "bl", "b", "br"};
    private static final String[] LIGHT_RIG_NAMES = {
            "legacyFlat1", "legacyFlat2", "legacyFlat3", "legacyFlat4", "legacyNormal1", "legacyNormal2",
            "legacyNormal3", "legacyNormal4", "legacyHarsh1", "legacyHarsh2", "legacyHarsh3", "legacyHarsh4",
            "threePt", "balanced", "soft", "harsh", "flood", "contrasting", "morning", "sunrise", "sunset",
            "chilly", "freezing", "flat", "twoPt", "glow", "brightRoom"};
    private static final String[] CAMERA_NAMES = {
            "legacyObliqueTopLeft", "legacyObliqueTop", "legacyObliqueTopRight", "legacyObliqueLeft",
            "legacyObliqueFront", "legacyObliqueRight", "legacyObliqueBottomLeft", "legacyObliqueBottom",
            "legacyObliqueBottomRight", "legacyPerspectiveTopLeft", "legacyPerspectiveTop",
            "legacyPerspectiveTopRight", "legacyPerspectiveLeft", "legacyPerspectiveFront",
            "legacyPerspectiveRight", "legacyPerspectiveBottomLeft", "legacyPerspectiveBottom",
            "legacyPerspectiveBottomRight", "orthographicFront", "isometricTopUp", "isometricTopDown",
            "isometricBottomUp", "isometricBottomDown", "isometricLeftUp", "isometricLeftDown",
            "isometricRightUp", "isometricRightDown", "isometricOffAxis1Left", "isometricOffAxis1Right",
            "isometricOffAxis1Top", "isometricOffAxis2Left", "isometricOffAxis2Right",
            "isometricOffAxis2Top", "isometricOffAxis3Left", "isometricOffAxis3Right",
            "isometricOffAxis3Bottom", "isometricOffAxis4Left", "isometricOffAxis4Right",
            "isometricOffAxis4Bottom", "obliqueTopLeft", "obliqueTop", "obliqueTopRight", "obliqueLeft",
            "obliqueRight", "obliqueBottomLeft", "obliqueBottom", "obliqueBottomRight", "perspectiveFront",
            "perspectiveLeft", "perspectiveRight", "perspectiveAbove", "perspectiveBelow",
            "perspectiveAboveLeftFacing", "perspectiveAboveRightFacing", "perspectiveContrastingLeftFacing",
            "perspectiveContrastingRightFacing", "perspectiveHeroicLeftFacing",
            "perspectiveHeroicRightFacing", "perspectiveHeroicExtremeLeftFacing",
            "perspectiveHeroicExtremeRightFacing", "perspectiveRelaxed", "perspectiveRelaxedModerately"};
    private static final String[] BEVEL_NAMES = {
            "relaxedInset", "circle", "slope", "cross", "angle", "softRound", "convex", "coolSlant", "divot",
            "riblet", "hardEdge", "artDeco"};

    /**
     * An effect list (a:effectLst, the effect style of a theme): the glow, outer shadow and
     * reflection effects it holds, in the schema's order. The other effect kinds have no writer.
     */
    static void writeEffectList(EffectList effects, OoxmlExportVisitor visitor, boolean writeEmpty) {
        if (!writeEmpty && (effects == null || effects.getCount() == 0))
            return;
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement("a:effectLst");
        if (effects != null) {
            for (Effect effect : effects)
                if (effect instanceof EffectAttribute)
                    writeEffectAttribute((EffectAttribute) effect, visitor, false);
            for (Effect effect : effects)
                if (effect instanceof ReflectionEffect)
                    writeReflection((ReflectionEffect) effect, visitor, false);
            for (Effect effect : effects)
                if (effect instanceof ShadowEffect)
                    writeShadow((ShadowEffect) effect, visitor, false);
        }
        writer.closeElementNamed("a:effectLst");
    }

    // ---- VML shape formulas ----

    /**
     * The values of a shape's formulas (VML guides), one per guide. The ODF geometry writer writes no
     * equations, so it puts these values in place of references to the guides. Operands flagged as
     * references are 1024 plus a guide index or a shape parameter (adjust values, the coordinate
     * origin and size, ...); angles are in 1/65536 degree. A guide that refers back to itself counts 0.
     */
    static int[] buildGlueIndexMap(Shape shape) {
        ShapeFormula[] guides = shape.getGuides();
        if (guides == null)
            return new int[0];

        int[] values = new int[guides.length];
        byte[] states = new byte[guides.length];
        ShapeFormulaBuilder parameters = new ShapeFormulaBuilder(shape, 0);
        for (int i = 0; i < guides.length; i++)
            evaluateGuide(guides, i, values, states, parameters);
        return values;
    }

    private static int evaluateGuide(ShapeFormula[] guides, int index, int[] values, byte[] states, ShapeFormulaBuilder parameters) {
        if (index < 0 || index >= guides.length || guides[index] == null)
            return 0;
        if (states[index] == 2)
            return values[index];
        if (states[index] == 1)
            return 0;
        states[index] = 1;

        ShapeFormula f = guides[index];
        double a = guideOperand(f.isFlagA(), f.sizeB, guides, values, states, parameters);
        double b = guideOperand(f.isFlagB(), f.sizeC, guides, values, states, parameters);
        double c = guideOperand(f.isFlagC(), f.sizeD, guides, values, states, parameters);
        double radians = Math.PI / 180.0 / 65536.0;
        double result;
        switch (f.sizeA) {
            case 0: // sum
                result = a + b - c;
                break;
            case 1: // product
                result = c == 0 ? 0 : a * b / c;
                break;
            case 2: // mid
                result = (a + b) / 2;
                break;
            case 3:
                result = Math.abs(a);
                break;
            case 4:
                result = Math.min(a, b);
                break;
            case 5:
                result = Math.max(a, b);
                break;
            case 6: // if
                result = a > 0 ? b : c;
                break;
            case 7: // mod: length of the vector
                result = Math.sqrt(a * a + b * b + c * c);
                break;
            case 8: // atan2, as an angle
                result = Math.atan2(b, a) / radians;
                break;
            case 9:
                result = a * Math.sin(b * radians);
                break;
            case 10:
                result = a * Math.cos(b * radians);
                break;
            case 11: // cosatan2
                result = a * Math.cos(Math.atan2(c, b));
                break;
            case 12: // sinatan2
                result = a * Math.sin(Math.atan2(c, b));
                break;
            case 13:
                result = Math.sqrt(Math.max(a, 0));
                break;
            case 14: // sumangle
                result = a + b * 65536 - c * 65536;
                break;
            case 15: // ellipse
                result = b == 0 ? 0 : c * Math.sqrt(Math.max(0, 1 - (a / b) * (a / b)));
                break;
            case 16:
                result = a * Math.tan(b * radians);
                break;
            default:
                result = 0;
                break;
        }

        values[index] = (int) Math.round(result);
        states[index] = 2;
        return values[index];
    }

    private static double guideOperand(boolean reference, int value, ShapeFormula[] guides, int[] values, byte[] states,
            ShapeFormulaBuilder parameters) {
        if (!reference)
            return value;
        if (value >= 1024 && value <= 1151)
            return evaluateGuide(guides, value - 1024, values, states, parameters);
        return parameters.resolveParameter(value, false);
    }

    /**
     * The bounds of a shape's path vertices (attribute 325) in its coordinate space; a vertex
     * coordinate marked as a reference takes the value of that guide from guideValues (see
     * buildGlueIndexMap). With a transform the vertices are transformed first. A shape without
     * vertices gives the default coordinate space, 21600 by 21600.
     */
    static com.drarorel.tika.asp.words.internal.RectF computeBounds(Shape shape, int[] guideValues, com.drarorel.tika.asp.words.internal.Transform transform) {
        ShapePoint[] vertices = (ShapePoint[]) shape.fetchShapeAttr(325);
        if (vertices == null || vertices.length == 0)
            return new com.drarorel.tika.asp.words.internal.RectF(0f, 0f, 21600f, 21600f);

        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ShapePoint vertex : vertices) {
            long point = com.drarorel.tika.asp.words.internal.FixedPoint.pack(guideCoordinate(vertex.getX(), guideValues),
                    guideCoordinate(vertex.getY(), guideValues));
            if (transform != null)
                point = transform.transformPoint(point);
            float x = Float.intBitsToFloat((int) point);
            float y = com.drarorel.tika.asp.words.internal.FixedPoint.getY(point);
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }
        return new com.drarorel.tika.asp.words.internal.RectF(minX, minY, maxX - minX, maxY - minY);
    }

    private static float guideCoordinate(FlaggedInt value, int[] guideValues) {
        if (!value.isMarked())
            return value.getValue();
        int index = value.getValue();
        return guideValues != null && index >= 0 && index < guideValues.length ? guideValues[index] : 0f;
    }

    /**
     * Splits a container for a range copy: a shallow copy of the container (made by the copier's
     * importer, so the copy is tracked) is put in front of it and takes the children that come
     * before splitAt. The caller then appends the copies of the range to the returned container,
     * so the copied range comes out in front of the original range, as NodeRangeCopier places it.
     * For a paragraph (a, b, c) split at b this gives (a) + copies, then (b, c).
     */
    static CompositeNode cloneContainer(CompositeNode container, Node splitAt, NodeMirror importer, NodeRangeCopier copier)
            throws Exception {
        CompositeNode clone = (CompositeNode) importer.copyNode(container, false, copier);
        container.getParentNode().insertBefore(clone, container);
        for (Node child = container.getFirstChild(); child != null && child != splitAt; child = container.getFirstChild())
            clone.appendChild(child);
        return clone;
    }

    /**
     * The height of a font, in layout units, from the run's size in thousandths of a point.
     * Horizontal scaling and character spacing change only widths, and the style (bold, italic)
     * does not change the em height either.
     */
    static int computeFontHeight(int size, int fontStyle, int scaling, int charSpacing) {
        return LayoutUnits.fromPoints(size / 1000.0);
    }

    // ------------------------------------------------------------------------------------------
    // RTF header tables and range marks
    // ------------------------------------------------------------------------------------------
    // The header is written after the body has been traversed into a buffer, so the colour,
    // author and editor tables of the context hold every entry the body refers to.

    /** The colour table (\colortbl) from the context's colours; index 0, automatic, is empty. */
    static void writeStyleSheetPart(RtfWriterContext context) throws Exception {
        RtfTokenWriter writer = context.getWriter();
        ColorTable colors = context.getFontTable();
        writer.newLine();
        writer.writeGroupedControlWord("\\colortbl");
        writer.writeSemicolon();
        for (int i = 1; i < colors.getCount(); i++) {
            com.drarorel.tika.asp.words.internal.Color2 color = colors.getColor(i);
            writer.writeControlWordValue("\\red", color.getRed());
            writer.writeControlWordValue("\\green", color.getGreen());
            writer.writeControlWordValue("\\blue", color.getBlue());
            writer.writeSemicolon();
        }
        writer.closeGroupFromEnd();
    }

    /** The revision author table (\*\revtbl), "Unknown" first, as revisions refer to it. */
    static void writeColorTable(RtfWriterContext context) throws Exception {
        AuthorList authors = context.getStyleTable();
        if (authors.getCount() == 0)
            return;
        RtfTokenWriter writer = context.getWriter();
        writer.newLine();
        writer.writeIgnorableDestination("\\revtbl");
        for (int i = 0; i < authors.getCount(); i++) {
            writer.openGroup();
            writer.writeEscapedText(authors.get(i), 0);
            writer.writeSemicolon();
            writer.closeGroup();
        }
        writer.closeGroupFromEnd();
    }

    /** The editors of the editable ranges (\*\protusertbl), which \protstart and \protend index. */
    static void writeListOverrides(RtfWriterContext context) throws Exception {
        AuthorList editors = context.getColorTable();
        if (editors.getCount() == 0)
            return;
        RtfTokenWriter writer = context.getWriter();
        writer.newLine();
        writer.writeIgnorableDestination("\\protusertbl");
        for (int i = 0; i < editors.getCount(); i++) {
            writer.openGroup();
            writer.writeEscapedText(editors.get(i), 0);
            writer.writeSemicolon();
            writer.closeGroup();
        }
        writer.closeGroupFromEnd();
    }

    private static void writeInfoText(RtfTokenWriter writer, String word, String text) throws Exception {
        writer.writeUnicodeText(word, text);
    }

    private static void writeInfoTime(RtfTokenWriter writer, String word, java.util.Date date) throws Exception {
        if (date == null || date.getTime() <= 0L)
            return;
        java.util.Calendar calendar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        writer.writeGroupedControlWord(word);
        writer.writeControlWordValue("\\yr", calendar.get(java.util.Calendar.YEAR));
        writer.writeControlWordValue("\\mo", calendar.get(java.util.Calendar.MONTH) + 1);
        writer.writeControlWordValue("\\dy", calendar.get(java.util.Calendar.DAY_OF_MONTH));
        writer.writeControlWordValue("\\hr", calendar.get(java.util.Calendar.HOUR_OF_DAY));
        writer.writeControlWordValue("\\min", calendar.get(java.util.Calendar.MINUTE));
        writer.closeGroupFromEnd();
    }

    /** The information group (\info) from the document's built-in properties. */
    static void writeInfoGroup(RtfWriterContext context) throws Exception {
        RtfTokenWriter writer = context.getWriter();
        BuiltInDocumentProperties props = context.getDocument().getBuiltInDocumentProperties();
        writer.newLine();
        writer.writeGroupedControlWord("\\info");
        writeInfoText(writer, "\\title", props.getTitle());
        writeInfoText(writer, "\\subject", props.getSubject());
        writeInfoText(writer, "\\author", props.getAuthor());
        writeInfoText(writer, "\\manager", props.getManager());
        writeInfoText(writer, "\\company", props.getCompany());
        writeInfoText(writer, "\\operator", props.getLastSavedBy());
        writeInfoText(writer, "\\category", props.getCategory());
        writeInfoText(writer, "\\keywords", props.getKeywords());
        writeInfoText(writer, "\\doccomm", props.getComments());
        writeInfoText(writer, "\\hlinkbase", props.getHyperlinkBase());
        writeInfoTime(writer, "\\creatim", props.getCreatedTime());
        writeInfoTime(writer, "\\revtim", props.getLastSavedTime());
        writeInfoTime(writer, "\\printim", props.getLastPrinted());
        writer.writeControlWordValue("\\version", props.getRevisionNumber());
        writer.writeControlWordValue("\\edmins", props.getTotalEditingTime());
        writer.writeControlWordValue("\\nofpages", props.getPages());
        writer.writeControlWordValue("\\nofwords", props.getWords());
        writer.writeControlWordValue("\\nofchars", props.getCharacters());
        writer.writeControlWordValue("\\nofcharsws", props.getCharactersWithSpaces());
        writer.closeGroupFromEnd();
    }

    /**
     * The document formatting words that follow the header: default tab stop, view kind and zoom,
     * revision tracking and the editing protection in force.
     */
    static void writeDocumentData(RtfWriterContext context, IWarningCallback warningCallback) throws Exception {
        RtfTokenWriter writer = context.getWriter();
        Document doc = context.getDocument();
        writer.newLine();
        writer.writeControlWordValue("\\deftab", toTwips(doc.getDefaultTabStop()));
        switch (doc.getViewOptions().getViewType()) {
            case ViewType.PAGE_LAYOUT:
                writer.writeControlWordValue("\\viewkind", 1);
                break;
            case ViewType.OUTLINE:
                writer.writeControlWordValue("\\viewkind", 2);
                break;
            case ViewType.NORMAL:
                writer.writeControlWordValue("\\viewkind", 4);
                break;
            case ViewType.WEB:
                writer.writeControlWordValue("\\viewkind", 5);
                break;
            default:
                break;
        }
        writer.writeControlWordValue("\\viewscale", doc.getViewOptions().getZoomPercent());
        if (doc.getTrackRevisions())
            writer.writeControlWord("\\revisions");
        switch (doc.getProtectionType()) {
            case ProtectionType.ALLOW_ONLY_REVISIONS:
                writer.writeControlWord("\\revprot");
                break;
            case ProtectionType.ALLOW_ONLY_COMMENTS:
                writer.writeControlWord("\\annotprot");
                break;
            case ProtectionType.ALLOW_ONLY_FORM_FIELDS:
                writer.writeControlWord("\\formprot");
                break;
            case ProtectionType.READ_ONLY:
                writer.writeControlWord("\\readprot");
                break;
            default:
                return;
        }
        writer.writeControlWordValue("\\enforceprot", 1);
    }

    /** The name the editor table keeps for an editable range: its single user, else its group. */
    private static String editorOf(EditableRangeStart start) {
        if (StringUtil2.isNotEmpty(start.getSingleUser()))
            return start.getSingleUser();
        switch (start.getEditorGroup()) {
            case 1:
                return "Administrators";
            case 2:
                return "Contributors";
            case 3:
                return "Current";
            case 4:
                return "Editors";
            case 5:
                return "Everyone";
            case 7:
                return "Owners";
            default:
                return null;
        }
    }

    /** The start of an editable range (\*\protstart) with the index of its editor. */
    static void writeEditableRangeStart(RtfWriterContext context, EditableRangeStart start) throws Exception {
        String editor = editorOf(start);
        if (editor == null)
            return;
        context.getWriter().writeGroupedValue("\\*\\protstart", context.getColorTable().add(editor));
    }

    /** The end of an editable range (\*\protend), with the editor index of its start. */
    static void writeEditableRangeEnd(RtfWriterContext context, EditableRangeEnd end) throws Exception {
        EditableRangeStart start = end.getEditableRangeStart();
        String editor = start == null ? null : editorOf(start);
        if (editor == null)
            return;
        context.getWriter().writeGroupedValue("\\*\\protend", context.getColorTable().add(editor));
    }

    /**
     * The start of a move range as its named mark: \*\mvfmf for the source of a move
     * ({@code moveFrom} 1), \*\mvtof for its destination (0).
     */
    static void writeRangeMarker(RtfWriterContext context, RangeMarkerNode marker, int moveFrom) throws Exception {
        context.getWriter().writeTextGroup(moveFrom == 1 ? "\\*\\mvfmf" : "\\*\\mvtof", marker.getName());
    }

    /**
     * The end of a move range as its named mark (\*\mvfml, \*\mvtol), named after the range start
     * of the same id.
     */
    static void writeBlockMarker(RtfWriterContext context, IdentifiedNode marker, int moveFrom) throws Exception {
        int startType = moveFrom == 1 ? NodeType.MOVE_FROM_RANGE_START : NodeType.MOVE_TO_RANGE_START;
        NodeCollection starts = context.getDocument().getChildNodes(startType, true);
        for (int i = 0; i < starts.getCount(); i++) {
            RangeMarkerNode start = (RangeMarkerNode) starts.get(i);
            if (start.getId() == marker.getId()) {
                context.getWriter().writeTextGroup(moveFrom == 1 ? "\\*\\mvfml" : "\\*\\mvtol", start.getName());
                return;
            }
        }
    }

    /**
     * Adds the CSS of a run formatting (for instance the run attributes of a style) to a style, as
     * FontStyles.applyFont does for a font: theme colours are resolved with the theme first. With
     * plain the text decoration, border and background are reset, as the page-wide default style
     * takes none of them.
     */
    static void applyFont(RunAttrCollection runAttrs, StyleBlock style, boolean plain, FontFamilyResolver fontFamilies,
            ShadingStack shading, Theme theme, boolean useFontScheme) throws Exception {
        if (theme != null)
            TableHelper.applyThemeToProperties(runAttrs, theme);
        Font font = new Font(runAttrs, null);
        FontStyles.applyFont(style, font, 3, plain ? 7 : 0, fontFamilies, shading, useFontScheme);
    }

    /**
     * The CSS of an exported table cell (td): its visible borders, its padding, its vertical
     * alignment, its background colour and its preferred width. The width is written on the first
     * row only (the later rows follow the columns) and by the width output mode: 0 writes every
     * width, 1 only percentages, any other mode none. With round trip information the borders keep
     * their -aw- attributes.
     */
    static StyleBlock cellStyle(CellInfo info, int widthMode, boolean isFirstRow, boolean roundTrip) throws Exception {
        StyleBlock css = new StyleBlock();
        CellProperties format = info.getFormat();

        BorderStyleUtils.applyBorders(css, format.getTopBorder(), format.getLeftBorder(), format.getBottomBorder(),
                format.getRightBorder(), false, false, roundTrip);
        css.setPadding(format.getTopMargin() / 20.0, format.getRightPadding(), format.getBottomMargin() / 20.0,
                format.getLeftPadding());

        switch (format.getVerticalAlignment()) {
            case 0:
                css.setKeyword("vertical-align", "top");
                break;
            case 1:
                css.setKeyword("vertical-align", "middle");
                break;
            case 2:
                css.setKeyword("vertical-align", "bottom");
                break;
        }

        Shading shading = format.getShading();
        if (shading != null) {
            com.drarorel.tika.asp.words.internal.Color2 background = shading.getBackgroundPatternColorData();
            if (background != null && !background.isEmpty())
                css.setColor("background-color", background);
        }

        PreferredWidth width = format.getPreferredWidth();
        if (isFirstRow && width != null && widthMode != 2) {
            if (width.getType() == PreferredWidthType.PERCENT)
                css.setPercent("width", width.getValue());
            else if (width.getType() == PreferredWidthType.POINTS && widthMode == 0)
                css.setLength("width", width.getValue(), 4);
        }
        return css;
    }

    // ------------------------------------------------------------------------------------------
    // WordprocessingML 2003 (WordML) document parts
    // ------------------------------------------------------------------------------------------

    private static String wordMlTime(java.util.Date date) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static void writeWordMlTime(com.drarorel.tika.asp.words.internal.XmlWriter writer, String name, java.util.Date date) {
        if (date != null && date.getTime() > 0L)
            writer.writeElementString(name, wordMlTime(date));
    }

    /**
     * The built-in document properties of a WordML document (o:DocumentProperties): texts that are
     * set, times that are known, and the statistics.
     */
    static void writeSettingsXml(Document document, com.drarorel.tika.asp.words.internal.XmlWriter writer, boolean template) throws Exception {
        BuiltInDocumentProperties props = document.getBuiltInDocumentProperties();
        writer.writeStartElement("o:DocumentProperties");
        writer.writeElementIfNotEmpty("o:Title", props.getTitle());
        writer.writeElementIfNotEmpty("o:Subject", props.getSubject());
        writer.writeElementIfNotEmpty("o:Author", props.getAuthor());
        writer.writeElementIfNotEmpty("o:Keywords", props.getKeywords());
        writer.writeElementIfNotEmpty("o:Description", props.getComments());
        writer.writeElementIfNotEmpty("o:LastAuthor", props.getLastSavedBy());
        writer.writeIntElement("o:Revision", props.getRevisionNumber());
        writer.writeIntElement("o:TotalTime", props.getTotalEditingTime());
        writeWordMlTime(writer, "o:LastPrinted", props.getLastPrinted());
        writeWordMlTime(writer, "o:Created", props.getCreatedTime());
        writeWordMlTime(writer, "o:LastSaved", props.getLastSavedTime());
        writer.writeIntElement("o:Pages", props.getPages());
        writer.writeIntElement("o:Words", props.getWords());
        writer.writeIntElement("o:Characters", props.getCharacters());
        writer.writeElementIfNotEmpty("o:Category", props.getCategory());
        writer.writeElementIfNotEmpty("o:Manager", props.getManager());
        writer.writeElementIfNotEmpty("o:Company", props.getCompany());
        writer.writeIntElement("o:Lines", props.getLines());
        writer.writeIntElement("o:Paragraphs", props.getParagraphs());
        writer.writeIntElement("o:CharactersWithSpaces", props.getCharactersWithSpaces());
        writer.writeElementString("o:Version", Integer.toString(props.getVersion()));
        writer.endElement();
    }

    /**
     * The custom document properties of a WordML document (o:CustomDocumentProperties), each an
     * element named after the property with its dt:dt type; nothing when there are none. Spaces,
     * which element names cannot hold, are written as _x0020_.
     */
    static void writeWebSettings(Document document, RevisionAwareWriter writer) throws Exception {
        CustomDocumentProperties props = document.getCustomDocumentProperties();
        if (props.getCount() == 0)
            return;
        writer.writeStartElement("o:CustomDocumentProperties");
        for (int i = 0; i < props.getCount(); i++) {
            DocumentProperty prop = props.get(i);
            Object value = prop.getValue();
            String type;
            String text;
            switch (prop.getType()) {
                case PropertyType.BOOLEAN:
                    type = "boolean";
                    text = Boolean.TRUE.equals(value) ? "1" : "0";
                    break;
                case PropertyType.DATE_TIME:
                    type = "dateTime.tz";
                    text = value instanceof java.util.Date ? wordMlTime((java.util.Date) value) : String.valueOf(value);
                    break;
                case PropertyType.DOUBLE:
                    type = "float";
                    text = String.valueOf(value);
                    break;
                case PropertyType.NUMBER:
                    type = "float";
                    text = String.valueOf(value);
                    break;
                case PropertyType.STRING:
                    type = "string";
                    text = value == null ? "" : value.toString();
                    break;
                default:
                    continue;
            }
            String name = "o:" + prop.getName().replace(" ", "_x0020_");
            writer.writeStartElement(name);
            writer.writeAttribute("dt:dt", type);
            writer.writeText(text);
            writer.endElement();
        }
        writer.endElement();
    }

    /**
     * The font table of a WordML document (w:fonts): the default fonts, then each font with its
     * alternate name, PANOSE number, character set, family, pitch and signature.
     */
    static void writeFontTable(Document document, RevisionAwareWriter writer, boolean embed, String defaultFont)
            throws Exception {
        writer.writeStartElement("w:fonts");
        if (StringUtil2.isNotEmpty(defaultFont)) {
            writer.writeStartElement("w:defaultFonts");
            writer.writeAttribute("w:ascii", defaultFont);
            writer.writeAttribute("w:fareast", defaultFont);
            writer.writeAttribute("w:h-ansi", defaultFont);
            writer.writeAttribute("w:cs", defaultFont);
            writer.endElement();
        }
        for (FontInfo font : document.getFontInfos()) {
            writer.writeStartElement("w:font");
            writer.writeAttribute("w:name", font.getName());
            if (StringUtil2.isNotEmpty(font.getAltName()))
                writer.writeElementWithAttrs("w:altName", "w:val", font.getAltName());
            if (font.getPanose() != null)
                writer.writeElementWithAttrs("w:panose-1", "w:val", StringUtil2.toHex(font.getPanose()));
            writer.writeElementWithAttrs("w:charset", "w:val", IntParser.formatHex(font.getCharset()));
            writer.writeElementWithAttrs("w:family", "w:val", WORDML_FONT_FAMILIES[Math.max(0, Math.min(5, font.getFamily()))]);
            writer.writeElementWithAttrs("w:pitch", "w:val", font.getPitch() == 1 ? "fixed" : font.getPitch() == 2 ? "variable" : "default");
            byte[] signature = font.getSignature();
            if (signature != null && signature.length >= 24) {
                writer.writeStartElement("w:sig");
                String[] names = {"w:usb-0", "w:usb-1", "w:usb-2", "w:usb-3", "w:csb-0", "w:csb-1"};
                for (int i = 0; i < names.length; i++) {
                    int value = (signature[i * 4] & 0xFF) | (signature[i * 4 + 1] & 0xFF) << 8
                            | (signature[i * 4 + 2] & 0xFF) << 16 | (signature[i * 4 + 3] & 0xFF) << 24;
                    writer.writeAttribute(names[i], String.format("%08X", value));
                }
                writer.endElement();
            }
            writer.endElement();
        }
        writer.endElement();
    }

    private static final String[] WORDML_FONT_FAMILIES = {"Auto", "Roman", "Swiss", "Modern", "Script", "Decorative"};

    /**
     * The document settings of a WordML document (w:docPr): view and zoom, default tab stop,
     * revision tracking and the editing protection in force.
     */
    static void writeSettings(RevisionAwareWriter writer, DocumentShapeState exportContext, boolean template) throws Exception {
        Document doc = exportContext.document;
        writer.writeStartElement("w:docPr");
        switch (doc.getViewOptions().getViewType()) {
            case ViewType.PAGE_LAYOUT:
                writer.writeElementWithAttrs("w:view", "w:val", "print");
                break;
            case ViewType.OUTLINE:
                writer.writeElementWithAttrs("w:view", "w:val", "outline");
                break;
            case ViewType.NORMAL:
                writer.writeElementWithAttrs("w:view", "w:val", "normal");
                break;
            case ViewType.WEB:
                writer.writeElementWithAttrs("w:view", "w:val", "web");
                break;
            default:
                break;
        }
        writer.writeElementWithAttrs("w:zoom", "w:percent", Integer.toString(doc.getViewOptions().getZoomPercent()));
        if (doc.getTrackRevisions())
            writer.writeEmptyElement("w:trackRevisions");
        String edit = null;
        switch (doc.getProtectionType()) {
            case ProtectionType.ALLOW_ONLY_REVISIONS:
                edit = "trackedChanges";
                break;
            case ProtectionType.ALLOW_ONLY_COMMENTS:
                edit = "comments";
                break;
            case ProtectionType.ALLOW_ONLY_FORM_FIELDS:
                edit = "forms";
                break;
            case ProtectionType.READ_ONLY:
                edit = "readOnly";
                break;
            default:
                break;
        }
        if (edit != null)
            writer.writeElementWithAttrs("w:documentProtection", "w:edit", edit, "w:enforcement", "on");
        writer.writeElementWithAttrs("w:defaultTabStop", "w:val", Integer.toString(toTwips(doc.getDefaultTabStop())));
        writer.endElement();
    }

    // ---- nu2: d..i members --------------------------------------------------------------------

    /**
     * Decrypts an encrypted ODF package entry: the start key is the SHA-1 or SHA-256 digest of the
     * UTF-8 password, the key is derived from it by PBKDF2 (HMAC-SHA1) with the entry's salt and
     * iteration count, the data is deciphered (AES-CBC, or Blowfish-CFB8 for the older algorithm)
     * and then inflated. A wrong password is not detected here: the caller finds it when the
     * expected number of bytes cannot be read from the result.
     */
    static com.drarorel.tika.asp.words.internal.ByteBuffer2 decrypt(byte[] data, String password, ManifestEncryptionData encryptionData) throws Exception {
        String startKeyName = encryptionData.getStartKeyGeneration().getName();
        String digestName = startKeyName != null && startKeyName.toLowerCase().contains("sha256") ? "SHA-256" : "SHA-1";
        byte[] startKey = java.security.MessageDigest.getInstance(digestName)
                .digest((password == null ? "" : password).getBytes(java.nio.charset.StandardCharsets.UTF_8));

        KeyDerivationParams derivation = encryptionData.getKeyDerivation();
        int keySize = derivation.getSize() > 0 ? derivation.getSize() : 16;
        byte[] key = pbkdf2HmacSha1(startKey, derivation.getSalt(), Math.max(1, derivation.getIterationCount()), keySize);

        String algorithm = encryptionData.getAlgorithm().getName();
        byte[] iv = encryptionData.getAlgorithm().getInitVector();
        byte[] plain;
        if (algorithm != null && algorithm.toLowerCase().contains("aes")) {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                    new javax.crypto.spec.IvParameterSpec(iv));
            plain = cipher.doFinal(data, 0, data.length - data.length % 16);
            // W3C padding: the last byte holds the number of padding bytes.
            if (plain.length > 0) {
                int pad = plain[plain.length - 1] & 0xFF;
                if (pad > 0 && pad <= 16 && pad <= plain.length)
                    plain = java.util.Arrays.copyOf(plain, plain.length - pad);
            }
        } else {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("Blowfish/CFB8/NoPadding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "Blowfish"),
                    new javax.crypto.spec.IvParameterSpec(iv));
            plain = cipher.doFinal(data);
        }

        // The entries are deflated (raw deflate) before they are encrypted.
        java.util.zip.Inflater inflater = new java.util.zip.Inflater(true);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(Math.max(plain.length, 16) * 2);
        try {
            inflater.setInput(plain);
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int count;
                try {
                    count = inflater.inflate(buffer);
                } catch (java.util.zip.DataFormatException e) {
                    break;
                }
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    break;
                out.write(buffer, 0, count);
            }
        } finally {
            inflater.end();
        }
        return new com.drarorel.tika.asp.words.internal.ByteBuffer2(out.toByteArray());
    }

    /** PBKDF2 with HMAC-SHA1 over raw password bytes (RFC 2898). */
    private static byte[] pbkdf2HmacSha1(byte[] password, byte[] salt, int iterations, int keyLength) throws Exception {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(password.length == 0 ? new byte[1] : password, "HmacSHA1"));
        int hashLength = mac.getMacLength();
        byte[] result = new byte[keyLength];
        byte[] saltBytes = salt == null ? new byte[0] : salt;
        for (int block = 1, offset = 0; offset < keyLength; block++) {
            mac.update(saltBytes);
            mac.update(new byte[]{(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
            byte[] u = mac.doFinal();
            byte[] t = u.clone();
            for (int i = 1; i < iterations; i++) {
                u = mac.doFinal(u);
                for (int j = 0; j < t.length; j++)
                    t[j] ^= u[j];
            }
            int count = Math.min(hashLength, keyLength - offset);
            System.arraycopy(t, 0, result, offset, count);
            offset += count;
        }
        return result;
    }

    /**
     * Takes a layout node out of its chain of explicit neighbours: the nodes before and after it
     * are linked to each other, and the node's own links are cleared.
     */
    static void detachNode(DocumentNode node) {
        if (!node.hasExtension())
            return;
        DocumentNode before = node.getEnd();
        DocumentNode after = node.getAnchor();
        if (before != null && before.getAnchor() == node)
            before.setAnchor(after);
        if (after != null && after.getEnd() == node)
            after.setEnd(before);
        node.clearExtensionLinks();
    }

    /** Drops the layout node that owns this node (set through its extension), if any. */
    static void detachLayout(DocumentNode node) {
        if (node.hasExtensionData() && node.getExtensionLast() != null)
            node.setOwner((DocumentNode) null);
    }

    /**
     * Draws the leader line of a data label: a line from the label's anchor point to the nearest
     * point of the label box, in the stroke of the label's shape properties. Nothing is drawn when
     * the anchor lies inside the box.
     */
    static void drawLeader(DataLabelLayout layout) throws Exception {
        com.drarorel.tika.asp.words.internal.RectF bounds = layout.getLabelBounds();
        long anchor = layout.getAnchorPoint();
        float anchorX = Float.intBitsToFloat((int) anchor);
        float anchorY = com.drarorel.tika.asp.words.internal.FixedPoint.getY(anchor);
        float x = Math.max(bounds.getLeft(), Math.min(anchorX, bounds.getRight()));
        float y = Math.max(bounds.getTop(), Math.min(anchorY, bounds.getBottom()));
        if (x == anchorX && y == anchorY)
            return;
        ChartBuildContext context = layout.getChart();
        com.drarorel.tika.asp.words.internal.ShapeNode line = com.drarorel.tika.asp.words.internal.ShapeNode.ofRange(
                anchor, com.drarorel.tika.asp.words.internal.FixedPoint.pack(x, y));
        line.setStroke(AxisFormats.borderStroke(layout.getLabel().getLabelCollection(),
                context.getMetrics().getEffectList(), 0));
        context.getSlot(21).append(line);
    }

    /**
     * Where a range marker (bookmark, move or other range start/end) really starts or ends. A
     * marker that is not displaced (state 2) stands for itself. A marker displaced by custom XML
     * stands beside the structured document tag next to it: the next tag for state 0, the previous
     * one for state 1 (other markers in between are passed over). The snapshot's marked flag then
     * says whether the boundary is at the tag (a start before the next tag) or after it (an end
     * after the previous tag). Null when the marker is not in a tree, or no such tag is found.
     */
    static NodeSnapshot findSnapshot(Node marker, boolean isStart) {
        if (marker == null || marker.getParentNode() == null)
            return null;
        int displacement = marker instanceof DisplacedByCustomXmlAware
                ? ((DisplacedByCustomXmlAware) marker).getDisplacedByCustomXml() : 2;
        if (displacement != 0 && displacement != 1)
            return new NodeSnapshot(marker, isStart);

        boolean next = displacement == 0;
        Node sibling = next ? marker.getNextSibling() : marker.getPreviousSibling();
        while (sibling != null && isMarkerNode(sibling))
            sibling = next ? sibling.getNextSibling() : sibling.getPreviousSibling();
        if (!(sibling instanceof StructuredDocumentTag))
            return null;
        boolean marked = isStart ? next : !next;
        return new NodeSnapshot(sibling, marked, (StructuredDocumentTag) sibling, marker);
    }

    /**
     * Draws one series marker centred on {@code point} (a packed x/y) into {@code container}. The
     * shape follows the marker symbol (MarkerSymbol); NONE draws nothing, and the default and the
     * picture symbol are drawn as squares. Fill and outline come from the marker's border
     * properties, styled for the series index.
     */
    static void drawMarker(long point, ChartMarker marker, int seriesIndex, ChartBuildContext context,
            com.drarorel.tika.asp.words.internal.CompositeNode2 container) throws Exception {
        if (marker == null || container == null)
            return;
        Object symbolValue = marker.getAttributes().getRawValue(0);
        Object sizeValue = marker.getAttributes().getRawValue(1);
        int symbol = symbolValue instanceof Integer ? (Integer) symbolValue : MarkerSymbol.DEFAULT;
        float size = sizeValue instanceof Integer ? (Integer) sizeValue : 7;
        if (symbol == MarkerSymbol.NONE)
            return;

        float x = Float.intBitsToFloat((int) point);
        float y = com.drarorel.tika.asp.words.internal.FixedPoint.getY(point);
        float h = size / 2f;
        java.util.List<com.drarorel.tika.asp.words.internal.ShapeNode> parts = new java.util.ArrayList<>();
        switch (symbol) {
            case MarkerSymbol.CIRCLE: {
                long[] pts = new long[24];
                for (int i = 0; i < pts.length; i++) {
                    double a = 2 * Math.PI * i / pts.length;
                    pts[i] = markerPoint(x + h * (float) Math.cos(a), y + h * (float) Math.sin(a));
                }
                parts.add(com.drarorel.tika.asp.words.internal.ShapeNode.ofLongs(pts, false, true));
                break;
            }
            case MarkerSymbol.DIAMOND:
                parts.add(com.drarorel.tika.asp.words.internal.ShapeNode.ofLongs(new long[]{
                        markerPoint(x, y - h), markerPoint(x + h, y), markerPoint(x, y + h), markerPoint(x - h, y)}, false, true));
                break;
            case MarkerSymbol.TRIANGLE:
                parts.add(com.drarorel.tika.asp.words.internal.ShapeNode.ofLongs(new long[]{
                        markerPoint(x, y - h), markerPoint(x + h, y + h), markerPoint(x - h, y + h)}, false, true));
                break;
            case MarkerSymbol.DASH:
                parts.add(com.drarorel.tika.asp.words.internal.ShapeNode.ofRectangle(
                        new com.drarorel.tika.asp.words.internal.RectF(x - h, y - size / 10f, size, size / 5f)));
                break;
            case MarkerSymbol.DOT:
                parts.add(com.drarorel.tika.asp.words.internal.ShapeNode.ofRectangle(
                        new com.drarorel.tika.asp.words.internal.RectF(x - size / 10f, y - size / 10f, size / 5f, size / 5f)));
                break;
            case MarkerSymbol.PLUS:
                parts.add(com.drarorel.tika.asp.words.internal.ShapeNode.ofRange(markerPoint(x - h, y), markerPoint(x + h, y)));
                parts.add(com.drarorel.tika.asp.words.internal.ShapeNode.ofRange(markerPoint(x, y - h), markerPoint(x, y + h)));
                break;
            case MarkerSymbol.X:
                parts.add(com.drarorel.tika.asp.words.internal.ShapeNode.ofRange(markerPoint(x - h, y - h), markerPoint(x + h, y + h)));
                parts.add(com.drarorel.tika.asp.words.internal.ShapeNode.ofRange(markerPoint(x - h, y + h), markerPoint(x + h, y - h)));
                break;
            case MarkerSymbol.STAR:
                parts.add(com.drarorel.tika.asp.words.internal.ShapeNode.ofRange(markerPoint(x - h, y - h), markerPoint(x + h, y + h)));
                parts.add(com.drarorel.tika.asp.words.internal.ShapeNode.ofRange(markerPoint(x - h, y + h), markerPoint(x + h, y - h)));
                parts.add(com.drarorel.tika.asp.words.internal.ShapeNode.ofRange(markerPoint(x, y - h), markerPoint(x, y + h)));
                break;
            default:
                parts.add(com.drarorel.tika.asp.words.internal.ShapeNode.ofRectangle(
                        new com.drarorel.tika.asp.words.internal.RectF(x - h, y - h, size, size)));
                break;
        }

        ChartShapeProperties border = marker.getBorder();
        for (com.drarorel.tika.asp.words.internal.ShapeNode part : parts) {
            if (border != null && context != null) {
                part.setStroke(AxisFormats.borderStroke(border, context.getMetrics().getEffectList(), seriesIndex));
                part.setFill(AxisFormats.borderFill(border, context.getMetrics().getEffectList(), seriesIndex, part));
            }
            container.append(part);
        }
    }

    private static long markerPoint(float x, float y) {
        return com.drarorel.tika.asp.words.internal.FixedPoint.pack(x, y);
    }

    /**
     * Ends an embedded-object field (field type 56 with a result): writeObjectField left the
     * field's result group open, so the result and the field group are closed here.
     */
    static void endObjectField(RtfWriterContext context) throws Exception {
        context.getTableContext().endField(true);
    }

    /**
     * The number a formula reads from cell text that is not a plain number: the text of a
     * bookmark when the whole text names one, else the first number standing in the text
     * ("12 items" gives 12). Null when there is none.
     */
    static NumberValue evaluateNumber(FieldFormulaContext context, String text) throws Exception {
        if (text == null)
            return null;
        String trimmed = MessageFormatter.trim(text);
        if (context != null && context.getField() != null && StringUtil2.isNotEmpty(trimmed)) {
            Bookmark bookmark = FieldTypes.findBookmark(context.getField(), trimmed);
            if (bookmark != null) {
                NumberValue value = NumberValue.parse(MessageFormatter.trim(bookmark.getText()));
                if (value != null)
                    return value;
            }
        }
        char decimal = IntParser.getDecimalSeparator();
        char group = IntParser.getGroupSeparator();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            boolean startsNumber = Character.isDigit(c)
                    || ((c == '-' || c == decimal) && i + 1 < trimmed.length() && Character.isDigit(trimmed.charAt(i + 1)));
            if (!startsNumber)
                continue;
            int end = i + 1;
            while (end < trimmed.length()) {
                char d = trimmed.charAt(end);
                if (Character.isDigit(d) || d == decimal || d == group)
                    end++;
                else
                    break;
            }
            if (end < trimmed.length() && trimmed.charAt(end) == '%')
                end++;
            NumberValue value = NumberValue.parse(trimmed.substring(i, end));
            if (value != null)
                return value;
        }
        return null;
    }

    /**
     * Gives an empty structured document tag its placeholder formatting. An empty paragraph
     * (the tag's only child) takes the end-character formatting for its paragraph mark. A
     * block-level tag without a child ({@code blockLevel}) gets such a paragraph; an inline tag
     * gets an empty run with the run formatting.
     */
    static void fillWithPlaceholder(CompositeNode target, RunAttrCollection runAttrs, boolean blockLevel,
            RunAttrCollection endCharacterAttrs) throws Exception {
        if (target instanceof Paragraph) {
            ((Paragraph) target).setParagraphBreakRunProperties((RunAttrCollection) endCharacterAttrs.deepClone());
            return;
        }
        if (blockLevel) {
            Paragraph paragraph = new Paragraph(target.getDocument());
            paragraph.setParagraphBreakRunProperties((RunAttrCollection) endCharacterAttrs.deepClone());
            target.appendChild(paragraph);
        } else {
            target.appendChild(new Run(target.getDocument(), "", (RunAttrCollection) runAttrs.deepClone()));
        }
    }

    /** The block-level node holding {@code node} (itself or the ancestor whose parent holds blocks), or null. */
    private static Node getBlockNode(Node node) {
        Node current = node;
        while (current != null && current.getParentNode() != null && !isBlockContainer(current.getParentNode())) {
            current = current.getParentNode();
        }
        return current == null || current.getParentNode() == null ? null : current;
    }

    /**
     * First block of a range that starts at {@code start}: {@code start} itself when it stands at
     * block level, else the block after the one holding it (null when there is none).
     */
    static Node findBlockEnd(Node start) {
        Node block = getBlockNode(start);
        if (block == null || block == start)
            return block;
        return block.getNextSibling();
    }

    /**
     * Last block of a range that ends at {@code end}: {@code end} itself when it stands at block
     * level; else the block holding it when {@code inclusive}, or the block before that one.
     */
    static Node findBlockStart(Node end, boolean inclusive) {
        Node block = getBlockNode(end);
        if (block == null || block == end || inclusive)
            return block;
        return block.getPreviousSibling();
    }

    /**
     * Links the next set of columns (next, its first column) to the set of row when neither
     * merges into the other: the columns of row's set take the height given (the extent the set
     * had when its breaks were reset), and next's set is placed again after it, below row's set
     * when both share a page, else at the top of its own page (see ContainerEntity.resetBreaks).
     */
    static void relink(ContainerEntity row, ContainerEntity next, int height) throws Exception {
        row.setRowHeight(height);
        next.resetBreaks();
    }

    /**
     * The part that is moved into a split row: {@code row} itself, or its ancestor that stands
     * directly in a section container (ParagraphEntity). Null when there is none.
     */
    static DocumentPart findInsertionPart(ContainerEntity row) {
        DocumentPart part = row;
        while (part != null && part.getContainer() != null && !(part.getContainer() instanceof ParagraphEntity)) {
            part = part.getContainer();
        }
        return part != null && part.getContainer() != null ? part : null;
    }

    /**
     * The measured columns of a table, as CellLayout.layoutTable lays the table out: one column per
     * grid column, covering the content widths (TableCellBox.getMetrics) and the preferred widths
     * of the cells standing in it. A cell spanning several columns shares its content widths
     * evenly among them and gives none of them a preferred width. The cell that ends a row (the
     * last of its chain) stands in no column. A table without cells gets one empty column.
     */
    static ColumnModel buildColumnList(Column table) throws Exception {
        java.util.ArrayList<ColumnInfo> columns = new java.util.ArrayList<>();
        for (LayoutTreeNode row = table.getHead(); row != null; row = row.getPrev()) {
            int index = 0;
            for (LayoutTreeNode node = ((RowBox) row).getHead(); node != null && !node.isFirst(); node = node.getPrev()) {
                TableCellBox cell = (TableCellBox) node;
                int span = Math.max(1, cell.getColumnSpan());
                while (columns.size() < index + span)
                    columns.add(ColumnInfo.create());
                ColumnSize size = cell.getMetrics();
                if (span == 1) {
                    columns.get(index).applyPreferredWidth(1, ((LayoutCellFormat) cell.getFrameProps()).getPreferredWidth(), size);
                } else {
                    ColumnSize share = new ColumnSize();
                    share.setMinContentWidth(size.getMinContentWidth() / span);
                    share.setMaxContentWidth(size.getMaxContentWidth() / span);
                    share.setPreferredContentWidth(size.getPreferredContentWidth() / span);
                    share.setBaseWidth(size.getBaseWidth() / span);
                    for (int i = index; i < index + span; i++)
                        columns.get(i).getContentWidths().merge(share);
                }
                index += span;
            }
        }
        ColumnModel model = new ColumnModel();
        for (ColumnInfo column : columns)
            model.addColumn(column);
        if (model.getCount() == 0)
            model.addColumn(ColumnInfo.create());
        return model;
    }

    /** The first line box of a column: the head of its first row, cell and so on down. */
    static LineBoxNode findLineBox(Column column) {
        LayoutTreeNode node = column == null ? null : column.getHead();
        while (node != null && node.getType() != 32) {
            node = node instanceof LinkedNodeList ? ((LinkedNodeList) node).getHead() : null;
        }
        return (LineBoxNode) node;
    }

    /** The first line box of a table row: the head of its first cell, and so on down. */
    static LineBoxNode lineBoxOf(RowBox row) {
        LayoutTreeNode node = row == null ? null : row.getHead();
        while (node != null && node.getType() != 32) {
            node = node instanceof LinkedNodeList ? ((LinkedNodeList) node).getHead() : null;
        }
        return (LineBoxNode) node;
    }

    /** The part just before the first part of a line box, or null. */
    static DocumentPart getBefore(LineBoxNode lineBox) {
        DocumentPart first = lineBox.getFirstChild();
        return first == null ? null : first.getPrevious();
    }

    /** The part just after the last part of a line box, or null. */
    static DocumentPart getAfter(LineBoxNode lineBox) {
        DocumentPart last = lineBox.getLastChild();
        return last == null ? null : last.getNext();
    }

    /**
     * Width of a cell's side border (index 1 or 2 of its borders); a side without a visible
     * border takes the row's border on the same side. 0 when neither is visible.
     */
    static int getBorderWidth(TableCellBox cell, int side) {
        BorderStyle border = ((LayoutCellFormat) cell.getFrameProps()).getBorders().getBorder(side);
        if ((border == null || !border.isVisible()) && cell.getOwner() instanceof RowBox) {
            border = ((RowBox) cell.getOwner()).getProperties().getBorders().getBorder(side);
        }
        return border != null && border.isVisible() ? (int) border.getWidth() : 0;
    }

    /** The offset of a cell in its row: its combined size less its own measured width. */
    static int getCellOffset(TableCellBox cell) throws Exception {
        return cell.getCombinedSize() - cell.getCachedValue();
    }

    /** The measured width of a cell; 0 for no cell. */
    static int getWidthOf(TableCellBox cell) throws Exception {
        return cell == null ? 0 : cell.getCachedValue();
    }

    /**
     * Bounds of a cell in its row box: the row box's position and the cell's size, in points
     * (layout positions are thousandths of a point).
     */
    static com.drarorel.tika.asp.words.internal.RectF getBaseBounds(ResizableEntity cell) throws Exception {
        ContainerNode row = cell.getContainer();
        float x = row == null ? 0f : row.getLeft() / 1000f;
        float y = row == null ? 0f : row.getTop() / 1000f;
        return new com.drarorel.tika.asp.words.internal.RectF(x, y, cell.getWidth() / 1000f, cell.getHeight() / 1000f);
    }

    /**
     * Height a column's content takes: with {@code withWrap} the bottom of its last line
     * including wrapped floats (its bound height), else the lowest bottom of its elements.
     */
    static int getColumnHeight(ContainerEntity column, boolean withWrap) throws Exception {
        if (withWrap)
            return column.getBoundHeight();
        if (!column.isActive())
            return 0;
        int height = 0;
        for (DocumentPart child = column.getFirstChild(); child != null && child.getContainer() == column; child = child.getNextSibling()) {
            if (child instanceof ElementNode)
                height = Math.max(height, child.getTop() + child.getHeight());
        }
        return height;
    }

    /** Height of a layout element; with {@code withWrap} never less than its wrap height. */
    static int getElementHeight(ElementNode element, boolean withWrap) throws Exception {
        int height = element.getHeight();
        return withWrap ? Math.max(height, element.getWrapHeight()) : height;
    }

    /** Space kept above the text of a line (its spacing before); 0 before the spacing is set. */
    static int getDistance(LineNode line) {
        return line.getSpacing() == null ? 0 : line.getSpacing().before;
    }

    /**
     * Top of the band a line covers: its top, raised by the part of its paragraph border (and the
     * border's distance) that stands above the line.
     */
    static int getFieldOffset(LineNode line) throws Exception {
        int top = line.getTop();
        // Only the first line of a paragraph has the top border above it.
        if (!line.isFirstLine() || line.getSpacing() == null)
            return top;
        return top + Math.min(0, line.getCellBorders().getOuterRect().getTop());
    }

    /** Whether a line is the only line of its paragraph. */
    static boolean isSingleLine(LineNode line) {
        return line.isFirstLine() && line.isLast();
    }

    /** Wrap type of the frame of a shape entity, or -1 when it has none. */
    static int getFrameKind(SpanEntity entity) {
        if (entity.getExtensionSpan() == null || entity.getExtensionSpan().getFrame() == null)
            return -1;
        return entity.getExtensionSpan().getFrame().getWrapType();
    }

    /** Whether a layout part shows nothing: it is inactive or hidden. */
    static boolean isNonVisible(DocumentPart part) {
        return !part.isActive() || part.isHidden();
    }

    /** Whether a layout part takes no room another part can collide with: it is hidden or has no height. */
    static boolean isTransparent(DocumentPart part) throws Exception {
        return part.isHidden() || part.getHeight() == 0;
    }

    // ---- Lists of the numbering fields ----

    // Number styles: 0 arabic, 1 upper roman, 2 lower roman, 3 upper letter, 4 lower letter.
    private static final int[] OUTLINE_DEFAULT_STYLES = { 1, 3, 0, 4, 0, 4, 2, 4, 2 };
    private static final String[] OUTLINE_DEFAULT_FORMATS = { "\u0000.", "\u0001.", "\u0002.", "\u0003)", "(\u0004)",
            "(\u0005)", "(\u0006)", "(\u0007)", "(\u0008)" };
    private static final int[] NUMBER_DEFAULT_STYLES = { 0, 4, 2, 0, 4, 2, 0, 4, 2 };
    private static final String[] NUMBER_DEFAULT_FORMATS = { "\u0000)", "\u0001)", "\u0002)", "(\u0003)", "(\u0004)",
            "(\u0005)", "\u0006.", "\u0007.", "\u0008." };

    /**
     * The list an AUTONUM (type 1), AUTONUMOUT (type 2) or AUTONUMLGL (type 3) field numbers with.
     * AUTONUM shows the number of its level in numberStyle followed by the separator, AUTONUMLGL
     * the numbers of all levels down to its own joined by the separator (the separator after the
     * last one only with trailingSeparator), AUTONUMOUT the outline sequence I. A. 1. a) (1) ...
     * The new list is independent of the previous field list (previous is not shared).
     */
    static List createAutoNumList(Document document, ListDefinition previous, int type, char separator,
            boolean trailingSeparator, int numberStyle) {
        if (type == 2)
            return createOutlineList(document, OUTLINE_DEFAULT_STYLES, OUTLINE_DEFAULT_FORMATS);

        List list = document.getLists().add(type == 3 ? ListTemplate.OUTLINE_LEGAL : ListTemplate.NUMBER_ARABIC_DOT);
        ListLevelCollection levels = list.getListLevels();
        for (int i = 0; i < levels.getCount(); i++) {
            ListLevel level = levels.get(i);
            StringBuilder format = new StringBuilder();
            for (int j = type == 3 ? 0 : i; j <= i; j++) {
                if (format.length() > 0)
                    format.append(separator);
                format.append((char) j);
            }
            if (trailingSeparator)
                format.append(separator);
            level.setNumberStyle(numberStyle);
            level.setNumberFormat(format.toString());
        }
        return list;
    }

    /**
     * The list of a LISTNUM field that names a built-in list: NumberDefault (type 1: 1) a) i) (1)
     * ...), OutlineDefault (type 2: I. A. 1. a) (1) ...) or LegalDefault (type 3: 1. 1.1. 1.1.1.
     * ...). Each call makes a new list; previous is not shared.
     */
    static List createDefaultList(Document document, ListDefinition previous, int type) {
        switch (type) {
            case 2:
                return createOutlineList(document, OUTLINE_DEFAULT_STYLES, OUTLINE_DEFAULT_FORMATS);
            case 3:
                return createAutoNumList(document, previous, 3, '.', true, 0);
            default:
                return createOutlineList(document, NUMBER_DEFAULT_STYLES, NUMBER_DEFAULT_FORMATS);
        }
    }

    private static List createOutlineList(Document document, int[] styles, String[] formats) {
        List list = document.getLists().add(ListTemplate.OUTLINE_NUMBERS);
        ListLevelCollection levels = list.getListLevels();
        for (int i = 0; i < levels.getCount() && i < styles.length; i++) {
            levels.get(i).setNumberStyle(styles[i]);
            levels.get(i).setNumberFormat(formats[i]);
        }
        return list;
    }

    // ------------------------------------------------------------------------------------------
    // Office Math markup, the inverse of RevisionVisitor
    // ------------------------------------------------------------------------------------------

    /** Element names by math object type (type 0 is oMath, 1 oMathPara, n the n-1th name after). */
    private static final String[] MATH_OBJECT_NAMES = {"oMath", "oMathPara", "acc", "bar", "borderBox", "box", "d",
            "deg", "e", "eqArr", "f", "den", "num", "func", "fName", "groupChr", "lim", "limLow", "limUpp", "m", "mr",
            "nary", "phant", "rad", "sub", "sup", "sPre", "sSub", "sSubSup", "sSup"};

    /** {name, key} of the on/off properties of the math objects (see RevisionVisitor.PROPERTIES). */
    private static final Object[][] MATH_TOGGLES = {{"aln", 15140}, {"degHide", 15540}, {"diff", 15170},
            {"grow", 15210}, {"hideBot", 15050}, {"hideLeft", 15070}, {"hideRight", 15080}, {"hideTop", 15060},
            {"strikeBLTR", 15090}, {"strikeH", 15100}, {"strikeTLBR", 15110}, {"strikeV", 15120},
            {"noBreak", 15160}, {"objDist", 15250}, {"opEmu", 15130}, {"plcHide", 15470}, {"show", 15310},
            {"alnScr", 15550}, {"subHide", 15520}, {"supHide", 15530}, {"zeroWid", 15450}, {"transp", 15320},
            {"zeroAsc", 15330}, {"zeroDesc", 15340}, {"maxDist", 15240}};

    /** {name, key} of the integer properties. */
    private static final Object[][] MATH_INTS = {{"cGp", 15500}, {"cGpRule", 15490}, {"cSp", 15480},
            {"rSp", 15260}, {"rSpRule", 15270}};

    /** {name, key} of the character properties. */
    private static final Object[][] MATH_CHARS = {{"begChr", 15180}, {"sepChr", 15200}, {"endChr", 15190}};

    private static boolean isMathArgument(int type) {
        switch (type) {
            case 7: case 8: case 11: case 12: case 14: case 16: case 24: case 25:
                return true;
            default:
                return false;
        }
    }

    /**
     * Opens the element of a math object (m:oMath, m:f, m:e ...) and writes its properties element
     * (m:fPr ...) with the character, on/off and integer properties set on it. The element stays
     * open for the object's content; {@link #writeMathEnd(WordXmlWriter)} closes it.
     */
    private static void writeMathObjectStart(AbstractMathProperties props, WordXmlWriter writer) {
        writeMathObjectStart(props, writer, false);
    }

    private static void writeMathObjectStart(AbstractMathProperties props, WordXmlWriter writer, boolean declareNamespaces) {
        int type = props.getMathObjectType();
        String name = type >= 0 && type < MATH_OBJECT_NAMES.length ? MATH_OBJECT_NAMES[type] : "oMath";
        writer.writeStartElement("m:" + name);
        if (declareNamespaces) {
            writer.writeAttribute("xmlns:m", "http://schemas.openxmlformats.org/officeDocument/2006/math");
            writer.writeAttribute("xmlns:w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
        }
        if (type == 0 || type == 20 || isMathArgument(type))
            return;

        String propsName = "m:" + name + "Pr";
        boolean open = false;
        Object value;
        int chrKey = type == 2 ? 15040 : type == 21 ? 15045 : type == 15 ? 15280 : 0;
        if (chrKey != 0 && (value = props.getOwn(chrKey)) instanceof Character && (Character) value != '\0') {
            open = openMathProps(writer, propsName, open);
            writer.writeElementWithAttrs("m:chr", "m:val", value.toString());
        }
        for (Object[] entry : MATH_CHARS) {
            if ((value = props.getOwn((Integer) entry[1])) instanceof Character) {
                open = openMathProps(writer, propsName, open);
                writer.writeElementWithAttrs("m:" + entry[0], "m:val", (Character) value == '\0' ? "" : value.toString());
            }
        }
        for (Object[] entry : MATH_TOGGLES) {
            if ((value = props.getOwn((Integer) entry[1])) instanceof Boolean) {
                open = openMathProps(writer, propsName, open);
                writer.writeElementWithAttrs("m:" + entry[0], "m:val", (Boolean) value ? "1" : "0");
            }
        }
        for (Object[] entry : MATH_INTS) {
            if ((value = props.getOwn((Integer) entry[1])) instanceof Integer) {
                open = openMathProps(writer, propsName, open);
                writer.writeElementWithAttrs("m:" + entry[0], "m:val", value.toString());
            }
        }
        if (open)
            writer.endElement();
    }

    private static boolean openMathProps(WordXmlWriter writer, String propsName, boolean open) {
        if (!open)
            writer.writeStartElement(propsName);
        return true;
    }

    /** The start of a math object in an OOXML document; see {@link #writeMathObjectStart}. */
    static void writeMathStart(AbstractMathProperties props, RunAttrCollection runProps, OoxmlExportVisitor visitor) {
        writeMathObjectStart(props, visitor.getWriter());
    }

    /** The start of a math object in a WordML document; see {@link #writeMathObjectStart}. */
    static void writeMath(AbstractMathProperties props, RunAttrCollection runProps, WordMlExporter exporter) {
        writeMathObjectStart(props, exporter.getWriter());
    }

    /** Closes the element a math object start opened. */
    static void writeMathEnd(WordXmlWriter writer) {
        writer.endElement();
    }

    // ---- Border lines (BorderLinePainter) ----

    /** A straight border line from start to end (packed points) with a solid pen. */
    static com.drarorel.tika.asp.words.internal.ShapeNode createLine(long start, long end, float width,
            com.drarorel.tika.asp.words.internal.Color2 color) {
        return createStrokedLine(start, end, new com.drarorel.tika.asp.words.internal.StrokeStyle(color, width));
    }

    /** A straight border line from start to end drawn with the given pen. */
    static com.drarorel.tika.asp.words.internal.ShapeNode createStrokedLine(long start, long end,
            com.drarorel.tika.asp.words.internal.StrokeStyle stroke) {
        com.drarorel.tika.asp.words.internal.ShapeNode line =
                new com.drarorel.tika.asp.words.internal.ShapeNode(com.drarorel.tika.asp.words.internal.Path.createLine(start, end));
        line.setStroke(stroke);
        return line;
    }

    /**
     * The wave border (line style 20): one wave along the line, as wide as the border's thickness
     * (its pen a quarter of that), a period of twice the thickness. horizontal tells whether the
     * line runs along x (else along y).
     */
    static com.drarorel.tika.asp.words.internal.ShapeNode createDashedLine(long start, long end, float thickness,
            com.drarorel.tika.asp.words.internal.Color2 color, boolean horizontal) {
        float pen = Math.max(thickness / 4f, 0.25f);
        com.drarorel.tika.asp.words.internal.Path path = new com.drarorel.tika.asp.words.internal.Path();
        path.getSubpaths().add(createWave(start, end, 0f, (thickness - pen) / 2f, 2f * thickness, horizontal));
        return createBorderShape(path, pen, color);
    }

    /**
     * The double wave border (line style 21): two parallel waves, each a third of the thickness
     * high, a quarter of the thickness either side of the line.
     */
    static com.drarorel.tika.asp.words.internal.ShapeNode createShortDashedLine(long start, long end, float thickness,
            com.drarorel.tika.asp.words.internal.Color2 color, boolean horizontal) {
        float pen = Math.max(thickness / 6f, 0.25f);
        com.drarorel.tika.asp.words.internal.Path path = new com.drarorel.tika.asp.words.internal.Path();
        path.getSubpaths().add(createWave(start, end, -thickness / 4f, thickness / 6f, 2f * thickness, horizontal));
        path.getSubpaths().add(createWave(start, end, thickness / 4f, thickness / 6f, 2f * thickness, horizontal));
        return createBorderShape(path, pen, color);
    }

    /**
     * The dash-dot stroker border (line style 23): short slanted strokes across the line, one every
     * thickness, each as long as the band is wide.
     */
    static com.drarorel.tika.asp.words.internal.ShapeNode createDottedLine(long start, long end, float thickness,
            com.drarorel.tika.asp.words.internal.Color2 color, boolean horizontal) {
        float step = Math.max(thickness, 0.5f);
        float half = thickness / 2f;
        float from = horizontal ? Float.intBitsToFloat((int) start) : com.drarorel.tika.asp.words.internal.FixedPoint.getY(start);
        float to = horizontal ? Float.intBitsToFloat((int) end) : com.drarorel.tika.asp.words.internal.FixedPoint.getY(end);
        float across = horizontal ? com.drarorel.tika.asp.words.internal.FixedPoint.getY(start) : Float.intBitsToFloat((int) start);
        float direction = to >= from ? 1f : -1f;
        com.drarorel.tika.asp.words.internal.Path path = new com.drarorel.tika.asp.words.internal.Path();
        for (float along = 0; along + step <= Math.abs(to - from) + 0.001f; along += step) {
            float a0 = from + direction * along;
            float a1 = from + direction * (along + step);
            path.getSubpaths().add(com.drarorel.tika.asp.words.internal.Subpath.createLine(
                    borderPoint(a0, across + half, horizontal), borderPoint(a1, across - half, horizontal)));
        }
        return createBorderShape(path, Math.max(thickness / 4f, 0.25f), color);
    }

    private static com.drarorel.tika.asp.words.internal.Subpath createWave(long start, long end, float offset, float amplitude,
            float period, boolean horizontal) {
        float from = horizontal ? Float.intBitsToFloat((int) start) : com.drarorel.tika.asp.words.internal.FixedPoint.getY(start);
        float to = horizontal ? Float.intBitsToFloat((int) end) : com.drarorel.tika.asp.words.internal.FixedPoint.getY(end);
        float across = (horizontal ? com.drarorel.tika.asp.words.internal.FixedPoint.getY(start) : Float.intBitsToFloat((int) start)) + offset;
        float length = Math.abs(to - from);
        float direction = to >= from ? 1f : -1f;
        // Eight points a period, and the end point itself.
        int count = Math.max(2, (int) Math.ceil(length / Math.max(period, 0.01f) * 8f) + 1);
        long[] points = new long[count];
        for (int i = 0; i < count; i++) {
            float along = Math.min(length, length * i / (count - 1));
            float wave = amplitude * (float) Math.sin(2 * Math.PI * along / Math.max(period, 0.01f));
            points[i] = borderPoint(from + direction * along, across + wave, horizontal);
        }
        return com.drarorel.tika.asp.words.internal.Subpath.createFromLongs(points, true, false);
    }

    private static long borderPoint(float along, float across, boolean horizontal) {
        return horizontal ? com.drarorel.tika.asp.words.internal.FixedPoint.pack(along, across)
                : com.drarorel.tika.asp.words.internal.FixedPoint.pack(across, along);
    }

    private static com.drarorel.tika.asp.words.internal.ShapeNode createBorderShape(com.drarorel.tika.asp.words.internal.Path path,
            float pen, com.drarorel.tika.asp.words.internal.Color2 color) {
        com.drarorel.tika.asp.words.internal.ShapeNode shape = new com.drarorel.tika.asp.words.internal.ShapeNode(path);
        shape.setStroke(new com.drarorel.tika.asp.words.internal.StrokeStyle(color, pen));
        return shape;
    }

    // ---- Shape fills as shadings (ShapeFillAdapter) ----

    /**
     * Texture codes for the hatch patterns of a pattern fill (by pattern id: 0 horizontal,
     * 1 vertical, 2 upward and 3 downward diagonal, 4 cross, 5 diagonal cross, 6 to 17 the
     * percentages 5 to 90, 18 to 33 the light, dark, wide, narrow and dashed stripes, 34 and up
     * the decorative patterns). Textures: 2 to 13 percentages, 14 to 19 dark stripes and crosses,
     * 20 to 25 thin ones; decorative patterns come out as the nearest of these.
     */
    private static final int[] PATTERN_TEXTURES = {
            20, 21, 23, 22, 24, 25, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
            22, 23, 16, 17, 16, 17, 21, 20, 21, 20, 15, 14, 22, 23, 20, 21,
            3, 5, 20, 20, 25, 20, 8, 18, 4, 24, 25, 8, 25, 8, 24, 8, 8, 25, 8 };

    /** A shading for a pattern fill: the hatch as a texture of the fore colour over the back colour. */
    static Shading createPatternShading(int patternId, com.drarorel.tika.asp.words.internal.Color2 foreColor,
            com.drarorel.tika.asp.words.internal.Color2 backColor) {
        Shading shading = FillUtil.createShading(backColor);
        shading.setForegroundPatternColorData(foreColor);
        shading.setTexture(patternId >= 0 && patternId < PATTERN_TEXTURES.length ? PATTERN_TEXTURES[patternId] : 8);
        return shading;
    }

    /**
     * A solid shading standing for a gradient fill, which a shading cannot show: the colour in the
     * middle of the gradient. With useStops and colour stops given it is taken from the stops (the
     * two around the middle, mixed by position), else it is halfway between the fore and back colour.
     */
    static Shading createGradientShading(ResourceRef[] stops, com.drarorel.tika.asp.words.internal.Color2 foreColor,
            com.drarorel.tika.asp.words.internal.Color2 backColor, boolean useStops) {
        com.drarorel.tika.asp.words.internal.Color2 from = foreColor, to = backColor;
        double fraction = 0.5;
        if (useStops && stops != null && stops.length > 0) {
            ResourceRef before = stops[0], after = stops[stops.length - 1];
            for (ResourceRef stop : stops) {
                if (stop.styleId <= 32768 && stop.styleId >= before.styleId)
                    before = stop;
                if (stop.styleId >= 32768 && stop.styleId <= after.styleId)
                    after = stop;
            }
            from = before.style;
            to = after.style;
            fraction = after.styleId == before.styleId ? 0 : (32768.0 - before.styleId) / (after.styleId - before.styleId);
        }
        if (from == null)
            return FillUtil.createShading(to);
        if (to == null)
            return FillUtil.createShading(from);
        return FillUtil.createShading(com.drarorel.tika.asp.words.internal.Color2.fromArgb(
                mix(from.getAlpha(), to.getAlpha(), fraction), mix(from.getRed(), to.getRed(), fraction),
                mix(from.getGreen(), to.getGreen(), fraction), mix(from.getBlue(), to.getBlue(), fraction)));
    }

    private static int mix(int from, int to, double fraction) {
        return (int) Math.round(from + (to - from) * fraction);
    }

    /**
     * The picture an HTML radio button is shown with (the presentation of its OLE control): a
     * 13 by 13 pixel PNG of a round button, with a dot when checked.
     */
    static byte[] createRadioButtonData(Document document, boolean checked) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(13, 13, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(java.awt.Color.WHITE);
            g.fillOval(0, 0, 12, 12);
            g.setColor(new java.awt.Color(0x80, 0x80, 0x80));
            g.drawOval(0, 0, 12, 12);
            if (checked) {
                g.setColor(java.awt.Color.BLACK);
                g.fillOval(4, 4, 5, 5);
            }
        } finally {
            g.dispose();
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- Borders and shading of laid out cells and paragraphs ----

    /** A detached copy of a border (a new empty border for none), so later edits do not reach it. */
    static Border toBorder(Border border) {
        Border copy = new Border();
        if (border != null)
            copy.copyFrom(border);
        return copy;
    }

    /** A shared cell border style as a border: style, width, colour, distance, shadow. */
    static Border toBorder(BorderStyle style) {
        Border border = new Border();
        if (style == null || !style.isEnabled())
            return border;
        border.setLineStyleRaw(style.getLineStyle());
        border.setLineWidthUnchecked(style.getWidth());
        border.setColorValue(style.getColor() == null ? com.drarorel.tika.asp.words.internal.Color2.EMPTY : style.getColor());
        border.setDistanceFromText(style.getSpacing());
        border.setShadow(style.isShadow());
        return border;
    }

    /** A frame's texture as shading: its texture, the fill as background and the stroke as pattern colour. */
    static Shading toShading(TextureState state) {
        Shading shading = new Shading();
        if (state == null || state.isEmpty())
            return shading;
        shading.setTexture(state.getTexture());
        if (state.getFill() != null)
            shading.setBackgroundPatternColorData(state.getFill());
        if (state.getStroke() != null)
            shading.setForegroundPatternColorData(state.getStroke());
        return shading;
    }

    // ---- Document level helpers ----

    /**
     * A new document holding a copy of a range: a whole document is cloned, a section is imported
     * as the only section, the content of a story or a block node goes into the body of a blank
     * document, and an inline node into its paragraph.
     */
    static Document toDocument(Range range) throws Exception {
        Node node = range.getNode();
        if (node instanceof Document)
            return ((Document) node).deepClone();

        Document result = new Document();
        if (node.getNodeType() == NodeType.SECTION) {
            result.removeAllChildren();
            result.appendChild(result.importNode(node, true));
            return result;
        }

        result.ensureMinimum();
        Body body = result.getFirstSection().getBody();
        if (node instanceof Paragraph || node instanceof Table) {
            body.removeAllChildren();
            body.appendChild(result.importNode(node, true));
        } else if (node instanceof CompositeNode && (((CompositeNode) node).getFirstChild() instanceof Paragraph
                || ((CompositeNode) node).getFirstChild() instanceof Table)) {
            body.removeAllChildren();
            for (Node child = ((CompositeNode) node).getFirstChild(); child != null; child = child.getNextSibling())
                body.appendChild(result.importNode(child, true));
        } else {
            body.getFirstParagraph().appendChild(result.importNode(node, true));
        }
        result.ensureMinimum();
        return result;
    }

    /** True when two headers or footers are both missing, or both there with the same text. */
    static boolean sameContent(HeaderFooter first, HeaderFooter second) {
        if (first == null || second == null)
            return first == second;
        return MessageFormatter.areEqual(first.getText(), second.getText());
    }

    /** Whether a fraction stands inside another fraction's numerator or denominator (math types 12 and 11). */
    static boolean isNested(MathFractionElement fraction) {
        return fraction.hasMathType(11, 12);
    }

    /** Whether a math node stands directly in the top-level math object (type 0). */
    static boolean isTopLevel(MathNode node) {
        MathNode parent = node.getParent();
        return parent != null && parent.getMath() != null && parent.getMath().getMathObjectType() == 0;
    }

    /**
     * At the top level an n-ary operator keeps a thin space (a sixth of the size) after it when
     * something follows.
     */
    static void fixRootSpacing(NaryLayout nary) {
        if (!nary.hasNextSibling())
            return;
        float space = nary.getProperties().getSize() / 6f;
        com.drarorel.tika.asp.words.internal.RectF box = nary.box;
        nary.box = new com.drarorel.tika.asp.words.internal.RectF(box.getX(), box.getY(), box.getWidth() + space, box.getHeight());
    }

    /** Snaps the advance of a laid-out n-ary operator to the size grid (see roundToSize). */
    static void finishLayout(NaryLayout nary) {
        com.drarorel.tika.asp.words.internal.RectF box = nary.box;
        float width = nary.roundToSize(box.getWidth());
        if (Float.isNaN(width))
            return;
        nary.box = new com.drarorel.tika.asp.words.internal.RectF(box.getX(), box.getY(), width, box.getHeight());
    }

    /** Whether a locale id is Chinese or Japanese (primary languages 0x04 and 0x11). */
    static boolean isDisplayStyle(int localeId) {
        return isLanguage(localeId, 0x04) || isLanguage(localeId, 0x11);
    }

    /** Whether a locale id is Korean (primary language 0x12). */
    static boolean isTextStyle(int localeId) {
        return isLanguage(localeId, 0x12);
    }

    // ---- Fields and shapes inserted at a builder's cursor ----

    /**
     * Inserts {@code node} at the cursor: before {@code cursorNode}, or at the end of
     * {@code paragraph} when there is no cursor node (or it is the paragraph). With a
     * {@code container} the node is appended to it instead.
     */
    private static <T extends Node> T insertAtCursor(T node, Node cursorNode, Paragraph paragraph, CompositeNode container) throws Exception {
        if (container != null)
            container.appendChild(node);
        else if (cursorNode == null || cursorNode == paragraph || cursorNode.getParentNode() == null)
            paragraph.appendChild(node);
        else
            cursorNode.getParentNode().insertBefore(node, cursorNode);
        return node;
    }

    /** The run formatting for one more node: a copy when {@code cloneAttrs}, else the collection itself. */
    private static RunAttrCollection runAttrsFor(RunAttrCollection runAttrs, boolean cloneAttrs) {
        return cloneAttrs ? (RunAttrCollection) runAttrs.deepClone() : runAttrs;
    }

    /** Inserts a field start of {@code fieldType} at the cursor (see insertAtCursor). */
    static FieldStart insertFieldStart(int fieldType, RunAttrCollection runAttrs, Node cursorNode, Paragraph paragraph,
            CompositeNode container, boolean cloneAttrs) throws Exception {
        return insertAtCursor(new FieldStart(paragraph.getDocument(), runAttrsFor(runAttrs, cloneAttrs), fieldType),
                cursorNode, paragraph, container);
    }

    /** Inserts a run holding field code text at the cursor. */
    static Run insertFieldCodeRun(String fieldCode, RunAttrCollection runAttrs, Node cursorNode, Paragraph paragraph,
            CompositeNode container, boolean cloneAttrs) throws Exception {
        return insertAtCursor(new Run(paragraph.getDocument(), fieldCode, runAttrsFor(runAttrs, cloneAttrs)),
                cursorNode, paragraph, container);
    }

    /** Inserts a field separator of {@code fieldType} at the cursor. */
    static FieldSeparator insertFieldSeparator(int fieldType, RunAttrCollection runAttrs, Node cursorNode, Paragraph paragraph,
            CompositeNode container, boolean cloneAttrs) throws Exception {
        return insertAtCursor(new FieldSeparator(paragraph.getDocument(), runAttrsFor(runAttrs, cloneAttrs), fieldType),
                cursorNode, paragraph, container);
    }

    /** Inserts a field end of {@code fieldType} at the cursor; {@code hasSeparator} tells whether the field has a result. */
    static FieldEnd insertFieldEnd(int fieldType, boolean hasSeparator, RunAttrCollection runAttrs, Node cursorNode,
            Paragraph paragraph, CompositeNode container, boolean cloneAttrs) throws Exception {
        return insertAtCursor(new FieldEnd(paragraph.getDocument(), runAttrsFor(runAttrs, cloneAttrs), fieldType, hasSeparator),
                cursorNode, paragraph, container);
    }

    /**
     * Inserts a whole field at the cursor: start, code, separator, result and end. The result run
     * is left out when {@code result} is empty, the separator for types that have no result.
     * Returns the field of the inserted nodes.
     */
    private static Field insertWholeField(int fieldType, String fieldCode, String result, RunAttrCollection runAttrs,
            Node cursorNode, Paragraph paragraph, CompositeNode container) throws Exception {
        FieldStart start = insertFieldStart(fieldType, runAttrs, cursorNode, paragraph, container, true);
        insertFieldCodeRun(fieldCode, runAttrs, cursorNode, paragraph, container, true);
        // Types that never have a result (separator mode 0, e.g. XE or TC) get no separator.
        FieldSeparator separator = null;
        if (FieldTypes.getSeparatorMode(fieldType) != 0) {
            separator = insertFieldSeparator(fieldType, runAttrs, cursorNode, paragraph, container, true);
            if (StringUtil2.isNotEmpty(result))
                insertFieldCodeRun(result, runAttrs, cursorNode, paragraph, container, true);
        }
        FieldEnd end = insertFieldEnd(fieldType, separator != null, runAttrs, cursorNode, paragraph, container, true);
        return createField(start, separator, end);
    }

    /** Field code text for a field type: its keyword between spaces. */
    private static String fieldCodeOf(int fieldType) {
        String keyword = FieldTypes.getFieldKeyword(fieldType);
        if (keyword == null)
            throw new IllegalArgumentException("The field type cannot be inserted by its type.");
        return " " + keyword + " ";
    }

    /** Inserts a field of {@code fieldType} with its keyword as code; it is updated when {@code updateField}. */
    static Field insertFieldOfType(int fieldType, boolean updateField, RunAttrCollection runAttrs, Node cursorNode,
            Paragraph paragraph, CompositeNode container, boolean cloneAttrs) throws Exception {
        Field field = insertWholeField(fieldType, fieldCodeOf(fieldType), null, runAttrsFor(runAttrs, cloneAttrs),
                cursorNode, paragraph, container);
        if (updateField)
            field.update();
        return field;
    }

    /** Inserts a field from its code (its type read from the code's first word) and updates it. */
    static Field insertFieldFromCode(String fieldCode, RunAttrCollection runAttrs, Node cursorNode, Paragraph paragraph,
            CompositeNode container, boolean cloneAttrs) throws Exception {
        Field field = insertWholeField(FieldTypes.typeFromCode(fieldCode), fieldCode, null,
                runAttrsFor(runAttrs, cloneAttrs), cursorNode, paragraph, container);
        field.update();
        return field;
    }

    /** Inserts a field from its code with the given result text; it is not updated. */
    static Field insertFieldWithResult(String fieldCode, String fieldValue, RunAttrCollection runAttrs, Node cursorNode,
            Paragraph paragraph, CompositeNode container, boolean cloneAttrs) throws Exception {
        return insertWholeField(FieldTypes.typeFromCode(fieldCode), fieldCode, fieldValue,
                runAttrsFor(runAttrs, cloneAttrs), cursorNode, paragraph, container);
    }

    /**
     * Inserts a shape of {@code shapeType} at the builder's cursor, placed by the relative
     * positions and offsets, with the builder's run formatting, and sized afterwards.
     */
    static Shape insertShape(DocumentBuilder builder, int shapeType, int horzPos, double left, int vertPos, double top,
            double width, double height, int wrapType) throws Exception {
        Shape shape = new Shape(builder.getDocument(), shapeType);
        shape.setRunAttrs(builder.cloneRunAttrs());
        shape.setRelativeHorizontalPosition(horzPos);
        shape.setLeft(left);
        shape.setRelativeVerticalPosition(vertPos);
        shape.setTop(top);
        shape.setWrapType(wrapType);
        builder.insertNode(shape);
        shape.applySize(width, height);
        return shape;
    }

    /** Inserts a shape that is placed by the default relative positions (2) at offset 0. */
    static Shape insertInlineShape(DocumentBuilder builder, int shapeType, double width, double height, int wrapType) throws Exception {
        return insertShape(builder, shapeType, 2, 0.0, 2, 0.0, width, height, wrapType);
    }

    /**
     * The size a shape takes for a requested width and height: a non-positive side follows the
     * other one in the shape's own aspect ratio (an image's natural size, else its current size);
     * when both are non-positive the shape's own size is kept.
     */
    static SizeF fitSize(ShapeBase shape, double width, double height) throws Exception {
        double ownWidth = shape.getWidth();
        double ownHeight = shape.getHeight();
        if (shape instanceof Shape && ((Shape) shape).hasImage()) {
            ImageSize imageSize = ((Shape) shape).getImageData().getImageSize();
            ownWidth = imageSize.getWidthPoints();
            ownHeight = imageSize.getHeightPoints();
        }
        if (width <= 0 && height <= 0)
            return new SizeF(ownWidth, ownHeight);
        if (width <= 0)
            width = ownHeight > 0 ? ownWidth * height / ownHeight : height;
        else if (height <= 0)
            height = ownWidth > 0 ? ownHeight * width / ownWidth : width;
        return new SizeF(width, height);
    }

    /**
     * {@code size} fitted into {@code available}: scaled down, keeping its aspect ratio, when it
     * is larger; an empty size takes the whole available size.
     */
    static SizeF fitSize(SizeF size, SizeF available) {
        if (size.getWidth() <= 0 || size.getHeight() <= 0)
            return new SizeF(available.getWidth(), available.getHeight());
        double scale = Math.min(available.getWidth() / size.getWidth(), available.getHeight() / size.getHeight());
        if (scale >= 1)
            return new SizeF(size.getWidth(), size.getHeight());
        return new SizeF(size.getWidth() * scale, size.getHeight() * scale);
    }

    /**
     * The room for a shape at a paragraph, in points: the cell width inside a table, else the
     * page less its margins (of the paragraph's section, or the shape's document's last section).
     */
    static SizeF getAvailableSize(Shape shape, Paragraph paragraph) throws Exception {
        Section section = paragraph != null ? paragraph.getParentSection() : null;
        if (section == null && shape.getDocument() instanceof Document)
            section = ((Document) shape.getDocument()).getLastSection();
        double width = 0, height = 0;
        if (section != null) {
            PageSetup pageSetup = section.getPageSetup();
            width = pageSetup.getPageWidth() - pageSetup.getLeftMargin() - pageSetup.getRightMargin();
            height = pageSetup.getPageHeight() - pageSetup.getTopMargin() - pageSetup.getBottomMargin();
        }
        Cell cell = paragraph != null ? (Cell) paragraph.getAncestor(NodeType.CELL) : null;
        if (cell != null && cell.getCellFormat().getWidth() > 0)
            width = cell.getCellFormat().getWidth();
        return new SizeF(Math.max(0, width), Math.max(0, height));
    }

    /**
     * Width, in twips, of what holds a table: the cell of a nested table, else the text width of
     * the table's section (page width less the side margins).
     */
    static int getContainerWidth(Table table) {
        if (table.isNestedTable()) {
            Cell cell = (Cell) table.getAncestor(NodeType.CELL);
            return cell == null ? 0 : (int) Math.round(cell.getCellFormat().getWidth() * 20);
        }
        Section section = (Section) table.getAncestor(NodeType.SECTION);
        if (section == null)
            return 0;
        PageSetup pageSetup = section.getPageSetup();
        return (int) Math.round((pageSetup.getPageWidth() - pageSetup.getLeftMargin() - pageSetup.getRightMargin()) * 20);
    }

    /**
     * A fresh line parser (markdown block node) for a block type code, as ByteCodeCache tries them
     * on a line: 11 end of line, 12 text line, 13 thematic break, 14 ATX heading, 15 setext
     * underline, 16 block quote, 17 table cell, 18 table row, 19 table (on its delimiter row), 20
     * indented code, 21 fenced code, 22 bullet item, 23 numbered item. Code 10 (blank line) has no
     * parser class here and is refused.
     */
    static MarkdownNode createCodec(byte codeId) {
        switch (codeId) {
            case 11:
                return new ParagraphHandler();
            case 12:
                return new TokenStackHandler();
            case 13:
                return new HorizontalRuleBlock();
            case 14:
                return new HashMarkParser();
            case 15:
                return new HorizontalRule();
            case 16:
                return new AngleBracketRule();
            case 17:
                return new TocEntryField();
            case 18:
                return new PipeTextList();
            case 19:
                return new TableColumnSet();
            case 20:
                return new IndexListValue();
            case 21:
                return new FencedCodeBlock();
            case 22:
                return new BulletListDetector();
            case 23:
                return new NumberedListDetector();
            default:
                throw new IllegalArgumentException("No line parser for block type " + codeId + ".");
        }
    }

    // ---- ODF reading ----

    /**
     * Reads office:automatic-styles of content.xml (or of a chart's content) into the style table:
     * the style kinds office:styles also holds (see OdfStylesReader.readCommonStyle) are read as
     * automatic styles, anything else is skipped.
     */
    static void parseAutomaticStyles(OdfReaderContext context) throws Exception {
        ReaderCursor reader = context.getXmlReader();
        while (reader.moveToNextChild("automatic-styles")) {
            if (!OdfStylesReader.readCommonStyle(context, true))
                reader.skipElement();
        }
    }

    // ---- HTML table, row, shading and background styles (HtmlNodeExporter) ----

    /**
     * The style of an HTML table: margins for its alignment and left indent, its preferred width
     * (in percent, or in points when every size is written), the cell spacing as border-spacing or
     * a collapsed border model, and the table's own borders.
     */
    static StyleBlock tableStyle(Table table, double pageWidth, int widthMode, boolean isNested, boolean roundTrip)
            throws Exception {
        StyleBlock css = new StyleBlock();
        switch (table.getAlignment()) {
            case TableAlignment.CENTER:
                css.setKeyword("margin-left", "auto");
                css.setKeyword("margin-right", "auto");
                break;
            case TableAlignment.RIGHT:
                css.setKeyword("margin-left", "auto");
                css.setLength("margin-right", 0.0, 4);
                break;
            default:
                if (table.getLeftIndent() != 0.0)
                    css.setLength("margin-left", table.getLeftIndent(), 4);
                break;
        }

        PreferredWidth width = table.getPreferredWidth();
        if (width != null && widthMode != HtmlElementSizeOutputMode.NONE) {
            if (width.getType() == PreferredWidthType.PERCENT)
                css.setPercent("width", width.getValue());
            else if (width.getType() == PreferredWidthType.POINTS && widthMode == HtmlElementSizeOutputMode.ALL)
                css.setLength("width", isNested || pageWidth <= 0.0 ? width.getValue() : Math.min(width.getValue(), pageWidth), 4);
        }

        if (table.getAllowCellSpacing() && table.getCellSpacing() > 0.0) {
            css.setLength("border-spacing", table.getCellSpacing(), 4);
        } else {
            css.setKeyword("border-collapse", "collapse");
        }

        Row first = table.getFirstRow();
        if (first != null) {
            BorderCollection borders = first.getRowFormat().getBorders();
            BorderStyleUtils.applyBorders(css, borders.getByBorderType(BorderType.TOP), borders.getByBorderType(BorderType.LEFT),
                    borders.getByBorderType(BorderType.BOTTOM), borders.getByBorderType(BorderType.RIGHT), false,
                    table.getBidi(), roundTrip);
        }
        return css;
    }

    /** The style of an HTML table row: its height, as a minimum unless the height is exact. */
    static StyleBlock rowStyle(RowInfo info) {
        StyleBlock css = new StyleBlock();
        RowFormat format = info.getRow().getRowFormat();
        double height = format.getHeight() + info.getHeightAdjustment();
        if (height > 0.0)
            css.setLength(format.getHeightRule() == HeightRule.EXACTLY ? "height" : "min-height", height, 4);
        return css;
    }

    /** The background colour of a run's shading on an inline style, when it has one. */
    static void writeShading(Shading shading, StyleBlock styles) {
        if (shading == null)
            return;
        com.drarorel.tika.asp.words.internal.Color2 background = shading.getBackgroundPatternColorData();
        if (background != null && !background.isEmpty())
            styles.setColor("background-color", background);
    }

    /**
     * The page background of an HTML document from the document's background shape: its fill
     * colour, and the image of a picture or texture fill as background-image.
     */
    static StyleBlock shapeStyle(Shape shape, ShapeImageWriter imageWriter) throws Exception {
        StyleBlock css = new StyleBlock();
        if (shape.getFilled() && shape.getFillColor() != null)
            css.setColor("background-color", com.drarorel.tika.asp.words.internal.Color2.fromColor(shape.getFillColor()));
        String uri = imageWriter == null ? null : imageWriter.getFillImageUri(shape);
        if (uri != null)
            css.setUrl("background-image", uri);
        return css;
    }

    /**
     * The renderer of a DrawingML shape by the kind of its data: a shape (wps) is laid out with its
     * text, a picture drawn from its blip, a chart (also the newer chart kinds) laid out as a chart,
     * a SmartArt diagram built from its parts; for any other kind the unsupported renderer warns
     * and gives an empty drawing.
     */
    static ResourceResolver createResolver(ShapeBase shape) {
        ShapeWrapper data = shape.getShapeData();
        if (data instanceof DmlShape)
            return new ShapeLayout((DmlShape) data);
        if (data instanceof BlipFill)
            return new PictureRenderer((BlipFill) data);
        if (data instanceof DmlChartSpace)
            return new ChartShapeRenderer(shape);
        if (data instanceof DiagramShape)
            return new SmartArtRenderer((DiagramShape) data);
        return new UnsupportedRenderer(data);
    }

    // ---- Content controls: refreshing their content ----

    /**
     * Shows the current state of a check box content control in its first run: the glyph of the
     * checked or unchecked state in the glyph's font. A check box without a run gets its
     * placeholder content, which shows the state too.
     */
    static void updateCheckboxContent(StructuredDocumentTag tag) throws Exception {
        CheckBoxField box = (CheckBoxField) tag.getProperties();
        CheckBoxGlyph glyph = box.getChecked() ? box.getCheckedGlyph() : box.getUncheckedGlyph();
        if (glyph == null)
            glyph = box.getChecked() ? CheckBoxGlyph.CHECKED : CheckBoxGlyph.UNCHECKED;
        Run run = (Run) tag.getChild(NodeType.RUN, 0, true);
        if (run == null) {
            addPlaceholderContent(tag, false);
            return;
        }
        run.setText(new String(Character.toChars(glyph.getCharCode())));
        run.getRunProperties().setName(glyph.getFontName());
    }

    /**
     * Brings the content of a content control up to date before saving: a control showing its
     * placeholder gets the placeholder content again, a check box shows its state.
     */
    static void refreshContent(StructuredDocumentTag tag) throws Exception {
        if (tag.isShowingPlaceholderText()) {
            tag.removeAllChildren();
            addPlaceholderContent(tag, true);
        } else if (tag.getSdtType() == SdtType.CHECKBOX) {
            updateCheckboxContent(tag);
        }
    }

    /**
     * Reads an ODF line (draw:line) as a line shape (shape type 20) and appends it to parent: its
     * style, position, anchor and transform attributes as for the other drawing shapes, its end
     * points (svg:x1, y1, x2, y2) as its box, its description and title; text inside is not
     * imported. Text properties, when given, go to the shape's run attributes.
     */
    static void convertLine(OdfReaderContext context, CompositeNode parent, RunAttrCollection textProps, String nodeName)
            throws Exception {
        Shape shape = new Shape(context.getDocument());
        if (textProps != null)
            textProps.copyAllWithDefaultsTo(shape.getRunAttrs());

        PropertySource mainProps = new PropertySource();
        PropertySource lineProps = new PropertySource();
        lineProps.set(4155, 20);

        context.setStyleName(null);
        ReaderCursor reader = context.getXmlReader();
        context.parseChildren(reader, lineProps, nodeName);
        double[] extents = new double[4];
        while (reader.moveToNextAttribute()) {
            if (context.parseTransformChild(context, lineProps, nodeName))
                continue;
            int index;
            switch (reader.getLocalName()) {
                case "x1":
                    index = 0;
                    break;
                case "y1":
                    index = 1;
                    break;
                case "x2":
                    index = 2;
                    break;
                case "y2":
                    index = 3;
                    break;
                default:
                    continue;
            }
            extents[index] = LengthUnits.toPoints(reader.getValue());
        }
        reader.moveToElement();
        applyExtents(lineProps, extents);

        OdfFrameConverter.applyGraphicProperties(context, mainProps);
        while (reader.moveToNextChild(nodeName)) {
            if (context.parseDescAndTitle(lineProps))
                continue;
            String localName = reader.getLocalName();
            if (OdfReaderContext.isIgnoredElement(localName) || "list".equals(localName) || "p".equals(localName))
                context.warnImportCurrentTag(1, true, nodeName);
        }

        shape.setShapeAttrs(mainProps);
        lineProps.copyAllTo(shape.getShapeAttrs());
        parent.appendChild(shape);
    }

    // ---- ODF charts to DrawingML charts (ChartShapeConverter) ----

    /**
     * The DrawingML chart type (as ChartShapeInserter numbers them) of an ODF chart class (as
     * ChartParser.parseChartType numbers them: area 0, bar 1, bubble 2, circle 3, filled radar 4,
     * gantt 5, line 6, radar 7, ring 8, scatter 9, stock 10, surface 11), with its 3-D, stacked and
     * percentage options. An ODF bar chart is a column chart. Classes without a DrawingML type of
     * their own take the nearest one with a warning.
     */
    static int toChartType(int odfClass, OdfChartOptions options, IWarningCallback warningCallback) {
        boolean threeD = options.isThreeDimensional();
        int variant = options.isPercentage() ? 2 : options.isStacked() ? 1 : 0;
        switch (odfClass) {
            case 0:
                return (threeD ? 3 : 0) + variant;
            case 1:
                if (!threeD)
                    return 14 + variant;
                return variant == 1 ? 18 : variant == 2 ? 19 : options.isDeep() ? 17 : 20;
            case 2:
                return 12;
            case 3:
                return threeD ? 27 : 26;
            case 4:
                warn(warningCallback, WarningType.DATA_LOSS, WarningSource.ODT, "Filled radar chart is imported as a radar chart.");
                return 30;
            case 5:
                warn(warningCallback, WarningType.DATA_LOSS, WarningSource.ODT, "Gantt chart is imported as a stacked bar chart.");
                return 7;
            case 6:
                return threeD ? 25 : 22 + variant;
            case 7:
                return 30;
            case 8:
                return 21;
            case 9:
                return 31;
            case 10:
                return 32;
            case 11:
                return threeD ? 34 : 33;
            default:
                warn(warningCallback, WarningType.DATA_LOSS, WarningSource.ODT, "Unknown chart class is imported as a column chart.");
                return 14;
        }
    }

    /**
     * The legend position of an ODF legend-position code (ChartParser.parseLegendPosition: 1
     * bottom-end, 2 bottom-start, 3 top-end, 4 top-start, 5 bottom, 6 end, 7 start, 8 top). The
     * corner positions other than top-end have no DrawingML position and take the side's one with
     * a warning.
     */
    static int toLegendPosition(int odfPosition, IWarningCallback warningCallback) {
        switch (odfPosition) {
            case 3:
                return LegendPosition.TOP_RIGHT;
            case 5:
                return LegendPosition.BOTTOM;
            case 6:
                return LegendPosition.RIGHT;
            case 7:
                return LegendPosition.LEFT;
            case 8:
                return LegendPosition.TOP;
            case 1:
            case 2:
                warn(warningCallback, WarningType.DATA_LOSS, WarningSource.ODT, "Legend position is imported as bottom.");
                return LegendPosition.BOTTOM;
            case 4:
                warn(warningCallback, WarningType.DATA_LOSS, WarningSource.ODT, "Legend position is imported as top.");
                return LegendPosition.TOP;
            default:
                return LegendPosition.RIGHT;
        }
    }

    /**
     * The marker symbol of an ODF symbol code (ChartAttributeValueParser.parseSymbolType: 1 square, 2
     * diamond, 3-6 arrows, 7 bow-tie, 8 hourglass, 9 circle, 10 star, 11 x, 12 plus, 13 asterisk,
     * 14 horizontal bar, 15 vertical bar); symbols with no DrawingML twin take the closest shape.
     */
    static int toMarkerSymbol(int odfSymbol) {
        switch (odfSymbol) {
            case 1:
                return MarkerSymbol.SQUARE;
            case 2:
                return MarkerSymbol.DIAMOND;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return MarkerSymbol.TRIANGLE;
            case 9:
                return MarkerSymbol.CIRCLE;
            case 10:
            case 13:
                return MarkerSymbol.STAR;
            case 11:
                return MarkerSymbol.X;
            case 12:
                return MarkerSymbol.PLUS;
            case 14:
                return MarkerSymbol.DASH;
            case 15:
                return MarkerSymbol.PLUS;
            default:
                return MarkerSymbol.DEFAULT;
        }
    }

    /**
     * The tick label position of an ODF axis: none for hidden labels, else by its label position
     * (ChartAttributeValueParser.parseTickPosition: 0 near the axis, 1 near the axis on the other side,
     * 2 outside at the end, 3 outside at the start).
     */
    static int toTickLabelPosition(ChartFrame frame, IWarningCallback warningCallback) {
        ChartStyleProperties props = frame.getChartData();
        Object visible = props.getProperty(59);
        if (Boolean.FALSE.equals(visible))
            return AxisTickLabelPosition.NONE;
        Object position = props.getProperty(3);
        if (!(position instanceof Integer))
            return AxisTickLabelPosition.NEXT_TO_AXIS;
        switch ((Integer) position) {
            case 1:
                warn(warningCallback, WarningType.DATA_LOSS, WarningSource.ODT, "Axis labels on the other side of the axis are imported as high.");
                return AxisTickLabelPosition.HIGH;
            case 2:
                return AxisTickLabelPosition.HIGH;
            case 3:
                return AxisTickLabelPosition.LOW;
            default:
                return AxisTickLabelPosition.NEXT_TO_AXIS;
        }
    }

    // ---- Type and character classes ----

    /**
     * Whether series of an OpenDocument chart class (ChartParser: 0 area ... 11 surface) are
     * filled; line (6), radar (7) and scatter (9) series are drawn as lines only.
     */
    static boolean isFillable(int odfChartType) {
        return odfChartType != 6 && odfChartType != 7 && odfChartType != 9;
    }

    /**
     * Whether a diagram constraint type (Alignments.parseConstraintType) measures along the x axis:
     * ctrX, ctrXOff, l, lMarg, lOff, r, rMarg, rOff, w, wArH, wOff.
     */
    static boolean isHorizontal(int constraintType) {
        switch (constraintType) {
            case 9: case 10: case 19: case 20: case 21: case 24: case 25: case 26: case 61: case 62: case 63:
                return true;
            default:
                return false;
        }
    }

    /** Whether a diagram variable of this constraint type is created on first use: the user variables userA..userZ. */
    static boolean isAutoCreatedType(int constraintType) {
        return constraintType >= 35 && constraintType <= 60;
    }

    /**
     * Whether a diagram constraint type is not a length and so gets no size limit: the font sizes
     * (primFontSz, secFontSz) and the ratios (hArH, wArH, pyraAcctRatio).
     */
    static boolean isUnlimitedType(int constraintType) {
        switch (constraintType) {
            case 17: case 22: case 23: case 27: case 62:
                return true;
            default:
                return false;
        }
    }

    /**
     * The character type of a text node, from its first character: 2 complex script, 3 East
     * Asian, 1 any other (0 is kept for "not computed").
     */
    static int getCharType(char c) {
        switch (StyleUtils.getCharCategory(c)) {
            case 2:
                return 2;
            case 1:
                return 3;
            default:
                return 1;
        }
    }

    /** Whether a character stands as a word of its own when breaking by script: CJK ideographs and kana. */
    static boolean isBreakingChar(char c) {
        return (c >= 0x3040 && c <= 0x30FF) || (c >= 0x3400 && c <= 0x4DBF) || (c >= 0x4E00 && c <= 0x9FFF)
                || (c >= 0xF900 && c <= 0xFAFF);
    }

    /**
     * Characters that end a word even between letters of one class, for a language: the
     * apostrophes in French, Italian and Catalan (l'homme), none elsewhere.
     */
    static String getBreakChars(int languageId) {
        switch (languageId & 0x3FF) {
            case 0x03:
            case 0x0C:
            case 0x10:
                return "'\u2019";
            default:
                return "";
        }
    }

    // ---- Fields, cursors and nodes ----

    /**
     * The \ffres value of a form field: a set check box state (1 or 0) for a check box (override
     * type 1), the set selection for a drop-down (2), else 25 (no result, the default applies).
     */
    static int getFormFieldResult(FormFieldProperties properties, int overrideType) {
        switch (overrideType) {
            case 1:
                return properties.hasLocal(21010) ? (properties.getPrinted() ? 1 : 0) : 25;
            case 2:
                return properties.hasLocal(21070) ? properties.getNumber() : 25;
            default:
                return 25;
        }
    }

    /** Width in twips of the left border of a cell; 0 when it has none. */
    static int getLeftBorderWidth(Cell cell) throws Exception {
        Border border = cell.getCellFormat().getBorders().getLeft();
        return border != null && border.isVisible() ? (int) Math.round(border.getLineWidth() * 20) : 0;
    }

    /** Left padding of a cell in twips. */
    static int getLeftPadding(Cell cell) {
        return (int) Math.round(cell.getCellFormat().getLeftPadding() * 20);
    }

    /** The node just after a field end (where a change after the field goes), or its parent when it is the last child. */
    static Node getPositionAfter(FieldEnd end) {
        return end.getNextSibling() != null ? end.getNextSibling() : end.getParentNode();
    }

    /** First node of a range given by a node: the first child of a composite, else the node itself. */
    static Node getStartNode(Node node) {
        if (node instanceof CompositeNode && ((CompositeNode) node).getFirstChild() != null)
            return ((CompositeNode) node).getFirstChild();
        return node;
    }

    /** Last node of a range given by a node: the last child of a composite, else the node itself. */
    static Node getEndNode(Node node) {
        if (node instanceof CompositeNode && ((CompositeNode) node).getLastChild() != null)
            return ((CompositeNode) node).getLastChild();
        return node;
    }

    /** The node of {@code nodeType} that holds {@code node} (or the node itself when of that type). */
    static Node findRelatedNode(int nodeType, Node node) {
        return getAncestorOrSelf(node, nodeType);
    }

    /** Whether a node is a block-level structured document tag (markup level 2), holding paragraphs. */
    static boolean isContainer(Node node) {
        return node instanceof StructuredDocumentTag && ((StructuredDocumentTag) node).getLevel() == 2;
    }

    /** Whether {@code node} is {@code container} or lies inside it. */
    static boolean isSameContainer(Node node, Node container) {
        return node == container || (node != null && container != null && node.hasAncestorNode(container));
    }

    /**
     * Whether a paragraph's parent is the body of a section that is followed by a section
     * starting on the same page (a continuous break).
     */
    static boolean isSectionBreak(CompositeNode parent) {
        if (parent == null || parent.getNodeType() != NodeType.BODY || !(parent.getParentNode() instanceof Section))
            return false;
        Node next = parent.getParentNode().getNextSibling();
        return next instanceof Section && ((Section) next).getPageSetup().getSectionStart() == SectionStart.CONTINUOUS;
    }

    /** Whether a node is a run the cursor can edit: a run with text that is not deleted. */
    static boolean isEditableRun(Node node) {
        return node instanceof Run && node.getText().length() > 0 && !((Run) node).isDeleteRevision();
    }

    /**
     * Whether a DML shape of kind 6 or 13 is drawn by its single child shape, which then is written
     * in its place.
     */
    static boolean isBoundShape(ShapeBase shape) throws Exception {
        ShapeBase child = shape.getFirstChildShape();
        return child != null && child.getNextSibling() == null;
    }

    // ---- 3D camera presets (ValueParser.parseCameraPreset) ----

    /**
     * The oblique angle (in degrees, as Transform3D.fromAngle takes it) of an oblique camera
     * preset: the direction in which the depth recedes (right 0, top 90, left 180, bottom 270).
     * 0 for the front and the presets that are not oblique.
     */
    static float getRotationAngle(int cameraPreset) {
        int direction;
        if (cameraPreset >= 0 && cameraPreset <= 8)
            direction = cameraPreset; // legacyOblique TopLeft..BottomRight, in reading order
        else if (cameraPreset >= 39 && cameraPreset <= 46)
            direction = cameraPreset - 39 < 4 ? cameraPreset - 39 : cameraPreset - 39 + 1; // no Front
        else
            return 0f;
        switch (direction) {
            case 0: return 135f; // top left
            case 1: return 90f;  // top
            case 2: return 45f;  // top right
            case 3: return 180f; // left
            case 5: return 0f;   // right
            case 6: return 225f; // bottom left
            case 7: return 270f; // bottom
            case 8: return 315f; // bottom right
            default: return 0f;  // front
        }
    }

    /**
     * Camera settings of a preset with its standard rotation (latitude, longitude, revolution):
     * the isometric views turn 45 degrees about y and 35.26 about x towards the named side, the
     * perspective views by their named angle, and the front, oblique and legacy views not at all.
     */
    static RotationSettings getDefaultRotation(int cameraPreset) {
        float lat = 0f, lon = 0f, rev = 0f;
        if (cameraPreset >= 19 && cameraPreset <= 26) {
            // isometric TopUp, TopDown, BottomUp, BottomDown, LeftUp, LeftDown, RightUp, RightDown
            int k = cameraPreset - 19;
            int side = k / 2; // 0 top, 1 bottom, 2 left, 3 right
            lat = side == 1 ? -35.26f : 35.26f;
            lon = side == 3 ? -45f : 45f;
            rev = (k % 2 == 0) ? 0f : 180f;
        } else if (cameraPreset >= 27 && cameraPreset <= 38) {
            // isometricOffAxis 1..4, Left/Right/Top (or Bottom)
            int axis = (cameraPreset - 27) / 3;
            int side = (cameraPreset - 27) % 3;
            lat = axis < 2 ? 18f : -18f;
            lon = (axis % 2 == 0) ? 64f : -64f;
            if (side == 1)
                lon = -lon;
            if (side == 2)
                lat = -lat;
        } else if (cameraPreset >= 47) {
            switch (cameraPreset) {
                case 48: lon = 20f; break;   // perspectiveLeft
                case 49: lon = -20f; break;  // perspectiveRight
                case 50: lat = 20f; break;   // perspectiveAbove
                case 51: lat = -20f; break;  // perspectiveBelow
                case 52: lat = 14f; lon = 20f; break;
                case 53: lat = 14f; lon = -20f; break;
                case 54: lat = 10f; lon = 30f; break;
                case 55: lat = 10f; lon = -30f; break;
                case 56: lat = -10f; lon = 30f; break;
                case 57: lat = -10f; lon = -30f; break;
                case 58: lat = -10f; lon = 40f; break;
                case 59: lat = -10f; lon = -40f; break;
                case 60: lat = 20f; break;   // perspectiveRelaxed
                case 61: lat = 10f; break;   // perspectiveRelaxedModerately
                default: break;              // perspectiveFront
            }
        }
        RotationSettings settings = new RotationSettings();
        settings.setMode(cameraPreset);
        EffectTriple rotation = new EffectTriple();
        rotation.setFirst(Angle.fromAngle(lat * 60000.0));
        rotation.setSecond(Angle.fromAngle(lon * 60000.0));
        rotation.setThird(Angle.fromAngle(rev * 60000.0));
        settings.setShadow(rotation);
        return settings;
    }

    // ---- Shapes replacing other shapes ----

    /** A new DrawingML shape of the same size as source, to take source's content in another form. */
    static Shape createShape(Shape source) throws Exception {
        Shape shape = new Shape(source.getDocument(), (byte) 0);
        shape.setWidth(source.getWidth());
        shape.setHeight(source.getHeight());
        return shape;
    }

    /**
     * Puts target in the place of source: it takes source's placement (position, alignment, wrap,
     * distances, stacking, locks), name, alternative text and character formatting, and goes into
     * the tree just before source, which the caller then removes.
     */
    static void copyAttributes(ShapeBase target, Shape source) throws Exception {
        copyPlacement(target, source);
        if (source.getParentNode() != null)
            source.getParentNode().insertBefore(target, source);
    }

    /** The placement, name, alternative text and character formatting of source, given to target. */
    private static void copyPlacement(ShapeBase target, ShapeBase source) throws Exception {
        target.setWrapType(source.getWrapType());
        target.setWrapSide(source.getWrapSide());
        target.setRelativeHorizontalPosition(source.getRelativeHorizontalPosition());
        target.setRelativeVerticalPosition(source.getRelativeVerticalPosition());
        target.setHorizontalAlignment(source.getHorizontalAlignment());
        target.setVerticalAlignment(source.getVerticalAlignment());
        target.setLeft(source.getLeft());
        target.setTop(source.getTop());
        target.setDistanceTop(source.getDistanceTop());
        target.setDistanceBottom(source.getDistanceBottom());
        target.setDistanceLeft(source.getDistanceLeft());
        target.setDistanceRight(source.getDistanceRight());
        target.setBehindText(source.getBehindText());
        target.setZOrder(source.getZOrder());
        target.setAllowOverlap(source.getAllowOverlap());
        target.setAnchorLocked(source.getAnchorLocked());
        target.setName(source.getName());
        target.setAlternativeText(source.getAlternativeText());
        source.getRunAttrs().copyAllTo(target.getRunAttrs());
    }

    /**
     * The nodes standing for the special character 0 of a binary document, the current page number:
     * a PAGE field (type 33) with the character's formatting, its result left to the next update.
     */
    static Node[] createNodes(DocumentBase document, RunAttrCollection props) throws Exception {
        return new Node[] {
                new FieldStart(document, (RunAttrCollection) props.deepClone(), 33),
                new Run(document, " PAGE ", (RunAttrCollection) props.deepClone()),
                new FieldSeparator(document, (RunAttrCollection) props.deepClone(), 33),
                new FieldEnd(document, (RunAttrCollection) props.deepClone(), 33, true) };
    }

    // ---- Signature line pictures ----

    /** The picture of an unsigned signature line: an X, the line, and the suggested signer and title below it. */
    static byte[] createSignatureLineImage(SignatureLine line) throws Exception {
        return drawSignatureLine(line, null, false);
    }

    /** The picture of a validly signed signature line: as unsigned, with the signer's name over the line and the signing date. */
    static byte[] createValidSignatureImage(SignatureLine line) throws Exception {
        DigitalSignature signature = line.findSignature();
        return drawSignatureLine(line, signature, false);
    }

    /** The picture of a signature line whose signature is not valid: the line marked "Invalid signature" in red. */
    static byte[] createInvalidSignatureImage(SignatureLine line) throws Exception {
        return drawSignatureLine(line, line.findSignature(), true);
    }

    /**
     * Draws a signature line picture the size of its shape at 96 dpi (at least 192 by 96 pixels):
     * an X left above the line, the signature (the signer's name) above the line when signed, the
     * suggested signer, the title and, when asked for and signed, the date below it.
     */
    private static byte[] drawSignatureLine(SignatureLine line, DigitalSignature signature, boolean invalid) throws Exception {
        Shape shape = line.getParent();
        int width = Math.max(192, (int) Math.round(shape == null ? 0 : shape.getWidth() * 96.0 / 72.0));
        int height = Math.max(96, (int) Math.round(shape == null ? 0 : shape.getHeight() * 96.0 / 72.0));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, width, height);

            int lineY = height * 3 / 5;
            int margin = width / 20;
            int fontSize = Math.max(10, height / 8);
            g.setColor(java.awt.Color.BLACK);
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, fontSize * 2));
            g.drawString("X", margin, lineY - fontSize / 2);
            g.drawLine(margin, lineY, width - margin, lineY);

            if (signature != null && !invalid && StringUtil2.isNotEmpty(line.getSigner())) {
                g.setFont(new java.awt.Font(java.awt.Font.SERIF, java.awt.Font.ITALIC, fontSize * 2));
                g.drawString(line.getSigner(), margin + fontSize * 2, lineY - fontSize / 2);
            }

            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, fontSize));
            int y = lineY + fontSize + 2;
            if (StringUtil2.isNotEmpty(line.getSigner())) {
                g.drawString(line.getSigner(), margin, y);
                y += fontSize + 2;
            }
            if (StringUtil2.isNotEmpty(line.getSignerTitle())) {
                g.drawString(line.getSignerTitle(), margin, y);
                y += fontSize + 2;
            }
            if (signature != null && !invalid && line.getShowDate() && signature.getSignTime() != null) {
                g.drawString(new java.text.SimpleDateFormat("M/d/yyyy").format(signature.getSignTime()), margin, y);
            }

            if (invalid) {
                g.setColor(java.awt.Color.RED);
                g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, fontSize * 3 / 2));
                g.drawString("Invalid signature", margin + fontSize * 2, lineY - fontSize / 2);
            }
        } finally {
            g.dispose();
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- Paragraph groups of a binary document ----

    /**
     * Reads the paragraph groups (HTML divisions) of a binary document into the registry, from
     * the second pair of the FIB's 2002 block, in the layout DocWriterHelper.writeRevisionData
     * writes: the count, then for each group its id, its parent's id, its options (1 block quote,
     * 2 body division), a reserved word, its four margins and its four borders (Brc80).
     */
    static void applyRevisionOptions(DocumentModel fib, com.drarorel.tika.asp.words.internal.BinaryReader tableStream, BlockRegistry groups) throws Exception {
        if (fib.checkerInfo.secondGroup.second == 0)
            return;
        tableStream.getBaseStream().setPosition(fib.checkerInfo.secondGroup.first);
        int count = tableStream.readInt32();
        for (int i = 0; i < count; i++) {
            WebDivision group = new WebDivision(tableStream.readInt32());
            group.setParentId(tableStream.readInt32());
            group.setHeight(tableStream.readUInt16() & 0xFFFF);
            tableStream.readUInt16();
            for (int key : DocWriterHelper.GROUP_MARGIN_KEYS)
                group.getAttributes().setLocal(key, Integer.valueOf(tableStream.readInt32()));
            for (int key : DocWriterHelper.GROUP_BORDER_KEYS)
                group.getAttributes().setLocal(key, readBorderV2(tableStream, null));
            // Zero margins and default borders are dropped, as when the divisions are read from
            // web settings.
            group.removeEmptyAttributes();
            groups.register(group);
        }
    }

    // ---- Web frameset of a binary document (RgDofr) ----

    /**
     * Reads the web frameset of a binary document from the seventh pair of the FIB's 2000 block
     * (RgDofr), in the layout DocWriterHelper.writeFrameset writes: the frame records of the tree,
     * a parent before its children. Gives null when the pair is empty or its records are not in
     * that layout (their bytes are also kept whole as the document's aux bytes, which a DOC save
     * writes back).
     */
    static Attachment readFrameset(DocumentModel fib, com.drarorel.tika.asp.words.internal.BinaryReader tableStream) throws Exception {
        PartRef records = fib.supplementalInfo.seventhFlag;
        if (records.second <= 0)
            return null;
        tableStream.getBaseStream().setPosition(records.first);
        java.nio.ByteBuffer data = java.nio.ByteBuffer.wrap(tableStream.readBytes(records.second)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        try {
            return readFrameRecord(data, 0);
        } catch (java.nio.BufferUnderflowException e) {
            return null;
        }
    }

    /**
     * Reads one frame record at the buffer's position and, for a frameset, the records of its
     * children that follow it. Gives null for a record that does not fit the layout.
     */
    private static Attachment readFrameRecord(java.nio.ByteBuffer data, int depth) {
        int start = data.position();
        if (depth > DocWriterHelper.MAX_FRAME_DEPTH || data.remaining() < DocWriterHelper.FRAME_RECORD_SIZE)
            return null;
        int cb = data.getInt();
        int dofrt = data.getInt();
        if (dofrt != DocWriterHelper.DOFRT_FRAMESET && dofrt != DocWriterHelper.DOFRT_FRAME)
            return null;
        if (cb < DocWriterHelper.FRAME_RECORD_SIZE || cb > data.limit() - start)
            return null;

        Attachment frame = new Attachment();
        int childCount = data.getShort() & 0xFFFF;
        frame.setOffset(data.getShort());
        frame.setLevel(data.getShort());
        frame.setStep(data.getInt());
        frame.setScale(data.getShort());
        frame.setExtent(data.getInt());
        frame.setKind(data.getInt());
        int flags = data.getShort();
        frame.setLocked((flags & 1) != 0);
        frame.setHidden((flags & 2) != 0);
        frame.setSize(data.getInt());
        frame.setCount(data.getInt());
        frame.setPosition(data.getShort());

        // The strings end with the record: one running past it gives an underflow.
        int limit = data.limit();
        data.limit(start + cb);
        frame.setTitle(readFrameString(data));
        frame.setName(readFrameString(data));
        frame.setFileName(readFrameString(data));
        data.limit(limit);
        data.position(start + cb);

        if (dofrt == DocWriterHelper.DOFRT_FRAMESET) {
            for (int i = 0; i < childCount; i++) {
                Attachment child = readFrameRecord(data, depth + 1);
                if (child == null)
                    return null;
                frame.getChildren().add(child);
            }
        }
        return frame;
    }

    /** A string of a frame record: its length in characters (0xFFFF for none), then UTF-16LE. */
    private static String readFrameString(java.nio.ByteBuffer data) {
        int cch = data.getShort() & 0xFFFF;
        if (cch == 0xFFFF)
            return null;
        byte[] chars = new byte[cch * 2];
        data.get(chars);
        return new String(chars, java.nio.charset.StandardCharsets.UTF_16LE);
    }

    // ---- Form field data (FFData) ----

    /**
     * Reads binary form field data (the FFData structure of a w:fldData or a DOC data stream) into
     * form field properties, with the same meaning FormFieldReader gives the w:ffData elements:
     * the version, the bits (type, result, own help and status text, protection, exact size, text
     * type, calculate on exit, list box), the maximum length, the check box size, then the name,
     * default text, default state or index, text format, help and status texts, the macros and the
     * drop-down entries. Data too short for the structure gives the properties read so far.
     */
    static FormFieldProperties parseFormFieldData(byte[] data) {
        FormFieldProperties props = new FormFieldProperties();
        if (data == null || data.length < 10)
            return props;
        int[] pos = {4};
        int bits = readUInt16(data, pos);
        int type = bits & 0x3;
        int result = (bits >> 2) & 0x1F;
        boolean ownHelp = (bits & 0x80) != 0;
        boolean ownStatus = (bits & 0x100) != 0;
        boolean protect = (bits & 0x200) != 0;
        boolean exactSize = (bits & 0x400) != 0;
        int textType = (bits >> 11) & 0x7;
        boolean recalc = (bits & 0x4000) != 0;
        int maxLength = readUInt16(data, pos);
        int size = readUInt16(data, pos);

        props.setEnabled(!protect);
        props.setVisible(recalc);
        props.setName(readXstz(data, pos));
        if (type == 0) {
            props.setTextInputType(textType);
            props.setMaxLength(maxLength);
            props.setTextInputDefault(readXstz(data, pos));
        } else {
            int defaultValue = readUInt16(data, pos);
            if (type == 1) {
                props.setFilled(defaultValue != 0);
                props.setBordered(!exactSize);
                if (exactSize)
                    props.setWidth(size);
                // Result 25 means the check box shows its default state.
                props.setPrinted(result == 25 ? defaultValue != 0 : result == 1);
            } else {
                props.setResultIndex(defaultValue);
                props.setNumber(result);
            }
        }
        String format = readXstz(data, pos);
        if (type == 0)
            props.setTextInputFormat(format);
        props.setLocked(ownHelp);
        props.setHelpText(readXstz(data, pos));
        props.setCalculated(ownStatus);
        props.setStatusText(readXstz(data, pos));
        props.setEntryMacro(readXstz(data, pos));
        props.setExitMacro(readXstz(data, pos));
        if (type == 2 && pos[0] + 6 <= data.length) {
            readUInt16(data, pos); // fExtend, 0xFFFF for Unicode strings
            int count = readUInt16(data, pos);
            readUInt16(data, pos); // cbExtra
            for (int i = 0; i < count && pos[0] + 2 <= data.length; i++) {
                int cch = readUInt16(data, pos);
                props.getDropDownItems().add(readUtf16(data, pos, cch));
            }
        }
        return props;
    }

    private static int readUInt16(byte[] data, int[] pos) {
        if (pos[0] + 2 > data.length) {
            pos[0] = data.length;
            return 0;
        }
        int value = (data[pos[0]] & 0xFF) | (data[pos[0] + 1] & 0xFF) << 8;
        pos[0] += 2;
        return value;
    }

    private static String readUtf16(byte[] data, int[] pos, int cch) {
        int count = Math.max(0, Math.min(cch, (data.length - pos[0]) / 2));
        String text = new String(data, pos[0], count * 2, java.nio.charset.StandardCharsets.UTF_16LE);
        pos[0] += count * 2;
        return text;
    }

    /** An Xstz: a character count, that many UTF-16 characters and a null terminator. */
    private static String readXstz(byte[] data, int[] pos) {
        if (pos[0] + 2 > data.length)
            return null;
        int cch = readUInt16(data, pos);
        String text = readUtf16(data, pos, cch);
        readUInt16(data, pos);
        return text;
    }

    /** The font format of fixed HTML output: TTF (1) stays, anything else is WOFF (0). */
    static int toFontFormat(int fontFormat) {
        return fontFormat == 1 ? 1 : 0;
    }

    /**
     * An OfficeMath node as Office Math markup (m:oMathPara or m:oMath with its objects and math
     * runs), as kept with a shape that shows the equation. With {@code declareNamespaces} the root
     * declares the math and WordprocessingML namespaces.
     */
    static String serializeMath(OfficeMath math, boolean declareNamespaces) throws Exception {
        com.drarorel.tika.asp.words.internal.ByteBuffer2 buffer = new com.drarorel.tika.asp.words.internal.ByteBuffer2();
        WordXmlWriter writer = new WordXmlWriter(buffer, com.drarorel.tika.asp.words.internal.Encodings.getUtf8(), false, false);
        writeMathObjectStart(math.getMathObject(), writer, declareNamespaces);
        writeMathContent(math, writer);
        writer.endElement();
        writer.flush();
        return new String(buffer.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static void writeMathContent(OfficeMath math, WordXmlWriter writer) throws Exception {
        for (Node child = math.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof OfficeMath) {
                OfficeMath inner = (OfficeMath) child;
                writeMathObjectStart(inner.getMathObject(), writer);
                writeMathContent(inner, writer);
                writer.endElement();
            } else if (child instanceof Run) {
                writer.writeStartElement("m:r");
                writer.writeStartElement("m:t");
                writer.writeText(((Run) child).getText());
                writer.endElement();
                writer.endElement();
            }
        }
    }

    // ---- VML shapes converted to DrawingML (VmlToDmlShapeConverter) ----

    /**
     * The DrawingML outline of the shape being converted, taken from its VML stroke: on or off, and
     * when on its weight, colour, dash, join, end cap, compound style, arrows and opacity (both
     * kinds of line use the same values for these).
     */
    static LineFormat createLineFormat(VmlToDmlShapeConverter converter, Shape target) {
        Stroke stroke = ((Shape) converter.getShape()).getStroke();
        LineFormat line = new LineFormat();
        if (!stroke.getOn()) {
            line.setOn(false);
            return line;
        }
        line.setWeight(stroke.getWeight());
        line.setColor(stroke.getColorSpec());
        line.setDashStyle(stroke.getDashStyle());
        line.setJoinStyle(stroke.getJoinStyle());
        line.setEndCap(stroke.getEndCap());
        line.setLineStyle(stroke.getLineStyle());
        line.setStartArrowType(stroke.getStartArrowType());
        line.setStartArrowWidth(stroke.getStartArrowWidth());
        line.setStartArrowLength(stroke.getStartArrowLength());
        line.setEndArrowType(stroke.getEndArrowType());
        line.setEndArrowWidth(stroke.getEndArrowWidth());
        line.setEndArrowLength(stroke.getEndArrowLength());
        line.setOpacity(stroke.getOpacity());
        return line;
    }

    /** Gives the converted DrawingML shape its outline. */
    static void applyLineFormat(LineFormat line, Shape target, VmlToDmlShapeConverter converter) {
        if (target.getShapeData() instanceof ShapeProperties)
            ((ShapeProperties) target.getShapeData()).setLineFormat(line);
    }

    // ---- Polygons ----

    /**
     * The part of {@code subject} inside {@code clip}, as an array of polygons (empty when they do
     * not overlap). The rectangular one of the two is the clip (Sutherland-Hodgman); when neither
     * is rectangular, the subject is clipped to the bounds of {@code clip}.
     */
    static Polygon[] intersect(Polygon subject, Polygon clip) {
        if (subject == null || clip == null)
            return null;
        if (!clip.isRectangle() && subject.isRectangle()) {
            Polygon swap = subject;
            subject = clip;
            clip = swap;
        }
        com.drarorel.tika.asp.words.internal.Rect r = clip.getBounds();
        long[] points = subject.getPackedPoints();
        for (int edge = 0; edge < 4 && points.length > 0; edge++) {
            java.util.ArrayList<Long> out = new java.util.ArrayList<>();
            for (int i = 0; i < points.length; i++) {
                long current = points[i];
                long previous = points[(i + points.length - 1) % points.length];
                boolean currentIn = insideEdge(current, edge, r);
                boolean previousIn = insideEdge(previous, edge, r);
                if (currentIn) {
                    if (!previousIn)
                        out.add(crossEdge(previous, current, edge, r));
                    out.add(current);
                } else if (previousIn) {
                    out.add(crossEdge(previous, current, edge, r));
                }
            }
            points = new long[out.size()];
            for (int i = 0; i < points.length; i++)
                points[i] = out.get(i);
        }
        if (points.length < 3)
            return new Polygon[0];
        return new Polygon[]{new Polygon(points)};
    }

    private static int pointX(long point) {
        return (int) point;
    }

    private static int pointY(long point) {
        return (int) (point >> 32);
    }

    /** Edges 0 left, 1 top, 2 right, 3 bottom of {@code r}. */
    private static boolean insideEdge(long point, int edge, com.drarorel.tika.asp.words.internal.Rect r) {
        switch (edge) {
            case 0: return pointX(point) >= r.getLeft();
            case 1: return pointY(point) >= r.getTop();
            case 2: return pointX(point) <= r.getRight();
            default: return pointY(point) <= r.getBottom();
        }
    }

    private static long crossEdge(long from, long to, int edge, com.drarorel.tika.asp.words.internal.Rect r) {
        double x0 = pointX(from), y0 = pointY(from), x1 = pointX(to), y1 = pointY(to);
        double x, y;
        if (edge == 0 || edge == 2) {
            x = edge == 0 ? r.getLeft() : r.getRight();
            y = x1 == x0 ? y0 : y0 + (y1 - y0) * (x - x0) / (x1 - x0);
        } else {
            y = edge == 1 ? r.getTop() : r.getBottom();
            x = y1 == y0 ? x0 : x0 + (x1 - x0) * (y - y0) / (y1 - y0);
        }
        return com.drarorel.tika.asp.words.internal.NodeUtils.packPoint((int) Math.round(x), (int) Math.round(y));
    }

    // ---- Charts in shapes ----

    /** The converter that turns OpenDocument chart objects into chart shapes. */
    static ShapeTransformer getShapeTransformer() {
        return new ChartShapeConverter();
    }

    /** The shape transformer a save uses for its shapes (the OpenDocument chart converter). */
    static ShapeTransformer getShapeSettings() {
        return getShapeTransformer();
    }

    /** Position of a chart shape among the chart shapes of its document, in document order; -1 when not found. */
    static int getChartIndex(Shape chartShape) {
        int index = 0;
        for (Object node : chartShape.getDocument().getChildNodes(NodeType.SHAPE, true)) {
            if (node == chartShape)
                return index;
            if (((Shape) node).hasChart())
                index++;
        }
        return -1;
    }

    /** The series of the chart of a shape, in order. */
    static ChartSeries[] getChartSeries(Shape chartShape) {
        ChartSeriesCollection collection = chartShape.getChart().getSeries();
        ChartSeries[] series = new ChartSeries[collection.getCount()];
        for (int i = 0; i < series.length; i++)
            series[i] = collection.get(i);
        return series;
    }

    /** Position of a series in the chart of a shape; -1 when it is not one of its series. */
    static int getSeriesIndex(Shape chartShape, ChartSeries series) {
        ChartSeriesCollection collection = chartShape.getChart().getSeries();
        for (int i = 0; i < collection.getCount(); i++) {
            if (collection.get(i) == series)
                return i;
        }
        return -1;
    }

    // ---- Shape drawing tests ----

    /** Whether a shape is a picture shape (type 75): its drawing is its geometry holding the image. */
    static boolean isGeometryOnly(Shape shape) {
        return shape.getShapeType() == 75;
    }

    /** Whether a shape is flipped horizontally or vertically. */
    static boolean isFlipped(Shape shape) {
        return shape.getFlipOrientation() != 0;
    }

    /** Whether a shape's fill is switched on and is an image (tile or frame fill type 2 or 3) with image bytes. */
    static boolean isImageFilled(Shape shape) throws Exception {
        Fill fill = shape.getFill();
        if (fill == null || !fill.getOn())
            return false;
        int fillType = shape.getFillTypeAttr();
        return (fillType == 2 || fillType == 3) && fill.getImageBytes() != null;
    }

    /**
     * The context's scale applied about the centre of rect (FillUtil.transformAt): a fill or a
     * tagged shape drawn in rect follows a scaled or mirrored context and still covers rect.
     */
    static com.drarorel.tika.asp.words.internal.Transform computeTransform(RenderContext2 context,
            com.drarorel.tika.asp.words.internal.RectF rect) {
        return FillUtil.transformAt(context, com.drarorel.tika.asp.words.internal.FixedPoint.pack(
                (rect.getLeft() + rect.getRight()) / 2f, (rect.getTop() + rect.getBottom()) / 2f));
    }

    // ---- Rendering drawings to images ----

    /**
     * Renders a drawing to a PNG image at {@code dpi}: the bounds given (the drawing's own bounds
     * when empty) in drawing units, {@code unitsPerPoint} of them to a point, are drawn by the
     * renderer over the background (none for an empty colour).
     */
    static byte[] render(com.drarorel.tika.asp.words.internal.DrawCanvas canvas, float dpi,
            com.drarorel.tika.asp.words.internal.Color2 background, int unitsPerPoint, LayoutRenderer renderer,
            com.drarorel.tika.asp.words.internal.RectF bounds) throws Exception {
        if (bounds == null || bounds.isEmpty())
            bounds = BoundsCollector.computeBounds(canvas);
        float scale = dpi / 72.0f / Math.max(1, unitsPerPoint);
        int width = Math.max(1, (int) Math.ceil(bounds.getWidth() * scale));
        int height = Math.max(1, (int) Math.ceil(bounds.getHeight() * scale));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
            if (background != null && !background.isEmpty()) {
                g.setColor(background.toColor());
                g.fillRect(0, 0, width, height);
            }
            g.scale(scale, scale);
            g.translate(-bounds.getX(), -bounds.getY());
            renderer.renderAtScale(canvas, com.drarorel.tika.asp.words.internal.FixedPoint.pack(bounds.getWidth(),
                    bounds.getHeight()), g, 0.0f, 0.0f, 1.0f);
        } finally {
            g.dispose();
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** As {@link #render(com.drarorel.tika.asp.words.internal.DrawCanvas, float, com.drarorel.tika.asp.words.internal.Color2, int, LayoutRenderer, com.drarorel.tika.asp.words.internal.RectF)}, with a renderer over the fonts. */
    static byte[] render(com.drarorel.tika.asp.words.internal.DrawCanvas canvas, float dpi,
            com.drarorel.tika.asp.words.internal.Color2 background, int unitsPerPoint,
            com.drarorel.tika.asp.words.internal.FontFactory fonts, com.drarorel.tika.asp.words.internal.RectF bounds)
            throws Exception {
        return render(canvas, dpi, background, unitsPerPoint, new LayoutRenderer((FontResolver) fonts), bounds);
    }

    static byte[] renderToBytes(com.drarorel.tika.asp.words.internal.DrawCanvas canvas, float dpi,
            com.drarorel.tika.asp.words.internal.Color2 background, int unitsPerPoint, FontResolver fonts,
            com.drarorel.tika.asp.words.internal.RectF bounds) throws Exception {
        return render(canvas, dpi, background, unitsPerPoint, new LayoutRenderer(fonts), bounds);
    }

    /** A drawing laid out in points within the given bounds, as a transparent PNG at {@code dpi}. */
    static byte[] renderToBytes(com.drarorel.tika.asp.words.internal.DrawCanvas canvas,
            com.drarorel.tika.asp.words.internal.RectF bounds, float dpi) throws Exception {
        return render(canvas, dpi, com.drarorel.tika.asp.words.internal.Color2.EMPTY, 1, new LayoutRenderer((FontResolver) null), bounds);
    }

    /** A shape as a PNG image, with the image options of the save when it has them. */
    static byte[] renderToBytes(ShapeRenderer renderer, DocumentShapeState state) throws Exception {
        ImageSaveOptions options = state != null && state.saveOptions instanceof ImageSaveOptions
                ? (ImageSaveOptions) state.saveOptions : new ImageSaveOptions(SaveFormat.PNG);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        renderer.save(out, options);
        return out.toByteArray();
    }

    // ---- Chart legend keys and labels ----

    /**
     * The key of a legend entry for a series drawn as a line (line, scatter and radar charts): a
     * horizontal line with the point's line format across the key width, at half the key height,
     * which the legend stretches to its final width. lineKey false gives the filled square key.
     * The key height is 0.6 of the entry's font size.
     */
    static ShapeResizer createLabel(boolean withFormat, boolean lineKey, int index, ChartDataPoint point, float keyWidth,
            double fontSize, ChartBuildContext context) throws Exception {
        if (lineKey)
            return createLineKey(index, point, keyWidth, (float) fontSize * 0.6f, context);
        return createSquareKey(index, point, null, (float) fontSize * 0.6f, context);
    }

    /** The key of a line series entry (see createLabel); a clipped chart draws it the same way. */
    static ShapeResizer createClippedLabel(boolean withFormat, boolean clipped, int index, ChartDataPoint point,
            float keyWidth, double fontSize, ChartBuildContext context) throws Exception {
        return createLineKey(index, point, keyWidth, (float) fontSize * 0.6f, context);
    }

    /** The key of a series drawn as an area: a square of 0.6 of the font size filled like the point. */
    static ShapeResizer createLabel(int index, ChartDataPoint point, float keyWidth, double fontSize,
            ChartBuildContext context) throws Exception {
        return createSquareKey(index, point, null, (float) fontSize * 0.6f, context);
    }

    /** The key of a stock (high-low-close) series: its line, as for a line series. */
    static ShapeResizer createPointShape(int index, ChartDataPoint point, float keyWidth, double fontSize,
            ChartBuildContext context) throws Exception {
        return createLineKey(index, point, keyWidth, (float) fontSize * 0.6f, context);
    }

    /**
     * The legend key drawn in a data label: a square as high as the label text, formatted like the
     * point (coloured by colorIndex). keyColor, the percentage the label's font gives, is not used
     * for the square.
     */
    static ShapeResizer createLegendKey(ChartGroupBase group, int colorIndex, ChartDataPoint point, float keySize,
            double keyColor, ChartBuildContext context) throws Exception {
        return createSquareKey(colorIndex, point, null, keySize, context);
    }

    /** The key of an area chart entry from the series' format: a square of the key width. */
    static ShapeResizer createLegendSymbol(ChartShapeProperties format, int index, float keyWidth, boolean stacked,
            ChartBuildContext context) throws Exception {
        float size = AxisFormats.textHeight(new ChartDataSource(), context) * 0.6f;
        return createSquareKey(index, null, format, Math.min(keyWidth, size), context);
    }

    private static ShapeResizer createLineKey(int index, ChartDataPoint point, float width, float height,
            ChartBuildContext context) throws Exception {
        com.drarorel.tika.asp.words.internal.DrawCanvas canvas = new com.drarorel.tika.asp.words.internal.DrawCanvas();
        com.drarorel.tika.asp.words.internal.ShapeNode line = new com.drarorel.tika.asp.words.internal.ShapeNode(
                com.drarorel.tika.asp.words.internal.Path.createLine(
                        com.drarorel.tika.asp.words.internal.FixedPoint.pack(0f, height / 2f),
                        com.drarorel.tika.asp.words.internal.FixedPoint.pack(width, height / 2f)));
        AxisFormats.applyLineFormat(line, canvas, point, context.getMetrics().getTheme(), index);
        canvas.append(line);
        // Behaviour 1: the line is stretched to a new width, the height is kept.
        return new ShapeResizer(canvas, width, height, 1);
    }

    private static ShapeResizer createSquareKey(int index, ChartDataPoint point, ChartShapeProperties format, float size,
            ChartBuildContext context) throws Exception {
        com.drarorel.tika.asp.words.internal.DrawCanvas canvas = new com.drarorel.tika.asp.words.internal.DrawCanvas();
        com.drarorel.tika.asp.words.internal.ShapeNode square = com.drarorel.tika.asp.words.internal.ShapeNode.ofRectangle(
                new com.drarorel.tika.asp.words.internal.RectF(0f, 0f, size, size));
        if (point != null)
            AxisFormats.applyPointStroke(square, point, context.getMetrics().getTheme(), index);
        else
            AxisFormats.applyAxisStroke(square, format != null ? format : new ChartShapeProperties(), null,
                    context.getMetrics().getTheme(), index);
        canvas.append(square);
        return new ShapeResizer(canvas, size, size, 0);
    }

    /**
     * A label of a chart axis value as a text shape (see TextShapeBuilder), laid out in the given
     * width with the axis' text properties and label format.
     */
    static TextShapeBuilder createLabel(ChartValuePoint value, float width, ChartDataSource textProperties,
            ChartShapeProperties labelFormat, ChartBuildContext context) throws Exception {
        return TextShapeBuilder.build(AxisFormats.toTitle(AxisFormats.cellText(value, 0)),
                createLayoutContext(textProperties, labelFormat, width, context), context, true);
    }

    /**
     * The size (width in the low half, height in the high half, as packed floats) of the label of
     * a value cut to maxLength characters (see AxisFormats.cellText), laid out in the given width.
     */
    static long computeCellExtent(ChartValuePoint value, float width, int maxLength, ChartDataSource textProperties,
            ChartBuildContext context) throws Exception {
        TextShapeBuilder label = TextShapeBuilder.build(AxisFormats.toTitle(AxisFormats.cellText(value, maxLength)),
                createLayoutContext(textProperties, new ChartShapeProperties(), width, context), context, true);
        return com.drarorel.tika.asp.words.internal.FloatUtil.packFloats(label.getBounds().getWidth(), label.getBounds().getHeight());
    }

    private static LayoutContext createLayoutContext(ChartDataSource textProperties, ChartShapeProperties labelFormat,
            float width, ChartBuildContext context) throws Exception {
        return new LayoutContext(textProperties, labelFormat, context.getMetrics().getTextBodyStyle().getBaseText(),
                context.getMetrics().getTextBodyStyle().getPrimaryFrame(), context.getMetrics().getParagraphStyle(),
                width);
    }

    // ---- ODF chart styles to DrawingML chart formatting (ChartShapeConverter) ----

    /** The fill and outline a chart part's ODF graphic style gives, set on the part's format (only what the style sets). */
    static void copyFormatting(ChartNode style, ChartShapeProperties target) {
        copyFormatting(style, target, false);
    }

    /**
     * The fill and outline of an ODF chart style, read from the drawing attributes of its graphic
     * properties, on a DrawingML shape format. The fill: none when the style is not filled, else a
     * solid fill of the fill colour (with the fill opacity); the outline: off when the style has
     * no stroke, else the stroke colour, weight and dash. A part the style does not set is left as
     * it is, unless withDefaults, when it takes the drawing defaults (white fill, a 0.75 point line).
     */
    static void copyFormatting(ChartNode style, ChartShapeProperties target, boolean withDefaults) {
        if (style == null || target == null || style.getProperties() == null)
            return;
        PropertySource attrs = style.getProperties();

        if (withDefaults || attrs.containsKey(443) || attrs.containsKey(384) || attrs.containsKey(385)) {
            if (!(Boolean) attrs.getValueOrDefault(443)) {
                target.setFillFormat(new NoShading());
            } else {
                com.drarorel.tika.asp.words.internal.Color2 color = (com.drarorel.tika.asp.words.internal.Color2) attrs.getValueOrDefault(385);
                int opacity = (Integer) attrs.getValueOrDefault(386);
                int alpha = Math.max(0, Math.min(255, (int) Math.round(color.getAlpha() * (opacity / 65536.0))));
                ShadingAdapter fill = new ShadingAdapter();
                fill.setStrategy(DmlColor.fromSolid(com.drarorel.tika.asp.words.internal.Color2.fromArgb(alpha,
                        color.getRed(), color.getGreen(), color.getBlue())));
                target.setFillFormat(fill);
            }
        }

        if (withDefaults || attrs.containsKey(508) || attrs.containsKey(448) || attrs.containsKey(459) || attrs.containsKey(462)) {
            LineFormat line = new LineFormat();
            if (!(Boolean) attrs.getValueOrDefault(508)) {
                line.setOn(false);
            } else {
                line.setWeight(((Integer) attrs.getValueOrDefault(459)) / 12700.0);
                com.drarorel.tika.asp.words.internal.Color2 color = (com.drarorel.tika.asp.words.internal.Color2) attrs.getValueOrDefault(448);
                if (color != null && !color.isEmpty())
                    line.setColor(color);
                if (attrs.containsKey(462))
                    line.setDashStyle((Integer) attrs.get(462));
            }
            target.setLineFormat(line);
        }
    }

    /**
     * The text formatting of an ODF chart style (its run properties) on DrawingML run properties,
     * only what the style sets: bold, italic, the size (half-points to points), the underline, the
     * ascii typeface as the latin font and the colour as a solid text fill.
     */
    static void copyFormatting(RunAttrCollection style, RunProperties target) {
        if (style == null || target == null)
            return;
        if (style.containsKey(60))
            target.setBold(style.getBold().toBool());
        if (style.containsKey(70))
            target.setItalic(style.getItalic().toBool());
        if (style.containsKey(190))
            target.setScale(style.getSize() / 2.0);
        if (style.containsKey(140))
            target.setUnderline(toTextUnderline(style.getUnderline()));
        if (style.containsKey(230) && style.getNameAscii() != null) {
            TextStyle face = new TextStyle();
            face.setFontName(style.getNameAscii());
            target.setFont(face);
        }
        if (style.containsKey(160)) {
            com.drarorel.tika.asp.words.internal.Color2 color = style.getColor();
            if (color != null && !color.isEmpty()) {
                ShadingAdapter fill = new ShadingAdapter();
                fill.setStrategy(DmlColor.fromSolid(color));
                target.setFill(fill);
            }
        }
    }

    /** A Word underline (Underline) as its index in TEXT_UNDERLINES, the DrawingML u values. */
    private static int toTextUnderline(int underline) {
        switch (underline) {
            case Underline.NONE: return 0;
            case Underline.WORDS: return 1;
            case Underline.DOUBLE: return 3;
            case Underline.THICK: return 4;
            case Underline.DOTTED: return 5;
            case Underline.DOTTED_HEAVY: return 6;
            case Underline.DASH: return 7;
            case Underline.DASH_HEAVY: return 8;
            case Underline.DASH_LONG: return 9;
            case Underline.DASH_LONG_HEAVY: return 10;
            case Underline.DOT_DASH: return 11;
            case Underline.DOT_DASH_HEAVY: return 12;
            case Underline.DOT_DOT_DASH: return 13;
            case Underline.DOT_DOT_DASH_HEAVY: return 14;
            case Underline.WAVY: return 15;
            case Underline.WAVY_HEAVY: return 16;
            case Underline.WAVY_DOUBLE: return 17;
            default: return 2;
        }
    }

    // ---- Fields, mail merge, import and export ----

    /**
     * The range an argument stands for, without the quotes around it: a quote just inside either
     * end (in a run) is left out. EMPTY when nothing remains.
     */
    static CursorRange findRange(CursorRange range) throws Exception {
        if (range == null || range == CursorRange.EMPTY || range.isEmpty())
            return CursorRange.EMPTY;
        NodeCursor start = range.getStartPosition().copy();
        NodeCursor end = range.getEndPosition().copy();
        if (start.getNode() instanceof Run && !start.isAtEnd()) {
            String text = start.getNode().getText();
            int offset = start.getOffset();
            if (offset >= 0 && offset < text.length() && text.charAt(offset) == '"')
                start.setOffset(offset + 1);
        }
        if (end.getNode() instanceof Run && end.getOffset() > 0) {
            String text = end.getNode().getText();
            int offset = end.getOffset();
            if (offset <= text.length() && text.charAt(offset - 1) == '"')
                end.setOffset(offset - 1);
        }
        CursorRange result = new CursorRange(start, end);
        return result.isEmpty() ? CursorRange.EMPTY : result;
    }

    /**
     * Finishes a field read from a binary document. An INCLUDEPICTURE field (types 55 and 67) with
     * a picture in its result becomes the picture alone, unless the load options keep such fields:
     * the picture takes the source name from the field code (when it is not a link itself) and the
     * field characters and code are removed. An EQ field (49) is parsed into its equation.
     */
    static void finishField(FieldParts parts, Shape fieldShape, LoadOptions loadOptions) throws Exception {
        switch (parts.getFieldType()) {
            case 55:
            case 67:
                if (fieldShape == null || parts.getStart() == null || (loadOptions != null && loadOptions.getPreserveIncludePictureField()))
                    return;
                if (!fieldShape.getBehindText())
                    fieldShape.setWrapType(0);
                if (!fieldShape.getImageData().isLink())
                    fieldShape.getImageData().setSourceFullName(IncludeTextSpec.fromField(parts).getSourceFullName());
                Node next;
                for (Node current = parts.getStart(); current != null && current != parts.getEnd().getNextSibling(); current = next) {
                    next = current.getNextSibling();
                    // The picture (and a group holding it) stays; everything else of the field goes.
                    if (current.getNodeType() != NodeType.SHAPE && current.getNodeType() != NodeType.GROUP_SHAPE)
                        current.remove();
                }
                break;
            case 49:
                if (parts.getStart() != null)
                    EquationFieldConverter.parseEquationField(parts);
                break;
            default:
                break;
        }
    }

    /**
     * Prepares a merge field for its merged result: takes the field's result lock, which removes
     * the old result; the command that writes the merged value releases it when it runs.
     */
    static void finishFieldMerge(FieldMergeField field, MailMerge mailMerge) throws Exception {
        if (field.getOwner() != null)
            field.getOwner().acquireLock();
    }

    /** Drops the theme colour references of a shading, so its colours stay as they are. */
    private static void clearThemeColors(Shading shading) {
        if (shading == null)
            return;
        shading.setBackgroundThemeColor(null);
        shading.setBackgroundThemeTint(null);
        shading.setBackgroundThemeShade(null);
        shading.setForegroundThemeColor(null);
        shading.setForegroundThemeTint(null);
        shading.setForegroundThemeShade(null);
    }

    /** Drops the theme colour reference (colour, shade, tint) of a border, so its colour stays as it is. */
    private static void clearThemeColors(Border border) {
        if (border == null)
            return;
        border.setArtId(null);
        border.setArtFontName(null);
        border.setArtFileName(null);
    }

    /**
     * Keeps the colours of an imported cell as they were in the source: its shading and borders
     * lose their theme colour references, so the destination theme does not recolour them.
     */
    static void fixCellFormat(Cell cell) {
        CellProperties properties = cell.getCellAttributes();
        if (properties.containsKey(3170))
            clearThemeColors(properties.getShading());
        for (int key : CellProperties.borderKeys)
            clearThemeColors((Border) properties.get(key));
    }

    /** The same for an imported row: its shading and borders keep their colours. */
    static void fixRowFormat(Row row) {
        PropertyCollection properties = row.getRowProperties();
        if (properties.containsKey(4330))
            clearThemeColors(properties.getShading());
        for (int key : PropertyCollection.possibleBorderKeys.getValueList())
            clearThemeColors((Border) properties.get(key));
    }

    /**
     * CSS of the paragraph properties a style block takes for the default style: text-align when
     * it differs from the direction's default, widows and orphans, and line-height. For the default
     * style ({@code withDefaults}) widows, orphans and line-height are written even when they hold
     * the defaults (2, 2, normal). Nothing round-trip specific is written for these properties.
     */
    static StyleBlock frameStyleFor(ParagraphAttrCollection properties, boolean withDefaults, boolean roundTrip) {
        StyleBlock style = new StyleBlock();
        boolean bidi = properties.getBidi();
        int alignment = properties.getAlignment();
        if (bidi && (alignment == 0 || alignment == 2))
            alignment = 2 - alignment;
        if (alignment != (bidi ? 2 : 0))
            style.setStringValue("text-align", CssValueParser.justificationToCss(alignment));

        Object widowControl = properties.getValueOrDefault(1470);
        if (Boolean.FALSE.equals(widowControl)) {
            style.setNumber("widows", 0.0D);
            style.setNumber("orphans", 0.0D);
        } else if (withDefaults) {
            style.setNumber("widows", 2.0D);
            style.setNumber("orphans", 2.0D);
        }

        LineSpacing spacing = (LineSpacing) properties.getValueOrDefault(1650);
        switch (spacing == null ? -1 : spacing.getRule()) {
            case 0:
            case 1:
                style.setLength("line-height", spacing.getValue() / 20.0, 4);
                break;
            case 2: {
                double percent = com.drarorel.tika.asp.words.internal.MathUtil.round(spacing.getValue() / 240.0 * 100.0);
                if (percent != 100.0)
                    style.setPercent("line-height", percent);
                else if (withDefaults)
                    style.setStringValue("line-height", "normal");
                break;
            }
            default:
                if (withDefaults)
                    style.setStringValue("line-height", "normal");
                break;
        }
        return style;
    }

    /**
     * The tab stops a paragraph's line uses, in points and in order: its own stops (cleared ones
     * left out); on the first line of a paragraph with a hanging indent, a stop at the left
     * indent; then the document's default stops past the last of them. {@code labelSource} picks
     * the list label the caller measures; the stops are the paragraph's either way.
     */
    static TabStopValue[] getEffectiveTabStops(Paragraph paragraph, boolean firstLine, int labelSource) {
        java.util.ArrayList<TabStopValue> stops = new java.util.ArrayList<>();
        ParagraphFormat format = paragraph.getParagraphFormat();
        TabStopCollection tabStops = format.getTabStops();
        double last = 0;
        for (int i = 0; i < tabStops.getCount(); i++) {
            TabStop stop = tabStops.get(i);
            if (stop.getAlignment() == TabAlignment.CLEAR)
                continue;
            stops.add(new TabStopValue(stop));
            last = Math.max(last, stop.getPosition());
        }
        if (firstLine && format.getFirstLineIndent() < 0 && format.getLeftIndent() > 0) {
            stops.add(new TabStopValue(format.getLeftIndent()));
            last = Math.max(last, format.getLeftIndent());
        }
        double interval = paragraph.getDocument() instanceof Document ? ((Document) paragraph.getDocument()).getDefaultTabStop() : 36.0;
        if (interval > 0) {
            // Default stops continue past the last own stop, up to the widest page Word allows (22 in).
            for (double position = (Math.floor(last / interval) + 1) * interval; position <= 1584; position += interval)
                stops.add(new TabStopValue(position));
        }
        stops.sort((a, b) -> Double.compare(a.getPosition(), b.getPosition()));
        return stops.toArray(new TabStopValue[0]);
    }

    /**
     * The chart of an OpenDocument chart object held by a shape (its embedded package), read into
     * {@code document}; null when the shape holds no embedded object or it has no chart content.
     */
    static DrawingProperties extractDrawing(Shape shape, Document document) throws Exception {
        OleFormat oleFormat = shape.getOleFormat();
        if (oleFormat == null || oleFormat.isLink())
            return null;
        java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
        oleFormat.save(output);
        if (output.size() == 0)
            return null;
        return ChartParser.load(new com.drarorel.tika.asp.words.internal.ByteBuffer2(output.toByteArray()), null, document);
    }

    /**
     * Finishes a paragraph just read: runs that hold no text and no formatting of their own are
     * dropped, since they show nothing.
     */
    static void finishParagraph(Paragraph paragraph) {
        Node next;
        for (Node child = paragraph.getFirstChild(); child != null; child = next) {
            next = child.getNextSibling();
            if (child instanceof Run && child.getText().length() == 0 && ((Run) child).getRunProperties().getCount() == 0)
                child.remove();
        }
    }

    // ---- Raster effects of the shape effect renderers ----

    /**
     * A blurred silhouette of a shape, as shadows and reflections are drawn: a copy of the shape
     * filled (and outlined) with color is drawn to a picture at 96 dpi and blurred by radius
     * (points); the picture takes the place of the shape. Drawing coordinates are unitsPerPoint to
     * a point. With grow the picture grows by the radius on every side, so the blur is not cut off.
     */
    static com.drarorel.tika.asp.words.internal.DrawCanvas blurShape(com.drarorel.tika.asp.words.internal.ShapeNode shape,
            double radius, com.drarorel.tika.asp.words.internal.Color2 color, int unitsPerPoint, boolean grow,
            DocumentBase document) throws Exception {
        com.drarorel.tika.asp.words.internal.ShapeNode silhouette = shape.deepCopy();
        silhouette.setFill(new com.drarorel.tika.asp.words.internal.ValueNode3(color));
        if (silhouette.getStroke() != null)
            silhouette.getStroke().setFill(new com.drarorel.tika.asp.words.internal.ValueNode3(color));
        com.drarorel.tika.asp.words.internal.DrawCanvas source = new com.drarorel.tika.asp.words.internal.DrawCanvas();
        source.append(silhouette);

        com.drarorel.tika.asp.words.internal.RectF bounds = BoundsCollector.computeBounds(source);
        if (bounds == null || bounds.isEmpty())
            return new com.drarorel.tika.asp.words.internal.DrawCanvas();
        byte[] picture = renderToBytes(source, 96f, com.drarorel.tika.asp.words.internal.Color2.EMPTY, unitsPerPoint,
                (FontResolver) null, bounds);
        int radiusPixels = (int) Math.round(Math.max(0, radius) * 96.0 / 72.0);
        picture = com.drarorel.tika.asp.words.internal.GlyphEffects.applyBlur(picture, radiusPixels, grow);

        float border = grow ? (float) (Math.max(0, radius) * Math.max(1, unitsPerPoint)) : 0f;
        return pictureCanvas(picture, bounds.getX() - border, bounds.getY() - border,
                bounds.getWidth() + 2 * border, bounds.getHeight() + 2 * border);
    }

    /**
     * A drawing made transparent as a whole: it is drawn to a picture at 96 dpi (coordinates
     * unitsPerPoint to a point) whose opacity is multiplied by alpha / 255, so overlapping parts do
     * not add up their transparency.
     */
    static com.drarorel.tika.asp.words.internal.DrawCanvas applyAlpha(com.drarorel.tika.asp.words.internal.DrawCanvas canvas,
            int alpha, int unitsPerPoint, DocumentBase document) throws Exception {
        com.drarorel.tika.asp.words.internal.RectF bounds = BoundsCollector.computeBounds(canvas);
        if (bounds == null || bounds.isEmpty())
            return canvas;
        byte[] picture = renderToBytes(canvas, 96f, com.drarorel.tika.asp.words.internal.Color2.EMPTY, unitsPerPoint,
                (FontResolver) null, bounds);

        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
        if (image == null)
            return canvas;
        java.awt.image.BufferedImage result = new java.awt.image.BufferedImage(image.getWidth(), image.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        float factor = Math.max(0, Math.min(255, alpha)) / 255f;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                int a = Math.round((argb >>> 24) * factor);
                result.setRGB(x, y, (a << 24) | (argb & 0x00FFFFFF));
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(result, "png", out);
        return pictureCanvas(out.toByteArray(), bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    private static com.drarorel.tika.asp.words.internal.DrawCanvas pictureCanvas(byte[] picture, float x, float y, float width,
            float height) {
        com.drarorel.tika.asp.words.internal.DrawCanvas result = new com.drarorel.tika.asp.words.internal.DrawCanvas();
        result.append(new com.drarorel.tika.asp.words.internal.ImageCanvasSource(
                com.drarorel.tika.asp.words.internal.FixedPoint.pack(x, y),
                com.drarorel.tika.asp.words.internal.FloatUtil.packFloats(width, height), picture));
        return result;
    }

    /**
     * The VML fallback of a DrawingML shape, for the formats and places that take only VML: a
     * picture shape (type 75) showing the shape as rendered, at 96 dpi, with the shape's placement,
     * name and formatting. With preferOffset the picture covers all the rendered drawing (which
     * effects such as shadows can make larger than the shape), else just the shape's box. Null when
     * the shape renders to nothing.
     */
    static ShapeBase createFallback(ShapeBase shape, DocumentShapeState options, boolean preferOffset) throws Exception {
        ChartFormatSettings settings = new ChartFormatSettings();
        settings.setTextFormat(new WarningCallbackAdapter(shape.getDocument().getWarningCallback()));
        ImageTransform rendered = ShapeConverter.convert(shape, settings);
        if (rendered == null || rendered.getBounds() == null || rendered.getBounds().isEmpty())
            return null;

        // The drawing comes in EMUs, 12700 to the point.
        byte[] picture = renderToBytes(rendered.getSource(), 96f, com.drarorel.tika.asp.words.internal.Color2.EMPTY, 12700,
                (FontResolver) null, rendered.getBounds());
        Shape fallback = new Shape(shape.getDocument(), 75);
        fallback.getImageData().setImageBytes(picture);
        copyPlacement(fallback, shape);
        if (preferOffset) {
            com.drarorel.tika.asp.words.internal.RectF bounds = rendered.getBounds();
            fallback.setLeft(shape.getLeft() + bounds.getX() / 12700.0);
            fallback.setTop(shape.getTop() + bounds.getY() / 12700.0);
            fallback.setWidth(bounds.getWidth() / 12700.0);
            fallback.setHeight(bounds.getHeight() / 12700.0);
        } else {
            fallback.setWidth(shape.getWidth());
            fallback.setHeight(shape.getHeight());
        }
        return fallback;
    }

    /**
     * The DrawingML picture fill (blip) of the VML shape being converted: its picture (the image
     * bytes, or the link when the picture is linked) and, with withCrop, its crop (left and right
     * in the horizontal slots, top and bottom in the vertical ones, as ShapePropertyWriter writes
     * them back). fillType 3 is a picture stretched over the shape, which is the default stretch.
     */
    static DecorationFormat createPictureShape(VmlToDmlShapeConverter converter, int fillType, boolean withCrop) throws Exception {
        Shape source = (Shape) converter.getShape();
        DecorationFormat picture = new DecorationFormat();
        BlipData image = picture.getImage();
        image.setDocument(source.getDocument());
        byte[] bytes = source.getImageData().getImageBytes();
        if (bytes != null)
            image.setImageData(bytes);
        else if (StringUtil2.isNotEmpty(source.getImageData().getSourceFullName()))
            image.setLink(source.getImageData().getSourceFullName());

        if (withCrop) {
            RectTransform crop = picture.getTransform();
            crop.setScaleX(source.getImageData().getCropLeft());
            crop.setOffsetY(source.getImageData().getCropTop());
            crop.setScaleY(source.getImageData().getCropRight());
            crop.setOffsetX(source.getImageData().getCropBottom());
        }
        return picture;
    }

    /**
     * The DrawingML fill of the VML shape being converted: none when the shape is not filled, its
     * picture for a texture (2) or picture (3) fill, otherwise a solid fill of its fill colour with
     * the fill's opacity; gradient, pattern and background fills come out as that solid colour.
     */
    static FormatSource createFillFormat(VmlToDmlShapeConverter converter, Shape target) throws Exception {
        Fill fill = ((Shape) converter.getShape()).getFill();
        if (!fill.getOn())
            return new NoShading();

        int type = fill.getPatternType();
        if (type == 2 || type == 3)
            return createPictureShape(converter, type, type == 3);

        com.drarorel.tika.asp.words.internal.Color2 color = fill.getForeColorInternal();
        int alpha = Math.max(0, Math.min(255, (int) Math.round(fill.getOpacity() * 255)));
        ShadingAdapter solid = new ShadingAdapter();
        solid.setStrategy(DmlColor.fromSolid(com.drarorel.tika.asp.words.internal.Color2.fromArgb(alpha, color.getRed(),
                color.getGreen(), color.getBlue())));
        return solid;
    }

    // ---- DOCX main document parts written before the body ----

    /**
     * Ties the statistics written with the package to the page layout the document already had when
     * the save began (hadLayout: DocumentShapeState.layoutState). OoxmlExportVisitor.exportDocument
     * calls it after the settings part, before the parts of the body; the extended properties part
     * (docProps/app.xml) is written after the main document part, so with a layout at hand it then
     * carries the page and line counts of that layout. No layout is built for this: a document
     * saved without one keeps the counts stored in its properties. Running it again for the
     * glossary part gives the same values.
     */
    static void bindLayout(OoxmlExportVisitor visitor, boolean hadLayout) throws Exception {
        Document doc = visitor.getFileOptions().document;
        if (!hadLayout || doc == null || !doc.hasPageLayout())
            return;

        DocumentPageLayout layout = doc.getPageLayout(false);
        BuiltInDocumentProperties properties = doc.getBuiltInDocumentProperties();
        properties.setPages(layout.getCount());
        properties.setLines(layout.getLineCount());
    }

    // ---- DOCX SmartArt diagrams (shape kind 7) ----

    /**
     * The SmartArt of a diagram shape inside its a:graphicData (writeDrawingGraphicStart opens it
     * with the diagram URI): the dgm:relIds reference to the four diagram parts, which are written
     * anew beside the current part (diagrams/dataN.xml, layoutN.xml, quickStyleN.xml and
     * colorsN.xml) from the diagram's stored data, as RelIdsReader reads them back: the data model
     * (the style container), the layout definition (the data model getter), the quick style (the
     * layout definition getter) and the colours. A diagram with a drawing also gets its drawing part
     * (diagrams/drawingN.xml), which the data model refers to through its dataModelExt extension.
     * A part the diagram does not hold is left out together with its reference. Nothing stays
     * open: writeShapeEndByType closes nothing for this kind.
     */
    static void writeShapeData(ShapeWrapper shapeData, OoxmlExportVisitor visitor) throws Exception {
        DiagramShape diagram = (DiagramShape) shapeData;
        boolean strict = visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;
        XmlWriter writer = visitor.getCurrentWriter();
        com.drarorel.tika.asp.words.internal.PartHandle parent = writer.getDocument();
        String relNamespace = OoxmlNamespaces.lookupNamespace(0, strict);
        int index = visitor.nextMediaIndex(relNamespace + "/diagramData");
        DataModelContainer data = diagram.getStyleContainer();

        // The drawing goes first: the data model refers to it by the id of its relationship.
        if (data != null && data.getShape() != null) {
            com.drarorel.tika.asp.words.ref.Ref<String> drawingId = new com.drarorel.tika.asp.words.ref.Ref<>(null);
            XmlWriter part = visitor.createPartWriter(parent, MessageFormatter.format("diagrams/drawing{0}.xml", index),
                    "application/vnd.ms-office.drawingml.diagramDrawing+xml",
                    "http://schemas.microsoft.com/office/2007/relationships/diagramDrawing", drawingId);
            visitor.pushWriter(part);
            try {
                OoxmlPartWriter.writeDrawing(data.getShape(), visitor);
            } finally {
                visitor.popWriter();
            }
            if (data.getExtensions() == null)
                data.setExtensions(new com.drarorel.tika.asp.words.internal.EndMarkerMap<DrawingElement>());
            DrawingElement.getOrCreate(data.getExtensions(), "http://schemas.microsoft.com/office/drawing/2008/diagram")
                    .setRelId(drawingId.get());
        }

        String dataId = null, layoutId = null, styleId = null, colorsId = null;
        com.drarorel.tika.asp.words.ref.Ref<String> relId = new com.drarorel.tika.asp.words.ref.Ref<>(null);
        if (data != null) {
            XmlWriter part = createDiagramPart(visitor, parent, "data", index, "diagramData", "diagramData", strict, relId);
            dataId = relId.get();
            visitor.pushWriter(part);
            try {
                writeDiagramDataModel(data, visitor, strict, true);
            } finally {
                visitor.popWriter();
            }
            part.endDocument();
        }
        if (diagram.getDataModel() != null) {
            XmlWriter part = createDiagramPart(visitor, parent, "layout", index, "diagramLayout", "diagramLayout", strict, relId);
            layoutId = relId.get();
            visitor.pushWriter(part);
            try {
                writeDiagramLayoutDef(diagram.getDataModel(), visitor, strict);
            } finally {
                visitor.popWriter();
            }
            part.endDocument();
        }
        if (diagram.getLayoutDef() != null) {
            XmlWriter part = createDiagramPart(visitor, parent, "quickStyle", index, "diagramStyle", "diagramQuickStyle", strict, relId);
            styleId = relId.get();
            visitor.pushWriter(part);
            try {
                writeDiagramStyleDef(diagram.getLayoutDef(), visitor, strict);
            } finally {
                visitor.popWriter();
            }
            part.endDocument();
        }
        if (diagram.getColorsDef() != null) {
            XmlWriter part = createDiagramPart(visitor, parent, "colors", index, "diagramColors", "diagramColors", strict, relId);
            colorsId = relId.get();
            visitor.pushWriter(part);
            try {
                writeDiagramColorsDef(diagram.getColorsDef(), visitor, strict);
            } finally {
                visitor.popWriter();
            }
            part.endDocument();
        }

        writer.writeStartElement("dgm:relIds");
        writer.writeAttributeIfNotEmpty("xmlns:dgm", OoxmlNamespaces.lookupNamespace(8, strict));
        writer.writeAttributeIfNotEmpty("xmlns:r", relNamespace);
        writer.writeAttributeIfNotEmpty("r:dm", dataId);
        writer.writeAttributeIfNotEmpty("r:lo", layoutId);
        writer.writeAttributeIfNotEmpty("r:qs", styleId);
        writer.writeAttributeIfNotEmpty("r:cs", colorsId);
        writer.closeElementNamed("dgm:relIds");
    }

    /**
     * A diagram part diagrams/{name}{index}.xml beside the parent part, with the drawingml content
     * type and the officeDocument relationship type of its kind; relId receives the id of the
     * relationship.
     */
    private static XmlWriter createDiagramPart(OoxmlExportVisitor visitor, com.drarorel.tika.asp.words.internal.PartHandle parent,
            String name, int index, String contentKind, String relKind, boolean strict,
            com.drarorel.tika.asp.words.ref.Ref<String> relId) throws Exception {
        return visitor.createPartWriter(parent, MessageFormatter.format("diagrams/{0}{1}.xml", name, index),
                "application/vnd.openxmlformats-officedocument.drawingml." + contentKind + "+xml",
                OoxmlNamespaces.lookupNamespace(0, strict) + "/" + relKind, relId);
    }

    /** The namespaces of a diagram part's root element. */
    private static void writeDiagramNamespaces(XmlWriter writer, boolean strict) {
        writer.writeAttributeIfNotEmpty("xmlns:dgm", OoxmlNamespaces.lookupNamespace(8, strict));
        writer.writeAttributeIfNotEmpty("xmlns:a", OoxmlNamespaces.lookupNamespace(6, strict));
        writer.writeAttributeIfNotEmpty("xmlns:r", OoxmlNamespaces.lookupNamespace(0, strict));
    }

    /**
     * A dgm:dataModel, the inverse of DataModelReader: the points, the connections, the
     * background, the whole-diagram formatting and the extensions. As the root of a data part it
     * declares the namespaces; inside a layout definition (sample, style and colour data) it does
     * not.
     */
    private static void writeDiagramDataModel(DataModelContainer model, OoxmlExportVisitor visitor, boolean strict, boolean root)
            throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        if (root) {
            writer.startInlineElement("dgm:dataModel");
            writeDiagramNamespaces(writer, strict);
        } else {
            writer.writeStartElement("dgm:dataModel");
        }

        writer.writeStartElement("dgm:ptLst");
        if (model.getPoints() != null) {
            for (DiagramNode point : model.getPoints()) {
                boolean alternate = point.getParentNode() != null || !point.getAttributes().isEmpty()
                        || !point.getExtras().isEmpty();
                if (alternate)
                    writeDiagramAlternatePoint(point, visitor);
                else
                    writeDiagramPoint(point, visitor);
            }
        }
        writer.closeElementNamed("dgm:ptLst");

        if (model.getTransitions() != null && model.getTransitions().length > 0) {
            writer.writeStartElement("dgm:cxnLst");
            for (Transition connection : model.getTransitions())
                writeDiagramConnection(connection, writer);
            writer.closeElementNamed("dgm:cxnLst");
        }

        if (model.getBackground() != null) {
            writer.writeStartElement("dgm:bg");
            writeFill(model.getBackground().getFill(), visitor, false);
            writeEffectList(model.getBackground().getLine(), visitor, false);
            writer.closeElementNamed("dgm:bg");
        }

        if (model.getTextModel() != null) {
            writer.writeStartElement("dgm:whole");
            if (model.getTextModel().getFormat() != null)
                writeLine("a:ln", model.getTextModel().getFormat(), visitor);
            writeEffectList(model.getTextModel().getOutline(), visitor, false);
            writer.closeElementNamed("dgm:whole");
        }

        ExtensionListWriter.writeExtensionList("dgm", model.getExtensions(), visitor);
        writer.closeElementNamed("dgm:dataModel");
    }

    /**
     * A point read from an mc:AlternateContent wrapper: the wrapper's attributes (extras), the
     * mc:Choice with its attributes and the point's own data, and the mc:Fallback with the point
     * kept for it (the parent node).
     */
    private static void writeDiagramAlternatePoint(DiagramNode point, OoxmlExportVisitor visitor) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement("mc:AlternateContent");
        if (!point.getExtras().containsKey("xmlns:mc"))
            writer.writeAttributeIfNotEmpty("xmlns:mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
        for (java.util.Map.Entry<String, String> attribute : point.getExtras().entrySet())
            writer.writeAttribute(attribute.getKey(), attribute.getValue());

        writer.writeStartElement("mc:Choice");
        for (java.util.Map.Entry<String, String> attribute : point.getAttributes().entrySet())
            writer.writeAttribute(attribute.getKey(), attribute.getValue());
        writeDiagramPoint(point, visitor);
        writer.closeElementNamed("mc:Choice");

        if (point.getParentNode() != null) {
            writer.writeStartElement("mc:Fallback");
            writeDiagramPoint(point.getParentNode(), visitor);
            writer.closeElementNamed("mc:Fallback");
        }
        writer.closeElementNamed("mc:AlternateContent");
    }

    /**
     * A dgm:pt: its model id, type (node when absent) and connection id ("0" when absent), then
     * the presentation properties, the shape properties, the text and the extensions.
     */
    private static void writeDiagramPoint(DiagramNode point, OoxmlExportVisitor visitor) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement("dgm:pt");
        writer.writeAttribute("modelId", keyText(point.getOwner()));
        if (point.getType() != 2)
            writer.writeAttribute("type", Alignments.borderTypeName(point.getType()));
        String connectionId = keyText(point.getTarget());
        if (!"0".equals(connectionId))
            writer.writeAttributeIfNotEmpty("cxnId", connectionId);

        if (point.getEffectStyle() != null)
            writeDiagramPresentationSet(point.getEffectStyle(), visitor);
        if (point.getLineStyle() != null)
            writeShapeSettings("dgm", point.getLineStyle(), visitor);
        if (point.getFillStyle() != null)
            OoxmlPartWriter.writeTextBody("dgm:t", point.getFillStyle(), visitor);
        ExtensionListWriter.writeExtensionList("dgm", point.getExtensions(), visitor);
        writer.closeElementNamed("dgm:pt");
    }

    /**
     * A dgm:prSet: each attribute from its slot of the text style (the slot order of
     * DataModelReader.parsePresentationSet; a slot left unset is not written), then the layout
     * variables and the style.
     */
    private static void writeDiagramPresentationSet(DiagramPresentationSet set, OoxmlExportVisitor visitor) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement("dgm:prSet");
        for (int slot = 0; slot < PRESENTATION_ATTRIBUTES.length; slot++) {
            Object value = set.getTextStyle().get(slot);
            if (value == null)
                continue;
            if (value instanceof Boolean)
                writer.writeBooleanAttribute(PRESENTATION_ATTRIBUTES[slot], ((Boolean) value).booleanValue());
            else
                writer.writeAttribute(PRESENTATION_ATTRIBUTES[slot], value.toString());
        }
        if (set.getFill() != null)
            writeDiagramVariables("dgm:presLayoutVars", set.getFill(), writer);
        SfntReader.writeStyleRefs("dgm", set.getOutline(), visitor);
        writer.closeElementNamed("dgm:prSet");
    }

    /**
     * The diagram variables (presLayoutVars in a point, varLst in a layout node), the inverse of
     * ChartCategoryParser.parseAxisProperties: only the variables set on the element itself.
     */
    private static void writeDiagramVariables(String name, DiagramVariableList variables, XmlWriter writer) {
        writer.writeStartElement(name);
        if (variables.getRawProperty(0) != null)
            writer.writeElementWithAttrs("dgm:orgChart", "val", variables.isEnabled() ? "1" : "0");
        if (variables.getRawProperty(1) != null)
            writer.writeElementWithAttrs("dgm:chMax", "val", Integer.toString(variables.getBeginCap().getValue()));
        if (variables.getRawProperty(2) != null)
            writer.writeElementWithAttrs("dgm:chPref", "val", Integer.toString(variables.getEndCap().getValue()));
        if (variables.getRawProperty(3) != null)
            writer.writeElementWithAttrs("dgm:bulletEnabled", "val", variables.isOutlined() ? "1" : "0");
        if (variables.getRawProperty(4) != null)
            writer.writeElementWithAttrs("dgm:dir", "val", diagramName(DIRECTION_NAMES, variables.getDirection()));
        if (variables.getRawProperty(5) != null)
            writer.writeElementWithAttrs("dgm:hierBranch", "val", diagramName(HIERARCHY_BRANCH_NAMES, variables.getLineWidth()));
        if (variables.getRawProperty(6) != null)
            writer.writeElementWithAttrs("dgm:animOne", "val", diagramName(ANIMATION_ONE_NAMES, variables.getJoinStyle()));
        if (variables.getRawProperty(7) != null)
            writer.writeElementWithAttrs("dgm:animLvl", "val", diagramName(ANIMATION_LEVEL_NAMES, variables.getCapStyle()));
        if (variables.getRawProperty(8) != null)
            writer.writeElementWithAttrs("dgm:resizeHandles", "val", diagramName(RESIZE_HANDLES_NAMES, variables.getDashStyle()));
        writer.closeElementNamed(name);
    }

    /** A dgm:cxn; attributes equal to their schema defaults are left out. */
    private static void writeDiagramConnection(Transition connection, XmlWriter writer) {
        writer.writeStartElement("dgm:cxn");
        writer.writeAttribute("modelId", keyText(connection.getId()));
        if (connection.getType() != 0)
            writer.writeAttribute("type", diagramName(CONNECTION_TYPE_NAMES, connection.getType()));
        writer.writeAttribute("srcId", keyText(connection.getSource()));
        writer.writeAttribute("destId", keyText(connection.getTarget()));
        writer.writeAttribute("srcOrd", Integer.toString(connection.getIndex()));
        writer.writeAttribute("destOrd", Integer.toString(connection.getOrder()));
        String parentTransition = keyText(connection.getFirstChild());
        if (!"0".equals(parentTransition))
            writer.writeAttributeIfNotEmpty("parTransId", parentTransition);
        String siblingTransition = keyText(connection.getNextSibling());
        if (!"0".equals(siblingTransition))
            writer.writeAttributeIfNotEmpty("sibTransId", siblingTransition);
        writer.writeAttributeIfNotEmpty("presId", connection.getLabel());
        writer.closeElementNamed("dgm:cxn");
    }

    /** A model id as written: an integer or the text (such as a GUID) it was read from. */
    private static String keyText(Key key) {
        return key == null ? "0" : key.toString();
    }

    /**
     * A dgm:layoutDef, the inverse of LayoutDefParser: its ids, titles, descriptions and
     * categories, the sample, style and colour data, the root layout node and the extensions.
     */
    private static void writeDiagramLayoutDef(SeriesDefinition layout, OoxmlExportVisitor visitor, boolean strict)
            throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        writer.startInlineElement("dgm:layoutDef");
        writeDiagramNamespaces(writer, strict);
        writer.writeAttributeIfNotEmpty("uniqueId", layout.getLabel());
        writer.writeAttributeIfNotEmpty("minVer", layout.getFormat());
        writer.writeAttributeIfNotEmpty("defStyle", layout.getColor());
        writeDiagramTexts("dgm:title", layout.getXValues(), writer);
        writeDiagramTexts("dgm:desc", layout.getYValues(), writer);
        writeDiagramCategories(layout.getCategories(), writer);
        writeDiagramSampleData("dgm:sampData", layout.getPrimaryAxis(), visitor, strict);
        writeDiagramSampleData("dgm:styleData", layout.getSecondaryAxis(), visitor, strict);
        writeDiagramSampleData("dgm:clrData", layout.getTertiaryAxis(), visitor, strict);
        if (layout.getRootNode() != null)
            writeDiagramLayoutNode(layout.getRootNode(), visitor);
        ExtensionListWriter.writeExtensionList("dgm", layout.getExtensions(), visitor);
        writer.closeElementNamed("dgm:layoutDef");
    }

    /** Titles or descriptions: one element each with its language and text. */
    private static void writeDiagramTexts(String name, LocalizedText[] texts, XmlWriter writer) {
        if (texts == null)
            return;
        for (LocalizedText text : texts) {
            writer.writeStartElement(name);
            writer.writeAttributeIfNotEmpty("lang", text.getName());
            writer.writeAttribute("val", text.getValue() == null ? "" : text.getValue());
            writer.closeElementNamed(name);
        }
    }

    private static void writeDiagramCategories(NamedPriority[] categories, XmlWriter writer) {
        if (categories == null)
            return;
        writer.writeStartElement("dgm:catLst");
        for (NamedPriority category : categories) {
            writer.writeStartElement("dgm:cat");
            writer.writeAttribute("type", category.getLabel());
            writer.writeAttribute("pri", Integer.toString(category.getPriority()));
            writer.closeElementNamed("dgm:cat");
        }
        writer.closeElementNamed("dgm:catLst");
    }

    /** Sample, style or colour data of a layout: its useDef flag (kept as hidden) and data model. */
    private static void writeDiagramSampleData(String name, DataModelContainer data, OoxmlExportVisitor visitor, boolean strict)
            throws Exception {
        if (data == null)
            return;
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement(name);
        if (data.isHidden())
            writer.writeBooleanAttribute("useDef", true);
        writeDiagramDataModel(data, visitor, strict, false);
        writer.closeElementNamed(name);
    }

    private static void writeDiagramLayoutNode(DiagramLayoutNode node, OoxmlExportVisitor visitor) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement("dgm:layoutNode");
        writer.writeAttributeIfNotEmpty("name", node.getName());
        writer.writeAttributeIfNotEmpty("styleLbl", node.getDescription());
        if (node.getLevel() != 0)
            writer.writeAttribute("chOrder", diagramName(CHILD_ORDER_NAMES, node.getLevel()));
        writer.writeAttributeIfNotEmpty("moveWith", node.getText());
        writeDiagramLayoutItems(node.getChildren(), visitor);
        ExtensionListWriter.writeExtensionList("dgm", node.getExtensions(), visitor);
        writer.closeElementNamed("dgm:layoutNode");
    }

    /**
     * The content of a layout node, forEach, if or else in its order, each element by the kind of
     * its item: 0 alg, 1 choose, 2 constrLst, 3 layoutNode, 4 shape, 5 forEach, 6 varLst,
     * 7 ruleLst, 8 presOf.
     */
    private static void writeDiagramLayoutItems(java.util.List<DiagramLayoutItem> items, OoxmlExportVisitor visitor) throws Exception {
        if (items == null)
            return;
        XmlWriter writer = visitor.getCurrentWriter();
        for (DiagramLayoutItem item : items) {
            switch (item.getKind()) {
                case 0:
                    writeDiagramAlgorithm((DiagramAlgorithm) item, visitor);
                    break;
                case 1:
                    writeDiagramChoose((ColorScheme) item, visitor);
                    break;
                case 2:
                    writeDiagramConstraints((KeyframeTrack) item, writer);
                    break;
                case 3:
                    writeDiagramLayoutNode((DiagramLayoutNode) item, visitor);
                    break;
                case 4:
                    writeDiagramShape((ShapeInfo) item, visitor);
                    break;
                case 5:
                    writeDiagramForEach((DiagramForEach) item, visitor);
                    break;
                case 6:
                    writeDiagramVariables("dgm:varLst", (DiagramVariableList) item, writer);
                    break;
                case 7:
                    writeDiagramRules((PointList) item, writer);
                    break;
                case 8:
                    writer.writeStartElement("dgm:presOf");
                    writeDiagramAxisAttributes(((ContainerElement) item).getChildren(), writer);
                    ExtensionListWriter.writeExtensionList("dgm", item.getExtensions(), visitor);
                    writer.closeElementNamed("dgm:presOf");
                    break;
                default:
                    throw new IllegalStateException("Unexpected layout definition element.");
            }
        }
    }

    private static void writeDiagramAlgorithm(DiagramAlgorithm algorithm, OoxmlExportVisitor visitor) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement("dgm:alg");
        writer.writeAttribute("type", diagramName(ALGORITHM_NAMES, algorithm.getType()));
        if (algorithm.getSubtype() != 0)
            writer.writeAttribute("rev", Integer.toString(algorithm.getSubtype()));
        for (java.util.Map.Entry<String, String> parameter : algorithm.getAttributes()) {
            writer.writeStartElement("dgm:param");
            writer.writeAttribute("type", parameter.getKey());
            writer.writeAttribute("val", parameter.getValue() == null ? "" : parameter.getValue());
            writer.closeElementNamed("dgm:param");
        }
        ExtensionListWriter.writeExtensionList("dgm", algorithm.getExtensions(), visitor);
        writer.closeElementNamed("dgm:alg");
    }

    /**
     * A dgm:shape. Its picture, when it has one, is written as an image part of the layout part
     * (the current writer's part) and referred to by r:blip.
     */
    private static void writeDiagramShape(ShapeInfo shape, OoxmlExportVisitor visitor) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement("dgm:shape");
        if (shape.getAngle() != null && shape.getAngle().getDegrees() != 0)
            writer.writeAttribute("rot", IntParser.formatDouble(shape.getAngle().getDegrees()));
        if (!"none".equals(shape.getName()))
            writer.writeAttributeIfNotEmpty("type", shape.getName());
        if (shape.getData() != null)
            writer.writeAttributeIfNotEmpty("r:blip", visitor.resolveBytes(shape.getData()));
        if (shape.getZOrder() != 0)
            writer.writeAttribute("zOrderOff", Integer.toString(shape.getZOrder()));
        if (shape.isHidden())
            writer.writeBooleanAttribute("hideGeom", true);
        if (shape.isLocked())
            writer.writeBooleanAttribute("lkTxEntry", true);
        if (shape.isShadowed())
            writer.writeBooleanAttribute("blipPhldr", true);
        if (shape.getEffects() != null && shape.getEffects().length > 0) {
            writer.writeStartElement("dgm:adjLst");
            for (DiagramAdjust adjust : shape.getEffects()) {
                writer.writeStartElement("dgm:adj");
                writer.writeAttribute("idx", Integer.toString(adjust.getKind()));
                writer.writeAttribute("val", IntParser.formatDouble(adjust.getValue()));
                writer.closeElementNamed("dgm:adj");
            }
            writer.closeElementNamed("dgm:adjLst");
        }
        ExtensionListWriter.writeExtensionList("dgm", shape.getExtensions(), visitor);
        writer.closeElementNamed("dgm:shape");
    }

    private static void writeDiagramForEach(DiagramForEach group, OoxmlExportVisitor visitor) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement("dgm:forEach");
        writer.writeAttributeIfNotEmpty("name", group.getName());
        writer.writeAttributeIfNotEmpty("ref", group.getText());
        writeDiagramAxisAttributes(group.getAdjustments(), writer);
        writeDiagramLayoutItems(group.getChildren(), visitor);
        ExtensionListWriter.writeExtensionList("dgm", group.getExtensions(), visitor);
        writer.closeElementNamed("dgm:forEach");
    }

    /** A dgm:choose: every if in its order, then the else. */
    private static void writeDiagramChoose(ColorScheme choose, OoxmlExportVisitor visitor) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement("dgm:choose");
        writer.writeAttributeIfNotEmpty("name", choose.getName());
        if (choose.getColors() != null) {
            for (CloneableNode condition : choose.getColors()) {
                writer.writeStartElement("dgm:if");
                writer.writeAttributeIfNotEmpty("name", condition.getName());
                writeDiagramAxisAttributes(condition.getAdjustments(), writer);
                writer.writeAttribute("func", diagramName(FUNCTION_NAMES, condition.getFunction()));
                if (condition.getArgument() != 7)
                    writer.writeAttribute("arg", diagramName(FUNCTION_ARGUMENT_NAMES, condition.getArgument()));
                writer.writeAttribute("op", diagramName(FUNCTION_OPERATOR_NAMES, condition.getOperator()));
                writer.writeAttribute("val", condition.getValue() == null ? "" : condition.getValue());
                writeDiagramLayoutItems(condition.getChildren(), visitor);
                ExtensionListWriter.writeExtensionList("dgm", condition.getExtensions(), visitor);
                writer.closeElementNamed("dgm:if");
            }
        }
        NamedStyle otherwise = choose.getExtLst();
        if (otherwise != null) {
            writer.writeStartElement("dgm:else");
            writer.writeAttributeIfNotEmpty("name", otherwise.getName());
            writeDiagramLayoutItems(otherwise.getItems(), visitor);
            ExtensionListWriter.writeExtensionList("dgm", otherwise.getExtensions(), visitor);
            writer.closeElementNamed("dgm:else");
        }
        writer.closeElementNamed("dgm:choose");
    }

    /**
     * The point selection of presOf, forEach and if; each attribute is left out when it holds its
     * default (axis none, ptType all, hideLastTrans true, st 1, cnt 0, step 1).
     */
    private static void writeDiagramAxisAttributes(AxisSelector selector, XmlWriter writer) {
        if (selector == null)
            return;
        writeDiagramList(writer, "axis", selector.getSourceIndices(), AXIS_NAMES, "none");
        writeDiagramList(writer, "ptType", selector.getTargetIndices(), ELEMENT_TYPE_NAMES, "all");
        if (selector.getFlags() != null) {
            StringBuilder text = new StringBuilder();
            for (boolean flag : selector.getFlags())
                text.append(text.length() > 0 ? " " : "").append(flag ? "true" : "false");
            if (!"true".equals(text.toString()))
                writer.writeAttribute("hideLastTrans", text.toString());
        }
        writeDiagramList(writer, "st", selector.getStartIndices(), null, "1");
        writeDiagramList(writer, "cnt", selector.getEndIndices(), null, "0");
        writeDiagramList(writer, "step", selector.getOrderIndices(), null, "1");
    }

    /** A space separated list of codes (by their names, or as numbers without names). */
    private static void writeDiagramList(XmlWriter writer, String attribute, int[] codes, String[] names, String defaultText) {
        if (codes == null)
            return;
        StringBuilder text = new StringBuilder();
        for (int code : codes)
            text.append(text.length() > 0 ? " " : "").append(names == null ? Integer.toString(code) : diagramName(names, code));
        if (!defaultText.equals(text.toString()))
            writer.writeAttribute(attribute, text.toString());
    }

    private static void writeDiagramConstraints(KeyframeTrack constraints, XmlWriter writer) {
        writer.writeStartElement("dgm:constrLst");
        if (constraints.getItems() != null) {
            for (CurvePoint constraint : constraints.getItems()) {
                writer.writeStartElement("dgm:constr");
                writeDiagramTarget(constraint.getFirst(), writer, "type", "for", "forName", "ptType");
                TokenKey reference = constraint.getSecond();
                if (reference != null && reference.getType() != 0)
                    writeDiagramTarget(reference, writer, "refType", "refFor", "refForName", "refPtType");
                if (constraint.getOperator() != 3)
                    writer.writeAttribute("op", diagramName(BOOL_OPERATOR_NAMES, constraint.getOperator()));
                if (constraint.getValue() != 0)
                    writer.writeAttribute("val", diagramDouble(constraint.getValue()));
                if (constraint.getFactor() != 1)
                    writer.writeAttribute("fact", diagramDouble(constraint.getFactor()));
                writer.closeElementNamed("dgm:constr");
            }
        }
        writer.closeElementNamed("dgm:constrLst");
    }

    private static void writeDiagramRules(PointList rules, XmlWriter writer) {
        writer.writeStartElement("dgm:ruleLst");
        if (rules.getPoints() != null) {
            for (DataPoint rule : rules.getPoints()) {
                writer.writeStartElement("dgm:rule");
                writeDiagramTarget(rule.getAnchor(), writer, "type", "for", "forName", "ptType");
                // NaN stands for an absent value.
                if (!Double.isNaN(rule.getValue()))
                    writer.writeAttribute("val", diagramDouble(rule.getValue()));
                if (!Double.isNaN(rule.getLowerBound()))
                    writer.writeAttribute("fact", diagramDouble(rule.getLowerBound()));
                if (!Double.isNaN(rule.getUpperBound()))
                    writer.writeAttribute("max", diagramDouble(rule.getUpperBound()));
                writer.closeElementNamed("dgm:rule");
            }
        }
        writer.closeElementNamed("dgm:ruleLst");
    }

    /**
     * The constraint type, the relationship (self when absent), the name and the point type (all
     * when absent) of a constraint or rule target, under the given attribute names.
     */
    private static void writeDiagramTarget(TokenKey target, XmlWriter writer, String type, String scope, String name, String pointType) {
        if (target == null)
            return;
        writer.writeAttribute(type, Alignments.typeName(target.getType()));
        if (target.getScope() != 2)
            writer.writeAttribute(scope, Alignments.scopeName(target.getScope()));
        writer.writeAttributeIfNotEmpty(name, target.getScopeName());
        if (target.getModifier() != 0)
            writer.writeAttribute(pointType, Alignments.modifierName(target.getModifier()));
    }

    /** A double as the layout definition writes it, with INF for the infinities. */
    private static String diagramDouble(double value) {
        if (Double.isInfinite(value))
            return value > 0 ? "INF" : "-INF";
        return IntParser.formatDouble(value);
    }

    /**
     * A dgm:styleDef, the inverse of StyleDefParser: its ids, titles (kept as fill colours),
     * descriptions (as line colours), categories (as effects), 3-D scene, style labels and
     * extensions.
     */
    private static void writeDiagramStyleDef(StyleDefinition style, OoxmlExportVisitor visitor, boolean strict) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        writer.startInlineElement("dgm:styleDef");
        writeDiagramNamespaces(writer, strict);
        writer.writeAttributeIfNotEmpty("uniqueId", style.getUniqueId());
        writer.writeAttributeIfNotEmpty("minVer", style.getMinVer());
        writeDiagramTexts("dgm:title", style.getFillColors(), writer);
        writeDiagramTexts("dgm:desc", style.getLineColors(), writer);
        writeDiagramCategories(style.getEffects(), writer);
        writeScene3D(style.getScene3d(), visitor, false, "dgm:scene3d");
        if (style.getStyleLabels() != null) {
            for (NamedFormatting label : style.getStyleLabels()) {
                writer.writeStartElement("dgm:styleLbl");
                writer.writeAttribute("name", label.getName() == null ? "" : label.getName());
                writeScene3D(label.getLineFormat(), visitor, false, "dgm:scene3d");
                writeShape3D(label.getFillFormat(), visitor, false, "dgm:sp3d");
                ShapeAnchorHolder text = label.getEffectFormat();
                if (text != null) {
                    writer.writeStartElement("dgm:txPr");
                    writeShape3D(text.getSize(), visitor, false, "a:sp3d");
                    if (text.getPosition() != null) {
                        writer.writeStartElement("a:flatTx");
                        if (text.getPosition().getValue() != 0)
                            writer.writeAttribute("z", Long.toString(Math.round(text.getPosition().getValue())));
                        writer.closeElementNamed("a:flatTx");
                    }
                    writer.closeElementNamed("dgm:txPr");
                }
                SfntReader.writeStyleRefs("dgm", label.getTextFormat(), visitor);
                ExtensionListWriter.writeExtensionList("dgm", label.getExtensions(), visitor);
                writer.closeElementNamed("dgm:styleLbl");
            }
        }
        ExtensionListWriter.writeExtensionList("dgm", style.getExtensions(), visitor);
        writer.closeElementNamed("dgm:styleDef");
    }

    /**
     * A dgm:colorsDef, the inverse of ColorsDefReader: its ids, titles, descriptions, categories,
     * style labels with their six colour lists, and the extensions.
     */
    private static void writeDiagramColorsDef(ColorsDef colors, OoxmlExportVisitor visitor, boolean strict) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        writer.startInlineElement("dgm:colorsDef");
        writeDiagramNamespaces(writer, strict);
        writer.writeAttributeIfNotEmpty("uniqueId", colors.getUniqueId());
        writer.writeAttributeIfNotEmpty("minVer", colors.getMinVer());
        writeDiagramTexts("dgm:title", colors.getTitles(), writer);
        writeDiagramTexts("dgm:desc", colors.getDescriptions(), writer);
        writeDiagramCategories(colors.getCategories(), writer);
        if (colors.getStyleLabels() != null) {
            for (StyleReferenceSet label : colors.getStyleLabels()) {
                writer.writeStartElement("dgm:styleLbl");
                writer.writeAttribute("name", label.getName() == null ? "" : label.getName());
                writeDiagramColorList("dgm:fillClrLst", label.getFillStyle(), visitor);
                writeDiagramColorList("dgm:linClrLst", label.getLineStyle(), visitor);
                writeDiagramColorList("dgm:effectClrLst", label.getEffectStyle(), visitor);
                writeDiagramColorList("dgm:txLinClrLst", label.getInnerFillStyle(), visitor);
                writeDiagramColorList("dgm:txFillClrLst", label.getOuterFillStyle(), visitor);
                writeDiagramColorList("dgm:txEffectClrLst", label.getShadowStyle(), visitor);
                ExtensionListWriter.writeExtensionList("dgm", label.getExtensions(), visitor);
                writer.closeElementNamed("dgm:styleLbl");
            }
        }
        ExtensionListWriter.writeExtensionList("dgm", colors.getExtensions(), visitor);
        writer.closeElementNamed("dgm:colorsDef");
    }

    /** A colour list: its method (span when absent), hue direction (cw when absent) and colours. */
    private static void writeDiagramColorList(String name, ColorStyleEntry list, OoxmlExportVisitor visitor) {
        if (list == null)
            return;
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement(name);
        if (list.getMethod() != 2)
            writer.writeAttribute("meth", diagramName(COLOR_METHOD_NAMES, list.getMethod()));
        if (list.getHueDir() != 1)
            writer.writeAttribute("hueDir", diagramName(HUE_DIRECTION_NAMES, list.getHueDir()));
        if (list.getColors() != null) {
            for (DmlColor color : list.getColors())
                writeNode(color, visitor);
        }
        writer.closeElementNamed(name);
    }

    /** The token of a diagram enumeration code (the codes Alignments parses to). */
    private static String diagramName(String[] names, int code) {
        if (code < 0 || code >= names.length)
            throw new IllegalStateException("Unexpected diagram enumeration value.");
        return names[code];
    }

    // Tokens of the diagram enumerations in the order of their codes (see Alignments).
    private static final String[] PRESENTATION_ATTRIBUTES = { "presAssocID", "presName", "presStyleLbl", "presStyleIdx",
            "presStyleCnt", "loTypeId", "loCatId", "qsTypeId", "qsCatId", "csTypeId", "csCatId", "coherent3DOff",
            "phldrT", "phldr", "custAng", "custFlipVert", "custFlipHor", "custSzX", "custSzY", "custScaleX",
            "custScaleY", "custT", "custLinFactX", "custLinFactY", "custLinFactNeighborX", "custLinFactNeighborY",
            "custRadScaleRad", "custRadScaleInc" };
    private static final String[] CONNECTION_TYPE_NAMES = { "parOf", "presOf", "presParOf", "unknownRelationship" };
    private static final String[] DIRECTION_NAMES = { "norm", "rev" };
    private static final String[] HIERARCHY_BRANCH_NAMES = { "hang", "init", "l", "r", "std" };
    private static final String[] ANIMATION_ONE_NAMES = { "branch", "none", "one" };
    private static final String[] ANIMATION_LEVEL_NAMES = { "ctr", "lvl", "none" };
    private static final String[] RESIZE_HANDLES_NAMES = { "exact", "rel" };
    private static final String[] COLOR_METHOD_NAMES = { "cycle", "repeat", "span" };
    private static final String[] HUE_DIRECTION_NAMES = { "ccw", "cw" };
    private static final String[] CHILD_ORDER_NAMES = { "b", "t" };
    private static final String[] ALGORITHM_NAMES = { "composite", "conn", "cycle", "hierChild", "hierRoot", "lin",
            "pyra", "snake", "sp", "tx" };
    private static final String[] AXIS_NAMES = { "ancst", "ancstOrSelf", "ch", "des", "desOrSelf", "follow",
            "followSib", "none", "par", "preced", "precedSib", "root", "self" };
    private static final String[] ELEMENT_TYPE_NAMES = { "all", "asst", "doc", "node", "nonAsst", "nonNorm", "norm",
            "parTrans", "pres", "sibTrans" };
    private static final String[] BOOL_OPERATOR_NAMES = { "equ", "gte", "lte", "none" };
    private static final String[] FUNCTION_NAMES = { "cnt", "depth", "maxDepth", "pos", "posEven", "posOdd", "revPos",
            "var" };
    private static final String[] FUNCTION_ARGUMENT_NAMES = { "animLvl", "animOne", "bulEnabled", "chMax", "chPref",
            "dir", "hierBranch", "none", "orgChart", "resizeHandles" };
    private static final String[] FUNCTION_OPERATOR_NAMES = { "equ", "gt", "gte", "lt", "lte", "neq" };

    // ---- DOCX chart graphic frames (shape kinds 6 and 13) ----

    /**
     * The chart of a chart shape inside its a:graphicData (DocxPartWriter.writeDrawingGraphicStart
     * opens it with the chart URI): the c:chart reference to a new chart part (charts/chartN.xml
     * beside the current part), whose chartSpace is written from the chart model (DmlChart) with the
     * chart element writers of SfntReader, OoxmlPartWriter and DocxPartWriter: the title, view 3D,
     * floor and walls, the plot area (layout, chart groups with their series, axes, formatting),
     * the legend, blanks display and the chart area's shape and text properties. Nothing else
     * stays open: writeShapeEndByType closes nothing for these kinds.
     */
    static void writeShapeLink(ShapeBase shape, OoxmlExportVisitor visitor) throws Exception {
        DmlChartSpace chartShape = (DmlChartSpace) shape.getShapeData();
        boolean strict = visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;
        XmlWriter writer = visitor.getCurrentWriter();

        String relType = OoxmlNamespaces.lookupNamespace(0, strict) + "/chart";
        int index = visitor.nextMediaIndex(relType);
        com.drarorel.tika.asp.words.ref.Ref<String> relId = new com.drarorel.tika.asp.words.ref.Ref<>(null);
        XmlWriter part = visitor.createPartWriter(writer.getDocument(),
                MessageFormatter.format("charts/chart{0}.xml", index),
                "application/vnd.openxmlformats-officedocument.drawingml.chart+xml", relType, relId);

        writer.writeStartElement("c:chart");
        writer.writeAttributeIfNotEmpty("xmlns:c", OoxmlNamespaces.lookupNamespace(9, strict));
        writer.writeAttributeIfNotEmpty("xmlns:r", OoxmlNamespaces.lookupNamespace(0, strict));
        writer.writeAttributeIfNotEmpty("r:id", relId.get());
        writer.endElement();

        visitor.pushWriter(part);
        try {
            writeChartSpace(chartShape, visitor, strict);
        } finally {
            visitor.popWriter();
        }
        part.endDocument();
    }

    private static void writeChartSpace(DmlChartSpace chartShape, OoxmlExportVisitor visitor, boolean strict) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        DmlChart chart = chartShape.getOwner();

        writer.startInlineElement("c:chartSpace");
        writer.writeAttributeIfNotEmpty("xmlns:c", OoxmlNamespaces.lookupNamespace(9, strict));
        writer.writeAttributeIfNotEmpty("xmlns:a", OoxmlNamespaces.lookupNamespace(6, strict));
        writer.writeAttributeIfNotEmpty("xmlns:r", OoxmlNamespaces.lookupNamespace(0, strict));

        writer.writeStartElement("c:chart");
        SfntReader.writeChartTitle(chart.getTitle(), visitor, false, false, false);
        writer.writeElementWithAttrs("c:autoTitleDeleted", "val", chart.getTitleDeleted());
        SfntReader.writeView3D(chart, visitor, false);
        SfntReader.writeLineElement("c:floor", chart.getFloor(), visitor, false);
        SfntReader.writeLineElement("c:sideWall", chart.getSideWall(), visitor, false);
        SfntReader.writeLineElement("c:backWall", chart.getBackWall(), visitor, false);

        ChartPlot plot = chart.getContainer();
        writer.writeStartElement("c:plotArea");
        SfntReader.writeManualLayout("c", plot.getLayout(), visitor, false);
        for (ChartGroupBase group : plot.getChartGroups())
            OoxmlPartWriter.writeChart(group, visitor, false);
        for (ChartAxis axis : plot.getAxes().values())
            writeChartAxis(axis, visitor);
        SfntReader.writeShapeProperties(plot.getFormatting(), visitor, false, null);
        writer.closeElementNamed("c:plotArea");

        SfntReader.writeLegend(chart.getLegend(), visitor, false);
        writer.writeElementWithAttrs("c:plotVisOnly", "val", true);
        writer.writeElementWithAttrs("c:dispBlanksAs", "val", ChartEnumParser.formatBlanksAs(chart.getDisplayBlanksAs()));
        if (chart.getShowDataLabelsOverMax())
            writer.writeElementWithAttrs("c:showDLblsOverMax", "val", true);
        writer.closeElementNamed("c:chart");

        SfntReader.writeShapeProperties(chartShape.getProperties(), visitor, false, null);
        SfntReader.writeTextProperties(chartShape.getTextStyle(), visitor, false);
        writer.closeElementNamed("c:chartSpace");
    }

    /**
     * One axis in the schema order of its element (catAx, dateAx, serAx or valAx, from the axis
     * type AxisReader.axisTypeOf gives and the date flag), with the values AxisReader reads.
     */
    private static void writeChartAxis(ChartAxis axis, OoxmlExportVisitor visitor) throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        String name = axis.getType() == 2 ? "c:valAx"
                : axis.getType() == 1 ? "c:serAx"
                : axis.isDateAxis() ? "c:dateAx" : "c:catAx";

        writer.writeStartElement(name);
        writer.writeElementWithAttrs("c:axId", "val", axis.getLabelIndex());
        SfntReader.writeScaling(axis.getScaling(), visitor, false);
        writer.writeElementWithAttrs("c:delete", "val", axis.getHidden());
        writer.writeElementWithAttrs("c:axPos", "val", ChartEnumParser.formatSide(axis.getAxisPosition()));
        SfntReader.writeAxisLabelFormat("majorGridlines", axis.getMajorGridlines(), visitor, false);
        SfntReader.writeAxisLabelFormat("minorGridlines", axis.getMinorGridlines(), visitor, false);
        SfntReader.writeChartTitle(axis.getTitle(), visitor, false, false, false);
        SfntReader.writeNumberFormat(axis.getFormat(), writer, false);
        writer.writeElementWithAttrs("c:majorTickMark", "val", ChartEnumParser.formatTickMark(axis.getMajorTickMark()));
        writer.writeElementWithAttrs("c:minorTickMark", "val", ChartEnumParser.formatTickMark(axis.getMinorTickMark()));
        writer.writeElementWithAttrs("c:tickLblPos", "val", ChartEnumParser.formatTickLabelPosition(axis.getTickLabelPosition()));
        SfntReader.writeShapeProperties(axis.getLabelFormat(), visitor, false, null);
        SfntReader.writeTextProperties(axis.getTextProperties(), visitor, false);
        writer.writeElementWithAttrs("c:crossAx", "val", axis.getCrossAxisId());
        // crossesAt is read as crosses mode 3.
        if (axis.getCrosses() == 3)
            writer.writeElementWithAttrs("c:crossesAt", "val", axis.getCrossesAt());
        else
            writer.writeElementWithAttrs("c:crosses", "val", ChartEnumParser.formatCrosses(axis.getCrosses()));

        if (axis.getType() == 2) {
            writer.writeElementWithAttrs("c:crossBetween", "val", ChartEnumParser.formatCrossBetween(axis.getCrossBetween()));
            if (!axis.getMajorUnitIsAuto())
                writer.writeElementWithAttrs("c:majorUnit", "val", axis.getMajorUnit());
            if (!axis.getMinorUnitSetting().isSet())
                writer.writeElementWithAttrs("c:minorUnit", "val", axis.getMinorUnitSetting().getValue());
            SfntReader.writeDisplayUnits(axis.getDisplayUnit(), visitor, false);
        } else if (axis.getType() == 0) {
            writer.writeElementWithAttrs("c:auto", "val", true);
            if (!axis.isDateAxis())
                writer.writeElementWithAttrs("c:lblAlgn", "val", ChartEnumParser.formatLabelAlignment(axis.getBaseIndex()));
            Object offset = axis.getProperties().getProperty(11);
            if (offset != null)
                writer.writeElementWithAttrs("c:lblOffset", "val", offset.toString());
        }
        ExtensionListWriter.writeExtensionList("c", axis.getExtensions(), visitor);
        writer.closeElementNamed(name);
    }

    /**
     * The converter of OfficeMath for the format being saved: DOC and DOT take no OfficeMath, so
     * all of it becomes pictures (with a warning); RTF turns its top-level equations into shapes;
     * WordML keeps each equation, serialized, with the shape that shows it; every other format
     * keeps OfficeMath as it is.
     */
    static MathShapeConverter createMathConverter(Document document, SaveOptions options) {
        switch (options.getSaveFormat()) {
            case SaveFormat.DOC:
            case SaveFormat.DOT:
                return new MathShapeConverter(document, options.getSaveFormat());
            case SaveFormat.RTF:
                return new RtfMathShapeBuilder(document);
            case SaveFormat.WORD_ML:
                return new OfficeMathShapeBuilder(document);
            default:
                return new NullMathVisitor(document);
        }
    }

    /**
     * The shape properties (spPr) of a DrawingML shape, under the prefix of its kind: pic for a
     * picture, wps for a WordprocessingML shape, a otherwise; see writeShapeSettings.
     */
    static void writeDmlShape(DmlShape shape, OoxmlExportVisitor visitor) throws Exception {
        if (shape == null)
            return;
        String prefix = shape.getShapeKind() == 2 ? "pic" : shape.getShapeKind() == 8 ? "wps" : "a";
        writeShapeSettings(prefix, shape, visitor);
    }

    // ---- VML geometry and extrusion ----

    /**
     * The vertices of a custom shape path as float-packed points: a marked coordinate refers to a
     * guide formula by index and takes that formula's value, an unmarked one is its own value. A
     * missing vertex list gives null.
     */
    static long[] toCoordValues(ShapePoint[] vertices, int[] guideValues) {
        if (vertices == null)
            return null;
        long[] result = new long[vertices.length];
        for (int i = 0; i < vertices.length; i++)
            result[i] = com.drarorel.tika.asp.words.internal.FixedPoint.pack(resolveCoord(vertices[i].getX(), guideValues),
                    resolveCoord(vertices[i].getY(), guideValues));
        return result;
    }

    private static float resolveCoord(FlaggedInt coord, int[] guideValues) {
        if (coord == null)
            return 0f;
        if (!coord.isMarked())
            return coord.getValue();
        int index = coord.getValue();
        return guideValues != null && index >= 0 && index < guideValues.length ? guideValues[index] : 0f;
    }

    /**
     * The preset of an extrusion light or shadow direction (x, y) on the 3 by 3 grid: row by the
     * sign of y (up, level, down), column by the sign of x (left, centre, right), 0 top left to 8
     * bottom right; 4 is straight on.
     */
    static int toPresetIndex(long direction) {
        float x = Float.intBitsToFloat((int) direction);
        float y = com.drarorel.tika.asp.words.internal.FixedPoint.getY(direction);
        int column = x < 0f ? 0 : x > 0f ? 2 : 1;
        int row = y < 0f ? 0 : y > 0f ? 2 : 1;
        return row * 3 + column;
    }

    /**
     * The wrap outline of a group from the merged wraps of its children: the one merged outline,
     * or, when the children's outlines stay apart, the rectangle around all of them; null when
     * there are none.
     */
    static WrapPoints toWrapPoints(WrapPolygon merged) {
        if (merged == null || merged.getCount() == 0)
            return null;
        if (merged.getCount() == 1)
            return merged.getPath(0);
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i < merged.getCount(); i++) {
            for (long point : merged.getPath(i).toPointArray()) {
                float x = Float.intBitsToFloat((int) point);
                float y = com.drarorel.tika.asp.words.internal.FixedPoint.getY(point);
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        }
        if (left > right)
            return null;
        return new WrapPoints(new com.drarorel.tika.asp.words.internal.RectF(left, top, right - left, bottom - top));
    }

    /**
     * Loads the CSS border of one side (border type: 0 bottom, 1 left, 2 right, 3 top) of a
     * property set into a border; a side without a border leaves it as it is.
     */
    static void loadBorder(PropertySet style, int borderType, Border border) {
        BorderPart side = BorderGroup.create(style).getSide(borderType);
        if (side != null && !side.isAbsent())
            side.applyToBorder(border);
    }

    // ---- p6p8: RTF OLE objects, compare marks, ODF/OOXML reading helpers ----

    /**
     * Writes an embedded-object field (EMBED, type 56, with a result) to RTF: the field start with
     * its code (the collected field text), then the field result is opened and the object written
     * into it as an RTF \object group (OLE1 data, hex). The result is left open for the field's
     * result nodes; endObjectField closes it.
     */
    static void writeObjectField(RtfWriterContext context, String fieldCode, OleObjectExtractor oleObject) throws Exception {
        FormFieldWriter fields = context.getTableContext();
        fields.writeFieldStart(false, false);
        context.getWriter().writeText(fieldCode);
        fields.beginFieldResult();
        if (oleObject != null && oleObject.getStorage() != null) {
            String progId = progIdOfEmbedField(fieldCode);
            writeRtfObject(context, new OleEmbeddedObject(progId, oleObject.getStorage(), null), progId, 0, 0, null);
        }
    }

    /**
     * Writes the OLE object of an OLE shape (an OLE object, -2, or an OLE control, 201) as an RTF
     * \object group: embedded (\objemb) or linked (\objlink), its class, size in twips, OLE1 data
     * and the shape's picture as the object's result. A shape that holds no OLE data writes its
     * picture alone.
     */
    static void writeShapeNode(RtfWriterContext context, Shape shape) throws Exception {
        OleFormat oleFormat = shape.getOleFormat();
        OleObjectBase ole = null;
        if (oleFormat != null) {
            if (oleFormat.isLink())
                ole = new OleLinkObject(oleFormat, null);
            else if (oleFormat.getEmbeddedObject() != null && oleFormat.getEmbeddedObject().getStorage() != null)
                ole = new OleEmbeddedObject(oleFormat.getProgId(), oleFormat.getEmbeddedObject().getStorage(), null);
        }
        if (ole == null) {
            new PictureRtfWriter(context, shape).write(true, false, 255);
            return;
        }
        writeRtfObject(context, ole, oleFormat.getProgId(), (int) Math.round(shape.getWidth() * 20.0),
                (int) Math.round(shape.getHeight() * 20.0), shape);
    }

    /** The \object group; width and height (twips) are written when not 0, the result when a shape is given. */
    private static void writeRtfObject(RtfWriterContext context, OleObjectBase ole, String progId, int width, int height,
            ShapeBase resultShape) throws Exception {
        RtfTokenWriter writer = context.getWriter();
        writer.writeGroupedControlWord("\\object");
        writer.writeControlWord(ole.getObjectType() == 2 ? "\\objlink" : "\\objemb");
        if (StringUtil2.isNotEmpty(progId))
            writer.writeTextGroup("\\*\\objclass", progId);
        if (width != 0)
            writer.writeControlWordValue("\\objw", width);
        if (height != 0)
            writer.writeControlWordValue("\\objh", height);

        com.drarorel.tika.asp.words.internal.ByteBuffer2 buffer = new com.drarorel.tika.asp.words.internal.ByteBuffer2();
        ole.writeData(new com.drarorel.tika.asp.words.internal.LittleEndianWriter(buffer));
        byte[] data = buffer.toByteArray();
        writer.writeGroupedControlWord("\\*\\objdata");
        writer.writeByteRange(data, 0, data.length);
        writer.closeGroupFromEnd();

        if (resultShape != null) {
            writer.writeGroupedControlWord("\\result");
            new PictureRtfWriter(context, resultShape).write(true, false, 255);
            writer.closeGroupFromEnd();
        }
        writer.closeGroupFromEnd();
    }

    /** The ProgID an EMBED field code names: the word after EMBED ("EMBED Excel.Sheet.8 \\s" gives Excel.Sheet.8). */
    private static String progIdOfEmbedField(String fieldCode) {
        String[] words = MessageFormatter.trim(fieldCode == null ? "" : fieldCode).split("\\s+");
        if (words.length > 1 && "EMBED".equalsIgnoreCase(words[0]))
            return words[1];
        return "";
    }

    /**
     * The comparison's mark of a changed field of the other document: a copy of the field (its
     * start to its end, the nodes beside each other in its paragraph) is put in at position,
     * marked inserted. Position is the node after the changed field of the compared document, or
     * its paragraph when the field ends it (the copy then goes at the paragraph's end).
     */
    static void markChangedAt(Field field, Node position, CompareContext context) throws Exception {
        Node end = field.getEnd();
        // A field end's next sibling is inline; a paragraph here is the one the field ends.
        boolean append = position instanceof Paragraph;
        for (Node node = field.getStart(); node != null; node = node.getNextSibling()) {
            Node copy = context.getOldDocument().importNode(node, true);
            if (append)
                ((CompositeNode) position).appendChild(copy);
            else
                position.getParentNode().insertBefore(copy, position);
            markInserted(copy, context);
            if (node == end)
                break;
        }
    }

    /**
     * Takes the end point coordinates of an ODF line-like shape (svg:x1, svg:y1, svg:x2, svg:y2)
     * from the reader's current attribute into {x1, y1, x2, y2} (points); other attributes leave
     * them as they are.
     */
    static void readExtents(ReaderCursor reader, double[] extents) {
        int index;
        switch (reader.getLocalName()) {
            case "x1":
                index = 0;
                break;
            case "y1":
                index = 1;
                break;
            case "x2":
                index = 2;
                break;
            case "y2":
                index = 3;
                break;
            default:
                return;
        }
        extents[index] = LengthUnits.toPoints(reader.getValue());
    }

    /**
     * Reads w:bdo / w:dir (bidirectional embedding and override): its content is read as the
     * paragraph content around it; with w:val="rtl" the runs read from it are right-to-left.
     */
    static void readDirectionalContent(XmlDocumentReaderBase builder, ContentHandler handler) throws Exception {
        XmlReader reader = builder.getNodeBuilder();
        boolean rightToLeft = "rtl".equals(reader.getAttribute("val", null));
        CompositeNode composite = builder.getCurrentComposite();
        Node last = composite != null ? composite.getLastChild() : null;
        handler.beginElement(builder);
        if (!rightToLeft || composite == null)
            return;
        for (Node node = last == null ? composite.getFirstChild() : last.getNextSibling(); node != null; node = node.getNextSibling()) {
            if (node instanceof Run)
                ((Run) node).getFont().setBidi(true);
        }
    }

    /**
     * Writes a DrawingML shape that the output cannot take as its fallback: the first shape of
     * the shape's alternate content (its VML version) is visited in its place. False when the
     * shape has no fallback shape.
     */
    static boolean replaceShape(ShapeBase shape, DocumentVisitor visitor) throws Exception {
        ShapeBase fallback = shape.getFirstChildShape();
        if (fallback == null)
            return false;
        fallback.accept(visitor);
        return true;
    }

    /**
     * Writes one binary signature of a compound file document, as the _signatures stream holds
     * it: the size of the signature information, the offset (8) at which it starts, then the
     * information itself: the sizes and offsets (from the start of the blob) of the PKCS#7
     * signature, of the signer's certificate (DER encoded), of the project name and of the time
     * stamp URL, a time stamp flag (0: none), then those parts, the names as null-terminated
     * UTF-16 text (both empty). The signature is a detached SHA-1 PKCS#7 signature over the
     * streams of the root storage that signatures cover, in the order of their names; its digest
     * and value are kept on the signature.
     */
    static void writeSignature(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer,
            com.drarorel.tika.asp.words.internal.PackageKeyStream packageStream, DigitalSignature signature) throws Exception {
        java.util.TreeMap<String, com.drarorel.tika.asp.words.internal.InputSource> streams =
                new java.util.TreeMap<String, com.drarorel.tika.asp.words.internal.InputSource>();
        for (java.util.Map.Entry<String, Object> entry : packageStream.getRoot()) {
            if (entry.getValue() instanceof com.drarorel.tika.asp.words.internal.InputSource
                    && !DigitalSignatureWriter.isReservedStream(entry.getKey()))
                streams.put(entry.getKey(), (com.drarorel.tika.asp.words.internal.InputSource) entry.getValue());
        }
        java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();
        for (com.drarorel.tika.asp.words.internal.InputSource stream : streams.values()) {
            long position = stream.position();
            stream.setPosition(0L);
            byte[] bytes = com.drarorel.tika.asp.words.internal.NodeUtils.readAllBytes(stream);
            stream.setPosition(position);
            content.write(bytes, 0, bytes.length);
        }
        byte[] signed = content.toByteArray();
        signature.setDigestBytes(java.security.MessageDigest.getInstance("SHA-1").digest(signed));
        byte[] pkcs7 = com.drarorel.tika.asp.words.internal.NodeUtils.createPkcs7Signature(signed, false,
                signature.getInternalHolder(), 0, null);
        signature.setSignatureValue(pkcs7);

        byte[] certificate = signature.getInternalHolder().nativeCertificate().getCertificate().getEncoded();
        byte[] emptyName = new byte[2];
        int header = 8 + 9 * 4;
        int signatureOffset = header;
        int certificateOffset = signatureOffset + pkcs7.length;
        int projectNameOffset = certificateOffset + certificate.length;
        int timestampUrlOffset = projectNameOffset + emptyName.length;
        int infoSize = timestampUrlOffset + emptyName.length - 8;

        writer.writeInt(infoSize);
        writer.writeInt(8);
        writer.writeInt(pkcs7.length);
        writer.writeInt(signatureOffset);
        writer.writeInt(certificate.length);
        writer.writeInt(certificateOffset);
        writer.writeInt(emptyName.length);
        writer.writeInt(projectNameOffset);
        writer.writeInt(0);
        writer.writeInt(emptyName.length);
        writer.writeInt(timestampUrlOffset);
        writer.writeBytes(pkcs7);
        writer.writeBytes(certificate);
        writer.writeBytes(emptyName);
        writer.writeBytes(emptyName);
    }

    /**
     * Reads the digital signatures of a binary (DOC) document: each stream of the _xmlsignatures
     * storage is an XML signature over the package's streams, read and verified against them. The
     * older binary signatures of the _signatures stream are not read; a warning tells that they
     * were left out.
     */
    static void readDigitalSignatures(com.drarorel.tika.asp.words.internal.PackageKeyStream packageStream,
            DigitalSignatureCollection signatures, IWarningCallback warningCallback) throws Exception {
        com.drarorel.tika.asp.words.internal.CompoundFile xmlSignatures = packageStream.getRoot().getStorage("_xmlsignatures");
        if (xmlSignatures != null) {
            PathEntryResolver resolver = new PathEntryResolver(packageStream);
            for (java.util.Map.Entry<String, Object> entry : xmlSignatures) {
                if (entry.getValue() instanceof com.drarorel.tika.asp.words.internal.InputSource) {
                    com.drarorel.tika.asp.words.internal.InputSource stream = (com.drarorel.tika.asp.words.internal.InputSource) entry.getValue();
                    stream.setPosition(0L);
                    SignatureParser.parse(stream, resolver, signatures, warningCallback);
                }
            }
        }
        if (packageStream.getRoot().hasStream("_signatures"))
            warn(warningCallback, WarningType.DATA_LOSS, WarningSource.DOC,
                    "Binary digital signatures of the document are not read.");
    }

    // ---- p6p8: DrawingML canvases ----

    /**
     * Opens a drawing canvas for writing its shapes into: a wordprocessing canvas (kind 10,
     * wpc:wpc) with its background (wpc:bg) and outline (wpc:whole), or a locked canvas (kind 5,
     * lc:lockedCanvas) with its non-visual and group shape properties. The canvas's shapes are
     * written after it; the caller closes the element when they are done.
     */
    static void writeShapeGroup(ShapeBase shape, OoxmlExportVisitor visitor) throws Exception {
        ShapeWrapper data = shape.getShapeData();
        XmlWriter writer = visitor.getCurrentWriter();
        boolean strict = visitor.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;
        if (data.getShapeKind() == 10) {
            writer.writeStartElement("wpc:wpc");
            if (!strict)
                writer.writeAttributeIfNotEmpty("xmlns:wpc", DrawingMlNamespaces.namespaceFor(10, false));
            CanvasContainer canvas = (CanvasContainer) data;
            if (canvas.getBackground() != null) {
                writer.writeStartElement("wpc:bg");
                writeFill(canvas.getBackground(), visitor, false);
                writer.closeElementNamed("wpc:bg");
            }
            if (canvas.getFormat() != null) {
                writer.writeStartElement("wpc:whole");
                writeLine("a:ln", canvas.getFormat(), visitor);
                writer.closeElementNamed("wpc:whole");
            }
            return;
        }
        writer.writeStartElement("lc:lockedCanvas");
        writer.writeAttributeIfNotEmpty("xmlns:lc", DrawingMlNamespaces.namespaceFor(5, false));
        writeElement("a", data, visitor);
        writeGroupShapeProperties("a", (AbstractShapeContainer) data, visitor);
    }

    /**
     * The group shape properties (grpSpPr) of a group or canvas, the inverse of
     * ShapeXmlReader.readGroupShapeProperties: the transform with its child offset and extent,
     * the fill when one was read, then the extensions.
     */
    static void writeGroupShapeProperties(String prefix, AbstractShapeContainer group, OoxmlExportVisitor visitor)
            throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        String name = prefix + ":grpSpPr";
        writer.writeStartElement(name);
        ShapeTransform transform = group.getTransform();
        if (transform != null) {
            writer.writeStartElement("a:xfrm");
            Angle rotation = transform.getRotation();
            if (rotation != null && Math.round(rotation.getValue()) != 0)
                writer.writeAttribute("rot", Long.toString(Math.round(rotation.getValue())));
            int flip = transform.getFlipOrientation();
            if (flip == 1 || flip == 3)
                writer.writeAttribute("flipH", "1");
            if (flip == 2 || flip == 3)
                writer.writeAttribute("flipV", "1");
            writePoint(writer, "a:off", "x", "y", transform.getOffsetX(), transform.getOffsetY());
            writePoint(writer, "a:ext", "cx", "cy", transform.getWidth(), transform.getHeight());
            if (transform instanceof Bounds) {
                Bounds bounds = (Bounds) transform;
                writePoint(writer, "a:chOff", "x", "y", bounds.getChildOffsetX(), bounds.getChildOffsetY());
                writePoint(writer, "a:chExt", "cx", "cy", bounds.getChildWidth(), bounds.getChildHeight());
            }
            writer.closeElementNamed("a:xfrm");
        }
        FormatSource fill = group.getFillFormat();
        // The getter hands out a group fill when none was read; that one is not written.
        if (!(fill instanceof ResolverDelegate))
            writeFill(fill, visitor, false);
        ExtensionListWriter.writeExtensionList(group.getExtensions(), visitor);
        writer.closeElementNamed(name);
    }

    private static void writePoint(XmlWriter writer, String name, String xName, String yName, double x, double y) {
        writer.writeStartElement(name);
        writer.writeAttribute(xName, Long.toString(Math.round(x)));
        writer.writeAttribute(yName, Long.toString(Math.round(y)));
        writer.closeElementNamed(name);
    }

    /**
     * The DrawingML data label position (dLblPos: 1 b, 2 bestFit, 3 ctr, 4 inBase, 5 inEnd, 6 l,
     * 7 outEnd, 8 r, 9 t) of an ODF label placement (chart:label-position as
     * ChartAttributeValueParser.parseLabelPlacement gives it), for a chart of the given type. Null
     * when there is none: an unknown placement, or one the chart type does not take (DrawingML
     * allows positions only on line, scatter, stock and bubble charts, pies and 2-D bars, each its
     * own set); the latter is reported to the warning callback.
     */
    static Integer toRotation(int placement, int chartType, IWarningCallback warningCallback) {
        int position;
        switch (placement) {
            case 1: position = 2; break;  // avoid-overlap: best fit
            case 2: position = 3; break;  // center
            case 3: position = 9; break;  // top
            case 4:                       // top-right
            case 5:                       // right
            case 6: position = 8; break;  // bottom-right
            case 7: position = 1; break;  // bottom
            case 8:                       // bottom-left
            case 9:                       // left
            case 10: position = 6; break; // top-left
            case 11: position = 5; break; // inside: inside end
            case 12: position = 7; break; // outside: outside end
            case 13: position = 4; break; // near-origin: inside base
            default: return null;
        }
        int[] allowed;
        switch (chartType) {
            case 2:  // line
            case 4:  // stock
            case 6:  // scatter
            case 15: // bubble
                allowed = new int[] {1, 3, 6, 8, 9};
                break;
            case 7:  // pie
            case 12: // pie of pie
                allowed = new int[] {2, 3, 5, 7};
                break;
            case 10: // bar
                allowed = new int[] {3, 4, 5, 7};
                break;
            default:
                allowed = new int[0];
                break;
        }
        for (int value : allowed) {
            if (value == position)
                return position;
        }
        warn(warningCallback, WarningType.MINOR_FORMATTING_LOSS, WarningSource.ODT,
                "Data label position is not supported for this chart type and is not imported.");
        return null;
    }

    // ---- p6p8: DrawingML text body properties ----

    private static final String[] BODY_ANCHORS = {"t", "ctr", "b", "just", "dist"};
    private static final String[] BODY_VERTICAL_TYPES = {"horz", "vert", "vert270", "wordArtVert", "eaVert",
            "mongolianVert", "wordArtVertRtl"};

    /**
     * Writes text body properties (bodyPr, or another element of the same type) from the values
     * set on them, the inverse of ColorParser.parseLayout: rot, wrap, the insets (EMU), vert,
     * numCol, rtlCol, upright, fromWordArt and anchor, then the autofit, the 3-D scene and shape
     * and the extensions. Values not set are left out. A null table writes nothing.
     */
    static void writeBodyProperties(String name, VheaTable properties, OoxmlExportVisitor visitor) throws Exception {
        if (properties == null)
            return;
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement(name);
        if (properties.hasProperty(8) && properties.getPreferredWidth() != null)
            writer.writeAttribute("rot", Long.toString(Math.round(properties.getPreferredWidth().getValue())));
        if (properties.hasProperty(14))
            writer.writeAttribute("wrap", properties.getLevel() == 1 ? "none" : "square");
        if (properties.hasProperty(16))
            writer.writeIntAttribute("lIns", properties.getHangingIndent());
        if (properties.hasProperty(17))
            writer.writeIntAttribute("tIns", properties.getLeftIndent());
        if (properties.hasProperty(18))
            writer.writeIntAttribute("rIns", properties.getFirstLineIndent());
        if (properties.hasProperty(19))
            writer.writeIntAttribute("bIns", properties.getRightIndent());
        if (properties.hasProperty(0)) {
            int vert = properties.getStyleId();
            if (vert >= 0 && vert < BODY_VERTICAL_TYPES.length)
                writer.writeAttribute("vert", BODY_VERTICAL_TYPES[vert]);
        }
        if (properties.hasProperty(3))
            writer.writeIntAttribute("numCol", properties.getColumnNumber());
        if (properties.hasProperty(2))
            writer.writeBooleanAttribute("rtlCol", properties.isRightToLeft());
        if (properties.hasProperty(7))
            writer.writeBooleanAttribute("upright", properties.isPageBreakBefore());
        if (properties.hasProperty(6) && properties.getRawProperty(6) instanceof Boolean)
            writer.writeBooleanAttribute("fromWordArt", (Boolean) properties.getRawProperty(6));
        if (properties.hasProperty(13)) {
            int anchor = properties.getOutlineLevel();
            if (anchor >= 0 && anchor < BODY_ANCHORS.length)
                writer.writeAttribute("anchor", BODY_ANCHORS[anchor]);
        }
        if (properties.hasProperty(9))
            writer.writeEmptyElement(properties.isAutoFit() ? "a:spAutoFit" : "a:noAutofit");
        writeScene3D(properties.getStyle(), visitor, false);
        writeShape3D(properties.getNumbering(), visitor, false);
        ExtensionListWriter.writeExtensionList(properties.getExtensions(), visitor);
        writer.closeElementNamed(name);
    }

    /**
     * Writes a picture reference (CT_Blip) under the given name, such as a web extension's
     * we:snapshot, as writeBlip writes a:blip: r:embed names the picture's part, r:link a linked
     * picture's target, then the compression state and the extensions. An image without a
     * picture writes the empty element.
     */
    static void writeImageDataElement(BlipData image, MainDocumentWriter context, String name) throws Exception {
        XmlWriter writer = context.getCurrentWriter();
        writer.writeStartElement(name);
        if (image.hasImageData())
            writer.writeAttributeIfNotEmpty("r:embed", context.resolveBytes(image.getImageBytes()));
        if (StringUtil2.isNotEmpty(image.getLink()))
            writer.writeAttributeIfNotEmpty("r:link", context.resolveLink(image.getLink()));
        int state = image.getImageId();
        if (state >= 0 && state < BLIP_COMPRESSION_NAMES.length - 1)
            writer.writeAttribute("cstate", BLIP_COMPRESSION_NAMES[state]);
        ExtensionListWriter.writeExtensionList(image.getExtensions(), context);
        writer.closeElementNamed(name);
    }

    /**
     * Clips the drawing being built for a shape to the closed outline through the given points
     * (packed FixedPoint coordinates, in order), such as the shape's box grown by half the
     * stroke on every side so a wide outline is not cut off.
     */
    static void setClipPoints(VmlShapeRenderContext context, long[] points) {
        context.getRenderState().setClip(com.drarorel.tika.asp.words.internal.Path.createFromLongs(points, false, true));
    }

    // ---- p6p8: DrawingML text (the inverse of ColorParser) ----

    private static final String[] TEXT_ALIGNMENTS = {"l", "ctr", "r", "just", "justLow", "dist", "thaiDist"};
    private static final String[] TEXT_UNDERLINES = {"none", "words", "sng", "dbl", "heavy", "dotted", "dottedHeavy",
            "dash", "dashHeavy", "dashLong", "dashLongHeavy", "dotDash", "dotDashHeavy", "dotDotDash",
            "dotDotDashHeavy", "wavy", "wavyHeavy", "wavyDbl"};

    /**
     * Writes the body properties kept on a section properties object (a chart's text body) under
     * the given name, as writeBodyProperties does for the text body properties of a shape: the
     * values set, in the inverse of ColorParser.readTable.
     */
    static void writeNode(String name, SectionProperties properties, OoxmlExportVisitor visitor) throws Exception {
        if (properties == null)
            return;
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement(name);
        if (properties.hasProperty(8) && properties.getPreferredWidth() != null)
            writer.writeAttribute("rot", Long.toString(Math.round(properties.getPreferredWidth().getValue())));
        if (properties.hasProperty(0))
            writer.writeAttribute("wrap", properties.getLevel() == 1 ? "none" : "square");
        if (properties.hasProperty(1))
            writer.writeIntAttribute("lIns", properties.getHangingIndent());
        if (properties.hasProperty(2))
            writer.writeIntAttribute("tIns", properties.getLeftIndent());
        if (properties.hasProperty(3))
            writer.writeIntAttribute("rIns", properties.getFirstLineIndent());
        if (properties.hasProperty(4))
            writer.writeIntAttribute("bIns", properties.getRightIndent());
        if (properties.hasProperty(5)) {
            int vert = properties.getStyleId();
            if (vert >= 0 && vert < BODY_VERTICAL_TYPES.length)
                writer.writeAttribute("vert", BODY_VERTICAL_TYPES[vert]);
        }
        if (properties.hasProperty(6))
            writer.writeIntAttribute("numCol", properties.getColumnNumber());
        if (properties.hasProperty(7))
            writer.writeBooleanAttribute("rtlCol", properties.isRightToLeft());
        if (properties.hasProperty(9))
            writer.writeBooleanAttribute("upright", properties.isPageBreakBefore());
        if (properties.hasProperty(10))
            writer.writeBooleanAttribute("fromWordArt", properties.isLocked());
        if (properties.hasProperty(13)) {
            int anchor = properties.getOutlineLevel();
            if (anchor >= 0 && anchor < BODY_ANCHORS.length)
                writer.writeAttribute("anchor", BODY_ANCHORS[anchor]);
        }
        if (properties.hasProperty(11) && properties.getTableProps() != null)
            writer.writeEmptyElement(properties.getTableProps() instanceof NoAutoFit ? "a:noAutofit" : "a:spAutoFit");
        writeScene3D(properties.getStyle(), visitor, false);
        writeShape3D(properties.getNumbering(), visitor, false);
        ExtensionListWriter.writeExtensionList(properties.getExtensions(), visitor);
        writer.closeElementNamed(name);
    }

    /**
     * Writes a DrawingML paragraph (a:p): its properties, its runs (a:r; a line break run as
     * a:br) and the properties of its end mark (endParaRPr).
     */
    static void writeNode(ShapeGroup paragraph, OoxmlExportVisitor visitor) throws Exception {
        if (paragraph == null)
            return;
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement("a:p");
        if (!paragraph.getProperties().isEmpty())
            writeTextParagraphProperties("a:pPr", paragraph.getProperties(), visitor);
        for (ShapeNode child : paragraph.getChildren()) {
            if (!(child instanceof TextRun))
                continue;
            TextRun run = (TextRun) child;
            if (ControlChar.LINE_BREAK.equals(run.getText())) {
                writer.writeStartElement("a:br");
                writeTextRunProperties("a:rPr", run.getEffects(), visitor);
                writer.closeElementNamed("a:br");
                continue;
            }
            writer.writeStartElement("a:r");
            writeTextRunProperties("a:rPr", run.getEffects(), visitor);
            writer.writeElementString("a:t", run.getText() == null ? "" : run.getText());
            writer.closeElementNamed("a:r");
        }
        writeTextRunProperties("a:endParaRPr", paragraph.getEffects(), visitor);
        writer.closeElementNamed("a:p");
    }

    /**
     * Writes a list style (a:lstStyle): the properties of each level that sets any, the default
     * level as defPPr and the others as lvl1pPr, lvl2pPr ..., as ColorParser.parseGeometry reads
     * them back.
     */
    static void writeGeometry(BorderSet levels, OoxmlExportVisitor visitor) throws Exception {
        if (levels == null)
            return;
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement("a:lstStyle");
        for (int level = 0; level < 9; level++) {
            ParagraphProperties properties = levels.getEdge(level);
            if (properties == null || properties.isEmpty())
                continue;
            writeTextParagraphProperties(level == 0 ? "a:defPPr" : "a:lvl" + level + "pPr", properties, visitor);
        }
        writer.closeElementNamed("a:lstStyle");
    }

    /**
     * Writes paragraph properties (pPr, defPPr, lvlNpPr) from the values set on them: marL, lvl,
     * indent, algn and rtl, the space before (points, as spcPts in hundredths), the default run
     * properties (defRPr) and the extensions.
     */
    static void writeTextParagraphProperties(String name, ParagraphProperties properties, OoxmlExportVisitor visitor)
            throws Exception {
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement(name);
        if (properties.getProperty(2) != null)
            writer.writeIntAttribute("marL", properties.getLeftMargin());
        if (properties.getProperty(0) != null)
            writer.writeIntAttribute("lvl", properties.getLevel());
        if (properties.getProperty(8) != null)
            writer.writeIntAttribute("indent", properties.getIndentFirst());
        if (properties.getProperty(1) != null) {
            int alignment = properties.getAlignment();
            if (alignment >= 0 && alignment < TEXT_ALIGNMENTS.length)
                writer.writeAttribute("algn", TEXT_ALIGNMENTS[alignment]);
        }
        if (properties.getProperty(7) instanceof Boolean)
            writer.writeBooleanAttribute("rtl", (Boolean) properties.getProperty(7));
        if (properties.getProperty(4) != null) {
            writer.writeStartElement("a:spcBef");
            writer.writeStartElement("a:spcPts");
            writer.writeIntAttribute("val", properties.getSpaceBefore() * 100);
            writer.closeElementNamed("a:spcPts");
            writer.closeElementNamed("a:spcBef");
        }
        writeTextRunProperties("a:defRPr", properties.getTabList(), visitor);
        ExtensionListWriter.writeExtensionList(properties.getExtensions(), visitor);
        writer.closeElementNamed(name);
    }

    /**
     * Writes run properties (rPr, defRPr, endParaRPr) from the values set on them, the inverse of
     * ColorParser.readTextBody: b, i, sz (hundredths of a point), u, spc, kern, cap and baseline,
     * then the outline, the fill, the effects, the latin and East Asian typefaces and the
     * extensions. Nothing is written when no value is set.
     */
    static void writeTextRunProperties(String name, RunProperties properties, OoxmlExportVisitor visitor)
            throws Exception {
        if (properties == null || (properties.getCount() == 0 && properties.getStyleLink() == null
                && properties.getExtensions() == null))
            return;
        XmlWriter writer = visitor.getCurrentWriter();
        writer.writeStartElement(name);
        if (properties.getProperty(1) instanceof Boolean)
            writer.writeBooleanAttribute("b", (Boolean) properties.getProperty(1));
        if (properties.getProperty(7) instanceof Boolean)
            writer.writeBooleanAttribute("i", (Boolean) properties.getProperty(7));
        if (properties.getProperty(2) instanceof Double)
            writer.writeIntAttribute("sz", (int) Math.round((Double) properties.getProperty(2) * 100.0));
        if (properties.getProperty(18) instanceof Integer) {
            int underline = (Integer) properties.getProperty(18);
            if (underline >= 0 && underline < TEXT_UNDERLINES.length)
                writer.writeAttribute("u", TEXT_UNDERLINES[underline]);
        }
        if (properties.getProperty(4) instanceof Integer)
            writer.writeIntAttribute("spc", (Integer) properties.getProperty(4));
        if (properties.getProperty(10) instanceof Integer)
            writer.writeIntAttribute("kern", (Integer) properties.getProperty(10));
        if (Boolean.TRUE.equals(properties.getProperty(9)))
            writer.writeAttribute("cap", "all");
        else if (Boolean.TRUE.equals(properties.getProperty(12)))
            writer.writeAttribute("cap", "small");
        if (properties.getProperty(14) instanceof Integer)
            writer.writeIntAttribute("baseline", (Integer) properties.getProperty(14));
        if (properties.getProperty(20) instanceof LineFormat)
            writeLine("a:ln", (LineFormat) properties.getProperty(20), visitor);
        if (properties.getProperty(29) instanceof FormatSource)
            writeFill((FormatSource) properties.getProperty(29), visitor, false);
        writeEffectList(properties.getStyleLink(), visitor, false);
        writeTypeface("a:latin", properties.getProperty(22), writer);
        writeTypeface("a:ea", properties.getProperty(25), writer);
        ExtensionListWriter.writeExtensionList(properties.getExtensions(), visitor);
        writer.closeElementNamed(name);
    }

    private static void writeTypeface(String name, Object face, XmlWriter writer) {
        if (!(face instanceof TextStyle) || ((TextStyle) face).getFontName() == null)
            return;
        writer.writeStartElement(name);
        writer.writeAttribute("typeface", ((TextStyle) face).getFontName());
        writer.closeElementNamed(name);
    }

    /**
     * The label of an axis value fitted into a width: the value's text cut to maxLength
     * characters (see AxisFormats.cellText) laid out as a text shape in the given width with the
     * label's text properties and format, turned by rotation degrees (0 for level text).
     */
    static TextShapeBuilder buildTextFit(ChartValuePoint value, float width, float rotation, int maxLength,
            ChartDataSource textProperties, ChartShapeProperties labelFormat, ChartBuildContext context, boolean outlined)
            throws Exception {
        ChartText title = AxisFormats.toTitle(AxisFormats.cellText(value, maxLength));
        if (rotation != 0f)
            title.getContent().getSectionProperties().setPreferredWidth(Angle.fromDegrees(rotation));
        return TextShapeBuilder.build(title, createLayoutContext(textProperties, labelFormat, width, context), context,
                outlined);
    }

    /**
     * The width an axis label takes on one line: its text cut to maxLength characters (see
     * AxisFormats.cellText) measured with the padding on both sides (AxisFormats.paddedTextWidth).
     */
    static float measureCell(ChartValuePoint value, int maxLength, ChartDataSource textProperties, ChartBuildContext context)
            throws Exception {
        return AxisFormats.paddedTextWidth(AxisFormats.cellText(value, maxLength), textProperties, context);
    }

    /**
     * The width a text takes when wrapped at word boundaries into lines of the given width (as
     * AxisFormats.paddedTextWidth measures them): the widest line. A word wider than the width
     * stands on a line of its own, so the result is at least the widest word.
     */
    static float measureWrappedWidth(String text, ChartDataSource textProperties, ChartBuildContext context, float width)
            throws Exception {
        String[] words = AxisFormats.WHITESPACE.split(MessageFormatter.trim(text == null ? "" : text));
        float widest = 0f;
        String line = null;
        for (String word : words) {
            if (word.length() == 0)
                continue;
            String candidate = line == null ? word : line + " " + word;
            if (line != null && AxisFormats.paddedTextWidth(candidate, textProperties, context) > width) {
                widest = Math.max(widest, AxisFormats.paddedTextWidth(line, textProperties, context));
                line = word;
            } else {
                line = candidate;
            }
        }
        if (line != null)
            widest = Math.max(widest, AxisFormats.paddedTextWidth(line, textProperties, context));
        return widest;
    }

    /**
     * The smoothed line through the given points (packed FixedPoint coordinates) as cubic Bezier
     * segments: the first point, then for each segment its two control points and its end point,
     * so segment k uses entries 3k to 3k + 3. The control points follow the Catmull-Rom spline
     * through the points (a sixth of the chord between the neighbours); at the ends of an open
     * line the end point stands in for the missing neighbour, a closed line wraps around and gets
     * a last segment back to the first point. Fewer than two points are returned as they are.
     */
    static long[] normalize(long[] points, boolean closed) {
        int count = points == null ? 0 : points.length;
        if (count < 2)
            return points == null ? new long[0] : points.clone();
        int segments = closed ? count : count - 1;
        long[] result = new long[segments * 3 + 1];
        result[0] = points[0];
        for (int k = 0; k < segments; k++) {
            long p0 = points[closed ? (k - 1 + count) % count : Math.max(k - 1, 0)];
            long p1 = points[k];
            long p2 = points[(k + 1) % count];
            long p3 = points[closed ? (k + 2) % count : Math.min(k + 2, count - 1)];
            float x0 = Float.intBitsToFloat((int) p0), y0 = com.drarorel.tika.asp.words.internal.FixedPoint.getY(p0);
            float x1 = Float.intBitsToFloat((int) p1), y1 = com.drarorel.tika.asp.words.internal.FixedPoint.getY(p1);
            float x2 = Float.intBitsToFloat((int) p2), y2 = com.drarorel.tika.asp.words.internal.FixedPoint.getY(p2);
            float x3 = Float.intBitsToFloat((int) p3), y3 = com.drarorel.tika.asp.words.internal.FixedPoint.getY(p3);
            result[3 * k + 1] = com.drarorel.tika.asp.words.internal.FixedPoint.pack(x1 + (x2 - x0) / 6f, y1 + (y2 - y0) / 6f);
            result[3 * k + 2] = com.drarorel.tika.asp.words.internal.FixedPoint.pack(x2 - (x3 - x1) / 6f, y2 - (y3 - y1) / 6f);
            result[3 * k + 3] = p2;
        }
        return result;
    }

    /**
     * Turns the effects of a DrawingML picture (the children of a:blip, as FillParser reads them)
     * into the picture effects of the image drawn for it, in document order: bi-level, grayscale,
     * luminance (brightness and contrast, 0.5 neutral), and a colour change, which makes the
     * colour transparent when the target colour is transparent and replaces it otherwise. Colours
     * resolve against the document's theme. Other blip effects are not drawn.
     */
    static void applyImageOptions(com.drarorel.tika.asp.words.internal.ImageCanvasSource image,
            java.util.ArrayList<EffectNode> effects, RenderContext2 context) throws Exception {
        if (effects == null || effects.isEmpty())
            return;
        ColorContext theme = context != null && context.getDocument() instanceof Document
                ? ((Document) context.getDocument()).getTheme() : null;
        image.initEffects();
        java.util.Collection<com.drarorel.tika.asp.words.internal.ByteStreamProcessor> list = image.getEffects();
        for (EffectNode effect : effects) {
            if (effect instanceof NumericAttribute) {
                list.add(new com.drarorel.tika.asp.words.internal.BiLevelEffect());
            } else if (effect instanceof ShapeTypeEffect) {
                list.add(new com.drarorel.tika.asp.words.internal.GrayScaleEffect());
            } else if (effect instanceof BrightnessContrast) {
                BrightnessContrast luminance = (BrightnessContrast) effect;
                list.add(new com.drarorel.tika.asp.words.internal.BrightnessContrastEffect((float) luminance.getContrast(),
                        (float) luminance.getBrightness()));
            } else if (effect instanceof DuotoneEffect) {
                DuotoneEffect change = (DuotoneEffect) effect;
                if (change.getColor1() == null || change.getColor2() == null)
                    continue;
                com.drarorel.tika.asp.words.internal.Color2 from = change.getColor1().resolve(theme, null);
                com.drarorel.tika.asp.words.internal.Color2 to = change.getColor2().resolve(theme, null);
                if (to.getAlpha() == 0)
                    list.add(new com.drarorel.tika.asp.words.internal.ChromaKeyEffect(
                            new com.drarorel.tika.asp.words.internal.ColorChannel(from, 0)));
                else
                    list.add(new com.drarorel.tika.asp.words.internal.ReplacementMapper(from, to));
            }
        }
    }

    // ---- p6p8: raster effects of a finished drawing (shadow, soft edge, reflection) ----

    /**
     * Soft edges: the drawing, rendered to a picture at 96 dpi, fades out over radius pixels at
     * its edges. Simplified effects (DML effects rendering mode 0) keep the hard edges.
     */
    static com.drarorel.tika.asp.words.internal.DrawCanvas renderEdgeEffect(RenderContext context, byte[] picture,
            int radius, com.drarorel.tika.asp.words.internal.Color2 color, boolean simplified) throws Exception {
        byte[] result = simplified || radius <= 0 ? picture
                : com.drarorel.tika.asp.words.internal.GlyphEffects.applyFade(picture, radius, false);
        return placeEffectPicture(context, result, 0, 0);
    }

    /**
     * A reflection's picture: the drawing, rendered at 96 dpi, blurred by radius pixels (growing by
     * the radius on every side); the caller mirrors and moves it. Simplified effects are not
     * blurred.
     */
    static com.drarorel.tika.asp.words.internal.DrawCanvas renderEffect(RenderContext context, byte[] picture,
            int radius, com.drarorel.tika.asp.words.internal.Color2 color, boolean simplified) throws Exception {
        byte[] result = simplified || radius <= 0 ? picture
                : com.drarorel.tika.asp.words.internal.GlyphEffects.applyBlur(picture, radius, true);
        return placeEffectPicture(context, result, 0, 0);
    }

    /**
     * A shadow: the drawing's silhouette, rendered at 96 dpi, in the shadow colour, blurred by
     * radius pixels (growing by the radius on every side) and moved by the offset (packed pixel
     * ints: x low, y high). Simplified effects draw the silhouette without the blur.
     */
    static com.drarorel.tika.asp.words.internal.DrawCanvas renderShadowEffect(RenderContext context, byte[] picture,
            int radius, com.drarorel.tika.asp.words.internal.Color2 color, boolean simplified, long offset)
            throws Exception {
        byte[] result = com.drarorel.tika.asp.words.internal.GlyphEffects.applyColor(picture, color);
        if (!simplified && radius > 0)
            result = com.drarorel.tika.asp.words.internal.GlyphEffects.applyBlur(result, radius, true);
        return placeEffectPicture(context, result, (int) offset, (int) (offset >> 32));
    }

    /**
     * The effect picture as a drawing: its pixels (96 dpi) in drawing units (the context's zoom
     * to a point), centred on the shape's original bounds, which the rendered drawing covers, and
     * moved by the pixel offset. The shape's colour argument of the soft edge and reflection is
     * not needed: those effects keep the drawing's own colours.
     */
    private static com.drarorel.tika.asp.words.internal.DrawCanvas placeEffectPicture(RenderContext context, byte[] picture,
            int offsetX, int offsetY) throws Exception {
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
        if (image == null)
            return new com.drarorel.tika.asp.words.internal.DrawCanvas();
        float unitsPerPixel = 72f / 96f * Math.max(1, context.getZoom());
        float width = image.getWidth() * unitsPerPixel;
        float height = image.getHeight() * unitsPerPixel;
        com.drarorel.tika.asp.words.internal.RectF bounds = context.getFlags();
        float centerX = bounds == null ? width / 2f : bounds.getX() + bounds.getWidth() / 2f;
        float centerY = bounds == null ? height / 2f : bounds.getY() + bounds.getHeight() / 2f;
        com.drarorel.tika.asp.words.internal.DrawCanvas canvas = pictureCanvas(picture,
                centerX - width / 2f + offsetX * unitsPerPixel, centerY - height / 2f + offsetY * unitsPerPixel, width, height);
        // An identity transform, so a caller can multiply its own onto it (the reflection does).
        canvas.setTransform(new com.drarorel.tika.asp.words.internal.Transform());
        return canvas;
    }

    // ---- lay: layout measures of note areas and containers ----

    /**
     * Height a note area (the footnote part of a container) takes: its separator parts and the
     * notes placed in it; with withLeading the space above the area is counted too. No area
     * takes no height.
     */
    static int measureSpan(FootnoteArea notes, boolean withLeading) throws Exception
    {
        if (notes == null)
            return 0;
        return withLeading ? notes.getTrailingOffset() : notes.getEndOffset();
    }

    /**
     * Height the content of a container takes: the bottom of its leading run of active parts,
     * and with withNotes the height of its note area below them.
     */
    static int measureContainer(ContainerEntity container, boolean withNotes) throws Exception
    {
        int height = container.getFirstChild() == null ? 0 : container.getBottomOffset();
        if (withNotes)
            height += measureSpan(container.getFootnotePart(), true);
        return height;
    }

    // ---- lay: table style of imported paragraphs ----

    /**
     * The table style of the table the paragraph stands in, or null outside a table or when the
     * table's style is not a table style.
     */
    static Style getTableStyle(Paragraph paragraph)
    {
        Table table = paragraph.getParentTable();
        if (table == null)
            return null;
        Style style = table.getStyle();
        return style instanceof TableStyle ? style : null;
    }

    /**
     * Whether the target document applies the font size and justification of a table style as
     * they are (the w14 compatibility setting overrideTableStyleFontSizeAndJustification). Without
     * the setting, documents of Word 2013 and later apply them; older ones let a 12 pt / left
     * aligned Normal style win over them, which is what the callers mimic when this is false.
     */
    static boolean isTableStyleApplied(DocumentBase target, TableStyle style)
    {
        if (style == null || !(target instanceof Document))
            return false;
        CompatibilityOptions options = ((Document) target).getCompatibilityOptions();
        Attribute setting = options.getAttributes().findByName("overrideTableStyleFontSizeAndJustification");
        if (setting != null)
            return "1".equals(setting.getValue()) || "true".equalsIgnoreCase(setting.getValue());
        return options.getMswVersion() >= 15;
    }

    /**
     * A drawing state that draws into root with the layout settings of the node's document (as a
     * cell draws its shading), for rendering a line or shape on its own.
     */
    static RenderState createRenderState(ElementBase node, com.drarorel.tika.asp.words.internal.ValueNode root)
    {
        return new RenderState(root, node.getStyleSheetRef());
    }

    // ---- lay: table cell boxes on the table grid ----

    /**
     * Width of a table cell box: the widths of the grid columns it spans, from its column index
     * (grid columns past the end of the grid count nothing).
     */
    static int measureWidth(TableCellBox cell)
    {
        com.drarorel.tika.asp.words.internal.IntList2 widths = tableGridOf(cell);
        int start = cell.getColumnIndex();
        int end = Math.min(widths.getCount(), start + Math.max(1, cell.getColumnSpan()));
        int width = 0;
        for (int i = Math.max(0, start); i < end; i++)
            width += widths.get(i);
        return width;
    }

    /**
     * Offset of a table cell box from the start of the table grid: the widths of the grid columns
     * before its column index.
     */
    static int measureOffset(TableCellBox cell)
    {
        com.drarorel.tika.asp.words.internal.IntList2 widths = tableGridOf(cell);
        int end = Math.min(widths.getCount(), cell.getColumnIndex());
        int offset = 0;
        for (int i = 0; i < end; i++)
            offset += widths.get(i);
        return offset;
    }

    private static com.drarorel.tika.asp.words.internal.IntList2 tableGridOf(TableCellBox cell)
    {
        Column table = (Column) ((RowBox) cell.getOwner()).getOwner();
        return table.getGridAttr().getWidthList();
    }

    // ---- lay2: layout helpers ----

    /**
     * After a story part is laid out again (PartLayouter, section breaks), the drawings cached for
     * it and for the containers it stands in are stale: they are dropped, so they are built again
     * on next use (as ContainerEntity.updateLayout does for a column set).
     */
    static void updateLayout(StoryEntity node) throws Exception
    {
        node.setAps(null);
        for (ContainerNode container = node.getContainer(); container != null; container = container.getContainer())
            container.setAps(null);
    }


    // ---- p8x ----

    /**
     * SerializationSink.setChartOption for the shape whose chart the template is filling
     * (NodeContentWriter.beginChart sets it): the option is taken as the shape's z-order, the one
     * int the other version's twin applies to the current chart shape at this point (applyZOrder).
     * REVIEW: reading; no caller in this code base says more.
     */
    static void applyChartOption(Shape shape, int chartId)
    {
        shape.setZOrder(chartId);
    }

    /**
     * WordML export of the document's custom XML parts: like w:docOleData and w:docSuppData,
     * one w:binData per part (named by the part id, the data base64 in lines) under one
     * document-level element. The WordML reader skips the element. REVIEW: element name is a reading.
     */
    static void writeCustomXmlData(Document document, WordXmlWriter writer) throws Exception
    {
        writer.writeStartElement("w:docCustomXmlData");
        for (CustomXmlPart part : document.getCustomXmlParts())
        {
            byte[] data = part.getData();
            writer.writeStartElement("w:binData");
            writer.writeAttributeIfNotEmpty("w:name", part.getId());
            writer.writeBase64Lines(data, 0, data.length);
            writer.endElement();
        }
        writer.endElement();
    }


    /**
     * ShapeRunConverter bounds of a span that is a further piece of a wrapped line in a
     * multi-column section: the horizontal range (left, width in points) is narrowed to the
     * span's own piece (its left and width, thousandths of a point). The pair holds left as x and
     * width as y. REVIEW: reading; the range is clipped to the piece, not moved.
     */
    static FloatPair computePoint(SpanEntity span, float x, float width) throws Exception
    {
        float pieceLeft = span.getLeft() / 1000f;
        float pieceRight = pieceLeft + span.getWidth() / 1000f;
        float left = Math.max(x, pieceLeft);
        float right = Math.min(x + width, pieceRight);
        return new FloatPair(left, Math.max(0f, right - left));
    }


    /**
     * PartLayouter, part type 16: lays out one table cell part. The cell is placed at its column
     * offset (with applyCachedWidth at the cell's cached width) with an open height, its parts are
     * laid out one below the other, and it takes the height its content reaches.
     */
    static void layoutRow(ResizableEntity cell, boolean applyCachedWidth) throws Exception
    {
        DocumentPart.notifyInserted(cell);
        cell.prepare(applyCachedWidth);
        ContainerLayoutPass ctx = new ContainerLayoutPass();
        ctx.layout(cell, 1073741823, true, false);
        cell.setHeight(CellLayoutUtils.computeHeight(cell));
        cell.setActive(true);
        DocumentPart.notifyRemoved(cell);
    }

    /**
     * PartLayouter, part type 8: lays out a table row part. Its cell parts are laid out side by
     * side, the row takes the height of its tallest cell plus the space above and below the
     * content (BoxLayout.getMinWidth), and every cell then takes its height from the row.
     */
    static void layoutBox(BoxLayout row) throws Exception
    {
        DocumentPart.notifyInserted(row);
        for (DocumentPart child = row.getFirstChild(); child != null && child.getContainer() == row; child = child.getNextSibling())
        {
            if (child instanceof ResizableEntity && !child.isActive())
                layoutRow((ResizableEntity) child, false);
        }
        row.setHeight(row.getMinWidth());
        for (DocumentPart child = row.getFirstChild(); child != null && child.getContainer() == row; child = child.getNextSibling())
        {
            if (child instanceof ResizableEntity)
                ((ResizableEntity) child).refreshLayout2();
        }
        row.setActive(true);
        DocumentPart.notifyRemoved(row);
    }


    /**
     * The renderer of a VML shape's extrusion (ShapeCanvasBuilder): the frame of Shape3DLayoutBase filled
     * from the extrusion parameters of DocxPartWriter.buildShapeExtrusionParams, so the drawing is
     * turned and projected as computeShapeBounds3D measures it. The front face stands at offsetZ
     * and the back face at -depth; the rotation turns about the centre of the bounds; a parallel
     * projection goes along the skew angle, a perspective one looks from the viewpoint (lightX, Y,
     * Z) at the viewpoint origin (the centre moved by centerX/centerY, 16.16 fractions of the
     * size). Render mode 0 (solid) lights the faces (FlaggedLayout) with a matte material, and any
     * other mode draws the contours as lines (SingleLineLayout).
     */
    static ExtrusionRenderer createExtrusionRenderer(DocxPartWriter.ExtrusionParams params, int renderMode)
    {
        float width = params.bounds.getWidth();
        float height = params.bounds.getHeight();
        ShapeEffectParams frame = new ShapeEffectParams();
        frame.setCenter(com.drarorel.tika.asp.words.internal.FixedPoint.pack(width / 2f, height / 2f));
        frame.setViewpointOrigin(com.drarorel.tika.asp.words.internal.FixedPoint.pack(
                width / 2f + width * (float) (params.centerX / 65536d),
                height / 2f + height * (float) (params.centerY / 65536d)));
        frame.setZOffset(params.offsetZ);
        frame.setExtrusionHeight(params.depth);
        // The same turn as DocxPartWriter.buildExtrusionRotation, which negates the y angle.
        frame.setRotationX(params.rotationX);
        frame.setRotationY(-params.rotationY);
        frame.setRotationZ(params.rotationZ);
        frame.setProjectionType(params.orthographic ? 0 : 1);
        frame.setObliqueAngle(params.rotationAngle);
        frame.setViewpoint(new com.drarorel.tika.asp.words.internal.Vertex3D(params.lightX, params.lightY, params.lightZ));
        frame.setExtrusionColor(com.drarorel.tika.asp.words.internal.Color2.EMPTY);
        frame.setContourColor(com.drarorel.tika.asp.words.internal.Color2.EMPTY);
        frame.setAmbient(0.4f);
        frame.setLightIntensity(0f);
        frame.setLightSoftness(1f);
        ShapeTextLayoutBase layout = renderMode == 0
                ? new FlaggedLayout(frame, 1, false)
                : new SingleLineLayout(frame, 1);
        return new ExtrusionRenderer(layout);
    }

    /**
     * FlaggedLayout fill step: the lighting of the 3D frame (LightingEffect takes exactly two
     * lights). The frame keeps only the light rig preset (getLightRigType), no light directions, so
     * the two lights are a plain rig: a diffuse key light from the front top left, giving what the
     * ambient share leaves, and a specular light straight from the front (the viewer, +z) with the
     * material's highlight intensity. flag and shapeId are handed on as LightingEffect's
     * forceInline and depth. REVIEW: light directions are a reading, not taken from the rig preset.
     */
    static ContentAppender createContentAppender(ShapeEffectParams shape, boolean flag, int shapeId)
    {
        double d = 1 / Math.sqrt(3);
        com.drarorel.tika.asp.words.internal.LightSource[] lights = {
                new com.drarorel.tika.asp.words.internal.LightSource(
                        new com.drarorel.tika.asp.words.internal.Vertex3D(-d, -d, d), false,
                        Math.max(0f, 1f - shape.getAmbient())),
                new com.drarorel.tika.asp.words.internal.LightSource(
                        new com.drarorel.tika.asp.words.internal.Vertex3D(0, 0, 1), true, shape.getLightIntensity()) };
        return new LightingEffect(lights, shape, flag, shapeId);
    }



    /**
     * StoryRange.cloneFrom: the copy's story (the range of a cloned text box shape) gets one part
     * per linked run, sized as the source's parts in the same order. The sizes are packed as
     * updateFromLongs reads them (width low, height high, as float bits), so the copy rebuilds its
     * links and takes the sizes the same way a measured story does.
     */
    static void copyStory(StoryRange source, StoryRange copy) throws Exception
    {
        java.util.ArrayList<Long> sizes = new java.util.ArrayList<Long>();
        for (DocumentPart part = source.getFirstChild(); part != null; part = part.getPrevious())
            sizes.add(com.drarorel.tika.asp.words.internal.FloatUtil.packFloats(part.getWidth(), part.getHeight()));
        long[] data = new long[sizes.size()];
        for (int i = 0; i < data.length; i++)
            data[i] = sizes.get(i);
        copy.updateFromLongs(data);
    }


    /**
     * ShapeTextLayoutBase: the paint of the contours a 3D renderer builds for a shape of the
     * canvas, from the shape's own fill. A copy, so the renderer may change it without changing
     * the shape; null when the shape has no fill or an empty one, or when the contours are of a
     * stroked-only type (5, 6), so the renderer falls back to the outline or geometry colour of
     * the shape. The fill's own transform (gradient, picture) already maps into the shape's space,
     * which is the canvas's space, so the canvas adds nothing to it.
     */
    static com.drarorel.tika.asp.words.internal.FillFormat2 resolveStyle(
            com.drarorel.tika.asp.words.internal.FillFormat2 fill,
            com.drarorel.tika.asp.words.internal.DrawCanvas canvas, int contourType)
    {
        if (fill == null || fill.isEmpty() || contourType == 5 || contourType == 6)
            return null;
        return fill.copy();
    }

    /**
     * The fill of the face a picture makes in a 3D shape: the image drawn from its pixel space onto
     * the picture's bounds, in the coordinates of the face.
     */
    static com.drarorel.tika.asp.words.internal.FillFormat2 createImage(
            com.drarorel.tika.asp.words.internal.ImageNode image,
            com.drarorel.tika.asp.words.internal.RectF bounds) throws Exception
    {
        com.drarorel.tika.asp.words.internal.ImageInfo info =
                com.drarorel.tika.asp.words.internal.ImageUtils.readImageInfo(image.getImageBytes());
        image.setTransform(com.drarorel.tika.asp.words.internal.Transform.fromRects(
                new com.drarorel.tika.asp.words.internal.RectF(0.0F, 0.0F, info.getWidth(), info.getHeight()), bounds));
        return image;
    }

    /**
     * The figures of a flat path (points packed as PackedPoint, with their types: 0 starts a
     * figure, 0x80 closes it on its last point) as one front face (type 1) at depth 0, one contour
     * per figure. Only the first count points are read.
     */
    static com.drarorel.tika.asp.words.internal.ContourShape[] buildSegments(long[] points, byte[] types, int count)
    {
        com.drarorel.tika.asp.words.internal.ContourShape face =
                new com.drarorel.tika.asp.words.internal.ContourShape(1, 0, null, null);
        com.drarorel.tika.asp.words.internal.Contour contour = null;
        int n = Math.min(count, Math.min(points.length, types.length));
        for (int i = 0; i < n; i++)
        {
            if ((types[i] & 0x7F) == 0 || contour == null)
            {
                contour = new com.drarorel.tika.asp.words.internal.Contour();
                face.addContour(contour);
            }
            contour.addVertex(new com.drarorel.tika.asp.words.internal.Vertex3D(
                    com.drarorel.tika.asp.words.internal.PackedPoint.getX(points[i]),
                    com.drarorel.tika.asp.words.internal.PackedPoint.getY(points[i]), 0.0));
            if ((types[i] & 0x80) != 0)
                contour.setClosed(true);
        }
        return face.getCount() == 0 ? new com.drarorel.tika.asp.words.internal.ContourShape[0]
                : new com.drarorel.tika.asp.words.internal.ContourShape[] { face };
    }

    /**
     * LayoutEngine, once a page's rows are laid out and the page still stands in its story: the
     * page's header and footer parts (findStory false/true) are laid out through the part
     * dispatcher (type 1024), so that the page is complete when it is marked processed (which
     * validates the header, footer and body areas). Parts already laid out are skipped by the
     * dispatcher. REVIEW: reading of "complete".
     */
    static void completeSection(ParagraphEntity page) throws Exception
    {
        PartLayouter layouter = null;
        for (StoryEntity story : new StoryEntity[] { page.findStory(false), page.findStory(true) })
        {
            if (story == null)
                continue;
            if (layouter == null)
                layouter = new PartLayouter();
            layouter.dispatch(story);
        }
    }

}
