package tika.words;

/**
 * Tracks a position and location within a node tree.
 */
final class NodeCursor implements Cloneable
{
    /**
     * This cursor holds no node, so isNull returns true for it.
     */
    static NodeCursor nullCursor = new NodeCursor(null);

    /// <summary>
    /// Initializes an instance of <see cref="NodeCursor"/>.
    /// </summary>
    NodeCursor(Node node)
    {
        this(node, 0);
    }

    /// <summary>
    /// Initializes an instance of <see cref="NodeCursor"/>.
    /// </summary>
    NodeCursor(Node node, int offset)
    {
        m_node = node;
        m_offset = offset;

        m_cachedLength = -1;
    }

    //===========================================================================
    //= Construction

    /// <summary>
    /// Creates a new cursor and moves it to the start of the specified node.
    /// </summary>
    static NodeCursor create(Node node)
    {
        NodeCursor cursor = new NodeCursor(node);
        cursor.m_offset = 0;
        return cursor;
    }

    /// <summary>
    /// Creates a new cursor and moves it to the end of the specified node.
    /// </summary>
    static NodeCursor createAtEnd(Node node)
    {
        NodeCursor cursor = new NodeCursor(node);
        cursor.moveToEnd();
        return cursor;
    }

    //===========================================================================
    //= Fields

    final Node getNode()
    {
        return m_node;
    }

    private void setNode(Node value)
    {
        m_node = value;
        m_cachedLength = -1;
    }

    final int getOffset()
    {
        return m_offset;
    }

    final void setOffset(int value)
    {
        m_offset = value;
    }
    private Node m_node;
    private int m_offset;
    private int m_cachedLength;

    //===========================================================================
    //= State

    /// <summary>
    /// Determines whether the relative location the cursor is at the start of the node.
    /// </summary>
    /// <returns>True when the cursor is at the start of the node.</returns>
    final boolean isAtStart()
    {
        // Negative offsets count as being at the start.
        return 0 >= m_offset;
    }

    /// <summary>
    /// Determines whether the relative location the cursor is at the end of the node.
    /// </summary>
    /// <returns>True when the cursor is at the end of the node.</returns>
    final boolean isAtEnd()
    {
        int length = getLength();
        // Offsets past the length count as being at the end.
        return length <= m_offset;
    }

    /// <summary>
    /// Determines whether the cursor is on no node.
    /// </summary>
    final boolean isNull()
    {
        return null == m_node;
    }

    //===========================================================================
    //= Movement

    /// <summary>
    /// Moves the cursor to the start of the node path.
    /// </summary>
    final void moveToStart()
    {
        m_offset = 0;
    }

    /// <summary>
    /// Moves the cursor to the end of the node path.
    /// </summary>
    final void moveToEnd()
    {
        m_offset = getLength();
    }

    /// <summary>
    /// Moves the cursor to the next/previous character, moving to a new node if neccesary.
    /// </summary>
    /// <param name="root">The node where movement is permitted to start.</param>
    /// <param name="next">True to move to the next character.</param>
    /// <param name="deep">True to move into composite child nodes.</param>
    /// <param name="crossOver">True to move crossover nodes designed to hide formatting details.</param>
    /// <param name="endAtRoot">True to prevent moving the root node.</param>
    /// <param name="atomic">True to prevent moving by character.</param>
    /// <returns>True when the cursor was moved.</returns>
    final boolean moveTo(Node root, boolean next, boolean deep, boolean crossOver, boolean endAtRoot, boolean atomic)
    {
        return moveTo(root, next, deep, crossOver, endAtRoot, atomic, null);
    }

        /// <summary>
    /// Moves the cursor to the next/previous character, moving to a new node if neccesary.
    /// </summary>
    /// <param name="root">The node where movement is permitted to start.</param>
    /// <param name="next">True to move to the next character.</param>
    /// <param name="deep">True to move into composite child nodes.</param>
    /// <param name="crossOver">True to move crossover nodes designed to hide formatting details.</param>
    /// <param name="endAtRoot">True to prevent moving the root node.</param>
    /// <param name="atomic">True to prevent moving by character.</param>
    /// <param name="callback">Invoked after a successful move with the kind of move that was made.</param>
    /// <returns>True when the cursor was moved.</returns>
    final boolean moveTo(Node root, boolean next, boolean deep, boolean crossOver, boolean endAtRoot,
        boolean atomic, ProgressListener callback)
    {
        // A cursor on no node only attaches to root, at its start or end, and does not traverse
        // further.
        if (isNull())
        {
            if (root == null)
                throw new NullPointerException("root");
            
            setNode(root);
            m_offset = next ? 0 : getLength();
            return true;
        }

        // Clamp the offset to the length of the current node.
        m_offset = Math.min(getLength(), Math.max(0, m_offset));
        // The move kind is reported to the callback: 1 by character, 5 into a composite, 2 to the
        // other end of the node, 3 to a sibling, 4 to the parent. The attempts run in that order
        // and the first success wins.
        int actionDone = 0;

        // This loop body runs at most once; it exists only so each successful attempt can break
        // out.
        for( ; ; )
        {
            if (moveByCharacter(next, atomic, endAtRoot))
            {
                actionDone = 1;
                break;
            }
            if (moveIntoComposite(root, next, deep, crossOver))
            {
                actionDone = 5;
                break;
            }
            if (moveWithinNode(next, atomic))
            {
                actionDone = 2;
                break;
            }
            if (moveToSibling(root, next))
            {
                actionDone = 3;
                break;
            }
            if (moveToParent(root, next, deep, crossOver, endAtRoot, atomic))
            {
                actionDone = 4;
                break;
            }
            break;
        }

        if (actionDone != 0)
        {
            if (callback != null)
                callback.setProgress(actionDone);
            return true;
        }
        return false;
    }

