/*
 * Copies the nodes from branchStart to branchEnd in place by reusing NodeRangeOperation's
 * traversal; each remove or move step instead inserts clones made by the NodeMirror before the
 * original nodes. If the two ends share a parent it copies siblings, if they share a grandparent
 * it splits across two containers, and otherwise it also builds a new section. mapNode fills the
 * caller's map and gives copied comments and comment ranges fresh ids that stay consistent across
 * the whole copy.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.HashMap;
import java.util.Map;

final class NodeRangeCopier extends NodeRangeOperation {
	/**
	 * originalsToClones must already hold, as keys, the originals whose clones the caller wants,
	 * because mapNode only replaces existing keys.
	 */
	static void copyRange(Node branchStart, Node branchEnd,
			Map originalsToClones, NodeMirror importer,
			boolean preserveOldNodes) throws Exception {
		new NodeRangeCopier(originalsToClones, importer)
				.applyOperation(branchStart, branchEnd, preserveOldNodes);
	}

	private NodeRangeCopier(Map originalsToClones, NodeMirror importer) {
		this.nodeMap = originalsToClones;
		this.importer = importer;
	}

	@Override
	protected final void removeBetween(Node front, Node back) throws Exception {
		CompositeNode startParent = front.getParentNode();
		CompositeNode endParent = back.getParentNode();

		// With the same parent, front through back (inclusive) are copied, and each clone is
		// inserted before front.
		if (startParent == endParent) {
			Node after = back;
			Node currentNode1 = front;
			copyNodesBefore(currentNode1, after, currentNode1);
		} else if (startParent.getParentNode() == endParent.getParentNode())
			copyAcrossParents(front, back, true);
		else
			copyAcrossSections(front, back);
	}

	private void copyAcrossParents(Node cutBefore, Node resumeAt,
			boolean copyOutOfScope) throws Exception {
		CompositeNode cutBeforeParent = cutBefore.getParentNode();
		CompositeNode resumeAtParent = resumeAt.getParentNode();
		// Clones of cutBefore and everything after it in its parent go into a container cloned
		// from that parent. Nodes from the start of resumeAt's parent through resumeAt are copied
		// before cutBefore.
		CompositeNode clonesEndParent = NodeUtils.cloneContainer(
				cutBeforeParent, cutBefore, this.importer, this);
		copyNodeRange(cutBefore, cutBeforeParent.getLastChild(), null,
				clonesEndParent);
		copyNodesBefore(resumeAtParent.getFirstChild(), resumeAt,
				cutBefore);
		// Whole containers between the two parents are copied before cutBeforeParent.
		// copyAcrossSections turns this off and handles those containers itself.
		if (copyOutOfScope
				&& cutBeforeParent.getNextSibling() != resumeAtParent)
			copyNodesBefore(cutBeforeParent.getNextSibling(),
					resumeAtParent.getPreviousSibling(),
					cutBeforeParent);
	}

	private void copyAcrossSections(Node cutBefore, Node resumeAt)
			throws Exception {
		CompositeNode cutBeforeParent = cutBefore.getParentNode();
		CompositeNode resumeAtParent = resumeAt.getParentNode();
		CompositeNode cutBeforeSection = cutBeforeParent.getParentNode();
		CompositeNode resumeAtSection = resumeAtParent.getParentNode();

		cutBeforeSection.getNodeType();
		resumeAtSection.getNodeType();
		// sectionClone is the original section that holds cutBefore, and clonedSectionEnd is the
		// one that holds resumeAt.
		CompositeNode sectionClone = cutBeforeSection.getParentNode();
		CompositeNode clonedSectionEnd = resumeAtSection.getParentNode();
		copyAcrossParents(cutBefore, resumeAt, false);
		// A shallow copy of that section receives deep copies of its headers and footers plus a
		// body cloned from cutBeforeSection, and is inserted before the original section.
		CompositeNode newSectionClone = (CompositeNode) this.importer
				.copyNode(sectionClone, false, this);

		for (HeaderFooter hf : ((Section) sectionClone).getHeadersFooters()) {
			newSectionClone.appendChild(this.importer.copyNode(hf, true, this));
		}

		CompositeNode newBodyClone = NodeUtils.cloneContainer(
				cutBeforeSection, cutBeforeParent, this.importer,
				this);
		newSectionClone.appendChild(newBodyClone);
		sectionClone.getParentNode().insertBefore(newSectionClone,
				sectionClone);

		// Containers after cutBeforeParent in its body are copied into the new body.
		if (cutBeforeParent.getNextSibling() != null)
			copyNodeRange(cutBeforeParent.getNextSibling(),
					cutBeforeSection.getLastChild(), null,
					newBodyClone);

		// Containers of resumeAt's body that come before resumeAtParent are copied before
		// cutBeforeParent.
		if (resumeAtParent.getPreviousSibling() != null)
			copyNodesBefore(resumeAtSection.getFirstChild(),
					resumeAtParent.getPreviousSibling(),
					cutBeforeParent);

		// Sections lying between the two are copied whole before sectionClone.
		if (sectionClone.getNextSibling() != clonedSectionEnd)
			copyNodesBefore(sectionClone.getNextSibling(),
					clonedSectionEnd.getPreviousSibling(),
					sectionClone);
	}

	@Override
	protected final void moveNodes(Node oldFrom, Node oldTo) throws Exception {
		copyNodesBefore(oldFrom, oldTo, oldFrom);
	}

	@Override
	protected final void removeSingle(Node oldNode) throws Exception {
		// A deep copy is inserted directly before the original.
		Node newNode = this.importer.copyNode(oldNode, true, this);
		oldNode.getParentNode().insertBefore(newNode, oldNode);
	}

	private void copyNodesBefore(Node oldFrom, Node oldTo, Node oldBefore)
			throws Exception {
		copyNodeRange(oldFrom, oldTo, oldBefore, null);
	}

	/**
	 * Copies oldFrom through oldTo inclusive; oldTo must be oldFrom or a later sibling. The next
	 * sibling is read before copying, so each original is visited once. Without newParent the
	 * clones join oldBefore's parent, so oldBefore must then be non-null.
	 */
	private void copyNodeRange(Node oldFrom, Node oldTo, Node oldBefore,
			CompositeNode newParent) throws Exception {
		if (newParent == null)
			newParent = oldBefore.getParentNode();

		Node currentOld = oldFrom;
		Node nextOld;

		do {
			nextOld = currentOld;
			currentOld = currentOld.getNextSibling();
			Node newNode = this.importer.copyNode(nextOld, true, this);
			newParent.insertBefore(newNode, oldBefore);
		} while (nextOld != oldTo);
	}

	/**
	 * Only keys already in nodeMap are updated to point at their clone; no new originals are
	 * added.
	 */
	final void mapNode(Node originalNode, Node newNode) {
		if (this.nodeMap.containsKey(originalNode))
			this.nodeMap.put(originalNode, newNode);
		remapIds(originalNode);
	}

	private void remapIds(Node oldNode) {
		if (oldNode.getNodeType() != NodeType.COMMENT
				&& oldNode.getNodeType() != NodeType.COMMENT_RANGE_START
				&& oldNode.getNodeType() != NodeType.COMMENT_RANGE_END)
			return;

		IdHolder idHolder = (IdHolder) oldNode;

		if (this.idMap == null)
			this.idMap = new HashMap<Integer, Integer>();

		RefInt newId = new RefInt(0);
		// idMapped is true when the old id has no entry yet; a new document-wide unique id is then
		// taken and stored. For example, a comment and its range start and end that share old id 5
		// all receive the same new id.
		boolean idMapped = !com.drarorel.tika.asp.words.internal.NodeUtils.tryGetValue(this.idMap,
				Integer.valueOf(idHolder.getIdInternal()), newId);
		int num = newId.get();

		if (idMapped) {
			num = oldNode.getDocument().nextUniqueId();
			com.drarorel.tika.asp.words.internal.NodeUtils.put(this.idMap,
					Integer.valueOf(idHolder.getIdInternal()),
					Integer.valueOf(num));
		}

		idHolder.setIdInternal(num);

		RefInt parentNewId = new RefInt(0);
		// The parent id is rewritten only when the parent's old id has already been remapped;
		// otherwise it is left as it is.
		idMapped = com.drarorel.tika.asp.words.internal.NodeUtils.tryGetValue(this.idMap,
				Integer.valueOf(idHolder.getParentIdInternal()),
				parentNewId);
		int parentNum = parentNewId.get();

		if (idMapped)
			idHolder.setParentIdInternal(parentNum);
	}

	private Map nodeMap;
	private NodeMirror importer;
	/**
	 * Created at the first comment node. It maps old comment ids to new ones for this copy.
	 */
	private HashMap<Integer, Integer> idMap;
}
