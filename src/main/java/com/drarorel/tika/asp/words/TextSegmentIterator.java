/*
 * Drives a subclass through the text of a node sequence. Each moveNext call reads characters from
 * runs until a segment, a paragraph end or a table is complete, feeds them to the abstract
 * callbacks, and leaves the result in the state that the is...State methods read. Work that cannot
 * be reported in the same step is carried over in two flags, so a word found after white space, or
 * a block found after text, is handled at the start of the next call. The current node, run,
 * character index, paragraphs and table are shared between moveNext, fetchNode and the getters, so
 * callers read the getters after each moveNext.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * Walks the text of a node range one segment at a time. A segment is a word (characters reported
 * through onCharacter) followed by its trailing white space (reported through onCharacterMatched).
 * The first word character after white space is left under the cursor and ends the segment; the
 * next step starts with onStateChange and then reports that character.
 * <p>
 * A paragraph start ends the paragraph before it (paragraph state) and a table is reported as one
 * step (table state); the content of a reported table is skipped. Field characters are passed to
 * onFieldChanged and every node reached is passed to onNodeStart.
 */
abstract class TextSegmentIterator
{
    /**
     * state holds one of these after each moveNext; STATE_NONE means the walk has ended or no step
     * has been made yet.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_TEXT = 1;
    private static final int STATE_PARAGRAPH = 2;
    private static final int STATE_TABLE = 3;

    /**
     * @param nodes     The nodes to walk, in document order.
     * @param paragraph The paragraph the walk starts in. Reaching it again does not end it.
     */
    TextSegmentIterator(Iterable<Node> nodes, Paragraph paragraph)
    {
        // The iterable is asked for an iterator only once, here, and the walk consumes it; a
        // second walk needs a new object.
        this.nodes = nodes.iterator();
        this.currentParagraph = paragraph;
    }

    /**
     * Moves to the next segment, paragraph end or table. Returns false once the nodes run out.
     */
    boolean moveNext() throws Exception
    {
        // Reset first so that a false return leaves neither paragraph nor table state set.
        state = STATE_NONE;
        boolean wordSeen = false;
        boolean spaceSeen = false;

        if (stateChangePending)
        {
            stateChangePending = false;
            onStateChange();
        }

        // A paragraph or table reached at the end of the previous segment is reported now.
        if (nodePending)
        {
            nodePending = false;
            // currentNode still holds the paragraph or table fetched in the last call, since
            // nothing has been fetched since.
            return enterBlock();
        }

        while (true)
        {
            // The node check makes this branch fail while the cursor rests on a non-run node, so
            // the loop fetches the next node instead of reading an old run.
            if (currentRun != null && currentNode == currentRun && charIndex < currentRun.getText().length())
            {
                // Trace for one run "ab  cd": the first call reports a and b through onCharacter
                // and the two spaces through onCharacterMatched, then stops with charIndex 4 on c.
                // The second call runs onStateChange, reports c and d, finds no more nodes and
                // returns text. The third call returns false.
                char ch = currentRun.getText().charAt(charIndex);
                // isSpace counts both Java white space and Unicode space separators, so a no-break
                // space also ends a word. White space at the very start of a segment is reported
                // through onCharacterMatched too, which gives a segment with no word.
                if (isSpace(ch))
                {
                    charIndex++;
                    spaceSeen = true;
                    onCharacterMatched(ch);
                }
                else if (spaceSeen)
                {
                    // The word after the white space starts the next segment.
                    stateChangePending = true;
                    state = STATE_TEXT;
                    return true;
                }
                else
                {
                    charIndex++;
                    wordSeen = true;
                    onCharacter(ch);
                }
                continue;
            }

            if (!fetchNode())
            {
                // Cleared so that hasNode and the is...Node checks report the end.
                currentNode = null;
                // The text read so far still forms the last segment.
                if (wordSeen || spaceSeen)
                {
                    state = STATE_TEXT;
                    return true;
                }
                return false;
            }

            switch (currentNode.getNodeType())
            {
                case NodeType.RUN:
                    currentRun = (Run)currentNode;
                    // A new run restarts the index; a word may continue across runs because
                    // wordSeen and spaceSeen carry over.
                    charIndex = 0;
                    break;
                case NodeType.PARAGRAPH:
                    // The paragraph the walk started in is not a paragraph end.
                    if (currentNode == currentParagraph)
                        break;
                    // fall through
                case NodeType.TABLE:
                    if (wordSeen || spaceSeen)
                    {
                        // The segment read so far is reported first, the block on the next step.
                        if (spaceSeen)
                            stateChangePending = true;
                        nodePending = true;
                        state = STATE_TEXT;
                        return true;
                    }
                    // With nothing read yet, the block is reported at once, without a text step.
                    return enterBlock();
                case NodeType.FIELD_START:
                case NodeType.FIELD_SEPARATOR:
                case NodeType.FIELD_END:
                    onFieldChanged();
                    break;
                default:
                    break;
            }
        }
    }

