/*
 * bind resets the parse state and runs parse(). That state is the open blocks, ifs and ranges, the
 * pending tag texts and the chart being bound. The subclass's tag handlers append statements to
 * the innermost open block or push and pop blocks. Once the walk ends, anything left open fails,
 * and the root becomes a Statement. At run time each statement maps the template nodes it was
 * bound to through a chain of NodeMaps, one per foreach item, so a statement built once acts on
 * the current copy. Variables follow the EvalContext's mark: each block counts its declarations
 * and releases them when it closes.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the template-tag parser. It owns the walk over the template text (a Cursor over the
 * document) and hands the subclass a view of the current character and of the place it stands in
 * (shape, chart title, chart series name, axis title). The subclass reads tags in parse(); a
 * PreconditionFailure raised while it does so is reported with the text formatError gives it, so
 * the message names the tag being read.
 * <p>
 * Binding builds the statement tree the run executes: a root block whose statements act on the
 * document nodes the tags stand at (resolved through the sink), foreach blocks (the text from the
 * opening to the closing tag is copied once per item and the statements run over each copy
 * through a NodeMap), if statements (branches; the text of the branches not taken is removed),
 * backColor/bookmark ranges and a chart binding per chart whose title holds a foreach. The text of
 * every tag is removed by a RemoveTagStatement placed right after the statement of the tag (for a
 * block's own tags: first and last in the block, so every copy loses them).
 */
abstract class TemplateParserBase implements Binder {
    /**
     * Replaced at the start of every walk; between walks it still refers to the last cursor.
     */
    private CursorState scope;
    private EvalContext evalContext;
    /**
     * Used at parse time to resolve tag boxes to nodes; at run time the statements get their sink
     * through accept instead.
     */
    private SerializationSink sink;
    /**
     * Set only by the bind overload that takes a custom handler; each BarcodeStatement captures
     * the value current when its tag is bound.
     */
    private ShapeData barcodeGenerator;
    /** The innermost open block last; the root block first. */
    private final ArrayList<Block> blocks = new ArrayList<Block>();
    /** The open if statements, the innermost last. */
    private final ArrayList<IfStatement> ifs = new ArrayList<IfStatement>();
    /** The open backColor and bookmark ranges, the innermost last. */
    private final ArrayList<RangeStatement> ranges = new ArrayList<RangeStatement>();
    /** Tag texts read but not yet given to a statement: each is removed where it is placed. */
    private final ArrayList<ValuePair> released = new ArrayList<ValuePair>();
    /** The chart whose title holds a foreach tag, while reading stays in it. */
    private ChartStatement chart;
    /**
     * One resolver for the parser's lifetime. Its open flag limits node lookups to the time
     * parse() runs inside bindCore.
     */
    private final TagContext context = new TagContext();

    /**
     * Reads every tag of the template text. Called once per walk by parseCursor.
     */
    protected abstract void parse() throws Exception;

    /**
     * Decorates the message of a failure raised while parsing, e.g. with the description of the
     * tag being read. Text raised outside a tag may come back unchanged.
     */
    protected abstract String formatError(String text);

    /**
     * Walks the template text of the given cursor: parse() runs over it, and a PreconditionFailure
     * it raises is raised again with the message formatError makes of it.
     */
    protected final void parseCursor(Cursor cursor) throws Exception {
        // A fresh CursorState per walk, so the tag start remembered for isInCheckbox never carries
        // over from an earlier template.
        scope = new CursorState(cursor);
        try {
            parse();
        } catch (PreconditionFailure e) {
            // Only PreconditionFailure is decorated; other exceptions pass through unchanged. The
            // original stays attached as the cause, so its stack trace still shows where reading
            // failed.
            PreconditionFailure decorated = new PreconditionFailure(formatError(e.getMessage()));
            decorated.initCause(e);
            throw decorated;
        }
    }

    /**
     * The place of the current character of the walk. Valid while parseCursor runs.
     */
    final CursorState currentScope() {
        return scope;
    }

    /**
     * The parser's view of the cursor: the current character, the sources where a tag opens and
     * closes, and the chart place the character stands in. The three chart places are the chart
     * title (where a foreach makes the chart a data-bound one), a series name and an axis title.
     */
    final class CursorState {
        /**
         * Every reader below only delegates to this cursor; the one piece of state kept here is
         * lastOpen.
         */
        private final Cursor cursor;
        private ValueSource lastOpen;

        CursorState(Cursor cursor) {
            this.cursor = cursor;
        }

        /**
         * The current character; '\uffff' stands for non-text content.
         */
        final char peekChar() {
            return cursor.getChar();
        }

        /**
         * Moves to the next character; false at the end of the text.
         */
        final boolean moveNext() {
            return cursor.moveNext();
        }

        /**
         * The source at the start of the current run, where a tag may open; null where there is
         * none, so a "<<" there is plain text.
         */
        final ValueSource readOpenSource() {
            // Only a real tag start is remembered. A null from the cursor leaves lastOpen on the
            // previous start, which isInCheckbox then still uses.
            ValueSource source = cursor.createStartCursor();
            if (source != null)
                lastOpen = source;
            return source;
        }

        /**
         * The source at the end of the current run, where a tag may close; null where there is
         * none.
         */
        final ValueSource readCloseSource() {
            // Unlike readOpenSource, this does not touch lastOpen.
            return cursor.createEndCursor();
        }

        /**
         * The chart node the current character lies in, or null outside a chart. A change of it
         * tells the parser that reading has left a chart.
         */
        final Object getSource() {
            return cursor.getPayload();
        }

        /**
         * Whether the current character lies in a shape (an image or barcode container).
         */
        final boolean isInImage() {
            return cursor.isInShape();
        }

        /**
         * Whether the current character lies in a chart title, where a foreach tag binds the
         * chart's data.
         */
        final boolean isInForeachChart() {
            return cursor.hasChartTitle();
        }

        /**
         * Whether the current character lies in a chart series name (where x, y, size, pointColor,
         * seriesColor and removeif tags stand).
         */
        final boolean isInChartTitle() {
            return cursor.hasChartSeries();
        }

        /**
         * Whether the current character lies in a chart axis title, the third text place of a
         * chart.
         */
        final boolean isInSeriesName() {
            return cursor.hasAxisTitle();
        }

        /**
         * The index of the series whose name holds the current character; -1 outside a series.
         */
        final int getSeriesIndex() {
            // Returns the same value as getColumnIndex; both read the cursor's index.
            return cursor.getIndex();
        }

        /**
         * The index of the chart (among the document's charts) the current character lies in; -1
         * outside a chart.
         */
        final int getRowIndex() {
            return cursor.getPosition();
        }

        /**
         * The index of the series whose name holds the current character; -1 in a chart title.
         */
        final int getColumnIndex() {
            return cursor.getIndex();
        }

        /**
         * Whether the series of the current character shares the category axis (its x values are
         * the chart's categories).
         */
        final boolean getPointStart() {
            return cursor.hasSharedCategoryAxisSeries();
        }

