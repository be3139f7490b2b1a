/*
 * Tracks, as a walk moves from node to node, the chain of field nodes enclosing the current node
 * and a state for the innermost one. setCurrentNode updates the chain step by step from the roles
 * of the previous and new nodes, where role 2 pushes and role 3 pops. Once the state turns
 * invalid, it rebuilds the state from the chain instead. hasValidNext and hasValidNextStrict walk
 * the chain outward, asking whether any enclosing field accepts the node. setCurrentNode must be
 * called before either check, because the chain is first created there.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;
import java.util.Collections;

final class FieldNestingTracker
{
    /**
     * Classifies the node's position relative to the given field start.
     */
    private static int computeState(FieldEntity startNode, SpanEntity node)
    {
        // Gives 0 without an enclosing field, 2 when the field's separator precedes the node, and
        // 1 otherwise, including when the field has no separator.
        if (startNode == null)
            return 0;

        FieldEntity parentSeparator = startNode.getSeparator();

        if (parentSeparator == null)
            return 1;

        if (FieldMatcher.precedes(parentSeparator, node))
            return 2;

        return 1;
    }
	
    private static boolean checkState(FieldEntity startNode, int state, boolean allowJustNoFields) throws Exception
    {
        // State 1 passes only when allowJustNoFields is false; state 2 passes when the field is
        // skipped or its type has separator mode 0; state 0 never passes.
        switch (state)
        {
            case 1:
                return !allowJustNoFields;
            case 2:
                return startNode.shouldSkip() || FieldTypes.getSeparatorMode(startNode.getFieldType()) == 0;
            default:
                return false;
        }
    }


    /** 
     * Sets the current node and recalculates the new state if required.
     */

    final void setCurrentNode(SpanEntity node)
    {
        if (state != STATE_INVALID)
        {
            boolean prevIsField = currentNode instanceof FieldEntity;
            boolean nodeIsField = node instanceof FieldEntity;

            // Leaving a role-2 field node makes it the innermost chain entry.
            if (prevIsField && currentNode.getRole() == 2)
                pushCurrent();

            // Reaching a role-3 node pops the innermost entry, and the state stays valid only if
            // the previous node was a field node that is this node's next node.
            if (nodeIsField && node.getRole() == 3)
            {
                popChain();
                if (!prevIsField || node.getNext() != currentNode)
                    state = STATE_INVALID;
            }
            else if (nodeIsField && node.getRole() == 1)
            {
                // The new node's role wins over the previous one. For example, if the previous
                // node had role 1 and the new one is a plain span, the state becomes 2.
                state = 1;
            }
            else if (prevIsField && currentNode.getRole() == 1)
            {
                state = 2;
            }
            else if (prevIsField && currentNode.getRole() == 2)
            {
                state = 1;
            }
        }

        // An invalid state (at the start, or after a mismatched pop) recomputes the state from the
        // last chain item, and the chain itself is built only the first time.
        if (state == STATE_INVALID)
            buildChain(node);

        currentNode = node;
    }


    final boolean hasValidNext() throws Exception
    {
        return checkChain(currentNode, nodeChain.size(), false);
    }

	
    final boolean hasValidNextStrict() throws Exception
    {
        return checkChain(currentNode, nodeChain.size(), true);
    }
    

	/**
	 * Builds the chain of enclosing field nodes if it does not exist yet and recalculates the state.
	 */
    private void buildChain(SpanEntity node)
    {
        if (nodeChain == null)
        {
            nodeChain = new ArrayList<SpanEntity>();

            SpanEntity n = node;
            while (n != null)
            {
                // Each call climbs one field level outward from the last node found, so entries
                // arrive innermost first.
                n = n.findFieldNode(true);
                if (n != null)
                    NodeUtils.addItem(nodeChain, n);
            }

            // Elements are added to this list from the end but we need the actual order.
            Collections.reverse(nodeChain);
        }

        state = computeState(getLastChainItem(), node);
    }


    private FieldEntity getLastChainItem()
    {
        // An empty chain yields null, which computeState turns into state 0.
        if (0 >= nodeChain.size())
            return null;

        return (FieldEntity)nodeChain.get(nodeChain.size() - 1);
    }


    private void popChain()
    {
        nodeChain.size();
        nodeChain.remove(nodeChain.size() - 1);
    }


    private void pushCurrent()
    {
        if (currentNode instanceof FieldEntity)
            currentNode.getRole();

        NodeUtils.addItem(nodeChain, currentNode);
    }


    /**
     * Walks the chain from the given index down to the root and returns true as soon as a chain item's state check passes.
     */
    private boolean checkChain(SpanEntity node, int endIndex, boolean allowJustNoFields) throws Exception
    {
        if (endIndex != nodeChain.size())
            nodeChain.size();

        // Goes innermost outward, and each outer field is tested against the inner field's node.
        // Only the innermost test sees the strict flag. For example, with chain [A, B] in strict
        // mode, B in state 1 fails, then A in state 1 passes.
        for (int i = endIndex - 1; i >= 0; i--)
        {
            FieldEntity startNode = (FieldEntity)nodeChain.get(i);
            int nodeState = computeState(startNode, node);

            if (checkState(startNode, nodeState, allowJustNoFields))
                return true;

            allowJustNoFields = false;
            node = startNode;
        }

        return false;
    }


    private int state = STATE_INVALID;

    
    private SpanEntity currentNode;
    private ArrayList<SpanEntity> nodeChain;

    /**
     * Integer.MIN_VALUE marks a state that must be recomputed from the chain.
     */
    private final static int STATE_INVALID = Integer.MIN_VALUE;
}
