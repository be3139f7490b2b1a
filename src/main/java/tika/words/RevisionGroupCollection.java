/*
 * Builds a flat, indexable list of revision groups from a document tree, each pairing a list of
 * nodes with the revision they share. The constructor runs several passes over the same tree, so
 * the list is ordered by pass first and by document position within a pass. Every pass walks the
 * tree with firstLeaf and nextNode, which visit children before their parent. Each group collector
 * returns the node where the walk resumes. A node can land in groups from more than one pass.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;
import java.util.ArrayList;
import java.util.Iterator;

public final class RevisionGroupCollection implements Iterable<RevisionGroup>
{

	/**
	 * The order of these calls fixes the order seen by get and iterator; the numbers given to
	 * collectPropertyRevisions pick the cases of getRevisionAttrs.
	 */
	RevisionGroupCollection(DocumentBase doc)
	{
		collectRevisionRuns(doc, RevisionType.DELETION);
		collectRevisionRuns(doc, RevisionType.INSERTION);
		collectMoveRevisions(doc);
		collectPropertyRevisions(doc, 21);
		collectPropertyRevisions(doc, 8);
		collectPropertyRevisions(doc, 2);
		collectTableRevisions(doc);
	}

	@Override
	public final Iterator<RevisionGroup> iterator()
	{
		return groups.iterator();
	}

	/**
	 * A matching node starts a group that collectRunGroup extends; the walk resumes at the first
	 * node it did not take, so no node starts two groups of one type.
	 */
	private void collectRevisionRuns(DocumentBase doc, int revType)
	{
		Node node = firstLeaf(doc);
		while (node != null)
		{
			RevisionTrackable tag = CollectionUtil.cast(node, RevisionTrackable.class);
			if (tag != null)
			{
				InsertDeleteRevision run = findRevision(tag, revType);
				node = run != null ? collectRunGroup(node, run) : nextNode(node);
			}
			else
				node = nextNode(node);
		}
	}

	private void collectMoveRevisions(DocumentBase doc)
	{
		Node node = firstLeaf(doc);
		while (node != null)
		{
			if (node.getNodeType() == 13 || node.getNodeType() == 15)
				node = collectMoveGroup((AnnotatedNode) node);
			else
				node = nextNode(node);
		}
	}

	/**
	 * Each node with revision attributes of this kind starts a group, and the walk resumes where
	 * collectPropertyGroup stopped.
	 */
	private void collectPropertyRevisions(DocumentBase doc, int kind)
	{
		Node node = firstLeaf(doc);
		while (node != null)
		{
			WordAttrCollection coll = getRevisionAttrs(node, kind);
			node = coll != null && coll.hasAttributes() ? collectPropertyGroup(node, coll.getAttrCollection(), kind) : nextNode(node);
		}
	}

	private void collectTableRevisions(DocumentBase doc)
	{
		// The true argument searches the whole subtree; a table with any row or cell revision
		// becomes a one-node group.
		Iterator iterator = doc.getChildNodes(5, true).iterator();
		while (iterator.hasNext())
		{
			Table table = (Table) iterator.next();
			RevisionInfo revision = findTableRevision(table);
			if (revision == null)
				continue;
			ArrayList<Node> nodes = new ArrayList();
			CollectionUtil.add(nodes, table);
			RevisionGroup group = new RevisionGroup(nodes, revision);
			CollectionUtil.add(groups, group);
		}
	}

	/**
	 * A row's own attributes are checked before its cells, so the first revision in document order
	 * wins; null means none carries one.
	 */
	private static RevisionInfo findTableRevision(Table table)
	{
		Iterator rowIterator = table.getRows().iterator();
		while (rowIterator.hasNext())
		{
			Row row = (Row) rowIterator.next();
			if (row.getRowProps().getAttrCollection() != null)
				return row.getRowProps().getAttrCollection();
			Iterator cellIterator = row.getCells().iterator();
			while (cellIterator.hasNext())
			{
				Cell cell = (Cell) cellIterator.next();
				if (cell.getCellAttrs().getAttrCollection() != null)
					return cell.getCellAttrs().getAttrCollection();
			}
		}
		return null;
	}

	/**
	 * Null means the node is not of a type this kind reads: kind 21 takes marker run properties or
	 * paragraph (type 8) frame attributes, kind 8 paragraph attributes, kind 2 section attributes;
	 * any other kind throws.
	 */
	private static WordAttrCollection getRevisionAttrs(Node node, int kind)
	{
		switch (kind)
		{
		case 21:
			MarkerNode marker = CollectionUtil.cast(node, MarkerNode.class);
			if (marker != null)
				return marker.getRunPr_IInline();
			return node.getNodeType() == 8 ? ((Paragraph) node).getFrameAttrs() : null;
		case 8:
			return node.getNodeType() == 8 ? ((Paragraph) node).getParagraphAttrs() : null;
		case 2:
			return node.getNodeType() == 2 ? ((Section) node).getSectionAttrs() : null;
		default:
			throw new IllegalStateException();
		}
	}

	private Node collectRunGroup(Node node, InsertDeleteRevision run)
	{
		ArrayList<Node> nodes = new ArrayList();

		// After a type 6 node, a following MarkerNode sets includeNextField, which lets later
		// trackable nodes join even with another type or author, until the next type 6 node.
		boolean hasFootnote = false;
		boolean includeNextField = false;
		while (node != null)
		{
			RevisionTrackable nextTag = CollectionUtil.cast(node, RevisionTrackable.class);
			// Nodes that cannot carry a revision are passed over without ending the group or
			// joining it.
			if (nextTag == null)
				;
			else
			{
				InsertDeleteRevision nextRun = findRevision(nextTag, run.getType());
				boolean sameRun = nextRun != null && isSameRevision(nextRun, run);
				if (!sameRun && !includeNextField)
					break;
				if (node.getNodeType() == 6)
				{
					hasFootnote = true;
					includeNextField = false;
				}
				else if (hasFootnote)
				{
					hasFootnote = false;
					includeNextField = node instanceof MarkerNode;
				}
				CollectionUtil.add(nodes, node);
			}
			node = nextNode(node);
		}
		RevisionGroup group = new RevisionGroup(nodes, run);
		CollectionUtil.add(groups, group);
		return node;
	}

	private Node collectPropertyGroup(Node node, RevisionInfo revInfo, int kind)
	{
		ArrayList<Node> nodes = new ArrayList();
		while (node != null)
		{
			WordAttrCollection coll = getRevisionAttrs(node, kind);
			if (coll == null)
				;
			else if (coll.hasAttributes() && matchesRevision(revInfo, coll.getAttrCollection()))
				CollectionUtil.add(nodes, node);
			else
				break;
			node = nextNode(node);
		}

		// A paragraph revision holding property 1120 is rebuilt from the merged formatting of the
		// group's first paragraph, keeping author and formatting.
		if (kind == 8 && revInfo.getRevisionProps().containsKey(1120))
			revInfo = new RevisionInfo(mergeParagraphProps((Paragraph) nodes.get(0)), revInfo.getAuthor(), revInfo
					.getFormatting());

		RevisionGroup group = new RevisionGroup(nodes, revInfo);
		CollectionUtil.add(groups, group);
		return node;
	}

	private Node collectMoveGroup(AnnotatedNode firstTag)
	{
		ArrayList<Node> nodes = new ArrayList();

		// Type 13 pairs with end type 14 and type 15 with type 16; the end must also carry the
		// same id, so ranges with other ids do not close this one.
		boolean isFrom = firstTag.getNodeType() == 13;
		int endKind = isFrom ? 14 : 16;

		Node node = nextNode(firstTag);
		while ((node != null) && ((node.getNodeType() != endKind) || (((IdentifiedNode2) node).getId() != firstTag.getId())))
		{
			boolean isMove = false;
			if (node instanceof RevisionOwner)
			{
				RevisionOwner owner = (RevisionOwner) CollectionUtil.cast(node, RevisionOwner.class);
				// Any paragraph that is a RevisionOwner counts as moved, even without a move
				// revision of its own.
				isMove = (owner.getMoveFromRevision() != null) || (owner.getMoveToRevision() != null) || ((node instanceof Paragraph));
			}
			if (!isMove && (node instanceof RevisionTrackable))
			{
				RevisionTrackable tag = (RevisionTrackable) CollectionUtil.cast(node, RevisionTrackable.class);
				isMove = (tag.getDeleteRevision() != null) || (tag.getInsertRevision() != null);
			}
			if (isMove)
				CollectionUtil.add(nodes, node);
			node = nextNode(node);
		}
		// With no matching end or nothing collected, no group is made and the walk resumes after
		// the start, so starts nested inside are still found.
		if ((node == null) || (nodes.size() <= 0))
			return nextNode(firstTag);
		MoveRevision revInfo = new MoveRevision(isFrom ? 0 : 1, firstTag.getAuthor(), firstTag.getLinkedPart());
		CollectionUtil.add(groups, new RevisionGroup(nodes, revInfo, firstTag.getName()));

		return nextNode(node);
	}

	private static InsertDeleteRevision findRevision(RevisionTrackable tag, int kind)
	{
		// Kind 1 reads the delete revision and any other kind the insert revision; a cell with
		// none falls back to its parent row, so cells of a deleted row match a deletion.
		InsertDeleteRevision revision = kind == 1 ? tag.getDeleteRevision() : tag.getInsertRevision();
		if ((revision == null) && ((tag instanceof Cell)))
			return findRevision(((Cell) tag).getParentRow(), kind);
		return revision;
	}

	/**
	 * Set 0 takes set 128, set 18 takes set 146 and then the first result. When there is no list,
	 * attribute 1160 is removed if leading spacing is zero and 1170 if trailing spacing is zero.
	 */
	private static FrameProperties mergeParagraphProps(Paragraph source)
	{
		FrameProperties format = source.getFormatProps(0);
		format.applyFrom(source.getFormatProps(128));

		FrameProperties target = source.getFormatProps(18);
		target.applyFrom(source.getFormatProps(146));
		target.applyFrom(format);
		if (target.hasNoList())
		{
			if (target.getSpacingLeading() == 0)
				target.remove(1160);
			if (target.getSpacingTrailing() == 0)
				target.remove(1170);
		}
		return target;
	}

	/**
	 * Authors must be equal as text, compareAttrs must agree on matchPropertyIds, and each of
	 * comparedPropertyIds must hold equal integers.
	 */
	private static boolean matchesRevision(RevisionInfo ri1, RevisionInfo ri2)
	{
		if (!StringUtil.equalsText(ri1.getAuthor(), ri2.getAuthor()))
			return false;
		if (!ri1.getRevisionProps().compareAttrs(ri2.getRevisionProps(), matchPropertyIds))
			return false;
		for (int id : comparedPropertyIds)
		{
			if (ri1.getRevisionProps().getIntAttr(id) != ri2.getRevisionProps().getIntAttr(id))
				return false;
		}
		return true;
	}

	/**
	 * Only type and author are compared, so adjacent runs by one author merge.
	 */
	private static boolean isSameRevision(InsertDeleteRevision run1, InsertDeleteRevision run2)
	{
		if ((run1.getType() == run2.getType()) && (StringUtil.equalsText(run1.getAuthor(), run2.getAuthor())))
			return true;
		return false;
	}

	/**
	 * The result is the next non-skippable sibling, or its first leaf if composite. With no
	 * sibling left the walk climbs to the parent, so a composite comes after its children and the
	 * walk ends when the parent is null.
	 */
	private static Node nextNode(Node node)
	{
		Node sibling = node.getNextSibling();
		while ((sibling != null) && (isSkippableNode(sibling)))
			sibling = sibling.getNextSibling();
		if (sibling == null)
			return node.getParentNode();
		return sibling.isComposite() ? firstLeaf(sibling) : sibling;
	}

	/**
	 * Only siblings are filtered; firstLeaf skips no type, so a first child of these types is
	 * still visited.
	 */
	private static boolean isSkippableNode(Node node)
	{
		switch (node.getNodeType())
		{
		case 9:
		case 10:
		case 19:
		case 33:
		case 34:
			return true;
		}
		return false;
	}

	/**
	 * An empty composite is returned itself and visited like a leaf.
	 */
	private static Node firstLeaf(Node node)
	{
		while ((node.isComposite()) && (((CompositeNode) node).hasChildNodes()))
			node = ((CompositeNode) node).getFirstChild();
		return node;
	}

	public final RevisionGroup get(int index)
	{
		return groups.get(index);
	}

	public final int getCount()
	{
		return groups.size();
	}

	/**
	 * Only the constructor's passes add to this list; get throws for an index outside 0 to
	 * getCount() minus one.
	 */
	private ArrayList<RevisionGroup> groups = new ArrayList();
	/**
	 * A subset of matchPropertyIds that matchesRevision also compares as integers.
	 */
	private static int[] comparedPropertyIds = { 810, 815, 820, 825, 830, 835, 840 };
	private static int[] matchPropertyIds = { 30, 40, 810, 815, 820, 825, 830, 835, 840, 1580 };
}