    //===========================================================================
    //= Equality

    /**
     * Determines whether the cursor is at the end of a leaf node.
     */
    final boolean isAtEndOfLeaf()
    {
        // This requires a non-null node.
        return !m_node.isComposite() && isAtEnd();
    }

    /**
     * Determines if another cursor refers to the same character position.
     *
     * @param cursor The cursor to compare against.
     * @return True if the two cursors are the same.
     */
    final boolean isSamePosition(NodeCursor cursor)
    {
        // Nodes are compared by reference and offsets are compared unclamped.
        return cursor != null && isSameNode(cursor) && this.m_offset == cursor.m_offset;
    }

    /**
     * Determines if another cursor refers to the same node.
     *
     * @param cursor The cursor to compare against.
     * @return True if the two cursors are the same.
     */
    final boolean isSameNode(NodeCursor cursor)
    {
        return cursor != null && this.m_node == cursor.m_node;
    }

    //===========================================================================
    //= Cloning

    final NodeCursor copy()
    {
        // This is a shallow copy, so both cursors refer to the same node instance.
        return (NodeCursor)memberwiseClone();

    }
    //===========================================================================
    //= Movement Implementation

    private boolean moveByCharacter(boolean next, boolean atomic, boolean endAtRoot)
    {
        if (m_node instanceof CompositeNode)
            return false;

        // Character steps happen only when endAtRoot is true and the node is a leaf.
        if (!endAtRoot)
            return false;

        if (next)
        {
            // Non-atomic steps need two units of room, so they never reach the end offset. For
            // example, with length 3 the offset goes from 1 to 2, then stops, because 2 + 2 > 3.
            if (m_offset + ((atomic) ? 1 : 2) > getLength())
                return false;

            m_offset++;
        }
        else
        {
            // This mirrors the forward check. Offset 2 steps to 1, but offset 1 does not step to
            // 0.
            if (m_offset - ((atomic) ? 1 : 2) < 0)
                return false;

            m_offset--;
        }

        return true;
    }

    private boolean moveIntoComposite(Node root, boolean next, boolean deep, boolean crossOver)
    {
        if (!deep)
            return false;

        if ((next && isAtStart()) || (!next && isAtEnd()))
        {
            // Crossover nodes other than root are not entered unless crossOver is set.
            if (!crossOver && m_node != root && NodeUtils.isCrossOverNode(m_node))
                return false;

            if (!m_node.isComposite())
                return false;

            CompositeNode composite = (CompositeNode)m_node;
            if (!composite.hasChildNodes())
                return false;

            setNode(next ? composite.getFirstChild() : composite.getLastChild());
            m_offset = next ? 0 : getLength();

            return true;
        }

        return false;
    }

    private boolean moveWithinNode(boolean next, boolean atomic)
    {
        // Only atomic movement jumps straight from one end of the node to the other.
        if (!atomic)
            return false;

        if (next)
        {
            if (isAtEnd())
                return false;

            moveToEnd();
        }
        else
        {
            if (isAtStart())
                return false;

            moveToStart();
        }

        return true;
    }

    private boolean moveToSibling(Node root, boolean next)
    {
        // Movement never leaves root sideways to its siblings.
        if (root == m_node)
            return false;

        if (next && null != m_node.getNextSibling())
        {
            setNode(m_node.getNextSibling());
            m_offset = 0;

            return true;
        }
        else if (!next && null != m_node.getPreviousSibling())
        {
            setNode(m_node.getPreviousSibling());
            m_offset = getLength();

            return true;
        }

        return false;
    }

    private boolean moveToParent(Node root, boolean next, boolean deep, boolean crossOver, boolean endAtRoot,
        boolean atomic)
    {
        // Cannot move up beyond root.
        if (m_node == root)
            return false;

        // If we are in detached element then abort.
        if (null == m_node.getParentNode())
            return false;

        if (!crossOver && root != m_node.getParentNode() && NodeUtils.isCrossOverNode(m_node.getParentNode()))
            return false;

        setNode(m_node.getParentNode());
        // Going forward, the offset lands at the parent's end, so moveIntoComposite will not
        // descend into the same children again. Going backward, it lands at the parent's start for
        // the same reason.
        m_offset = next ? getLength() : 0;

        // Non-atomic movement recurses to keep stepping past the parent boundary, and the
        // recursive call is always non-atomic. Atomic movement stops on the parent itself.
        return atomic || moveTo(root, next, deep, crossOver, endAtRoot, false);
    }

    //===========================================================================
    //= Helpers

    private int getLength()
    {
        // The value -1 means the length is not yet computed. setNode resets it, and text edits
        // need invalidateLength.
        if (m_cachedLength == -1)
        {
            // Runs without attribute 885 count their text length. Every other node, including
            // composites, counts as a single position.
            if (NodeType.RUN == m_node.getNodeType() && !((Run)m_node).getRunPr().hasAttr(885))
                m_cachedLength = m_node.getTextLength();
            else
                m_cachedLength = 1;
        }

        return m_cachedLength;
    }

   final void invalidateLength()
   {
       m_cachedLength = -1;
   }

   private Object memberwiseClone() 
   {
	   try {
		// The class implements Cloneable, so the checked exception is only rethrown unchecked.
		return clone();
	} catch (CloneNotSupportedException e) {
		throw new IllegalStateException(e);
	}
   }
}
