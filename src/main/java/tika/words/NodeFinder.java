package tika.words;

import tika.words.internal.MessageFormatter;

/** 
 * Visitor that finds a range start or end by id, or a range start by name, within a node.
 */
final class NodeFinder extends DocumentVisitor
{
	private int targetId;
	private boolean searchingNodes;
	private String searchText;
	private int searchMode;
	private boolean searchByText;
	private AnnotatedNode foundBlock;
	private IdentifiedNode2 foundPart;

	/// Creates a new find visitor with the specified Id and search type.
	private NodeFinder(int blockId, boolean findBlock)
	{
		this.targetId = blockId;
		this.searchingNodes = findBlock;
		this.searchText = "";
		this.searchByText = false;
		// In id mode searchMode is not consulted, and the id matches at both dispatch points.
		this.searchMode = 1;
	}


	/// Creates a find visitor that matches range starts by name in the given mode.
	private NodeFinder(String query, boolean search_text, int mode)
	{
		// In text mode targetId is never compared, so -1 cannot match by accident.
		this.targetId = -1;
		this.searchingNodes = true;
		this.searchText = query;
		this.searchByText = true;
		this.searchMode = mode;
	}


	/**
	 * Returns the range whose start is found from the specified node.
	 * 
	 * @param node The node to search from.
	 * @param includeBlockLevelNodes Selects which start node type to look for.
	 */
	static NodeRange3 getNodeRange(Node node, boolean includeBlockLevelNodes) throws Exception
	{
		// The flag decides which start node type findBlockTag looks for: true selects type 15,
		// false selects type 13.
		return new NodeRange3(node, includeBlockLevelNodes);
	}


	/// Finds a range start of the selected type inside the specified node, or else the nearest one
	/// before it in the document.
	/// @param node The node to search in or before.
	/// @param find_previous_siblings Selects which start node type to look for.
	/// @return The range start found, or null.
	static AnnotatedNode findBlockTag(Node node, boolean find_previous_siblings) throws Exception
	{
		int searchBlockValue;
		if (find_previous_siblings)
		{
			searchBlockValue = 15;
		}
		else
		{
			searchBlockValue = 13;
		}
		AnnotatedNode block_tag;
		CompositeNode composite;
		IdentifiedNode2 part;
		if (node.isComposite())
		{
			composite = (CompositeNode) node;
			// A start inside node is returned only when its end exists and lies outside node. If
			// the end is missing or also inside, the result is null and no earlier start is
			// searched.
			block_tag = (AnnotatedNode) composite.getChild(searchBlockValue, -1, true);
			if (block_tag != null)
			{
				part = findPartById(node.getDocument(), block_tag.getId());
				if (part != null && !part.hasAncestor(node))
				{
					return block_tag;
				}
				return null;
			}
		}
		// Without a start inside node, the nearest earlier node of that type in document pre-order
		// is returned.
		return (AnnotatedNode) node.getPreviousPreOrderOfType(node.getDocument(), searchBlockValue);
	}


	/// Finds the first AnnotatedNode within the specified node with the specified Id.
	/// @param node The node containing the AnnotatedNode to find.
	/// @param block_id The Id of the AnnotatedNode to find.
	/// @return The AnnotatedNode found (or null) in the specified node.
	static AnnotatedNode findBlockById(Node node, int block_id) throws Exception
	{
		final NodeFinder finder = new NodeFinder(block_id, true);
		node.accept(finder);
		return finder.foundBlock;
	}


	static AnnotatedNode findBlockByText(Node node, String query, int mode) throws Exception
	{
		final NodeFinder finder = new NodeFinder(query, true, mode);
		node.accept(finder);
		return finder.foundBlock;
	}


	/// Finds the first IdentifiedNode2 within the specified node with the specified Id.
	/// @param node The node containing the IdentifiedNode2 to find.
	/// @param part_id The Id of the IdentifiedNode2 to find.
	/// @return The IdentifiedNode2 found (or null) in the specified node.
	static IdentifiedNode2 findPartById(Node node, int part_id) throws Exception
	{
		// This is the only finder here that rejects a null node itself.
		if (node == null)
		{
			throw new NullPointerException("node");
		}
		final NodeFinder finder = new NodeFinder(part_id, false);
		node.accept(finder);
		return finder.foundPart;
	}


	/// Called for an AnnotatedNode during the visit.
	@Override
	final int dispatchLayoutEnd(AnnotatedNode block)
	{
		// A text search in mode 1 matches only at the layout end; mode 0 matches at the layout
		// start.
		if (this.searchingNodes && ((!this.searchByText && this.targetId == block.getId()) || this.searchByText && this.searchMode == 1 && MessageFormatter.areEqual(this.searchText, block.getName())))
		{
			this.foundBlock = block;
			return 2;
		}
		return 0;
	}


	/// Called for an IdentifiedNode2 during the visit.
	@Override
	final int dispatchContentEnd(IdentifiedNode2 part)
	{
		// Ends are matched only when the finder was built to search for parts, never in text mode.
		if (!this.searchingNodes && this.targetId == part.getId())
		{
			this.foundPart = part;
			return 2;
		}
		return 0;
	}


	/// Called for an AnnotatedNode during the visit.
	@Override
	final int dispatchLayoutStart(AnnotatedNode block)
	{
		if (this.searchingNodes && ((!this.searchByText && this.targetId == block.getId()) || this.searchByText && this.searchMode == 0 && MessageFormatter.areEqual(this.searchText, block.getName())))
		{
			this.foundBlock = block;
			return 2;
		}
		return 0;
	}


	/// Called for an IdentifiedNode2 during the visit.
	@Override
	final int dispatchContentStart(IdentifiedNode2 part)
	{
		if (!this.searchingNodes && this.targetId == part.getId())
		{
			this.foundPart = part;
			return 2;
		}
		return 0;
	}
}
