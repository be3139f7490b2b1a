/*
 * Walks the nodes under a root through the TextMap base class, classifies each node with a small
 * integer, and gathers certain descendant nodes into a list for a find-and-replace pass. nodeKind
 * keeps a nesting counter that two node types raise and lower, and falls back to shouldSkip, which
 * checks the options for field, deleted and inserted content. compositeText turns paragraph
 * composites into one of three marker strings, and matches recognizes text containing any of them.
 * The constructor calls update() right after storing the options.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

import java.util.ArrayList;

final class ReplaceNodeCollector
    extends TextMap {
    /// Creates a new replace node collector instance.

    ReplaceNodeCollector(Node root, FindReplaceOptions options)
        throws Exception {
        super(root);
        // Options are stored before update() because nodeKind reads them without a null check for
        // type 18 nodes, while shouldSkip tolerates null.
        this.options = options;
        this.update();
    }

    /// Returns an action to perform on the specified node in the range.
    @Override
    final int nodeKind(Node node) {
        // Results are 0, 1 or 2, and 0 comes only from shouldSkip when no option excludes the
        // node. The root itself is never added to the collected list; its cases break out to
        // shouldSkip instead.
        switch (node.getNodeType()) {
            case 22:
                // Type 22 raises and type 24 lowers fieldDepth, so nodes between such a pair see
                // isInsideField() return true; an unmatched pair leaves the counter off by the
                // difference.
                this.fieldDepth++;
                return 1;
            case 24:
                this.fieldDepth--;
                return 1;
            case 18:
                // Collected unless it is the root or, with legacy order on, the Shape is
                // offset-positioned; those nodes drop through to shouldSkip.
                if (node != this.getRoot() &&
                    (this.options.getUseLegacyOrder() == false ||
                        ((Shape) node).isOffsetPositioned() == false)) {
                    CollectionUtil.add(this.collected, node);
                    return 1;
                } else {
                    break;
                }
            case 4:
            case 19:
                if (node != this.getRoot()) {
                    CollectionUtil.add(this.collected, node);
                    return 1;
                }
                break;
            case 28:
                StructuredDocumentTag sdt;
                // The level test runs before the root check, so a tag at an unsupported level
                // returns 2 even when it is the root, and is never collected.
                if (isValidLevel((sdt =
                    (StructuredDocumentTag) node).getLevel()) == false) {
                    return 2;
                }
                if (node != this.getRoot()) {
                    CollectionUtil.add(this.collected, node);
                    return 1;
                }
                break;
            case 25:
            case 26:
            case 35:
            case 23:
                return 1;
            case 6:
            case 5:
                return 2;
        }

        return this.shouldSkip(node);
    }

    private int shouldSkip(Node node) {
        if (this.options != null) {
            // Each enabled option can mark the node with 1: inside a field region, carrying a
            // delete revision, or carrying an insert revision. A null options object skips all
            // three checks and yields 0.
            if (this.options.getIgnoreFields() && this.isInsideField()) {
                return 1;
            }
            if (this.options.getIgnoreDeleted() && node instanceof RevisionTrackable &&
                ((RevisionTrackable) node).getDeleteRevision() != null) {
                return 1;
            }
            if (this.options.getIgnoreInserted() && node instanceof RevisionTrackable &&
                ((RevisionTrackable) node).getInsertRevision() != null) {
                return 1;
            }
        }
        return 0;
    }

    /// Gets a value indicating whether the specified SDT level is supported for content replace operations.

    private static boolean isValidLevel(int value) {
        // Only levels 1 and 2 pass; any other value, including zero or a negative, fails.
        return value == 1 || value == 2;
    }

    /// Converts the specified tag into a textual representation.
    @Override
    protected final String compositeText(CompositeNode node) {
        // A section-ending paragraph maps to SECTION_MARKER only when its section is the last
        // child, otherwise to BODY_MARKER. A cell-ending paragraph maps to CELL_MARKER, and any
        // other paragraph also returns SECTION_MARKER. Non-paragraph composites use their own
        // marker text.
        switch (node.getNodeType()) {
            case 8:

                Paragraph paragraph;

                if ((paragraph = (Paragraph) node).isEndOfSection()) {
                    if (paragraph.getParentSection().isLastChild()) {
                        return SECTION_MARKER;
                    }
                    return BODY_MARKER;
                }
                if (paragraph.isEndOfCell()) {
                    return CELL_MARKER;
                }

                return SECTION_MARKER;
            default:
                return node.getMarkerText();
        }
    }

    /// Checks the specified tag is a special marker for a range node category.
    @Override
    protected final boolean matches(String text) {
        // True when any of the three markers appears anywhere in the text, not only when the text
        // equals one.
        return MessageFormatter.contains(text, SECTION_MARKER) || MessageFormatter.contains(text, BODY_MARKER) ||
            MessageFormatter.contains(text, CELL_MARKER);
    }

    /// Gets the collected nodes.

    final ArrayList<Node> getNodes() {
        // Returns the internal list itself, so a caller that changes it changes this collector's
        // state.
        return this.collected;
    }

    /// Indicates whether the nodes are nested inside a field region.

    private boolean isInsideField() {
        return this.fieldDepth > 0;
    }


    private ArrayList<Node> collected = new ArrayList<Node>();
    private int fieldDepth;
    private FindReplaceOptions options;

    /// Section break attention marker.
    private static String SECTION_MARKER = Character.toString('\ue00d');
    /// Body attention marker.
    private static String BODY_MARKER = Character.toString('\ue00f');
    /// Cell attention marker.
    private static String CELL_MARKER = Character.toString('\ue010');
}
