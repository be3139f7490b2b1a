/*
 * Finds nodes by walking a subtree with the visitor pattern. Each static finder builds a
 * NodeFinder with its criteria, passes it to accept, and reads the first match, captured just
 * before the visitor returns STOP. Marker searches match RangeMarkerNode starts or ends by id, or
 * by name on one chosen side. Node searches match IdentifiedNode block starts or ends by id.
 * findMarkerChild instead looks for a marker under or before a given node.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class NodeFinder extends DocumentVisitor
{	
	private String searchName;
	
	private int searchId;
	
	private boolean searchMarkers;
	
	private boolean byName;
	
	private int searchSide;
	
	private RangeMarkerNode foundMarker;
	
	private IdentifiedNode foundNode;
	
	/**
	 * An id search accepts a marker at either side, because searchSide is tested only when byName
	 * is set.
	 */
	private NodeFinder(int id, boolean find) 
	{
		searchId = id;
		searchMarkers = find;
		searchName = "";
		byName = false;
		searchSide = 1;
	}

	/**
	 * Name searches always look for markers, whatever the find argument holds.
	 */
	private NodeFinder(String name, boolean find, int side) 
	{
		searchId = -1;
		searchMarkers = true;
		searchName = name;
		byName = true;
		this.searchSide = side;
	}
		
	static MarkerRange createMarkerRange(Node node, boolean selected) throws Exception
	{
		return new MarkerRange(node, selected);
	}
	
	/**
	 * Takes a marker child of type 15 when isEnd is set, else 13, and discards it when no node
	 * carries its id or that node lies inside node. When node is not composite, or has no such
	 * child, the nearest earlier marker of that type in the document is used instead.
	 */
	static RangeMarkerNode findMarkerChild(Node node, boolean isEnd) throws Exception 
	{
		RangeMarkerNode marker;
		int nodeType = isEnd? 15 : 13;
		
		if (node.isComposite() && 
				(marker = (RangeMarkerNode)((CompositeNode)node).getChild(nodeType, -1, true)) != null)
		{
			IdentifiedNode n;
			if ((n = findNodeById(node.getDocument(), marker.getId())) == null || n.hasAncestorNode(node))
			{
				marker = null;
			}
		}
		else
		{
			marker = (RangeMarkerNode)node.getPreviousPreOrderOfType(node.getDocument(), nodeType);
		}	
		
		return marker;
	}
	
	static RangeMarkerNode findMarkerById(Node node, int id) throws Exception
	{		
		NodeFinder finder = new NodeFinder(id, true);
		node.accept(finder);
		return finder.foundMarker;
	}
	
	static RangeMarkerNode findMarkerByName(Node node, String name, int side) throws Exception
	{
		NodeFinder finder = new NodeFinder(name, true, side);
		node.accept(finder);
		return finder.foundMarker;
	}

	
	/**
	 * Throws NullPointerException for a null container and returns null when no node in it has the
	 * id.
	 */
	static IdentifiedNode findNodeById(Node container, int id) throws Exception
	{
		if (container == null)
		{
			throw new NullPointerException("node");
		}
		NodeFinder finder = new NodeFinder(id, false);
		container.accept(finder);
		return finder.foundNode;
	}

	/**
	 * End markers match by id, or by name only when searchSide is 1; start markers need side 0.
	 */
	@Override
	final int visitInlineEnd(RangeMarkerNode node)
	{
		if (searchMarkers && (!byName && searchId == node.getId()
				|| byName && searchSide == 1 && MessageFormatter.areEqual(searchName, node.getName())))
		{
			foundMarker = node;
			return VisitorAction.STOP;
		}
		return VisitorAction.CONTINUE;
	}

	@Override
	final int visitBlockEnd(IdentifiedNode node)
	{
		if (!searchMarkers && searchId == node.getId())
		{
			foundNode = node;
			return VisitorAction.STOP;
		}
		return VisitorAction.CONTINUE;
	}

	@Override
	final int visitInlineStart(RangeMarkerNode node)
	{
		if (searchMarkers && (!byName && searchId == node.getId()
			|| byName && searchSide == 0 && MessageFormatter.areEqual(searchName, node.getName())))
		{
			foundMarker = node;
			return VisitorAction.STOP;
		}
		return VisitorAction.CONTINUE;
	}

	@Override
	final int visitBlockStart(IdentifiedNode node)
	{
		if (!searchMarkers && searchId == node.getId())
		{
			foundNode = node;
			return VisitorAction.STOP;
		}
		return VisitorAction.CONTINUE;
	}
}