    // Reports the paragraph or table under the cursor.
    private boolean enterBlock()
    {
        // A table leaves the paragraphs unchanged. A paragraph moves currentParagraph into
        // lastParagraph, so getLastParagraph names the paragraph that just ended.
        if (currentNode.getNodeType() == NodeType.TABLE)
        {
            currentTable = (Table)currentNode;
            state = STATE_TABLE;
        }
        else
        {
            lastParagraph = currentParagraph;
            currentParagraph = (Paragraph)currentNode;
            state = STATE_PARAGRAPH;
        }
        return true;
    }

    // Takes the next node, skipping the content of the table last reported.
    private boolean fetchNode()
    {
        while (nodes.hasNext())
        {
            Node node = nodes.next();
            // currentTable keeps the last reported table until another table is reported, so every
            // later node nested in it is dropped without onNodeStart; the first node outside it is
            // kept.
            if (currentTable != null && isInside(node, currentTable))
                continue;

            currentNode = node;
            onNodeStart();
            return true;
        }
        return false;
    }

    private static boolean isInside(Node node, Node ancestor)
    {
        // Walks parent links up to the root; a node is not inside itself.
        for (Node parent = node.getParentNode(); parent != null; parent = parent.getParentNode())
        {
            if (parent == ancestor)
                return true;
        }
        return false;
    }

    private static boolean isSpace(char ch)
    {
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    /**
     * Called for each word character of a segment.
     */
    protected abstract void onCharacter(char ch) throws Exception;

    /**
     * Called for each white space character that follows the word of a segment.
     */
    protected abstract void onCharacterMatched(char ch);

    /**
     * Called at the start of a segment that follows white space.
     */
    protected abstract void onStateChange() throws Exception;

    /**
     * Called for each field start, separator and end passed. Subclasses that track fields
     * override it; the walk itself needs nothing here.
     */
    protected void onFieldChanged() throws Exception
    {
        fieldCount++;
    }

    /**
     * Called when the walk reaches a node, before it is handled. Subclasses that look at the
     * nodes override it; the walk itself only counts them.
     */
    protected void onNodeStart()
    {
        nodeCount++;
    }

    /**
     * True when the cursor must not be moved by a table search.
     */
    abstract boolean shouldStop();

    final boolean hasNode()
    {
        return currentNode != null || nodes.hasNext();
    }

    final boolean isParagraphState()
    {
        return state == STATE_PARAGRAPH;
    }

    final boolean isTableState()
    {
        return state == STATE_TABLE;
    }

    final boolean isParagraphNode()
    {
        return currentNode != null && currentNode.getNodeType() == NodeType.PARAGRAPH;
    }

    final boolean isTableNode()
    {
        return currentNode != null && currentNode.getNodeType() == NodeType.TABLE;
    }

    /**
     * True while the cursor sits on a character of a run that has not been reported yet.
     */
    final boolean isRunNode()
    {
        // Same test as the first branch of moveNext's loop, so true means the next call continues
        // reading this run.
        return currentNode != null && currentNode == currentRun && charIndex < currentRun.getText().length();
    }

    final Node getCurrentNode()
    {
        return currentNode;
    }

    final Run getCurrentRun()
    {
        return currentRun;
    }

    /**
     * Index in the current run of the first character not reported yet.
     */
    final int getCharIndex()
    {
        return charIndex;
    }

    final Paragraph getCurrentParagraph()
    {
        return currentParagraph;
    }

    /**
     * The paragraph ended by the last paragraph state, or null before the first one.
     */
    final Paragraph getLastParagraph()
    {
        return lastParagraph;
    }

    final Table getCurrentTable()
    {
        return currentTable;
    }

    final int getNodeCount()
    {
        return nodeCount;
    }

    final int getFieldCount()
    {
        return fieldCount;
    }

    private Iterator<Node> nodes;
    private Node currentNode;
    private Run currentRun;
    private int charIndex;
    private Paragraph currentParagraph;
    private Paragraph lastParagraph;
    /**
     * Stays set after its table is reported; fetchNode uses it to skip that table's content.
     */
    private Table currentTable;
    private int state;
    /**
     * Set when a step ends on a word or a block that follows white space; the next moveNext calls
     * onStateChange first.
     */
    private boolean stateChangePending;
    /**
     * Set when a block was fetched while text was still unreported; the next moveNext reports that
     * block without reading further.
     */
    private boolean nodePending;
    /**
     * Only the default onNodeStart and onFieldChanged raise these counts; an override that does
     * not call them leaves them at zero.
     */
    private int nodeCount;
    private int fieldCount;
}
