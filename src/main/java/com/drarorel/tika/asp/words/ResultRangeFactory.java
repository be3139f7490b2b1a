/*
 * The copy is built from the common ancestor of the area's first and last nodes, keeping only the
 * part between them. The ancestor chains of both ends steer which children are cloned. A
 * BoundaryTracker listens during cloning and records the copies of the two end nodes, from which
 * the result range is made.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ItemCollection;
import com.drarorel.tika.asp.words.internal.ObjectSet;

/**
 * Copies a field's area-1 range into a detached tree and exposes the copied range. An empty area
 * gives CursorRange.EMPTY.
 */
final class ResultRangeFactory
{
    private CursorRange range;
    
    static ResultRangeFactory create(Field field)
    {
        return new ResultRangeFactory(field);
    }
    
    private ResultRangeFactory(Field field)
    {
        CursorRange displayRange = field.getAreaRange(1);
        
        if (displayRange.isEmpty())
        {
            range = CursorRange.EMPTY;
            return;
        }
        
        Node start = displayRange.getStartPosition().getNode();
        Node end = displayRange.getEndPosition().getNode();
        
        BoundaryTracker tracker = new BoundaryTracker(start, end);
        cloneRange(start, end, tracker);
        
        range = new CursorRange(
            tracker.getStartClone(), false,
            tracker.getEndClone(), false);
    }
    
    private static Node cloneRange(Node start, Node end, NodePairListener listener)
    {
        Node commonAncestor = Node.getCommonAncestor(start, end);
        
        return ResultRangeFactory.cloneWithSubset(
            commonAncestor,
            ResultRangeFactory.ancestorChain(start, commonAncestor),
            ResultRangeFactory.ancestorChain(end, commonAncestor),
            listener);
    }
    
    /**
     * Collects the node and its ancestors up to and including root; if root is never reached, the
     * chain ends at the tree top.
     */
    private static ItemCollection<Node> ancestorChain(Node start, Node root)
    {
        ObjectSet result = new ObjectSet<Node>();
        
        Node current = start;
        while (true)
        {
            if (current == null)
            {
                break;
            }

            result.add(current);
            if (current == root)
            {
                break;
            }
            
            current = current.getParentNode();
        }
        
        return result;
    }
    
    /**
     * Shallow-clones source, then its children in order. Children before the start branch are
     * skipped. The child on the start chain is recursed with only the start limit. Later children
     * are copied whole. The child on the end chain is recursed with only the end limit, after
     * which copying stops. A null start limit means copying from the first child, and a null end
     * limit means copying to the last.
     */
    private static Node cloneWithSubset(
        Node source,
        ItemCollection<Node> startLimit,
        ItemCollection<Node> endLimit,
        NodePairListener listener)
    {
        Node clone = source.deepCloneWith(false, listener);
        
        if (!source.isComposite())
        {
            return clone;
        }
        
        CompositeNode compositeSource = (CompositeNode) source;
        CompositeNode compositeClone = (CompositeNode) clone;
        
        // At the start node itself no child is on the chain, so its copy stays empty; at the end
        // node every child is copied whole.
        boolean include = (startLimit == null);
        
        Node child = compositeSource.getFirstChild();
        while (child != null)
        {
            if (include)
            {
                if (endLimit != null && endLimit.contains(child))
                {
                    Node childClone = cloneWithSubset(child, null, endLimit, listener);
                    compositeClone.appendNode(childClone);
                    
                    return clone;
                }
                else
                {
                    // Whole copies are made without the listener, so only nodes cloned along the
                    // two chains are reported to the tracker.
                    compositeClone.appendNode(child.deepClone(true));
                }
            }
            else
            {
                if (startLimit.contains(child))
                {
                    Node childClone = cloneWithSubset(child, startLimit, null, listener);
                    compositeClone.appendNode(childClone);
                    
                    include = true;
                }
            }
            child = child.getNextSibling();
        }
        
        return clone;
    }
    
    final CursorRange getRange()
    {
        return range;
    }
	
	/**
	 * Records the copies of the area's first and last nodes as cloning reports them; if a node is
	 * cloned twice, the later copy wins.
	 */
	static final class BoundaryTracker implements NodePairListener
	{
	    private Node startClone;
	    private Node endClone;
	    private Node startNode;
	    private Node endNode;
	    
	    public BoundaryTracker(Node startNode, Node endNode) 
	    {
	        this.startNode = startNode;
	        this.endNode = endNode;
	    }
	    
	    @Override
	    public final void onNodeCloned(Node source, Node destination)
	    {
	        if (source == startNode)
	        {
	            startClone = destination; 
	        }
	        
	        if (source == endNode)
	        {
	            endClone = destination;
	        }
	    }
	    
        final Node getStartClone()
        {
            return startClone;
        }
        
        final Node getEndClone()
        {
            return endClone;
        }
	}
}
