/*
 * Applies a character-level diff of two nodes' texts to the first node. DiffBase walks the texts
 * held by the two ComparisonTextIndex views and calls back the overridden insert and delete
 * methods. These split A's runs, copy B's nodes into A or mark A's nodes deleted, advance posA and
 * posB, and refresh the views through update(). Special characters go either to direct node edits
 * or to handlers keyed by character, which queue node pairs during the diff and process them once
 * it ends. The field maps of A and B are built lazily, and A's map is dropped after every update.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/// Compares the text of two nodes or documents.
final class NodeTextDiffer extends DiffBase
{
    /// Compares two nodes within the given comparison context.
    static void compareNodes(Node a, Node b, CompareContext context) throws Exception
        
    {
        // Both sides are filtered over the whole nodes given.
        NodeTextDiffer comparer = new NodeTextDiffer(a, b, new ComparisonTextIndex(a, context),
            new ComparisonTextIndex(b, context), context);
        // Runs the whole diff and then the handler queues in one call; each differ is used once
        // and discarded.
        comparer.runComparison();
    }

    /**
     * The roots always come from the context; the ranges only narrow what each filter exposes.
     */
    static void compareDocuments(CursorRange range3Old, CursorRange range3New, CompareContext context) throws Exception
        
    {
        // Both roots are whole documents, so the field maps cover every field of each document
        // even when the ranges are narrower.
        Document a = context.getOldDocument();
        Document b = context.getNewDocument();

        // The ranges reach only the filtered views; the same context goes to both views and to the
        // base.
        NodeTextDiffer comparer = new NodeTextDiffer(a, b, new ComparisonTextIndex(a, range3Old, context),
            new ComparisonTextIndex(b, range3New, context), context);
        comparer.runComparison();
    }

    private NodeTextDiffer(Node a, Node b, ComparisonTextIndex viewA, ComparisonTextIndex viewB, CompareContext context)
        
    {
        // The base is given the filtered views; the raw roots are kept only for building the field
        // maps.
        super(viewA, viewB, context);
        mRootA = a;
        mRootB = b;
        mContext = context;

        // Handlers must exist before generateDiff(), which queues node pairs to them through
        // insertSpecialMarker().
        registerHandlers();
    }

    private void registerHandlers()
    {
        // Each key is a special character of the text; insertSpecialMarker looks up the handler by
        // the same character.
        NodeUtils.put(mHandlers, Character.valueOf('\ue001'), new ShapeComparer(mContext));
        NodeUtils.put(mHandlers, Character.valueOf('\ue014'), new FootnoteDiffer(mContext));
        NodeUtils.put(mHandlers, Character.valueOf('\ue015'), new CommentCompareHandler(mContext));
        NodeUtils.put(mHandlers, Character.valueOf('\ue013'), new FieldDifferenceComparer(mContext));
        NodeUtils.put(mHandlers, Character.valueOf('\ue010'), new MathChangeHandler(mContext));
        NodeUtils.put(mHandlers, Character.valueOf('\ue008'), new SmartTagComparer(mContext));
        NodeUtils.put(mHandlers, Character.valueOf('\ue018'), new SdtNodeChangeHandler(mContext));
        NodeUtils.put(mHandlers, Character.valueOf('\ue200'),
                new SdtNodeChangeHandler(mContext));
        NodeUtils.put(mHandlers, Character.valueOf('\ue006'), new ObjectChangeHandler(mContext));
        NodeUtils.put(mHandlers, Character.valueOf('\ue017'), new ResultRefresher(mContext));
    }

    private void runComparison() throws Exception
        
    {
        // The formatted line with both texts is passed to TextEscaper.checkName before the diff
        // starts.
        TextEscaper.checkName(MessageFormatter.format("\n{{Story}} '{0}' -> '{1}'",
            getTextA(), getTextB()));

        // Drives the overridden insert and delete methods below.
        generateDiff();

        // Process the node pairs queued by each handler.
        Iterator<NodePairQueue> itor = mHandlers.values().iterator();
        // The update clause calls processQueuedPairs() after each assignment. So every queue is
        // processed once, after the whole diff, in HashMap order rather than registration order.
        for (NodePairQueue nodePairs; itor.hasNext(); nodePairs.processQueuedPairs())
        {
            nodePairs = itor.next();
        }
    }

    /// Inserts copies of the next characters of B at the current position.
    @Override
    protected final int measureSpan(int spanLength) throws Exception
        
    {
        // Splitting A at the column first makes the inserted runs land on a run boundary. An A
        // with no node offsets gets the runs appended to its root instead.
        if (getSourceA().getNodeOffsets().getCount() != 0)
        {
            flushPending();
        }

        // Insert nodes at the current position. 
        ArrayList<Run> runs = splitRuns(spanLength);
        // All copies are taken from B before the loop; each one is then inserted at A's refreshed
        // current node.
        for (Run run : runs)
        {
            // Get fresh node list and re-check position.
            update();

            // The node offsets are read again for each run after update(), not once before the
            // loop.
            if (getSourceA().getNodeOffsets().getCount() != 0)
            {
                Node runStart = findRunStart(currentNodeA());
                addRun(run, currentNodeB(), runStart);
            }
            else
            {
                ((CompositeNode) getSourceA().getRoot()).appendChild(run);
            }

            // A's position moves past each inserted run so it stays aligned with the refreshed
            // view. B moves once, by the whole span, after the loop.
            setPosA(getPosA() + run.getText().length());
        }

        // Get fresh node list and re-check position.
        update();
        // Example: a span of 7 copied as runs of 3 and 4 moves A by 3 and then 4 inside the loop,
        // and moves B by 7 here.
        setPosB(getPosB() + spanLength);

        // The full span is reported as consumed.
        return spanLength;
    }

    @Override
    protected final int insertSpecialChar(char c) throws Exception
        
    {
        // A's run is split at the column first, so the new node goes in at a run boundary.
        flushPending();
        // nodeA is the same reference node for every case below.
        Node nodeA = findRunStart(currentNodeA());

        // All custom characters are handled as one kind.
        if (ComparisonTextIndex.isCustomChar(c)) c = '\ue200';

        // A character outside the listed cases also copies B's node, through the default case.
        switch (c)
        {
            case '\ue001':
            {
                // For markup language 0, the first child shape is marked inserted along with the
                // copy.
                ShapeBase newCopy = (ShapeBase) mergeNodes(currentNodeB(), nodeA);

                // Also process the first child shape.
                if (newCopy.getMarkupLanguage() == 0 && newCopy.getFirstChildShape() != null)
                    NodeUtils.markInserted((Node) newCopy.getFirstChildShape(), mContext);
                break;
            }

            case '\ue006':
            case '\ue008':
            case '\ue00f':
            case '\ue010':
            case '\ue014':
            case '\ue015':
            case '\ue018':
            case '\ue10d':
            case '\ue200':
            {
                // Inserts relative to B's current node and A's run start, choosing the end form or
                // the in-place form by isAtEnd().
                mergeNodes(currentNodeB(), nodeA);
                break;
            }

            case '\ue013':
                // With fields ignored only B advances, and 0 is returned because nothing was
                // inserted into A.
                if (mContext.options.getIgnoreFields())
                {
                    setPosB(getPosB() + 1);
                    return 0;
                }
                // B's field map is built on first use and kept for the rest of the comparison.
                Field field = NodeUtils.get(getSecondFields(), currentNodeB());
                // The Field object comes from B's map, keyed by the current node of B.
                handleField(field, nodeA);
                break;

            default:
            {
                mergeNodes(currentNodeB(), nodeA);
                break;
            }
        }

        // The view is refreshed before the positions move; both sides then advance by one
        // character.
        update();
        setPosA(getPosA() + 1);
        setPosB(getPosB() + 1);

        // One character is consumed on each side.
        return 1;
    }

    /// Marks the given number of characters of A, starting at the current position, as deleted.
    @Override
    protected final void deleteRun(int length) throws Exception
    {
        // Returns without refreshing the view.
        if (length == 0) return;

        // Example: starting at column 3 of run "abcdefg" with length 6, this deletes "defg" from
        // this run, then 2 characters from the run at position + 4.
        Run runA = (Run) currentNodeA();
        int remaining = length;
        int column = getColumnA();
        // position tracks where each next run starts in A's view as it was before the loop.
        int position = getPosA();
        while (remaining > 0)
        {
            // The slice is the rest of the run from the column, capped by what is still left to
            // delete.
            int sliceLength = Math.min(remaining, runA.getText().length() - column);

            // Split off the deleted part of the run.
            if (column > 0) runA.splitBefore(column);
            // After splitBefore, runA is taken to start at the column, so splitAfter leaves only
            // the deleted slice in it.
            if (sliceLength < runA.getText().length()) runA.splitAfter(sliceLength);

            NodeUtils.markTrackableDeleted((RevisionTrackable) runA, mContext);

            remaining -= sliceLength;
            column = 0;
            // Leaving here before the lookup means no run past the deleted text is fetched.
            if (remaining <= 0) break;

            position += sliceLength;
            // The view is not refreshed inside the loop, so the next run is found by position in
            // the view as it was at the start. update() runs once, at the end.
            runA = (Run) getSourceA().nodeAt(position);
        }

        // posA moves by the whole length at once; the local position was only used to find runs.
        setPosA(getPosA() + length);
        update();
    }

    @Override
    protected final void deleteSpecialChar(char charAtPosA)
    {
        // All custom characters are handled as one kind.
        if (ComparisonTextIndex.isCustomChar(charAtPosA)) charAtPosA = '\ue200';

        switch (charAtPosA)
        {
            case '\ue001':
            {
                // The current node of A must be a ShapeBase for this character.
                ShapeBase shape = (ShapeBase) currentNodeA();
                NodeUtils.markDeleted(shape, mContext);

                // The first child shape of a markup language 0 shape is marked deleted as well.
                if (shape.getMarkupLanguage() == 0 && shape.getFirstChildShape() != null)
                    NodeUtils.markDeleted(shape.getFirstChildShape(), mContext);

                break;
            }

            case '\ue004':
            case '\ue00f':
            case '\ue016':
            case '\ue10d':
                // Nodes of type 27 or 24 are not cast to Paragraph and are skipped, as on insert.
                if (currentNodeA().getNodeType() != NodeType.SMART_TAG && currentNodeA().getNodeType() != NodeType.FIELD_END)
                    NodeUtils.markTrackableDeleted((RevisionTrackable) (Paragraph) currentNodeA(), mContext);
                break;

            case '\ue006':
            case '\ue008':
            case '\ue010':
            case '\ue014':
            case '\ue015':
            case '\ue018':
            case '\ue200':
                // These characters mark the current node of A deleted whatever its type.
                NodeUtils.markDeleted(currentNodeA(), mContext);
                break;

            case '\ue013':
                if (!mContext.options.getIgnoreFields())
                {
                    // A's field map is rebuilt here if an earlier update dropped it.
                    Field f = NodeUtils.get(getFirstFields(), currentNodeA());
                    NodeUtils.markTrackableDeleted(f, mContext);
                }
                break;

            default:
                // The node for any other character is cast to SpecialChar before it is marked.
                NodeUtils.markTrackableDeleted((RevisionTrackable) (SpecialChar) currentNodeA(), mContext);
                break;
        }

        // Only A's position advances here and the view is not refreshed. With fields ignored, the
        // field marker is skipped without marking.
        setPosA(getPosA() + 1);
    }

    @Override
    protected final void insertRun(int runLength) throws Exception
        
    {
        // A zero length changes nothing and moves neither position.
        if (runLength == 0) return;

        // Both current nodes must have node type 21, since they are cast to Run below.
        if (currentNodeA().getNodeType() != NodeType.RUN) TextEscaper.throwUnexpectedNode(currentNodeA());
        // Both checks run once, before the loop; later passes cast without checking.
        if (currentNodeB().getNodeType() != NodeType.RUN) TextEscaper.throwUnexpectedNode(currentNodeB());

        // Each pass handles the overlap of A's and B's current runs, so one call may span several
        // runs on each side.
        while (runLength > 0)
        {
            // The casts are repeated on each pass because the positions move, so currentNodeA()
            // and currentNodeB() may return later runs.
            Run runA = (Run) currentNodeA();
            Run runB = (Run) currentNodeB();

            // Text that is actually processed.
            int availableLength = Math.min(runA.getText().length() - getColumnA(), runB.getText().length() - getColumnB());
            // Each slice stays within the rest of both runs and the remaining length. For example,
            // column 1 of "hello", column 0 of "yellow" and runLength 10 give a slice of 4.
            int sliceLength = Math.min(availableLength, runLength);

            // With target 1, A's slice is overwritten with B's text of the same length, so the
            // columns stay valid.
            if (mContext.options.getTarget() == 1)
            {
                // Take the text of run B where it differs from run A.
                if (MessageFormatter.areEqual(runA.getText().substring(getColumnA(), getColumnA() + sliceLength), runB.getText().substring(getColumnB(), getColumnB() + sliceLength)) == false)
                {
                    runA.setText(MessageFormatter.format("{0}{1}{2}",
                    	new Object[]
                            {
                                runA.getText().substring(0, 0 + getColumnA()),
                                runB.getText().substring(getColumnB(), getColumnB() + sliceLength),
                                runA.getText().substring(getColumnA() + sliceLength)
                            }));
                }
            }

            // mergeRuns is given both runs; a non-null result is the property set recorded as a
            // revision below.
            RunAttrCollection insertedProperties = RevisionMerger.mergeRuns(runA, runB, mContext);
            // A is split only when mergeRuns returns properties, so the revision covers just this
            // slice.
            if (insertedProperties != null)
            {
                // Split source run on length.
                if (getColumnA() > 0) runA.splitBefore(getColumnA());
                // splitAfter runs even at column 0, leaving A's run holding exactly the slice.
                runA.splitAfter(sliceLength);

                // The view is refreshed before the revision is added, so later positions see the
                // split runs.
                update();

                // Add revisions (if any) for the split run.
                RevisionMerger.addRevision(runA.getRunProperties(), insertedProperties, mContext);
            }

            setPosA(getPosA() + sliceLength);
            setPosB(getPosB() + sliceLength);
            // Both sides advance by the slice on every pass, whether or not A was split or
            // rewritten.
            runLength -= sliceLength;
        }
    }

    @Override
    protected final void insertSpecialMarker(char c) throws Exception
        
    {
        switch (c)
        {
            // Paragraph marks merge the two paragraphs directly instead of being queued.
            case '\ue004':
            case '\ue10d':
                // Both current nodes are cast to Paragraph here.
                RevisionMerger.mergeParagraphs((Paragraph) currentNodeA(), (Paragraph) currentNodeB(), mContext);
                break;

            case '\ue00f':
            case '\ue016':
                // Nodes of type 27 or 24 are not cast to Paragraph and are skipped, yet both
                // positions still advance.
                if (currentNodeA().getNodeType() != NodeType.SMART_TAG && currentNodeA().getNodeType() != NodeType.FIELD_END)
                {
                    Paragraph paraA = (Paragraph) currentNodeA();
                    Paragraph paraB = (Paragraph) currentNodeB();
                    RevisionMerger.mergeParagraphs(paraA, paraB, mContext);

                    // Also merge the sections of both paragraphs.
                    RevisionMerger.mergeSections(paraA.getParentSection(), paraB.getParentSection(), mContext);
                }
                break;

            case '\ue013':
                // With fields ignored the pair is not queued, but both positions still advance.
                if (!mContext.options.getIgnoreFields())
                {
                    // A missing handler is not an error; the pair is simply dropped.
                    NodePairQueue handler = NodeUtils.get(mHandlers, Character.valueOf(c));
                    if (handler != null) handler.queueNodePair(currentNodeA(), currentNodeB());
                }
                break;

            default:
                if (ComparisonTextIndex.isCustomChar(c)) c = '\ue200';

                NodePairQueue handler = NodeUtils.get(mHandlers, Character.valueOf(c));
                if (handler != null) handler.queueNodePair(currentNodeA(), currentNodeB());
                break;
        }

        // Every marker consumes one character on each side.
        setPosA(getPosA() + 1);
        setPosB(getPosB() + 1);
    }

    /// Returns the first node of the run-like siblings in front of the given node.
    private static Node findRunStart(Node node)
    {
        // The walk back happens only while the node's layout level is 6; otherwise the node itself
        // is returned.
        while (node.getPreviousSibling() != null && NodeUtils.isAtExactStart(node.getPreviousSibling())
            && node.getLayoutLevel() == 6)
            node = node.getPreviousSibling();

        // Each step checks the level of the node reached so far, so the walk also stops at a
        // sibling whose level is not 6.
        return node;
    }

    /// Copies the next length characters of B's runs, starting at the current position.
    private ArrayList<Run> splitRuns(int length) throws Exception
        
    {
        // B is only read here; position advances by each copy's text length to find the next run
        // of B.
        int position = getPosB();

        ArrayList<Run> runs = new ArrayList<Run>();
        int column = getColumnB();
        // B's current node must be a Run, as must every node found at the later positions.
        Run runB = (Run) currentNodeB();
        while (length > 0)
        {
            // Example: length 5 from column 2 of a 4-character run copies 2 characters, then 3
            // from the next run of B, found by position.
            int sliceLength = Math.min(length, runB.getText().length() - column);

            Run newRun = NodeUtils.copyRunPart(runB, column, sliceLength, mContext);
            NodeUtils.add(runs, newRun);

            position += newRun.getTextLength();
            length -= sliceLength;
            column = 0;
            // Stopping here avoids looking up a node past the end of the span.
            if (length == 0) break;

            runB = (Run) getSourceB().nodeAt(position);
        }

        return runs;
    }

    /// Inserts the specified run, depending on comparison target.
    private void addRun(Run run, Node stopAt, Node node) throws Exception
        
    {
        // isAtEnd() chooses between inserting at the end and inserting in place.
        if (isAtEnd())
            NodeUtils.insertRunAtEnd(run, stopAt, node, mContext);
        else
            NodeUtils.insertRunInPlace(run, stopAt, node, mContext);
    }

    /// Inserts the specified node, depending on comparison target.
    private Node mergeNodes(Node stopAt, Node node) throws Exception
        
    {
        // The inserted node is returned so that insertSpecialChar can inspect the new copy of a
        // shape.
        return isAtEnd() ? NodeUtils.insertNodeAtEnd(stopAt, node, mContext) :
            NodeUtils.insertNodeInPlace(stopAt, node, mContext);
    }

    /// Inserts the specified field, depending on comparison target.
    private void handleField(Field field, Node stopAt) throws Exception
        
    {
        if (isAtEnd())
            NodeUtils.insertFieldAtEnd(field, stopAt, mContext);
        else
            NodeUtils.insertFieldInPlace(field, stopAt, mContext);
    }

    /// Splits the current run of A at the current column.
    private void flushPending() throws Exception
        
    {
        // Splits only when the column is inside the run and A is not at its end, then refreshes
        // the view.
        if (getColumnA() > 0 && !isAtEnd())
        {
            ((Run) currentNodeA()).splitBefore(getColumnA());
            update();
        }
    }

    private void update() throws Exception
        
    {
        // A's field map is dropped after every commit and rebuilt on next use; B's map is built
        // once.
        commit();
        // Any getFirstFields call after this builds a fresh map from mRootA.
        mFieldsA = null;
    }

    private Map<Node, Field> getFirstFields()
    {
        if (mFieldsA == null)
        {
            mFieldsA = new FieldNodeMapCollector();
            mFieldsA.acceptNode(mRootA);
        }

        // Later calls return the same map until update() clears mFieldsA.
        return mFieldsA.getNodeFieldMap();
    }

    private Map<Node, Field> getSecondFields()
    {
        if (mFieldsB == null)
        {
            mFieldsB = new FieldNodeMapCollector();
            mFieldsB.acceptNode(mRootB);
        }

        // B's map is never cleared, so it reflects B as it was when first collected.
        return mFieldsB.getNodeFieldMap();
    }

    /**
     * Raw roots, used only to build the field maps.
     */
    private Node mRootA;
    private Node mRootB;

    /**
     * Shared with every handler, and read for options such as getIgnoreFields and getTarget.
     */
    private CompareContext mContext;
    private FieldNodeMapCollector mFieldsA;
    private FieldNodeMapCollector mFieldsB;
    /**
     * Character keys to handlers; HashMap order decides which queue runComparison processes first.
     */
    private HashMap<Character, NodePairQueue> mHandlers = new HashMap<Character, NodePairQueue>();
}
