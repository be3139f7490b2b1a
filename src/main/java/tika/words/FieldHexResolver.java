/*
 * Builds the result of a field whose text names one character by number. collectRuns walks the
 * field's result parts in order into a ParagraphBuilder. Placeholder and empty parts are copied as
 * they are. Other parts are read as "0x" hex or as decimal; a number becomes one new run holding
 * that character, and other text is copied. build then wraps the built range, an empty string, or
 * the first error message in a field result. ParagraphBuilder clones nodes into a detached section
 * and remembers each original/copy pair. This lets placeholder edges be trimmed and adjacent math
 * copies be merged.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

final class FieldHexResolver
{
    FieldHexResolver(Field field) {
        if (field.getType() != 35)
            field.getType();
        this.field = field;
    }

    private Field field;

    final FieldResult build() throws Exception {
        collectRuns();
        if (errorMessage != null)
            return new TextField(field, errorMessage);
        // A null range means no part was inserted, so the result is an empty string.
        return (nodeRange != null) ? new StaticFieldResult(field, new RangeCursorProvider(nodeRange)) : new StaticFieldResult(field, "");
    }

    private ParagraphBuilder builder;
    private String errorMessage;
    private FieldRange nodeRange;

    private void collectRuns() throws Exception {
        // Resetting first keeps a message or range from an earlier call out of this one.
        errorMessage = null;
        nodeRange = null;
        (field.getResultSet()).prepare();
        // The builder starts from a childless copy of the paragraph holding the field start, so
        // inserted runs sit in a paragraph like the field's.
        builder = new ParagraphBuilder(field.getStart().getDocument(), field.getStart().getParentParagraph());
        Inline sourceNode = (new FieldSource(field)).getSourceNode();
        for (FieldResult2 result : field.getResultSet().getResults()) {
            FieldResult2 r = result;
            if (r.isPlaceholder() || r.isEmptyRange()) {
                addRange(builder, r);
            } else {
                CharHolder holder = new CharHolder();
                int errorResult = parseResult(r, holder);
                switch (errorResult) {
                    default:
                        errorMessage = errorText(errorResult);
                        // The first error stops the walk; the error text replaces every part and
                        // nodeRange stays null.
                        return;
                    case 0:
                        // The new run takes the run properties of the field's source node, so the
                        // character matches its formatting.
                        builder.addNode(new Run(field.getStart().getDocument(), holder.toString(), sourceNode.getRunPr()));
                        continue;
                    case 1:
                        // Code 1 means the text is not a number, so the part is copied as content
                        // below.
                        break;
                }
                addResult(builder, r);
            }
        }
        if (builder.isEmpty()) return;
        nodeRange = builder.toRange();
    }

    private void addResult(ParagraphBuilder builder, FieldResult2 result) throws Exception {
        Table t = findTable(result.getSourceRange());
        if (t != null) {
            // A table is only taken when something was inserted before it; a leading table is
            // dropped.
            if (builder.isEmpty()) return;
            addTable(builder, t);
        }
        else {
            addRange(builder, result);
        }
    }

    private static Table findTable(FieldRange nodeRange) {
        // Only the first node of type 5 found in the range is returned.
        for (Node node : nodeRange) {
            Node n = node;
            if (n.getNodeType() == 5)
                return (Table)n;
        }
        return null;
    }

    private void addTable(ParagraphBuilder builder, Table table) throws Exception {
        Paragraph paragraph = new Paragraph(field.getStart().getDocument());
        // Only marker nodes from the cells are kept, each copied without children, in row then
        // cell order; other cell content is dropped.
        Iterator iterator = table.getRows().iterator();
        while (iterator.hasNext()) {
            Row row = (Row)iterator.next();
            for (Cell cell : row.getCells()) {
                for (Node node : new FieldRange(cell, cell)) {
                    Node n = node;
                    if (n instanceof MarkerNode)
                        paragraph.appendChild(n.deepClone(false));
                }
            }
        }
        // With no markers nothing is inserted, so the builder's empty flag is not changed.
        if (!paragraph.hasChildNodes())
            return;
        builder.insertRange(new FieldRange(paragraph.getFirstChild(), paragraph.getLastChild()));
    }

    private static void addRange(ParagraphBuilder builder, FieldResult2 result) throws Exception {
        builder.insertRange(result.getSourceRange());
        if (!result.isPlaceholder())
            return;
        // The builder's maps give the copies of the source range's end nodes; trimBoundaryChar
        // returns at once when either is null.
        Run startRun = CollectionUtil.castTo(builder.getCopyOf(result.getSourceRange().getStart().getNode()), Run.class);
        Run endRun = CollectionUtil.castTo(builder.getCopyOf(result.getSourceRange().getEnd().getNode()), Run.class);
        trimBoundaryChar(startRun, true);
        trimBoundaryChar(endRun, false);
    }

    private static void trimBoundaryChar(Run run, boolean atStart) throws Exception {
        if (run == null || MessageFormatter.isEmpty(run.getText()))
            return;
        // The first character is checked for the start run and the last for the end run; for a
        // five-character end run that is index 4.
        int paraMarkPos = atStart ? 0 : (run.getText().length() - 1);
        if (!FieldResultReader.isIdentifierChar(run.getText().charAt(paraMarkPos)))
            return;
        run.setText(MessageFormatter.removeChars(run.getText(), paraMarkPos, 1));
    }

    // Result codes: 0 - character stored, 1 - text not in this format, otherwise an error code for errorText.
    private static int parseResult(FieldResult2 result, CharHolder holder) {
        String text = result.getFormattedText(true);
        int errorResult = parseHex(text, holder);
        if (errorResult != 1)
            return errorResult;
        return parseDecimal(text, holder);
    }

    private static int parseHex(String text, CharHolder holder) {
        if (!StringUtil.startsWith(text, "0x"))
            return 1;
        if (text.length() == 2)
            return 2;
        // At most four hex digits after the prefix are read: "0x41" gives 65, 'A', and "0x123456"
        // reads only "1234".
        int number = NumberParser.parseHex(text.substring(2, 2 + Math.min(text.length() - 2, 4)));
        return storeChar(number, 3, holder);
    }

    private static int parseDecimal(String text, CharHolder holder) {
        // Text that is not all numeric or does not begin with a digit returns 1, so the part is
        // copied unchanged.
        if (!StringUtil.isNumeric(text) || !StringUtil.isDigit(text.charAt(0)))
            return 1;
        // Only the first three digits are used: "65" gives 'A', and "1234" reads "123", which is
        // '{'.
        int numOfDigits = Math.min(text.length(), 3);
        String text2 = text.length() > numOfDigits ? text.substring(0, 0 + numOfDigits) : text;
        int number = NumberParser.parseDecimal(text2);
        return storeChar(number, 2, holder);
    }

    private static int storeChar(int num, int notDigitError, CharHolder holder) {
        // Integer.MIN_VALUE is taken as the parser's "not a number" value and mapped to the
        // caller's error code.
        if (num == Integer.MIN_VALUE)
            return notDigitError;
        holder.setChar((char)num);
        // A value of 13, such as "13" or "0x000D", is a carriage return and yields code 4.
        if (holder.getChar() == '\r') return 4;
        return 0;
    }

    private static String errorText(int errorResult) {
        switch (errorResult) {
            // Only codes 2, 3 and 4 have messages; any other code throws.
            default: throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: errorResult");
            case 2: return "Error! Digit expected.";
            case 3: return "Error! Not a valid Hex digit.";
            case 4: break;
        }
        return "Error! Cannot insert return character.";
    }

    /**
     * Holds the single character parsed from a result; it starts as '\0' and toString gives a
     * one-character string.
     */
    final static class CharHolder
    {
        CharHolder() { ch = '\0'; }

        private char ch;

        @Override
        public final String toString() {
            return Character.toString(getChar());
        }

        final char getChar() { return ch; }
        final void setChar(char value) { ch = value; }
    }

    /**
     * Collects copied content after an empty run inside a detached Section, Body and paragraph
     * tree. As clone listener it records every original/copy pair both ways, and the empty flag
     * tracks whether any insert was made.
     */
    final static class ParagraphBuilder implements NodeCopyOptions
    {
        @Override
        public final void onNodeCloned(Node original, Node clone) {
            originalToCopy.put(original, clone);
            copyToOriginal.put(clone, original);
        }

        private HashMap<Node, Node> originalToCopy = new HashMap<Node, Node>();
        private HashMap<Node, Node> copyToOriginal = new HashMap<Node, Node>();
        /**
         * The argument is an original node; its copy is returned, or null if it was never cloned
         * here.
         */
        final Node getCopyOf(Node copiedNode) {
            return CollectionUtil.lookup(originalToCopy, copiedNode);
        }

        final boolean isEmpty() { return empty; }
        private boolean empty = true;

        ParagraphBuilder(DocumentBase document, Paragraph paragraph) throws Exception {
            this.document = document;
            Run run = new Run(document);

            Paragraph p = (Paragraph)paragraph.deepClone(false);
            Body body = new Body(document);
            Section section = new Section(document);
            section.appendChild(body);
            body.appendChild(p);
            p.appendChild(run);
            // All plain inserts are placed relative to this run, which is the builder's fixed
            // insertion point.
            insertPoint = run;
            root = section;
        }

        private DocumentBase document;
        private Node root;
        private Node insertPoint;

        final void addNode(Node run) throws Exception {
            Paragraph p = new Paragraph(document);
            // The temporary paragraph gives the new run a parent before it is copied as a one-node
            // range.
            p.appendChild(run);
            insertRange(new FieldRange(run, run));
        }

        final void insertRange(FieldRange range) throws Exception {
            // The flag is set before any copying, so it counts insert calls even when a range
            // turns out to add no nodes.
            empty = false;
            if (tryReplaceWithMath(range)) return;
            applyRange(range, insertPoint);
        }

        private boolean tryReplaceWithMath(FieldRange range) throws Exception {
            OfficeMath commonMath = findCommonMath(range);
            // If neither end is inside math, both lookups give null and the normal path is used.
            if (commonMath == null) return false;
            CompositeNode startParent = range.getStart().getNode().getParentNode();
            if (!NodeUtils.haveSameParent(range.getEnd().getNode().getParentNode(), startParent))
                return false;
            Node insNode = wrapInMath(range.getStart().getNode(), commonMath);
            applyRange(range, insNode);
            // The placeholder run only marked the spot inside the math copies; removing it leaves
            // just the range content there.
            insNode.remove();
            return true;
        }

        private static OfficeMath findCommonMath(FieldRange range) {
            OfficeMath math = findMath(range.getStart().getNode());
            // Both ends must resolve to the same root math; otherwise null is returned.
            if (math == findMath(range.getEnd().getNode()))
                return math;
            return null;
        }

        private static OfficeMath findMath(Node node) {
            CompositeNode commonParent = node.getAncestor(35);
            if (commonParent == null)
                return null;
            return ((OfficeMath)commonParent).findRootMath();
        }

        // Clones the chain of math ancestors up to topMath and places it before the insert point.
        private Node wrapInMath(Node child, OfficeMath topMath) throws Exception {
            Node insNode = null;
            CompositeNode prev = null;
            CompositeNode curParent = child.getParentNode();
            while (true) {
                CompositeNode cloneMath = (CompositeNode)curParent.cloneInternal(false, this);
                if (insNode == null) {
                    Run r = new Run(document);
                    insNode = cloneMath.appendChild(r);
                }
                if (prev != null)
                    cloneMath.appendChild(prev);
                prev = cloneMath;
                if (curParent == topMath) {
                    Node n = insertPoint;
                    n.getParentNode().insertBefore(prev, n);
                    return insNode;
                }
                curParent = curParent.getParentNode();
            }
        }

        private void applyRange(FieldRange range, Node insertPoint) throws Exception {
            // The builder is passed as the clone listener, so every node copied here enters the
            // original/copy maps.
            DocumentSplitter.formatNodeWith(range, insertPoint, null, this, 6);
        }

        final FieldRange toRange() throws Exception {
            // Math merging must run before the range is taken so that adjacent copies are joined
            // in the result.
            removeRedundantMath();
            return FieldTypes.rangeOf(root, root);
        }

        private void removeRedundantMath() throws Exception {
            for (Node node : NodeCollector2.collect(new FieldRange(root, root), 35)) {
                OfficeMath math = (OfficeMath)(Node)node;
                OfficeMath mergeMath = CollectionUtil.castTo(math.getPreviousSibling(), OfficeMath.class);
                if (mergeMath == null)
                    continue;
                // A math node is merged into the math just before it when both are copies of the
                // same original, or when it is top-level.
                if (copyToOriginal.get(math) != copyToOriginal.get(mergeMath) && !math.isTopLevel()) {
                    continue;
                }
                // The math node is removed only if every child moved; children moved before a
                // refused one stay in the earlier math.
                if (moveChildren(math, mergeMath)) {
                    math.remove();
                }
            }
        }

        private static boolean moveChildren(CompositeNode parent, CompositeNode toParent) throws Exception {
            for (Node node : parent.getChildNodes().toArray()) {
                Node oMathPara = node;
                if (!toParent.canContain(oMathPara))
                    return false;
                toParent.appendChild(oMathPara);
            }
            return true;
        }
    }
}