        /**
         * Whether the series of the current character belongs to a bubble chart.
         */
        final boolean getPointEnd() {
            return cursor.hasBubbleSeries();
        }

        /**
         * Whether the tag being read (the one whose start was read last) lies in a checkbox
         * content control.
         */
        final boolean isInCheckbox() {
            if (lastOpen == null)
                return false;
            try {
                // The remembered start is evaluated to its box, and the tag counts as in a
                // checkbox when the sink finds a content-control node holding that box.
                return sink.findNode(NODE_STRUCTURED_DOCUMENT_TAG, lastOpen.evaluate()) != null;
            } catch (Exception e) {
                // The method declares no checked exceptions, so a failure of evaluation or lookup
                // is rethrown unchecked with the original as the cause.
                throw new IllegalStateException(e);
            }
        }
    }

    // Node kinds a tag box is resolved to (the document's node types): kind 0 is the box itself,
    // 1 the run that starts the tag, 2 and 3 the shape (image container, chart), 4 the content
    // control.
    private static final int NODE_ANY = 0;
    /**
     * Node kinds given to sink.findNode by the run-time statements: a cell for cell merging, a
     * paragraph for restarting numbering, a shape and a content control for TagContext and
     * isInCheckbox.
     */
    private static final int NODE_CELL = 7;
    private static final int NODE_PARAGRAPH = 8;
    private static final int NODE_SHAPE = 18;
    private static final int NODE_RUN = 21;
    private static final int NODE_STRUCTURED_DOCUMENT_TAG = 28;

    /**
     * Binds the template for a run over named data sources: reads every tag and gives the
     * statement tree; a custom handler is the barcode generator.
     */
    @Override
    public NodeFilter bind(EvalContext evalContext, Cursor cursor, SerializationSink sink, ShapeData customHandler,
            boolean truncate) throws Exception {
        // Kept for every BarcodeStatement bound during this walk; the handler may be null, and
        // currentChart then reports null.
        this.barcodeGenerator = customHandler;
        return bindCore(evalContext, cursor, sink);
    }

    /**
     * Binds the template for a run over one data object, whose members are read by their names.
     */
    @Override
    public NodeFilter bind(EvalContext evalContext, Cursor cursor, SerializationSink sink, Object tag)
            throws Exception {
        evalContext.init(null, new Object[] { tag }, new String[] { null }, false, false);
        // The same handlers a run over named data sources gets (see Invoker).
        evalContext.getScope().getDispatcher().add(MarkerTable.entries);
        return bindCore(evalContext, cursor, sink);
    }

    private NodeFilter bindCore(EvalContext evalContext, Cursor cursor, SerializationSink sink) throws Exception {
        // Every piece of parse state is reset before the walk, so the same parser can bind one
        // template after another. The root block has neither owner nor start node.
        this.evalContext = evalContext;
        this.sink = sink;
        Block root = new Block(null, null);
        blocks.clear();
        ifs.clear();
        ranges.clear();
        released.clear();
        chart = null;
        blocks.add(root);
        // The finally closes the resolver even when parsing fails, so any later resolve call fails
        // with the message of ensureOpen.
        context.open = true;
        try {
            parseCursor(cursor);
        } finally {
            context.open = false;
        }
        // Anything still open after the walk is an unclosed tag: a body block above the root, an
        // if, or a backColor or bookmark range.
        if (blocks.size() > 1 || !ifs.isEmpty() || !ranges.isEmpty())
            throw new PreconditionFailure(MessageFormatter.format("Tag '{0}' is not closed.", openTagName()));
        // Tag texts released after the last statement are removed at the end of the root, once per
        // run.
        flushReleased(root);
        // A null result tells the caller there is nothing to run, so Statement.accept only ever
        // sees a non-empty root.
        return root.children.isEmpty() ? null : new Statement(root, evalContext);
    }

    private String openTagName() {
        // Ranges are checked first, then ifs, so an open range is named even when an open foreach
        // or if encloses it.
        if (!ranges.isEmpty())
            return ranges.get(ranges.size() - 1).tagName;
        if (!ifs.isEmpty())
            return "if";
        return "foreach";
    }

    /**
     * The resolver of tag boxes for the tags being read.
     */
    final TagContext currentContext() {
        return context;
    }

    /**
     * Resolves tag boxes to the document nodes the tags act on, while the template is being read.
     */
    final class TagContext {
        private boolean open;

        /**
         * Fails once the template has been read: a tag can only be bound while reading.
         */
        final void ensureOpen() {
            // Every resolve passes through this check, so the resolver works only between bindCore
            // setting the flag and its finally clearing it.
            if (!open)
                throw new PreconditionFailure("The template is not being read.");
        }

        /**
         * The node of the given kind (see NODE_*) that holds the box.
         */
        final Object resolve(int kind, Object box) throws Exception {
            // Fails once the walk is over. During it, kind 0 hands the box back as it is, and
            // kinds 2 and 3 both look for a shape.
            ensureOpen();
            int type;
            switch (kind) {
            case 0:
                type = NODE_ANY;
                break;
            case 1:
                type = NODE_RUN;
                break;
            case 2:
            case 3:
                type = NODE_SHAPE;
                break;
            case 4:
                type = NODE_STRUCTURED_DOCUMENT_TAG;
                break;
            default:
                // Only kinds 0 to 4 exist. Any other value raises IllegalArgumentException, not
                // PreconditionFailure, so parseCursor does not decorate it.
                throw new IllegalArgumentException("kind");
            }
            if (type == NODE_ANY)
                return box;
            Object node = sink.findNode(type, box);
            // When the sink finds no node of the wanted type around the box, the box itself is
            // returned, so a non-null box never resolves to null.
            return node != null ? node : box;
        }
    }

    /**
     * Marks the text of a tag, from its opening box to its closing box, for removal; it is
     * removed where the next statement is placed.
     */
    final void releaseSlots(Object openBox, Object closeBox) {
        // The flag is the sink's range kind: false removes the nodes themselves (the runs of the
        // tag), not the blocks holding them.
        released.add(new ValuePair(openBox, closeBox, false));
    }

    /**
     * Places the removal of the released tag texts into the block.
     */
    private void flushReleased(Block block) {
        // The removals keep the order in which the tags were released, and the pending list is
        // emptied so each tag text is placed only once.
        for (ValuePair pair : released)
            block.children.add(new RemoveTagStatement(pair));
        released.clear();
    }

    /**
     * Takes the text of the tag just read out of the released ones, for a statement that removes
     * it itself; null when none is pending.
     */
    private ValuePair takeTag() {
        // Takes the most recent release, the tag just read. That text is then removed by the
        // statement that takes it, not by a RemoveTagStatement.
        return released.isEmpty() ? null : released.remove(released.size() - 1);
    }

    private Block currentBlock() {
        // closeBlock refuses to pop the root, so the list is never empty during a walk.
        return blocks.get(blocks.size() - 1);
    }

