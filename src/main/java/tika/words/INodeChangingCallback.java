package tika.words;

/**
 Interface for callbacks that occur on changes to the document's node tree.
 @see NodeChangingArgs
*/
public interface INodeChangingCallback
{
	/** 
	 Called before a node is inserted.
	 
	 @param args The event data.
	*/
	public void nodeInserting(NodeChangingArgs args) throws Exception;

	/** 
	 Called after a node is inserted.
	 
	 @param args The event data.
	*/
	public void nodeInserted(NodeChangingArgs args) throws Exception;

	/** 
	 Called before a node is removed.
	 
	 @param args The event data.
	*/
	public void nodeRemoving(NodeChangingArgs args) throws Exception;

	/** 
	 Called after a node is removed.
	 
	 @param args The event data.
	*/
	public void nodeRemoved(NodeChangingArgs args) throws Exception;
	
}
