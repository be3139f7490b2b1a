/*
 * Walks a node subtree through the NodeTextIndex hooks. classifyNode gives each node a code from 0
 * to 3, while nodeText and compositeText produce the text of nodes and composites. With a cursor
 * range, nodes before the range's start node and from its end node on are classified 2 or 0
 * instead of by type. A depth counter tracks field starts and ends, so everything inside a field
 * is classified 2 while its start yields one marker. The CompareContext supplies the ignore
 * options and a tag-to-character map shared by every index built on it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Builds comparison text for a node subtree. Nested structures are replaced by private-use marker
 * characters so they compare as single symbols.
 */
final class ComparisonTextIndex extends NodeTextIndex
{

    ComparisonTextIndex(Node node, CompareContext compareContext)
        throws Exception
    {
        super(node);
        active = true;
        range = null;
        context = compareContext;
        // The fields are assigned before update() so that anything it triggers sees the final
        // range and state.
        update();
    }

    ComparisonTextIndex(Node node, CursorRange fieldRange, CompareContext compareContext)
        throws Exception
    {
        super(node);
        // Inactive until the range's start node is seen, so nodes before the range are classified
        // 2.
        active = false;
        range = fieldRange;
        context = compareContext;
        // The results are discarded. These calls throw NullPointerException before update() runs
        // if the range or either of its boundary nodes is null.
        range.getStartPosition().getNode().getNodeType();
        range.getEndPosition().getNode().getNodeType();
        update();
    }

    @Override
    final int classifyNode(Node node)
        throws Exception
    {
        // The end check comes before the start check. When one node is both, it deactivates and
        // returns 0.
        if (range != null && node == range.getEndPosition().getNode())
        {
            active = false;
            return 0;
        }
        if (range != null && node == range.getStartPosition().getNode())
        {
            active = true;
            return 2;
        }
        if (!active)
            return 2;
        // Types 22 and 24 open and close a nested span tracked by depth. Only the outermost
        // opening node that is not ignored returns 0, and every node inside the span returns 2.
        if (node.getNodeType() == NodeType.FIELD_START)
        {
            // Clamping lets a stray closing node that drove depth negative be undone. For example,
            // -1 becomes 0 and then 1 on the next opener.
            if (depth < 0)
                depth = 0;
            // For a field nested in another, the outer start makes depth 1 and returns 0. The
            // inner start makes depth 2 and returns 2. Each end decrements and returns 2, so after
            // both ends the depth is back to 0.
            depth++;
            if (depth == 1 && !shouldIgnore(node))
                return 0;
            else
                return 2;
        }
        if (node.getNodeType() == NodeType.FIELD_END)
        {
            depth--;
            return 2;
        }
        // Every other node inside a field, text included, is classified 2.
        if (depth > 0)
            return 2;
        // Ignored nodes are caught before the switch, so an ignored table is classified 1 and
        // never reaches the table case.
        if (shouldIgnore(node))
            return 1;
        switch (node.getNodeType())
        {
        default:
            break;

        case NodeType.SPECIAL_CHAR: // '\032'
            break;

        case NodeType.STRUCTURED_DOCUMENT_TAG: // '\034'
            // The root tag itself is classified 0. Below the root, tags at level 1 or 2 get 3, and
            // tags at any other level get 2.
            if (node == getRoot())
                return 0;
            StructuredDocumentTag sdt;
            if ((sdt = (StructuredDocumentTag)node).getLevel() != 2 && sdt.getLevel() != 1)
                return 2;
            else
                return 3;

        case NodeType.TABLE: // '\005'
        case NodeType.COMMENT: // '\023'
        case NodeType.FOOTNOTE: // '\024'
        case NodeType.SMART_TAG: // '\033'
        case NodeType.OFFICE_MATH: // '#'
            // A nested table, comment, footnote, smart tag or math object is classified 3; when it
            // is the root, it falls through to 0.
            if (node != getRoot())
                return 3;
            break;

        case NodeType.GROUP_SHAPE: // '\021'
        case NodeType.SHAPE: // '\022'
            if (node != getRoot())
                return 3;
            break;

        case NodeType.BODY: // '\003'
            Body body = (Body)node;
            // Modifies the document while classifying. The body is made to end with a type-8 node
            // by appending a new paragraph if needed.
            body.ensureMinimum();
            if (body.getLastChild().getNodeType() != NodeType.PARAGRAPH)
                body.appendChild(new Paragraph(body.getDocument()));
            break;

        case NodeType.HEADER_FOOTER: // '\004'
            // A header or footer below the root is classified 1; as the root it is classified 0.
            if (node == getRoot())
                break;
            return 1;
        }
        return 0;
    }