    /**
     * Adds a statement to the current block; the tag texts released for it follow it.
     */
    private void addStatement(Node statement) {
        // The statement comes before the removals of the tag texts released with it, so at run
        // time it acts on the tag's node while the tag's runs are still there.
        currentBlock().children.add(statement);
        flushReleased(currentBlock());
    }

    /**
     * Reads an expression up to the ']' that closes it (the '[' has been read) and compiles it.
     */
    final EvaluableNode readSource() throws Exception {
        return evalContext.compile(readBracketText());
    }

    /**
     * Reads the text up to the ']' that closes the current '[': brackets nest, and string and
     * character literals are taken as they are.
     */
    private String readBracketText() {
        // Tracks bracket depth and whether the reader is inside a quoted literal. For a[0] + "]"]
        // the inner ']' lowers depth from 1 to 0 and the quoted ']' is copied as text. The final
        // ']' at depth 0 ends the read, giving a[0] + "]".
        StringBuilder text = new StringBuilder();
        int depth = 0;
        char quote = 0;
        // The '[' token has been read, so the current character is the first of the expression.
        char c = currentScope().peekChar();
        for (;;) {
            // Checked for every character, inside literals too, so non-text content anywhere in
            // the expression fails the tag.
            if (c == '\uffff')
                throw new PreconditionFailure("Non-text data inside a tag is forbidden.");
            if (quote != 0) {
                if (c == quote)
                    quote = 0;
                else if (c == '\\') {
                    text.append(c);
                    c = nextBracketChar();
                }
            } else if (c == '"' || c == '\'')
                quote = c;
            else if (c == '[')
                depth++;
            else if (c == ']') {
                // Only a ']' at depth 0 closes the expression; it is consumed but left out of the
                // returned text.
                if (depth == 0) {
                    // Steps past the ']', so the next token starts after it.
                    nextBracketChar();
                    return text.toString();
                }
                depth--;
            }
            text.append(c);
            c = nextBracketChar();
        }
    }

    private char nextBracketChar() {
        // Running out of text before the closing ']' always fails, so callers never receive an
        // unterminated expression.
        if (!currentScope().moveNext())
            throw new PreconditionFailure("Unexpected end of template.");
        return currentScope().peekChar();
    }

    /**
     * Reads a var tag's declaration, as in [total = a + b] or [Type total = a + b]: the
     * expression is compiled before the variable is declared, so it sees the names outside.
     */
    final ValueRef readValueRef() throws Exception {
        // For decimal total = a + b, findAssignment gives 14. The left part splits into decimal
        // and total, and the last word, total, becomes the name. A type word in front of the name
        // is read over and not checked.
        String text = readBracketText();
        int equals = findAssignment(text);
        if (equals < 0)
            throw new PreconditionFailure(MessageFormatter.format("Character '{0}' is expected.", '='));
        String[] left = text.substring(0, equals).trim().split("\\s+");
        String name = left[left.length - 1];
        // The emptiness test comes first because isIdentifier reads the first character; an empty
        // left part, as in = 5, is reported as an unexpected empty token.
        if (name.isEmpty() || !isIdentifier(name))
            throw new PreconditionFailure(MessageFormatter.format("Token '{0}' is unexpected.", name));
        EvaluableNode source = evalContext.compile(text.substring(equals + 1));
        NamedValue target = evalContext.declare(name);
        // Counted in the current block, so closeBlock takes the variable out of scope with the
        // block; declared in the root, it lasts for the rest of the walk.
        currentBlock().declared++;
        return new ValueRef(target, source);
    }

