/*
 * Document visitor that pairs field start, separator and end nodes through a stack of open
 * markers, and calls onFieldComplete once for each end that closes a matching start. During that
 * callback a subclass reads the parts through currentField, which builds and caches a Field; the
 * parts are cleared right after. Visiting a header or footer swaps in a fresh stack and restores
 * the outer state at its end. Static helpers run FieldListCollector or FieldMapCollector over a
 * node tree or, through FieldWalker, over a FieldRange.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.ObjectStack;
import java.util.ArrayList;
import java.util.Map;

abstract class FieldVisitorBase extends DocumentVisitor {
    protected FieldVisitorBase(int[] types) {
        fieldTypes = types;
        // A null or empty type list means every field type is accepted.
        allTypes = fieldTypes == null || fieldTypes.length == 0;
    }

    protected FieldVisitorBase() {
        this(null);
    }

    static ArrayList<Field> collectFields(Node container) {
        // Defaults to including nested fields of all types.
        return collectFields(container, true, (int[]) null);
    }

    static ArrayList<Field> collectFields(Node container, boolean includeNested, int... types) {
        FieldListCollector visitor = new FieldListCollector(includeNested, types);
        visitor.visitNode(container);
        return visitor.getFields();
    }

    static ArrayList<Field> collectFields(FieldRange range, boolean includeNested, int... types) throws Exception {
        FieldListCollector visitor = new FieldListCollector(includeNested, types);
        // A range is walked by FieldWalker, which passes each leaf and each composite start to
        // visitNode.
        visitor.walkDocument(range);
        return visitor.getFields();
    }

    static Map<Node, Field> collectFieldMap(Node container) {
        FieldMapCollector visitor = new FieldMapCollector();
        visitor.visitNode(container);
        return visitor.getFieldMap();
    }

    final void visitNode(Node node) {
        try {
            node.accept(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    final void visitAll(ArrayList<Node> nodes) {
        for (Node node : nodes)
            visitNode(node);
    }

    final void walkDocument(FieldRange range) throws Exception {
        FieldWalker walker = new FieldWalker(range, this);
        walker.walk2();
    }

    @Override
    public int visitFieldStart(FieldStart fieldStart) throws Exception {
        // Markers that shouldVisit rejects for this visitor never reach the stack.
        if (fieldStart.shouldVisit(this))
            fieldStack.push(fieldStart);

        return 0;
    }

    @Override
    public int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception {
        if (fieldSeparator.shouldVisit(this))
            fieldStack.push(fieldSeparator);

        return 0;
    }

    @Override
    public int visitFieldEnd(FieldEnd fieldEnd) throws Exception {
        if (!fieldEnd.shouldVisit(this))
            return 0;

        // A separator is popped only if it is on top; a deleted-revision separator is still popped
        // but then treated as absent.
        FieldSeparator separator = (FieldSeparator) popFieldOfType(23);
        if (separator != null && separator.isDeleteRevision())
            separator = null;

        // The start must be on top after that; if not, the end is ignored and any separator
        // already popped stays discarded.
        FieldStart start = (FieldStart) popFieldOfType(22);
        if (start == null)
            return 0;

        // Rejected fields are dropped silently, their markers already removed from the stack.
        if (!isMatchingField(start, separator, fieldEnd))
            return 0;

        // The parts are set only for the duration of onFieldComplete, so currentField and
        // currentFieldType are meaningful only inside that callback.
        currentStart = start;
        currentSeparator = separator;
        currentEnd = fieldEnd;

        onFieldComplete();

        currentStart = null;
        currentSeparator = null;
        currentEnd = null;
        // Clearing the cached Field makes currentField build a new one for the next field.
        currentField = null;

        return 0;
    }

    @Override
    public int visitHeaderFooterStart(HeaderFooter headerFooter) {
        // Body fields still open are parked here so markers inside the header or footer cannot
        // pair with them.
        savedStart = currentStart;
        savedSeparator = currentSeparator;
        savedEnd = currentEnd;
        savedField = currentField;
        savedStack = fieldStack;

        currentStart = null;
        currentSeparator = null;
        currentEnd = null;
        currentField = null;
        fieldStack = new ObjectStack<>();

        return 0;
    }

    @Override
    public int visitHeaderFooterEnd(HeaderFooter headerFooter) {
        // Restores the body's stack, discarding any markers left unclosed inside the header or
        // footer.
        currentStart = savedStart;
        currentSeparator = savedSeparator;
        currentEnd = savedEnd;
        currentField = savedField;
        fieldStack = savedStack;

        return 0;
    }

    private boolean isMatchingField(FieldStart start, FieldSeparator separator, FieldEnd end) {
        // Rejects deleted starts or ends and parts lying in different stories; the separator is
        // checked only when present.
        if (start.isDeleteRevision()
                || end.isDeleteRevision()
                || !NodeUtils.isSameStory(start, end)
                || separator != null && !NodeUtils.isSameStory(start, separator))
            return false;

        // With a filter, the start's type must appear in fieldTypes, e.g. filter {5, 7} accepts
        // type 7 and rejects type 3.
        if (!allTypes && ArrayUtil2.indexOf(fieldTypes, start.getFieldType(), 0, fieldTypes.length) == -1)
            return false;

        return true;
    }

    private Node popFieldOfType(int fieldType) {
        Node field = null;
        if (fieldStack.size() > 0) {
            // Peeks first so a marker of another type stays on the stack; an empty stack or a
            // mismatch returns null.
            Node node = fieldStack.peek();
            if (node != null && node.getNodeType() == fieldType)
                field = fieldStack.pop();
        }

        return field;
    }

    protected abstract void onFieldComplete() throws Exception;

    protected final Field currentField() throws Exception {
        if (currentField != null)
            return currentField;

        // Built on first request from the three current parts and reused for the rest of the
        // callback.
        return currentField = NodeUtils.createField(currentStart, currentSeparator, currentEnd);
    }

    protected final int currentFieldType() {
        return currentStart.getFieldType();
    }

    /**
     * True when any marker remains after the current field's parts were popped, for example the
     * start of an enclosing field.
     */
    protected final boolean hasOpenFields() {
        if (fieldStack.size() > 0)
            return true;

        return false;
    }

    /**
     * Adapts CompositeWalker to the visitor by passing each leaf and each composite start to
     * visitNode.
     */
    static final class FieldWalker extends CompositeWalker {
        FieldWalker(FieldRange range, FieldVisitorBase hostVisitor) {
            super(range);
            owner = hostVisitor;
        }

        final void walk2() throws Exception {
            walk();
        }

        @Override
        protected final void onLeaf() {
            owner.visitNode(getCurrentNode());
        }

        @Override
        protected final void onCompositeStart() {
            owner.visitNode(getCurrentNode());
        }

        private FieldVisitorBase owner;
    }

    private ObjectStack<Node> fieldStack = new ObjectStack<>();
    private int[] fieldTypes;
    private boolean allTypes;
    private FieldStart currentStart;
    private FieldSeparator currentSeparator;
    private FieldEnd currentEnd;
    private Field currentField;
    /**
     * Holds the body's stack while a header or footer is visited; the initial empty stack is
     * replaced on the first one.
     */
    private ObjectStack<Node> savedStack = new ObjectStack<>();
    private FieldStart savedStart;
    private FieldSeparator savedSeparator;
    private FieldEnd savedEnd;
    private Field savedField;
}
