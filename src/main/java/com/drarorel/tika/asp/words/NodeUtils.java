package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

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
    private static boolean isAnyLevelNode(Node node) {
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
    static TextExtractor2 getExtractorForFormat(int saveFormat) {
        if (saveFormat == 70) {
            return new TextExtractor2() {
                @Override
                public String extractText(Node node) {
                    return node.getText();
                }
            };
        }
        return new NodeHtmlConverter(new HtmlSaveOptions(saveFormat));
    }

    /** The extractor that writes a node with {@code saveOptions}. */
    static TextExtractor2 getExtractorForOptions(SaveOptions saveOptions) {
        if (saveOptions instanceof HtmlSaveOptions) {
            return new NodeHtmlConverter((HtmlSaveOptions) saveOptions);
        }
        return getExtractorForFormat(saveOptions.getSaveFormat());
    }
}
