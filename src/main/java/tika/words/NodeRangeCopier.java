/*
 * Copies the nodes from start through end and inserts the copies beside the source nodes, choosing
 * a path by how far apart the two ends sit: under one parent, under parents that share a parent,
 * or in different sections. Every copy is made by the importer, which is passed this copier.
 * updateMapping records destinations in the node map and renumbers ids of certain node types
 * consistently across one copy operation.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import gti.cn.tika.words.ref.RefInt;

import java.util.HashMap;
import java.util.Map;

final class NodeRangeCopier extends NodeRangeOperation
{
	/**
	 * A fresh copier is made per call, so idMap only spans one copyRange.
	 */
	static void copyRange(Node start, Node end, Map nodeMap, NodeMapper importer, boolean clone) throws Exception
	{
		(new NodeRangeCopier(nodeMap, importer)).applyRange(start, end, clone);
	}

	private NodeRangeCopier(Map nodeMap, NodeMapper importer)
	{
		this.nodeMap = nodeMap;
		this.importer = importer;
	}

	@Override
	protected final void copyBetween(Node start, Node end) throws Exception
	{
		CompositeNode startParent = start.getParentNode();
		CompositeNode endParent = end.getParentNode();
		if (startParent == endParent)
		{
			copyNodes(start, end, start);
			return;
		}

		// Parents that share a parent go to copyAcrossParents; otherwise the ends are taken to sit
		// three levels below their sections.
		if (startParent.getParentNode() == endParent.getParentNode())
			copyAcrossParents(start, end, true);
		else
			copyAcrossSections(start, end);
	}

	private void copyAcrossParents(Node start, Node end, boolean copyIntervening) throws Exception
	{
		CompositeNode par1 = start.getParentNode();
		CompositeNode par2 = end.getParentNode();
		CompositeNode copy1 = NodeUtils.ImportParentShallow(par1, start, this.importer, this);

		// The tail of the first parent, from start on, fills the shallow copy, and the head of the
		// second parent, up to end, is inserted before start.
		copySiblings(start, par1.getLastChild(), null, copy1);
		copyNodes(par2.getFirstChild(), end, start);
		// Whole parents between the two are copied before par1, but only when the two parents are
		// not adjacent.
		if (copyIntervening && par1.getNextSibling() != par2)
			copyNodes(par1.getNextSibling(), par2.getPreviousSibling(), par1);
	}

	private void copyAcrossSections(Node start, Node end) throws Exception
	{
		CompositeNode par1 = start.getParentNode();
		CompositeNode par2 = end.getParentNode();
		CompositeNode body1 = par1.getParentNode();
		CompositeNode body2 = par2.getParentNode();
		body1.getNodeType();
		body2.getNodeType();
		CompositeNode sect1 = body1.getParentNode();
		CompositeNode sect2 = body2.getParentNode();

		copyAcrossParents(start, end, false);
		// The section is imported without children, then receives deep copies of every header and
		// footer and a shallow copy of the body, and is inserted before the source section.
		CompositeNode csect1 = (CompositeNode)this.importer.importNode(sect1, false, this);

		for (HeaderFooter x : ((Section)sect1).getHeadersFooters())
			csect1.appendChild(this.importer.importNode(x, true, this));

		CompositeNode par3 = NodeUtils.ImportParentShallow(body1, par1, this.importer, this);

		csect1.appendChild(par3);
		sect1.getParentNode().insertBefore(csect1, sect1);

		// The parents that follow par1 in the first body go into the copied body.
		if (par1.getNextSibling() != null)
		{
			Node src = body1.getLastChild();
			copySiblings(par1.getNextSibling(), src, null, par3);
		}

		if (par2.getPreviousSibling() != null)
			copyNodes(body2.getFirstChild(), end.getParentNode().getPreviousSibling(), par1);
		// Sections strictly between the two are copied whole before sect1.
		if (sect1.getNextSibling() != sect2)
			copyNodes(sect1.getNextSibling(), sect2.getPreviousSibling(), sect1);
	}

	@Override
	protected final void copyInPlace(Node start, Node end) throws Exception
	{
		copyNodes(start, end, start);
	}

	@Override
	protected final void copyNodeBefore(Node node) throws Exception
	{
		Node import1 = this.importer.importNode(node, true, this);

		node.getParentNode().insertBefore(import1, node);
	}

	private void copyNodes(Node startNode, Node lastNode, Node insBefore) throws Exception
	{
		copySiblings(startNode, lastNode, insBefore, null);
	}

	// Copies startNode through lastNode into csect1, each copy inserted before insBefore.
	private void copySiblings(Node startNode, Node lastNode, Node insBefore, CompositeNode csect1) throws Exception
	{
		// With no target container, the copies go into insBefore's parent.
		if (csect1 == null)
			csect1 = insBefore.getParentNode();
		Node node = startNode;
		Node node1;
		do
		{
			node1 = node;
			// The next sibling is read before inserting, so copies never join the walk. lastNode
			// must be startNode or a later sibling, and at least one node is always copied.
			node = node.getNextSibling();
			csect1.insertBefore(this.importer.importNode(node1, true, this), insBefore);
		}
		while (node1 != lastNode);
	}

	final void updateMapping(Node src, Node dest)
	{
		// Only sources already keyed in the map get a destination; no new keys are added.
		if (this.nodeMap.containsKey(src))
			this.nodeMap.put(src, dest);
		remapIds(src);
	}

	// Gives a copied node a fresh id and remaps its parent id when that parent was already remapped.
	private void remapIds(Node tgtNode)
	{
		// For example, two copied nodes with old id 7 both get the same new id, say 40, because
		// the first one records 7 to 40. A parent id of 3 stays 3 unless a node with id 3 was
		// copied earlier.
		if (tgtNode.getNodeType() == 19 ||
			tgtNode.getNodeType() == 33 ||
			tgtNode.getNodeType() == 34)
		{
			IdentifiedNode3 dst = (IdentifiedNode3)tgtNode;
			if (this.idMap == null) this.idMap = new HashMap<>();
			RefInt retVal = new RefInt(0);
			boolean missing = !CollectionUtil.tryGetValue(this.idMap, Integer.valueOf(dst.getIdInternal()), retVal);
			int newid = retVal.get();
			if (missing)
			{
				newid = tgtNode.getDocument().nextNodeId();
				CollectionUtil.addEntry(this.idMap, Integer.valueOf(dst.getIdInternal()), Integer.valueOf(newid));
			}
			dst.setIdInternal(newid);
			retVal = new RefInt(0);
			boolean found = CollectionUtil.tryGetValue(this.idMap, Integer.valueOf(dst.getParentIdInternal()), retVal);
			newid = retVal.get();
			if (found) dst.setParentIdInternal(newid);
		}
	}

	private Map nodeMap;

	private NodeMapper importer;

	private HashMap<Integer, Integer> idMap;
}