    private static int findAssignment(String text) {
        // The first quote stops the search with -1, so an '=' that appears only after a string or
        // character literal is not taken for the assignment. An '=' directly followed by another
        // '=' is passed over.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\'')
                return -1;
            if (c == '=' && (i + 1 >= text.length() || text.charAt(i + 1) != '='))
                return i;
        }
        return -1;
    }

    private static boolean isIdentifier(String name) {
        if (!Character.isJavaIdentifierStart(name.charAt(0)))
            return false;
        for (int i = 1; i < name.length(); i++)
            if (!Character.isJavaIdentifierPart(name.charAt(i)))
                return false;
        return true;
    }

    /**
     * Reads a foreach header, as in [item in persons], [Person item in persons] or [persons],
     * and declares its variable (unnamed in the last form).
     */
    final SeriesHandle newSeriesHandle() throws Exception {
        String text = readBracketText();
        // Matches an optional dotted type word, the variable name, the word in and the rest.
        // Person item in persons gives item and persons. For persons alone the pattern fails, so
        // the name stays null and the whole text is the sequence. DOTALL lets the sequence span
        // line breaks.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(?:[\\w.]+\\s+)?(\\w+)\\s+in\\s+(.*)$",
                java.util.regex.Pattern.DOTALL).matcher(text);
        String name = null;
        String sequence = text;
        if (m.matches()) {
            name = m.group(1);
            sequence = m.group(2);
        }
        // The sequence is compiled before the variable is declared, so it cannot see the loop's
        // own variable. The declaration is counted later by whichever block or chart takes the
        // handle.
        EvaluableNode source = evalContext.compile(sequence);
        return new SeriesHandle(evalContext.declare(name), source);
    }

    // --- simple tags -------------------------------------------------------------------------

    final void emitValue(Scope scope, EvaluableNode src, String format, int numberStyle, int capitalization,
            boolean html) {
        addStatement(new ValueStatement(scope, src, format, numberStyle, capitalization, html));
    }

    final void bindImage(Scope scope, EvaluableNode src, int fitMode) {
        addStatement(new ImageStatement(scope, src, fitMode));
    }

    final void bindBarcode(Scope scope, EvaluableNode src, StyleBlock style) {
        addStatement(new BarcodeStatement(scope, src, style, barcodeGenerator));
    }

    /**
     * The barcode generator the template runs with, or null when none is set (barcode tags are
     * then rejected).
     */
    final ShapeData currentChart() {
        return barcodeGenerator;
    }

    final void bindDoc(Scope scope, EvaluableNode src, boolean build, boolean sourceStyles) {
        addStatement(new DocStatement(scope, src, build, sourceStyles, evalContext));
    }

    final void bindLink(Scope scope, EvaluableNode text, EvaluableNode url) {
        addStatement(new LinkStatement(scope, text, url));
    }

    final void bindVar(Scope scope, ValueRef target) {
        addStatement(new SetValueAction(scope, target));
    }

    final void bindCellMerge(Scope scope, boolean horizontal) {
        // The tag text goes first, so the texts of the cells compared hold no tag.
        flushReleased(currentBlock());
        addStatement(new CellMergeStatement(scope, horizontal));
    }

    final void bindRestartNum(Scope scope) {
        addStatement(new RestartNumStatement(scope));
    }

    final void bindCheck(Scope scope, EvaluableNode condition) {
        addStatement(new CheckStatement(scope, condition));
    }

    final void bindNext(Scope scope) {
        // Searches outwards from the innermost block, so a next tag inside an if branch nested in
        // a foreach still finds the nearest enclosing foreach body.
        ForeachStatement loop = null;
        for (int i = blocks.size() - 1; i >= 0 && loop == null; i--)
            if (blocks.get(i).owner instanceof ForeachStatement)
                loop = (ForeachStatement) blocks.get(i).owner;
        if (loop == null)
            throw new PreconditionFailure(MessageFormatter.format("Tag '{0}' must be located within a '{1}' block.",
                    "next", "foreach"));
        addStatement(new NextStatement(scope, loop));
    }

    // --- blocks ----------------------------------------------------------------------------------

    /**
     * Opens a foreach block at the node of its tag.
     */
    final void bindSeries(Object start, SeriesHandle handle) {
        // The loop goes into the current block without a flush. The pending tag texts, among them
        // the foreach tag's own, are flushed into the new body instead, so they become its first
        // statements and are removed from every copy.
        ForeachStatement loop = new ForeachStatement(start, handle);
        currentBlock().children.add(loop);
        openBlock(loop.body);
        // The foreach variable was declared with the header; it belongs to the body.
        loop.body.declared++;
    }

    private void openBlock(Block block) {
        // Pushing and flushing together make the tag texts pending at the opening tag the first
        // statements of the new block.
        blocks.add(block);
        flushReleased(block);
    }

    /**
     * Closes the open block at the closing tag's node, ending the scope of its variables.
     */
    private Block closeBlock(Object end) {
        // Only the root is open, so the closing tag has no block to close.
        if (blocks.size() < 2)
            throw new PreconditionFailure("A closing tag has no opening tag.");
        Block block = blocks.remove(blocks.size() - 1);
        block.end = end;
        // Gives back the block's variables: with a mark of 5 and 2 variables declared in the
        // block, the context is released to 3.
        evalContext.release(evalContext.getMark() - block.declared);
        return block;
    }

    /**
     * Commits the tag texts read so far to the current block (as at a closing tag).
     */
    final void commitNode() {
        // Places the pending removals at this point without adding a statement of its own.
        flushReleased(currentBlock());
    }

    /**
     * Closes the innermost foreach block at the closing tag (the block reaches to the tag's last
     * node, and the tag's removal is its last statement). The "-greedy" switch is read but changes
     * nothing here: each copy always takes the whole block, both tags included.
     */
    final void applySecondary(Object end, boolean greedy) {
        ValuePair tag = takeTag();
        // The closing tag's removal becomes the body's last statement, and the block is stretched
        // to the tag's end, so each copy carries the closing tag and loses it again. With no tag
        // pending, the given end is kept.
        if (tag != null) {
            currentBlock().children.add(new RemoveTagStatement(tag));
            end = tag.getEnd();
        }
        Block block = closeBlock(end);
        // A branch body on top means the closing tag does not match. The popped block is not
        // pushed back, since the failure ends the bind.
        if (!(block.owner instanceof ForeachStatement))
            throw new PreconditionFailure(MessageFormatter.format("Tag '{0}' has no opening tag.", "foreach"));
    }

    /**
     * Opens an if statement at the node of its tag; its first branch follows with bindValue.
     */
    final void bindIf(Object start) {
        IfStatement statement = new IfStatement(start);
        // Added without a flush, so the if tag's text stays pending and the first bindValue can
        // take it as its branch tag. The if itself is never a block; only its branch bodies go on
        // the block stack.
        currentBlock().children.add(statement);
        ifs.add(statement);
    }

    /**
     * Opens a branch of the innermost if statement at the node of its tag; a null condition is
     * the else branch.
     */
    final void bindValue(Object start, EvaluableNode condition) {
        if (ifs.isEmpty())
            throw new PreconditionFailure(MessageFormatter.format("Tag '{0}' has no opening tag.", "if"));
        IfStatement statement = ifs.get(ifs.size() - 1);
        // A branch with a null condition is the else branch, and it must be the last one.
        if (!statement.branches.isEmpty() && statement.branches.get(statement.branches.size() - 1).condition == null)
            throw new PreconditionFailure("No branch may follow an 'else' branch.");
        Branch branch = new Branch(start, condition, statement);
        // The if statement removes the branch tags itself.
        branch.tag = takeTag();
        statement.branches.add(branch);
        // Pushed without openBlock, so no pending tag text is flushed into it. It stays the
        // current block, collecting the branch's statements, until applyGreedy pops it.
        blocks.add(branch.body);
    }

    /**
     * Closes the current branch of the innermost if statement before the given node (the next
     * branch's tag or the closing tag).
     */
    final void applyGreedy(Object end, boolean greedy) {
        Block block = closeBlock(end);
        // Only a branch body may be closed here; a foreach body on top means an if-closing tag
        // with no matching if.
        if (!(block.owner instanceof Branch))
            throw new PreconditionFailure(MessageFormatter.format("Tag '{0}' has no opening tag.", "if"));
    }

    /**
     * Closes the innermost if statement at its closing tag's node (the closing tag's text is
     * removed after it). The "-greedy" switch is read but changes nothing here.
     */
    final void applyLazy(Object end, boolean greedy) {
        // The if leaves the open list. Its end and its closing tag text decide how far IfStatement
        // removes text after the taken branch.
        IfStatement statement = ifs.remove(ifs.size() - 1);
        statement.end = end;
        statement.closeTag = takeTag();
    }

    final void bindBackColor(Object start, EvaluableNode src) {
        // The opening tag's text is taken by the range, which removes it itself after applying.
        ranges.add(new RangeStatement(start, src, "backColor", takeTag()));
    }

    final void closeBackColor(Object end, boolean inclusive) {
        closeRange(end, "backColor");
    }

    final void bindBookmark(Object start, EvaluableNode src) {
        ranges.add(new RangeStatement(start, src, "bookmark", takeTag()));
    }

    final void bindClosePoint(Object end, boolean inclusive) {
        closeRange(end, "bookmark");
    }

    /**
     * Closes the innermost open range of the tag and places it: it runs once the text up to its
     * end has been written.
     */
    private void closeRange(Object end, String tagName) {
        // Ranges must nest. Closing a backColor while a bookmark opened inside it is still open
        // fails, because the innermost range then has the other name.
        if (ranges.isEmpty() || !ranges.get(ranges.size() - 1).tagName.equals(tagName))
            throw new PreconditionFailure(MessageFormatter.format("Tag '{0}' has no opening tag.", tagName));
        RangeStatement range = ranges.remove(ranges.size() - 1);
        range.end = end;
        range.closeTag = takeTag();
        // The closing tag has just been taken, so only texts released earlier are flushed after
        // the range.
        addStatement(range);
    }

    // --- charts ----------------------------------------------------------------------------------

    /**
     * Opens the data binding of a chart whose title holds a foreach tag.
     */
    final void bindSeries(Scope scope, SeriesHandle handle, int chartIndex, int seriesIndex) {
        // Held outside the block tree until flushChart places it, so the series tags read in
        // between fill this statement.
        chart = new ChartStatement(scope, handle);
        // The variable is seen by the chart's series tags only.
        chart.mark = evalContext.getMark() - 1;
    }

    /**
     * Whether a chart data binding is being read.
     */
    final boolean inChartContext() {
        // True from the chart's bindSeries until flushChart.
        return chart != null;
    }

    private ChartStatement requireChart() {
        // A chart tag met while no chart is bound by a foreach fails here.
        if (chart == null)
            throw new PreconditionFailure("No chart is bound by a foreach tag.");
        return chart;
    }

    private ChartStatement.Series series(int index) {
        // A negative index is what the cursor reports outside a series name.
        if (index < 0)
            throw new PreconditionFailure("The tag is not located in a chart series name.");
        return requireChart().series(index);
    }

    /**
     * The x value (category) of every point, from the chart title.
     */
    final void bindLeaf(EvaluableNode src) {
        // The category is shared by all series, so a second x tag in the title fails. A series x
        // is not limited this way, and the last one read wins.
        if (requireChart().category != null)
            throw new PreconditionFailure(MessageFormatter.format("Tag '{0}' is repeated.", "x"));
        chart.category = src;
    }

    /**
     * The x value of the points of one series.
     */
    final void parseSeriesRef(int seriesIndex, EvaluableNode src) {
        // Any tag here first creates the series entry, even for a series that never gets a y
        // value.
        series(seriesIndex).x = src;
    }

    final void bindYValue(int seriesIndex, EvaluableNode src) {
        series(seriesIndex).y = src;
    }

    /**
     * The axis kind of a series: a series sharing the category axis takes the categories as its
     * x values.
     */
    final void bindNamed(int seriesIndex, boolean sharedCategoryAxis, boolean dateAxis) {
        ChartStatement.Series series = series(seriesIndex);
        series.sharedCategoryAxis = sharedCategoryAxis;
        series.dateAxis = dateAxis;
    }

    /**
     * The bubble size of the points of one series.
     */
    final void bindPoint(int seriesIndex, EvaluableNode src) {
        series(seriesIndex).size = src;
    }

    final void bindSeriesColor(int seriesIndex, EvaluableNode src) {
        series(seriesIndex).color = src;
    }

    final void bindPointColor(int seriesIndex, EvaluableNode src) {
        series(seriesIndex).pointColor = src;
    }

    /**
     * The removeif condition of one series: a point for which it holds is left out.
     */
    final void bindSize(int seriesIndex, EvaluableNode src) {
        series(seriesIndex).removeIf = src;
    }

    /**
     * Places the chart binding once reading has left the chart; its variable goes out of scope.
     */
    final void flushChart() {
        // The variable is released first. The statement is then added like any other, so tags
        // released while the chart was read are removed after it.
        ChartStatement done = requireChart();
        chart = null;
        evalContext.release(done.mark);
        addStatement(done);
    }

    // --- the statement tree ----------------------------------------------------------------------

    /**
     * The node a statement acts on in the current copy of the text.
     */
    static Object mapped(Map map, Object node) {
        // At the top level the map is a plain HashMap, so nodes stand for themselves.
        return map instanceof NodeMap ? ((NodeMap) map).resolve(node) : node;
    }

    /**
     * The nodes copied for one item of a foreach, over the copies made by the enclosing items.
     */
    static final class NodeMap extends HashMap<Object, Object> {
        /**
         * The map of the enclosing copy, or the plain top-level map for an outermost foreach.
         */
        private final Map parent;

        NodeMap(Map parent) {
            this.parent = parent;
        }

        final Object resolve(Object node) {
            // With two nested items, the outer map sends A to A1 and this map sends A1 to A2, so A
            // resolves to A2. A node outside this level's copied range resolves to A1.
            Object outer = mapped(parent, node);
            Object copy = get(outer);
            return copy != null ? copy : outer;
        }
    }

    /**
     * The statement the binder gives: runs the root block against the sink.
     */
    static final class Statement extends NodeFilter {
        private final Block root;
        private final EvalContext evalContext;

        Statement(Block root, EvalContext evalContext) {
            this.root = root;
            this.evalContext = evalContext;
        }

        @Override
        final boolean accept(SerializationSink sink) throws Exception {
            // Every run starts from an empty top-level map and a new Environment;
            // CellMergeStatement tells runs apart by that Environment.
            root.execute(sink, root.getScope(), new HashMap<Object, Object>(), new Environment());
            sink.cleanupDocument();
            // bindCore builds a Statement only for a non-empty root, so this is true.
            return !root.children.isEmpty();
        }
    }

    /**
     * A run of statements; the body of a foreach, of an if branch, or the template itself.
     */
    static final class Block extends Node {
        final Object owner;
        final Object start;
        /**
         * Set when the block is closed; stays null for the root.
         */
        Object end;
        /** The number of variables declared in the block, whose scope ends with it. */
        int declared;
        final ArrayList<Node> children = new ArrayList<Node>();

        Block(Object owner, Object start) {
            // The scope comes from the start node; the root passes null for both owner and start.
            super(Scope.of(start));
            this.owner = owner;
            this.start = start;
        }

        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            // Each child runs in its own scope, not in the scope passed to the block, but with the
            // same node map and environment.
            for (Node child : children)
                if (child.isActive())
                    child.execute(sink, child.getScope(), dic, stack);
            return 0;
        }
    }

    /**
     * Removes the text of a tag.
     */
    static final class RemoveTagStatement extends Node {
        private final ValuePair tag;

        RemoveTagStatement(ValuePair tag) {
            super(Scope.of(tag.getStart()));
            this.tag = tag;
        }

        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            // Both ends are mapped into the current copy, and the inclusive flag given at release
            // is kept.
            sink.removeRange(new ValuePair(mapped(dic, tag.getStart()), mapped(dic, tag.getEnd()), tag.isInclusive()));
            return 0;
        }
    }

    /**
     * A foreach over the handle's items; the body's text range is what gets copied for each item.
     */
    static final class ForeachStatement extends Node {
        final SeriesHandle handle;
        final Block body;
        /**
         * The iterator of the run in progress, used by advance for next tags.
         */
        private java.util.Iterator<?> items;

        ForeachStatement(Object start, SeriesHandle handle) {
            super(Scope.of(start));
            this.handle = handle;
            // The body starts at the foreach tag's node; its end is set when the closing tag
            // closes the block.
            this.body = new Block(this, start);
        }

        /**
         * Writes a copy of the block's text for every item, then removes the text itself.
         */
        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            // Worked out once, in the enclosing copy's nodes, before any copy is made.
            ValuePair range = new ValuePair(mapped(dic, body.start), mapped(dic, body.end), false);
            java.util.Iterator<?> saved = items;
            // The previous iterator is put back in the finally. Once this run ends, items holds
            // what it held before (null before any run), and advance no longer walks these items.
            items = handle.items().iterator();
            try {
                while (items.hasNext()) {
                    // For each item: set the variable, copy the template range into a new map over
                    // the enclosing one, then run the body against that copy.
                    handle.getVariable().setValue(items.next());
                    NodeMap copy = new NodeMap(dic);
                    sink.copyRange(range, copy);
                    body.execute(sink, body.getScope(), copy, stack);
                }
            } finally {
                items = saved;
                handle.getVariable().reset();
            }
            // The template text itself is removed after the copies, also when there are no items,
            // so an empty sequence leaves nothing of the block.
            sink.removeRange(range);
            return 0;
        }

        /**
         * Moves the variable to the next item within the current copy (the next tag); past the
         * last item the variable is null.
         */
        final void advance() {
            // Shares the iterator with the running loop, so an item taken here is skipped by the
            // loop. With items a, b and c and one next tag, the copy for a shows b after the tag,
            // and the loop goes on with c.
            if (items != null && items.hasNext())
                handle.getVariable().setValue(items.next());
            else
                handle.getVariable().setValue(null);
        }
    }

    /**
     * Moves the foreach found at bind time to its next item.
     */
    static final class NextStatement extends Node {
        private final ForeachStatement loop;

        NextStatement(Scope scope, ForeachStatement loop) {
            super(scope);
            this.loop = loop;
        }

        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack) {
            loop.advance();
            return 0;
        }
    }

    /**
     * An if with its branches in tag order.
     */
    static final class IfStatement extends Node {
        final ArrayList<Branch> branches = new ArrayList<Branch>();
        Object end;
        /** The text of the closing tag. */
        ValuePair closeTag;

        IfStatement(Object start) {
            super(Scope.of(start));
        }

        /**
         * Keeps the text of the first branch whose condition holds (or of the else branch) and
         * runs its statements; the text of the other branches and every tag of the statement are
         * removed: all from the first tag to the end of the taken branch's tag, and all from the
         * next branch's tag (or the closing tag) to the end of the closing tag.
         */
        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            // Conditions are evaluated in order, only until one holds; the else branch, with a
            // null condition, always holds.
            int taken = -1;
            for (int i = 0; i < branches.size() && taken < 0; i++) {
                Branch branch = branches.get(i);
                if (branch.condition == null || DefaultEvalContext.toBoolean(branch.condition.evaluateValue()))
                    taken = i;
            }
            // first is the first branch's start. last is the end of the closing tag when its text
            // was taken, otherwise the closing node.
            Object first = branches.get(0).body.start;
            Object last = closeTag != null ? closeTag.getEnd() : end;
            // No branch holds: everything from the first branch's start to last is removed.
            if (taken < 0) {
                sink.removeRange(new ValuePair(mapped(dic, first), mapped(dic, last), false));
                return 0;
            }
            Branch branch = branches.get(taken);
            // With three branches and the second taken, its body runs first. Then the text from
            // the third branch's start to last is removed, then the text from the first branch's
            // start to the end of the second branch's tag. The second branch's own text remains.
            Object tagEnd = branch.tag != null ? branch.tag.getEnd() : branch.body.start;
            Object rest = taken + 1 < branches.size() ? branches.get(taken + 1).body.start : end;
            branch.body.execute(sink, branch.body.getScope(), dic, stack);
            sink.removeRange(new ValuePair(mapped(dic, rest), mapped(dic, last), false));
            sink.removeRange(new ValuePair(mapped(dic, first), mapped(dic, tagEnd), false));
            return 0;
        }
    }

    /**
     * One branch of an if: its condition (null for else), its statements and the text of its tag.
     */
    static final class Branch {
        final EvaluableNode condition;
        final Block body;
        /** The text of the branch's tag. */
        ValuePair tag;

        Branch(Object start, EvaluableNode condition, IfStatement owner) {
            this.condition = condition;
            // The body's owner is the Branch itself, which applyGreedy checks for.
            this.body = new Block(this, start);
        }
    }

    /**
     * A backColor or bookmark range: shades, or bookmarks, the text from its opening to its
     * closing tag.
     */
    static final class RangeStatement extends Node {
        final EvaluableNode source;
        final String tagName;
        final Object start;
        Object end;
        /** The texts of the opening and the closing tag, removed once the range is applied. */
        final ValuePair openTag;
        ValuePair closeTag;

        RangeStatement(Object start, EvaluableNode source, String tagName, ValuePair openTag) {
            super(Scope.of(start));
            this.start = start;
            this.source = source;
            this.tagName = tagName;
            this.openTag = openTag;
        }

        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            // The range reaches to the end of the closing tag when its text was taken, otherwise
            // to the closing node.
            Object last = closeTag != null ? closeTag.getEnd() : end;
            ValuePair range = new ValuePair(mapped(dic, start), mapped(dic, last), false);
            // Evaluated on each run of the statement, so inside a foreach copy it sees the current
            // item.
            Object value = source.evaluateValue();
            if ("backColor".equals(tagName)) {
                // A null colour shades nothing, and a bookmark needs a non-empty name; either way
                // both tag texts are removed afterwards.
                Color color = toColor(value);
                if (color != null)
                    sink.shadeRange(range, color);
            } else if (value != null && value.toString().length() > 0)
                sink.insertBookmark(range, value.toString());
            for (ValuePair tag : new ValuePair[] { openTag, closeTag })
                if (tag != null)
                    sink.removeRange(new ValuePair(mapped(dic, tag.getStart()), mapped(dic, tag.getEnd()),
                            tag.isInclusive()));
            return 0;
        }
    }

    /**
     * A colour value: a Color, a colour name or "#RRGGBB", or an ARGB integer; null stays null.
     */
    static Color toColor(Object value) {
        if (value == null)
            return null;
        if (value instanceof Color)
            return (Color) value;
        if (value instanceof Number)
            return new Color(((Number) value).intValue(), true);
        String text = value.toString().trim();
        if (text.startsWith("#")) {
            // Parsed as a long so eight hex digits fit before the cast. "#FF0000" has 7 characters
            // and gives opaque red. "#80FF0000" keeps its first byte, 0x80, as alpha.
            long argb = Long.parseLong(text.substring(1), 16);
            return text.length() == 7 ? new Color((int) argb) : new Color((int) argb, true);
        }
        // Anything else must be a known colour name; an unknown name, or the table's empty colour,
        // fails.
        Color2 named = NamedColorTable.fromName(text);
        if (named == null || named == Color2.EMPTY)
            throw new PreconditionFailure(MessageFormatter.format("Color '{0}' is unknown.", text));
        return named.toColor();
    }

    /**
     * An expression tag: writes the formatted value at the tag.
     */
    static final class ValueStatement extends Node {
        private final EvaluableNode source;
        private final String format;
        private final int numberStyle;
        private final int capitalization;
        private final boolean html;

        ValueStatement(Scope scope, EvaluableNode source, String format, int numberStyle, int capitalization,
                boolean html) {
            super(scope);
            this.source = source;
            this.format = format;
            this.numberStyle = numberStyle;
            this.capitalization = capitalization;
            this.html = html;
        }

        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            // A null value gives empty text, and empty text inserts nothing, so a null value
            // writes nothing at the tag.
            String text = formatValue(source.evaluateValue(), format, numberStyle, capitalization);
            if (text.length() > 0)
                sink.insertText(mapped(dic, scope.getValueObject()), text, html);
            return 0;
        }
    }

    /**
     * The text of a value: a format string (numbers as DecimalFormat, dates as date patterns) or a
     * number style (1 arabic, 2 roman, 4 alphabetic, 6 ordinal, 7 cardinal, 8 ordinal text, 9
     * hex, 61 arabic between dashes), then the capitalization (1 upper, 2 lower, 3 each word
     * capitalized, 4 first letter capitalized).
     */
    static String formatValue(Object value, String format, int numberStyle, int capitalization) {
        String text;
        if (value == null)
            text = "";
        else if (numberStyle != 0) {
            if (!(value instanceof Number))
                throw new PreconditionFailure(MessageFormatter.format(
                        "A number style can not be applied to a value of type '{0}'.", value.getClass().getName()));
            long number = ((Number) value).longValue();
            if (numberStyle == 61)
                text = "- " + number + " -";
            else
                text = NumberFormatHelper.formatLongValue(number, numberStyle, true, 0);
        } else if (format != null) {
            // Format 0.00 turns 3.14159 into 3.14. A value that is neither a number nor a date
            // ignores the format.
            if (value instanceof Number)
                text = new java.text.DecimalFormat(format).format(value);
            else if (value instanceof java.util.Date)
                text = new java.text.SimpleDateFormat(format).format((java.util.Date) value);
            else if (value instanceof java.time.temporal.TemporalAccessor)
                text = java.time.format.DateTimeFormatter.ofPattern(format).format((java.time.temporal.TemporalAccessor) value);
            else
                text = value.toString();
        } else
            text = value.toString();
        switch (capitalization) {
        case 1:
            return text.toUpperCase();
        case 2:
            return text.toLowerCase();
        // Upper-cases the first character and every character after whitespace, leaving the others
        // as they are: "hello  wORLD" becomes "Hello  WORLD".
        case 3: {
            StringBuilder result = new StringBuilder(text.length());
            boolean wordStart = true;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                result.append(wordStart ? Character.toUpperCase(c) : c);
                wordStart = Character.isWhitespace(c);
            }
            return result.toString();
        }
        case 4:
            // Only the first character changes; empty text stays empty.
            return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
        // Zero and any unlisted value leave the text as it is.
        default:
            return text;
        }
    }

    /**
     * Puts the value into the shape the tag stands in.
     */
    static final class ImageStatement extends Node {
        private final EvaluableNode source;
        private final int fitMode;

        ImageStatement(Scope scope, EvaluableNode source, int fitMode) {
            super(scope);
            this.source = source;
            this.fitMode = fitMode;
        }

        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            // The target is mapped before the value is evaluated; a null value leaves the shape
            // untouched.
            Object shape = mapped(dic, scope.getValueObject());
            Object value = source.evaluateValue();
            if (value == null)
                return 0;
            if (value instanceof byte[])
                sink.setImage(shape, fitMode, (byte[]) value);
            else if (value instanceof InputSource)
                sink.setImage(shape, fitMode, (InputSource) value);
            else if (value instanceof java.awt.image.BufferedImage)
                sink.setImage(shape, fitMode, (java.awt.image.BufferedImage) value);
            else if (value instanceof String)
                sink.loadImage(shape, fitMode, (String) value);
            else
                throw new PreconditionFailure(MessageFormatter.format(
                        "A value of type '{0}' can not be used as an image.", value.getClass().getName()));
            return 0;
        }
    }

    /**
     * Has the generator turn the value into an image for the tag's shape.
     */
    static final class BarcodeStatement extends Node {
        private final EvaluableNode source;
        private final StyleBlock style;
        private final ShapeData generator;

        BarcodeStatement(Scope scope, EvaluableNode source, StyleBlock style, ShapeData generator) {
            super(scope);
            this.source = source;
            this.style = style;
            this.generator = generator;
        }

        /**
         * Hands the barcode settings with the value's text to the generator and puts the image it
         * gives into the shape.
         */
        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            Object value = source.evaluateValue();
            if (value == null)
                return 0;
            // The same StyleBlock, built once at bind time, serves every run; its text is
            // overwritten each time before the generator is called.
            style.setText(value.toString());
            generator.assertNotEqual(style);
            // The image is taken from the style after the generator call; when none is there the
            // tag fails instead of leaving the shape unchanged.
            byte[] image = style.takeBytes();
            if (image == null)
                throw new PreconditionFailure(
                        MessageFormatter.format("The barcode generator gave no image for '{0}'.", value));
            sink.setImage(mapped(dic, scope.getValueObject()), 0, image);
            return 0;
        }
    }

    static final class DocStatement extends Node {
        private final EvaluableNode source;
        private final boolean build;
        private final boolean sourceStyles;
        private final EvalContext evalContext;

        DocStatement(Scope scope, EvaluableNode source, boolean build, boolean sourceStyles, EvalContext evalContext) {
            super(scope);
            this.source = source;
            this.build = build;
            this.sourceStyles = sourceStyles;
            this.evalContext = evalContext;
        }

        /**
         * Inserts the document the value gives (bytes, a stream, a URI or a document object) at the
         * tag; with build, the inserted document is built as a template over the same data.
         */
        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            Object node = mapped(dic, scope.getValueObject());
            Object value = source.evaluateValue();
            if (value == null)
                return 0;
            // Import mode 1 is used with sourceStyles, 0 otherwise. With build, the evaluation
            // context goes along as report data, otherwise null.
            int importMode = sourceStyles ? 1 : 0;
            Object reportData = build ? evalContext : null;
            // Bytes, streams and strings have their own overloads; any other non-null object goes
            // to the general one.
            if (value instanceof byte[])
                sink.insertDocument(node, (byte[]) value, importMode, reportData);
            else if (value instanceof InputSource)
                sink.insertDocument(node, (InputSource) value, importMode, reportData);
            else if (value instanceof String)
                sink.insertDocumentFromUri(node, (String) value, importMode, reportData);
            else
                sink.insertDocument(node, value, importMode, reportData);
            return 0;
        }
    }

    static final class LinkStatement extends Node {
        private final EvaluableNode text;
        private final EvaluableNode url;

        LinkStatement(Scope scope, EvaluableNode text, EvaluableNode url) {
            super(scope);
            this.text = text;
            this.url = url;
        }

        /**
         * Inserts a hyperlink at the tag; with one expression its text is also the address.
         */
        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            Object caption = text.evaluateValue();
            // With a single expression the caption is also the address. An empty or null address
            // inserts nothing, and a null caption is written as empty text.
            Object address = url != null ? url.evaluateValue() : caption;
            if (address == null || address.toString().length() == 0)
                return 0;
            sink.insertHyperlink(mapped(dic, scope.getValueObject()), caption == null ? "" : caption.toString(),
                    address.toString());
            return 0;
        }
    }

    /**
     * Merges the cell of the tag with the cell before it (in its column, or with horizontal in its
     * row) when both hold the same text.
     */
    static final class CellMergeStatement extends Node {
        private final boolean horizontal;
        /** The cell last seen per table and column (or row) in the current run. */
        private final HashMap<ArrayList<Object>, Object> previous = new HashMap<ArrayList<Object>, Object>();
        private Environment run;

        CellMergeStatement(Scope scope, boolean horizontal) {
            super(scope);
            this.horizontal = horizontal;
        }

        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            // A new Environment means a new run, so cells remembered from the previous run are
            // forgotten.
            if (run != stack) {
                run = stack;
                previous.clear();
            }
            Object cell = sink.findNode(NODE_CELL, mapped(dic, scope.getValueObject()));
            if (cell == null)
                throw new PreconditionFailure(
                        MessageFormatter.format("Tag '{0}' must be located within a table cell.", "cellMerge"));
            // The key pairs the table with the column index (vertical) or the row index
            // (horizontal), so cells are compared only along one column or one row of one table.
            ArrayList<Object> key = new ArrayList<Object>();
            key.add(sink.getParentTable(cell));
            key.add(horizontal ? sink.getRowIndex(cell) : sink.getColumnIndex(cell));
            Object before = previous.put(key, cell);
            // The first cell met on a key is only remembered.
            if (before == null)
                return 0;
            // Adjacent means the earlier cell's index plus its span reaches this cell: a cell at
            // row 2 spanning 1 row meets a cell at row 3.
            boolean adjacent = horizontal
                    ? sink.getColumnIndex(before) + sink.getColumnSpan(before) == sink.getColumnIndex(cell)
                    : sink.getRowIndex(before) + sink.getRowSpan(before) == sink.getRowIndex(cell);
            if (adjacent && NodeUtils.objectsEqual(sink.getCellText(before), sink.getCellText(cell))) {
                // The last argument is true only when the earlier cell is not yet merged in that
                // direction.
                sink.mergeCells(cell, before, horizontal, !sink.isMerged(before, horizontal));
                // The merged run keeps its first cell as the one compared next.
                previous.put(key, before);
            }
            // Without a merge, the current cell, already stored by put, becomes the one the next
            // cell is compared with.
            return 0;
        }
    }

    static final class RestartNumStatement extends Node {
        RestartNumStatement(Scope scope) {
            super(scope);
        }

        /**
         * Restarts the numbering of the list at the paragraph of the tag.
         */
        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            // A tag outside any paragraph has no effect.
            Object paragraph = sink.findNode(NODE_PARAGRAPH, mapped(dic, scope.getValueObject()));
            if (paragraph != null)
                sink.updateListItems(Collections.singletonList(paragraph), false);
            return 0;
        }
    }

    /**
     * Sets the checked state of the tag's node from a condition.
     */
    static final class CheckStatement extends Node {
        private final EvaluableNode condition;

        CheckStatement(Scope scope, EvaluableNode condition) {
            super(scope);
            this.condition = condition;
        }

        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            // The condition is turned into a boolean by DefaultEvalContext's rules and applied to
            // the mapped node.
            sink.setChecked(mapped(dic, scope.getValueObject()),
                    DefaultEvalContext.toBoolean(condition.evaluateValue()));
            return 0;
        }
    }

    /**
     * The data binding of a chart: for every item of the title's foreach, a point per bound
     * series (x from the series or the category, y, colour), skipped where removeif holds.
     */
    static final class ChartStatement extends Node {
        final SeriesHandle handle;
        EvaluableNode category;
        /**
         * The evaluation context mark that flushChart releases to, which drops the title's foreach
         * variable.
         */
        int mark;
        /**
         * Series by index, kept in ascending order; the first tag for an index creates its entry.
         */
        private final java.util.TreeMap<Integer, Series> series = new java.util.TreeMap<Integer, Series>();

        ChartStatement(Scope scope, SeriesHandle handle) {
            super(scope);
            this.handle = handle;
        }

        final Series series(int index) {
            Series s = series.get(index);
            if (s == null)
                series.put(index, s = new Series());
            return s;
        }

        /**
         * The expressions bound from one series' name; any of them may be null.
         */
        static final class Series {
            EvaluableNode x;
            EvaluableNode y;
            EvaluableNode size;
            EvaluableNode color;
            EvaluableNode pointColor;
            EvaluableNode removeIf;
            boolean sharedCategoryAxis;
            boolean dateAxis;
        }

        @Override
        protected final int execute(SerializationSink sink, Scope scope, Map dic, Environment stack)
                throws Exception {
            // order has one slot for each index up to the highest used, with 1 where the series
            // has a y value. Tags at indices 0 and 2 with y only at 2 give [0, 0, 1].
            int count = series.isEmpty() ? 0 : series.lastKey() + 1;
            int[] order = new int[count];
            for (Map.Entry<Integer, Series> e : series.entrySet())
                if (e.getValue().y != null)
                    order[e.getKey()] = 1;
            sink.beginChart(mapped(dic, scope.getValueObject()), order);
            try {
                // Series colours are set once, before any point, and only for series that have y.
                for (Map.Entry<Integer, Series> e : series.entrySet())
                    if (e.getValue().y != null && e.getValue().color != null)
                        sink.setSeriesColor(e.getKey(), toColor(e.getValue().color.evaluateValue()));
                for (Object item : handle.items()) {
                    handle.getVariable().setValue(item);
                    // The category is evaluated once per item and is the category of every point
                    // of that item.
                    Object categoryValue = category != null ? category.evaluateValue() : null;
                    for (Map.Entry<Integer, Series> e : series.entrySet()) {
                        Series s = e.getValue();
                        if (s.y == null)
                            continue;
                        if (s.removeIf != null && DefaultEvalContext.toBoolean(s.removeIf.evaluateValue()))
                            continue;
                        // A series on the shared category axis, or one without its own x, takes
                        // the category as its x.
                        Object x = s.x != null && !s.sharedCategoryAxis ? s.x.evaluateValue() : categoryValue;
                        Color color = s.pointColor != null ? toColor(s.pointColor.evaluateValue()) : null;
                        sink.addChartPoint(e.getKey(), categoryValue, x, s.y.evaluateValue(), color);
                    }
                }
                // endChart runs only after all points. resetChart and the variable reset are in
                // the finally, so they also run on failure.
                sink.endChart();
            } finally {
                handle.getVariable().reset();
                sink.resetChart();
            }
            return 0;
        }
    }
}