    @Override
    protected final String nodeText(Node node)
    {
        switch (node.getNodeType())
        {
        case NodeType.FIELD_END: // '\030'
            return eofMarker;

        case NodeType.FIELD_START: // '\026'
            return fieldMarker;

        case NodeType.COMMENT: // '\023'
            return annotationMarker;

        case NodeType.FOOTNOTE: // '\024'
            return footnoteMarker;

        case NodeType.TABLE: // '\005'
            // A table that is the root has no marker and falls through to its own text.
            if (node != getRoot())
                return tableMarker;
            break;

        case NodeType.GROUP_SHAPE: // '\021'
        case NodeType.SHAPE: // '\022'
            return shapeMarker;

        case NodeType.SMART_TAG: // '\033'
            return smartTagMarker;

        case NodeType.OFFICE_MATH: // '#'
            return mathMarker;

        case NodeType.STRUCTURED_DOCUMENT_TAG: // '\034'
            StructuredDocumentTag sdt;
            if ((sdt = (StructuredDocumentTag)node).getLevel() == 1)
                return inlineSdtMarker;
            // Each distinct block tag gets its own character from 0xe200 upward, in order of first
            // sight. The map lives on the shared context, so the same tag yields the same
            // character in every filter built on it. After 1024 tags the characters leave the
            // range that isCustomChar accepts.
            if (!context.tagIds.containsKey(sdt.getTag()))
                context.tagIds.add(sdt.getTag(), context.tagIds.getCount() + 0xe200);
            return MessageFormatter.repeat((char)context.tagIds.get(sdt.getTag()), 1);
        }
        // Only nodes that matched no case above reach this point.
        if (node instanceof AbsolutePositionTab)
            return tabMarker;
        SpecialChar specialchar;
        // A special character whose text contains an en space compares as one marker; any other
        // node contributes its own text.
        if (node.getNodeType() == NodeType.SPECIAL_CHAR && MessageFormatter.contains((specialchar = (SpecialChar)node).getText(), ControlChar.EN_SPACE))
            return specialCharMarker;
        else
            return node.getText();
    }

    @Override
    protected final String compositeText(CompositeNode composite)
    {
        if (composite.getNodeType() == NodeType.PARAGRAPH)
        {
            Paragraph para;
            // The last paragraph of a section ends with the end marker when its section is the
            // last child of its parent, and with the section break otherwise.
            if ((para = (Paragraph)composite).isEndOfSection())
            {
                if (para.getParentSection().isLastChild())
                    return eofMarker;
                else
                    return SECTION_BREAK;
            }
            if (para.isEndOfCell())
            {
                // The text for a cell end depends on the root's type: a cell marker for roots of
                // type 7 or 6, nothing for type 5, and a paragraph break otherwise.
                if (getRoot().getNodeType() == NodeType.CELL)
                    return cellMarker;
                if (getRoot().getNodeType() == NodeType.ROW)
                    return cellMarker;
                if (getRoot().getNodeType() == NodeType.TABLE)
                    return "";
                else
                    return PARAGRAPH_BREAK;
            }
            // Under a type-20 root, the last paragraph inside it ends with the end marker instead
            // of a paragraph break.
            if (getRoot().getNodeType() == NodeType.FOOTNOTE && NodeUtils.isDescendantOf(composite.getParentNode(), getRoot()) && composite.isLastChild())
                return eofMarker;
            else
                return PARAGRAPH_BREAK;
        }
        // A row ends with the row marker; any other composite gives its own text.
        if (composite.getNodeType() == NodeType.ROW)
            return rowMarker;
        else
            return composite.getOwnText();
    }

    /**
     * True for the 1024 characters 0xe200 to 0xe5ff that nodeText assigns to block tags.
     */
    static boolean isCustomChar(char c)
    {
        // For example, 0xe200 and 0xe5ff are accepted, while 0xe600 is not.
        if (0xe200 <= c && c < 0xe600)
            return true;
        else
            return false;
    }

    private boolean shouldIgnore(Node node)
    {
        CompareOptions options = context.options;
        switch (node.getNodeType())
        {
        case NodeType.TABLE: // '\005'
            return options.getIgnoreTables();

        case NodeType.FOOTNOTE: // '\024'
            // Only footnotes whose isAuto is true are ignored; other footnotes are compared even
            // with the footnote option set.
            if (options.getIgnoreFootnotes() && ((Footnote)node).isAuto())
                return true;
            break;
        }
        return false;
    }

    /**
     * Each structure kind has its own private-use character, all below 0xe200, so they neither
     * match one another nor collide with the characters given to block tags.
     */
    private static String shapeMarker = Character.toString('\uE001');
    private static String rowMarker = Character.toString('\uE003');
    private static String cellMarker = Character.toString('\uE004');
    private static String tableMarker = Character.toString('\uE006');
    private static String smartTagMarker = Character.toString('\uE008');
    private static String PARAGRAPH_BREAK = Character.toString('\uE10D');
    private static String SECTION_BREAK = Character.toString('\uE00F');
    private static String eofMarker = Character.toString('\uE016');
    private static String mathMarker = Character.toString('\uE010');
    private static String fieldMarker = Character.toString('\uE013');
    private static String footnoteMarker = Character.toString('\uE014');
    private static String annotationMarker = Character.toString('\uE015');
    private static String tabMarker = Character.toString('\uE017');
    private static String inlineSdtMarker = Character.toString('\uE018');
    private static String specialCharMarker = Character.toString('\uE020');
    /**
     * Null when the whole subtree is indexed.
     */
    private CursorRange range;
    private CompareContext context;
    /**
     * Field starts minus field ends seen so far while active; it can go negative until the next
     * field start clamps it.
     */
    private int depth;
    /**
     * Whether nodes are classified by type; without a range it is always true.
     */
    private boolean active;

}
