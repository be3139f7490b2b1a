/*
 * Walks a range and feeds its nodes to a DocumentVisitor. visitRange steps with findNext.
 * Composite nodes get visitStart as they come up, and onMove calls visitEnd when the move type is
 * 4. Leaf nodes are passed to nextNode together with the stored mapper and mode, and the node it
 * returns accepts the visitor.
 */
package com.drarorel.tika.asp.words;

final class NodeRangeVisitor extends RangeNodeIterator
{
	
    /**
     * Visits the nodes of the range with the visitor.
     *
     * @throws Exception 
     */
    final void visitRange() throws Exception
    {
    	Node node;
    	
    	
        while (findNext())
        {
        	
            if (!getCurrentNode().isComposite())
            {
                // The leaf itself is not visited; only the node nextNode returns is, and a null
                // result is skipped.
                node = nextNode(cursor2, mode);
                
                if (node != null)
                {
                    node.accept(mVisitor);
                }
                
            }
            else
            	((CompositeNode)getCurrentNode()).visitStart(mVisitor);
        }
    }

    @Override
  protected final void onMove(int moveType)
    {
    	try
    	{
                // Only move type 4 triggers visitEnd; the current node is cast to CompositeNode at
                // that point.
                if (moveType == 4)
                        ((CompositeNode)getCurrentNode()).visitEnd(mVisitor);
    	}
    	catch(Exception e)
    	{
    		// onMove cannot throw checked exceptions, so they are rethrown unchecked.
    		throw new RuntimeException(e);
    	}
    }
        private NodeMapper cursor2;
        private int mode;
    private DocumentVisitor mVisitor;
    
    NodeRangeVisitor(CursorRange range, DocumentVisitor visitor, NodeMapper cursor, int mode)
    {
            super(range);
            mVisitor = visitor;
            cursor2 = cursor;
            this.mode = mode;
}
    }
