/*
 * Writes the tracked-change part of an ODF text document for one story. It emits a
 * text:tracked-changes block with one text:changed-region per group of inline insertions or
 * deletions, and the inline text:change, text:change-start and text:change-end marks that the body
 * writer requests node by node. Revisions are walked in collection order, and findGroupEnd extends
 * each group across the following revisions until shouldStopGroup breaks it, returning the last
 * index consumed. Deleted content is rendered into a region by sending the deleted nodes back
 * through the shared OdtWriter visitor while its in-text-box flag is raised. Change ids come from
 * a counter held on the writer, and start marks push their id onto a writer stack that end marks
 * pop.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class OdtRevisionWriter {
	/**
	 * Shared writer whose XML output, document, mode, run count, in-text-box flag, change counter
	 * and id stack this class reads and changes; all output goes through it.
	 */
	private OdtWriter writer;

	OdtRevisionWriter(final OdtWriter writer) {
		this.writer = writer;
	}

	/**
	 * The change counter is zeroed on entry and again on exit, so any ids issued after this pass
	 * restart at 1 and repeat the sequence given to the regions here.
	 */
	final void writeTrackedChanges(final Story story) throws Exception {
		validateRevisionTypes();
		if (!shouldWriteTracking(story)) {
			return;
		}

		writer.setCommentCount(0);

		OdfXmlWriter xml = writer.getXmlWriter();
		xml.writeStartTag("text:tracked-changes");
		boolean trackChanges;
		// The attribute reflects only the document's track-revisions setting, written as the
		// literal true or false.
		trackChanges = writer.getDocument().getDisplaySettings().trackRevisions;
		xml.writeAttributeIfNotEmpty("text:track-changes", (trackChanges) ? "true" : "false");

		RevisionCollection revisions = writer.getDocument().getRevisions();

		// The index is advanced inside the body: by one for each merge or skip, and to the group's
		// last index by writeChangedRegion before the final increment.
		for (int i = 0; i < revisions.getCount();) {
			// When revisions i and i+1 share a parent, the earlier one is dropped and the later
			// one stands for both; canMergeWithNext returns false at the last index, so get(i)
			// stays in range.
			if (canMergeWithNext(revisions, i)) {
				++i;
			}

			Revision revision = revisions.get(i);
			// Move and format types were already warned about in validateRevisionTypes and produce
			// no region.
			if (isMoveOrFormatRevision(revision)) {
				++i;
				continue;
			}

			CompositeNode revisionContainer = getRevisionContainer(revision);

			// Skip revisions that are not written for this story
			if (shouldSkip(revision, revisionContainer, story)) {
				++i;
				continue;
			}

			// Example: with five revisions where the region starting at index 1 absorbs indices 1
			// to 3, writeChangedRegion returns 3 and the loop resumes at 4.
			i = writeChangedRegion(story, revision, i, revisionContainer);
			++i;
		}

		xml.closeElementNamed("text:tracked-changes");
		writer.setCommentCount(0);
	}

	/**
	 * Warns once per revision of type 2, 3 or 4, naming the type in the message; export still
	 * continues.
	 */
	private void validateRevisionTypes() {
		Iterable<Revision> revisions = writer.getDocument().getRevisions();

		for (Revision revision1 : revisions) {
			Revision revision = revision1;
			if (isMoveOrFormatRevision(revision)) {
				String details = MessageFormatter
						.format("RevisionType.{0} export is not supported for ODT format by Aspose.Words.",
								OdfValueMapper.trackChangeTypeName(revision.getRevisionType()));
				writer.warnIf(1, details, true);
			}
		}
	}

	/**
	 * Wraps one group in a text:changed-region whose xml:id and text:id share one fresh id, and
	 * returns the index of the last revision the group consumed. Types other than deletion (1) and
	 * insertion (0) leave the region empty and the index unchanged.
	 */
	private int writeChangedRegion(final Story story, final Revision revision, final int itemIndex,
			final CompositeNode revisionContainer) throws Exception {
		int index = itemIndex;
		OdfXmlWriter xml = writer.getXmlWriter();
		String id = nextChangeId();
		xml.writeStartTag("text:changed-region");
		xml.writeAttributeIfNotEmpty("xml:id", id);
		xml.writeAttributeIfNotEmpty("text:id", id);

		if (revision.getRevisionType() == 1) {
			index = writeDeletion(revision, revisionContainer, index, story);
		} else if (revision.getRevisionType() == 0) {
			index = writeInsertion(revision, index, story);
		}

		xml.closeElementNamed("text:changed-region");
		return index;
	}

	// True when the next revision belongs to the same parent node and both are inline insertions or deletions
	private static boolean canMergeWithNext(final RevisionCollection revisions, final int itemIndex) {
		// The last index has no successor, and an empty collection (count 0, limit -1) also
		// returns false here.
		if (itemIndex >= revisions.getCount() - 1) {
			return false;
		}

		Revision current = revisions.get(itemIndex);
		// Parents are compared by identity, so two revisions on the same node qualify whatever
		// their author or date.
		return revisions.get(itemIndex + 1).getParentNode() == current.getParentNode()
				&& !isMoveOrFormatRevision(revisions.get(itemIndex + 1))
				&& !isMoveOrFormatRevision(revisions.get(itemIndex));
	}

	/**
	 * Reduces to trackRevisions or hasVisibleRevisions: the showRevisions term only covers cases
	 * where hasVisibleRevisions is already true.
	 */
	private boolean shouldWriteTracking(final Story story) {
		Document document = writer.getDocument();
		boolean hasVisibleRevisions = hasVisibleRevisions(story);

		boolean writeDocChanges = document.getDisplaySettings().trackRevisions;

		return writeDocChanges || (document.getDisplaySettings().showRevisions && hasVisibleRevisions)
				|| hasVisibleRevisions;
	}

	/**
	 * A revision counts as visible when shouldSkip lets it through and it is not the earlier half
	 * of a mergeable pair, the same selection writeTrackedChanges makes.
	 */
	private boolean hasVisibleRevisions(final Story story) {
		RevisionCollection revisions = writer.getDocument().getRevisions();

		for (int i = 0; i < revisions.getCount(); i++) {
			Revision revision = revisions.get(i);
			CompositeNode node1 = getRevisionContainer(revision);
			if (!shouldSkip(revision, node1, story) && !canMergeWithNext(revisions, i)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The insertion entry carries only change-info; findGroupEnd is still needed to advance past
	 * the group's remaining revisions.
	 */
	private int writeInsertion(final Revision revision, final int itemIndex, final Story story) throws Exception {
		writer.getXmlWriter().writeStartTag("text:insertion");
		writeChangeInfo(revision);
		writer.getXmlWriter().closeElementNamed("text:insertion");
		return findGroupEnd(revision, itemIndex, story);
	}

	private int writeDeletion(final Revision revision, final CompositeNode revisionContainer, final int itemIndex,
			final Story story) throws Exception {
		OdfXmlWriter xml = writer.getXmlWriter();
		xml.writeStartTag("text:deletion");
		writeChangeInfo(revision);
		// The writer's mode is switched for the deleted content (1 in header/footer mode,
		// otherwise 4) and put back afterwards, so the body writing that follows keeps its
		// previous mode.
		int oldMode = writer.getMode();
		writer.setMode(writer.isHeaderOrFooterMode() ? 1 : 4);
		int result = writeDeletionContent(revision, revisionContainer, itemIndex, story, xml);
		writer.setMode(oldMode);
		xml.closeElementNamed("text:deletion");
		return result;
	}

	/**
	 * Opens the element that holds the deleted content: the container paragraph's own tag and
	 * start, with its run count reset, or a bare text:p when the container is not a paragraph. The
	 * same name closes it after the whole group is written.
	 */
	private int writeDeletionContent(final Revision revision, final CompositeNode revisionContainer,
			final int itemIndex, final Story story, final OdfXmlWriter xml) throws Exception {
		int result;
		// With the flag raised, writeChangeIfMarked emits no text:change marks, so deleted runs
		// rendered into the region are not marked a second time.
		writer.setInTextBox(true);
		Paragraph paragraph = NodeUtils.tryCast(revisionContainer, Paragraph.class);

		String style = "text:p";
		if (paragraph != null) {
			writer.setRunCount(0);
			style = writer.getParagraphTagName(paragraph);
			writer.writeParagraphStart(paragraph, style);
		} else {
			xml.writeStartTag(style);
		}

		// Fields are not supported
		if (!isFieldDeletion(revision)) {
			revision.getParentNode().accept(writer);
		}
		writer.setInTextBox(false);
		// Called after the flag is lowered; findGroupEnd raises it again around each further
		// deleted node it renders, so the rest of the group lands inside the same paragraph
		// element.
		result = findGroupEnd(revision, itemIndex, story);
		xml.closeElementNamed(style);
		return result;
	}

	/**
	 * Extends a group from itemIndex and returns the index of its last member. Example: count 3,
	 * itemIndex 0, revision 1 accepted and revision 2 stopping the group: index goes 0 then 1,
	 * breaks at 1 and returns 1. The group's first revision stays the reference for author, date
	 * and type in isDifferentGroup, while the container and start revision move forward each step.
	 */
	private int findGroupEnd(final Revision revision, final int itemIndex, final Story story) throws Exception {
		int index = itemIndex;
		RevisionCollection revisions = writer.getDocument().getRevisions();
		Revision startRevision = revision;
		CompositeNode previousContainer = getRevisionContainer(revision);

		// The bound of count minus one keeps index+1 in range; canMergeWithNext is true only when
		// index+1 is below count minus one, so the extra step cannot run past the end either.
		for (; index < revisions.getCount() - 1; index++) {
			if (canMergeWithNext(revisions, index + 1)) {
				++index;
			}

			Revision nextRevision = revisions.get(index + 1);
			CompositeNode currentContainer = getRevisionContainer(nextRevision);

			if (shouldStopGroup(revision, previousContainer, nextRevision, currentContainer, startRevision, story)) {
				break;
			}

			// Deleted nodes in the group are rendered in turn, while deleted field parts are left
			// out as in writeDeletionContent.
			if (hasRevisionType(nextRevision.getParentNode(), 1) && !isFieldDeletion(nextRevision)) {
				writer.setInTextBox(true);
				nextRevision.getParentNode().accept(writer);
				writer.setInTextBox(false);
			}

			startRevision = nextRevision;
			previousContainer = currentContainer;
		}

		return index;
	}

	private static boolean isFieldDeletion(final Revision revision) {
		return revision.getRevisionType() == 1 && isFieldNode(revision.getParentNode());
	}

	private static boolean isFieldDeleted(final Node run, final InsertDeleteRevision revision) {
		return revision.getType() == 1 && isFieldNode(run);
	}

	/**
	 * findNeighbour looks backwards, so a node counts as part of a field when it is a field
	 * character or form field itself, or when it directly follows a field start or a separator of
	 * an unsupported field type, possibly across a paragraph boundary.
	 */
	private static boolean isFieldNode(final Node node) {
		int type = node.getNodeType();
		Node nextParagraph = findNeighbour(node, false);
		boolean isFieldSeparator = NodeUtils.tryCast(nextParagraph, FieldSeparator.class) != null
				&& FieldTypes.isUnsupportedFieldType(NodeUtils.tryCast(nextParagraph, FieldSeparator.class).getFieldType());
		return isFieldSeparator || NodeUtils.tryCast(node, FieldChar.class) != null || type == NodeType.FORM_FIELD
				|| nextParagraph != null && nextParagraph.getNodeType() == NodeType.FIELD_START;

	}

	/**
	 * True only for inline runs whose delete revision is of the deletion type and that sit in a
	 * field as isFieldNode defines it; a run with no run properties or no delete revision gives
	 * false.
	 */
	static boolean isDeletedRun(final Node node) {
		InlineRunContext inline = NodeUtils.tryCast(node, InlineRunContext.class);
		if (inline == null) {
			return false;
		}

		RunAttrCollection properties = inline.getRunPr_IInline();
		if (properties == null) {
			return false;
		}

		InsertDeleteRevision revision = properties.getDeleteRevision();

		if (revision == null) {
			return false;
		}

		return isFieldDeleted(node, revision);
	}

	/**
	 * True when next continues current's insertion: both are inline runs with insert revisions of
	 * equal author, date and type, neither is a Shape, next is not deleted and current has no
	 * delete revision either.
	 */
	private static boolean continuesInsertion(final Node current, final Node next) {
		if (!hasRevisionType(next, 0))
			return false;

		InlineRunContext currentRun = NodeUtils.tryCast(current, InlineRunContext.class);
		if (currentRun == null)
			return false;

		InlineRunContext nextRun = NodeUtils.tryCast(next, InlineRunContext.class);
		if (nextRun == null)
			return false;

		if (currentRun.getRunPr_IInline() == null)
			return false;

		if (nextRun.getRunPr_IInline() == null)
			return false;

		InsertDeleteRevision currentRevision = currentRun.getRunPr_IInline().getInsertRevision();
		if (currentRevision == null)
			return false;

		InsertDeleteRevision nextRevision = nextRun.getRunPr_IInline().getInsertRevision();
		if (nextRevision == null)
			return false;

		return isSameRevision(currentRevision, nextRevision) && bothNotShapes(current, next)
				&& currentRun.getRunPr_IInline().getDeleteRevision() == null;
	}

	/**
	 * The deletion counterpart: same author, date and type, matching field-deletion status, no
	 * page or column break on either side, and never while the writer is in a header.
	 * writeChangeIfMarked then treats next as covered by current's mark.
	 */
	private boolean continuesDeletion(final Node current, final Node next) {
		if (!hasRevisionType(current, 1))
			return false;

		InlineRunContext currentRun = NodeUtils.tryCast(current, InlineRunContext.class);
		if (currentRun == null)
			return false;

		InlineRunContext nextRun = NodeUtils.tryCast(next, InlineRunContext.class);
		if (nextRun == null)
			return false;

		if (currentRun.getRunPr_IInline() == null)
			return false;

		if (nextRun.getRunPr_IInline() == null)
			return false;

		InsertDeleteRevision currentRevision = currentRun.getRunPr_IInline().getDeleteRevision();
		if (currentRevision == null)
			return false;

		InsertDeleteRevision nextRevision = nextRun.getRunPr_IInline().getDeleteRevision();
		if (nextRevision == null)
			return false;

		return isSameRevision(currentRevision, nextRevision)
				&& isFieldDeleted(current, currentRevision) == isFieldDeleted(next, nextRevision)
				&& !isBreakPair(current, next) && !writer.isInHeader();
	}

	private static boolean isBreakPair(final Node current, final Node next) {
		return isBreakRun(current) || isBreakRun(next);
	}

	private static boolean isSameRevision(final InsertDeleteRevision current, final InsertDeleteRevision next) {
		return MessageFormatter.areEqual(current.getAuthor(), next.getAuthor())
				&& DateValue.areEqual(current.getDateTime(), next.getDateTime()) && current.getType() == next.getType();
	}

	private static boolean bothNotShapes(final Node a, final Node b) {
		return NodeUtils.tryCast(a, Shape.class) == null && NodeUtils.tryCast(b, Shape.class) == null;
	}

	/**
	 * A revision on a composite node is its own container; one on any other node uses that node's
	 * parent.
	 */
	private static CompositeNode getRevisionContainer(final Revision revision) {
		CompositeNode revisionContainer = NodeUtils.tryCast(revision.getParentNode(), CompositeNode.class);
		if (revisionContainer == null) {
			revisionContainer = revision.getParentNode().getParentNode();
		}

		return revisionContainer;
	}

	/**
	 * The story check runs first, so revisions outside the current story are skipped before any
	 * field test. A FieldEnd is kept only when a neighbouring sibling continues its insertion, and
	 * breaks, field deletions, shapes, non-inline revisions and move or format types are always
	 * skipped.
	 */
	private boolean shouldSkip(final Revision revision, final CompositeNode revisionContainer, final Story story) {
		Node parent = revision.getParentNode();

		if (!isInSameStory(revisionContainer, story)) {
			return true;
		}

		if (NodeUtils.tryCast(parent, FieldEnd.class) != null
				&& !continuesInsertion(parent, parent.getPreviousSibling())
				&& !continuesInsertion(parent, parent.getNextSibling())) {
			return true;
		}

		return isMoveOrFormatRevision(revision) || isBreakRun(parent) || isFieldDeletion(revision)
				|| NodeUtils.tryCast(parent, Shape.class) != null || !revision.isInline();
	}

	/**
	 * A node belongs when it is in the given story or the story is not a HeaderFooter and, unless
	 * the node is null, its text-box status matches the writer's header/footer mode.
	 */
	private boolean isInSameStory(final CompositeNode node, final Story story) {
		boolean inTextBox = OdtWriter.isInTextBox(node);
		return (OdtWriter.getStory(node) == story || NodeUtils.tryCast(story, HeaderFooter.class) == null)
				&& (node == null || !isModeMismatch(inTextBox));
	}

	private boolean isModeMismatch(final boolean inTextBox) {
		// True when exactly one of the two conditions holds.
		return (!inTextBox && writer.isHeaderOrFooterMode()) || (inTextBox && !writer.isHeaderOrFooterMode());
	}

	/**
	 * The creator element carries the author, and the date element carries the raw date formatted
	 * through IntParser.
	 */
	private void writeChangeInfo(final Revision revision) {
		OdfXmlWriter xml = writer.getXmlWriter();
		xml.writeStartTag("office:change-info");
		xml.writeElementString("dc:creator", revision.getAuthor());
		xml.writeElementString("dc:date", IntParser.formatDateTime(revision.getRawDateTime()));
		xml.closeElementNamed("office:change-info");
	}

	/**
	 * Returns true for a deleted run that is not a break while the flag is down, whether or not a
	 * mark is written. Consecutive runs that continue the same deletion share the mark written for
	 * the first of them.
	 */
	final boolean writeChangeIfMarked(final Node node) {
		if (hasRevisionType(node, 1)) {
			if (!writer.isInTextBoxFlag() && !isBreakRun(node)) {
				if (continuesDeletion(node.getPreviousSibling(), node)) {
					return true;
				}
				writer.getXmlWriter().writeStartElement("text:change");
				writer.getXmlWriter().writeEmptyTag("text:change-id", nextChangeId());
				return true;
			}
		}
		return false;
	}

	/**
	 * A break run is an inline whose whole text is a single page or column break character.
	 */
	private static boolean isBreakRun(final Node node) {
		Inline inline = NodeUtils.tryCast(node, Inline.class);
		return inline != null && inline.getTextLength() == 1 && isBreakInline(inline);
	}

	private static boolean isBreakInline(final Inline inline) {
		return MessageFormatter.areEqual(inline.getText(), ControlChar.PAGE_BREAK)
				|| MessageFormatter.areEqual(inline.getText(), ControlChar.COLUMN_BREAK);
	}

	/**
	 * Type 1 means any delete revision; type 0 means an insert revision without a delete revision,
	 * so a run both inserted and deleted counts as deleted only. Other types give false.
	 */
	private static boolean hasRevisionType(final Node node, final int revisionType) {
		InlineRunContext inlineRun = NodeUtils.tryCast(node, InlineRunContext.class);
		if (inlineRun == null) {
			return false;
		}

		RunAttrCollection runProperties = inlineRun.getRunPr_IInline();
		if (runProperties == null) {
			return false;
		}

		if (revisionType == 1) {
			return runProperties.getDeleteRevision() != null;
		}

		if (revisionType == 0) {
			return runProperties.getInsertRevision() != null && runProperties.getDeleteRevision() == null;
		}

		return false;
	}

	/**
	 * Opens a change range for an inserted node unless it continues the previous sibling's
	 * insertion; the id goes onto the writer's stack returned by getFontNames so that
	 * writeChangeEnd can pop it.
	 */
	final void writeChangeStart(final Node node) {

		if (!(isPlainNode(node))) {
			if (continuesInsertion(node.getPreviousSibling(), node)) {
				return;
			}

			// A FieldEnd opens a range only when its next sibling carries on the insertion.
			if (NodeUtils.tryCast(node, FieldEnd.class) != null && !continuesInsertion(node, node.getNextSibling())) {
				return;
			}
			String nextway;
			writer.getFontNames().push(nextway = nextChangeId());
			writer.getXmlWriter().writeStartElement("text:change-start");
			writer.getXmlWriter().writeEmptyTag("text:change-id", nextway);
			return;
		}
	}

	/**
	 * Closes the range with the most recently pushed id, unless the next sibling continues the
	 * insertion and keeps it open. A FieldEnd closes only when its previous sibling belongs to the
	 * same insertion.
	 */
	final void writeChangeEnd(final Node node) {

		if (!(isPlainNode(node))) {
			if (continuesInsertion(node, node.getNextSibling())) {
				return;
			}
			if (NodeUtils.tryCast(node, FieldEnd.class) != null && !continuesInsertion(node.getPreviousSibling(), node)) {
				return;
			}

			writer.getXmlWriter().writeStartElement("text:change-end");
			writer.getXmlWriter().writeEmptyTag("text:change-id", writer.getFontNames().pop());
			return;
		}
	}

	// Returns the previous sibling, or the last inline of the previous paragraph when the node starts its paragraph
	private static Node findNeighbour(final Node node, final boolean forward) {
		// Without a previous sibling, the search moves to the parent's previous sibling, and only
		// when the parent is not a first child, both are paragraphs and the earlier paragraph ends
		// in an inline run; otherwise null is returned.
		Node neighbour = node.getSibling(false);
		if (neighbour == null) {
			CompositeNode previousParagraph = node.getParentNode();

			CompositeNode nextParagraph = NodeUtils.tryCast(previousParagraph.getSibling(false), CompositeNode.class);
			Node nextNode;
			if (isVisibleNode(previousParagraph, false) && bothParagraphs(previousParagraph, nextParagraph)
					&& NodeUtils.tryCast(
							nextNode = nextParagraph.getLastChild(),
							InlineRunContext.class) != null) {
				neighbour = nextNode;
			}
		}
		return neighbour;
	}

	private static boolean bothParagraphs(final Node first, final Node second) {
		return NodeUtils.tryCast(first, Paragraph.class) != null && NodeUtils.tryCast(second, Paragraph.class) != null;
	}

	/**
	 * False when looking backward from a first child or forward from a last child.
	 */
	private static boolean isVisibleNode(final Node node, final boolean forward) {
		return !(node.isFirstChild() && !forward || node.isLastChild() && forward);
	}

	/**
	 * Stops at the first of these: a skipped next revision, a deleted field start after the
	 * previous member, a deleted unsupported separator or field end just before the next revision,
	 * a previous sibling with no revision mark, or a change of group.
	 */
	private boolean shouldStopGroup(final Revision revision, final CompositeNode revisionContainer,
			final Revision nextRevision, final CompositeNode nextRevisionContainer, final Revision startRevision,
			final Story story) {
		return shouldSkip(nextRevision, nextRevisionContainer, story) || isFieldStartNext(startRevision.getParentNode())
				|| isFieldSeparatorBefore(nextRevision.getParentNode())
				|| isFieldEndPrevious(nextRevision.getParentNode())
				|| !hasRevisionMark(nextRevision.getParentNode().getPreviousSibling())
				|| isDifferentGroup(revision, revisionContainer, nextRevision, nextRevisionContainer);
	}

	/**
	 * Example: two deletions in the same container by different authors give deletions and
	 * checkUserInfo both true, so a new group starts; with equal author and date they stay
	 * together. A move or format revision never splits a group here.
	 */
	private static boolean isDifferentGroup(final Revision revision, final CompositeNode revisionContainer,
			final Revision next, final CompositeNode nextRevisionContainer) {
		if (isMoveOrFormatRevision(next)) {
			return false;
		}

		boolean insertions = hasRevisionType(revision.getParentNode(), 0)
				&& hasRevisionType(next.getParentNode(), 0);
		boolean deletions = hasRevisionType(revision.getParentNode(), 1)
				&& hasRevisionType(next.getParentNode(), 1);
		boolean checkUserInfo = !MessageFormatter.areEqual(next.getAuthor(), revision.getAuthor())
				|| !DateValue.areEqual(next.getRawDateTime(), revision.getRawDateTime());

		return nextRevisionContainer == revisionContainer && next.getRevisionType() == revision.getRevisionType()
				&& (!checkUserInfo || !insertions && !deletions) ? false
						: true;
	}

	private static boolean hasRevisionMark(final Node node) {
		InlineRunContext inline = NodeUtils.tryCast(node, InlineRunContext.class);
		return inline != null && (inline.getRunPr_IInline().getInsertRevision() != null
				|| inline.getRunPr_IInline().getDeleteRevision() != null);
	}

	private static boolean isFieldStartNext(final Node node) {
		return NodeUtils.tryCast(node.getNextSibling(), FieldStart.class) != null && hasRevisionType(node, 1)
				&& hasRevisionType(node.getNextSibling(), 1);
	}

	private static boolean isFieldEndPrevious(final Node node) {
		return NodeUtils.tryCast(node.getPreviousSibling(), FieldEnd.class) != null && hasRevisionType(node, 1)
				&& hasRevisionType(node.getPreviousSibling(), 1);
	}

	private static boolean isFieldSeparatorBefore(final Node node) {
		Node previous = node.getPreviousSibling();
		FieldSeparator separator = NodeUtils.tryCast(previous, FieldSeparator.class);
		return separator != null
				&& FieldTypes.isUnsupportedFieldType(separator.getFieldType())
				&& hasRevisionType(node, 1) && hasRevisionType(previous, 1);
	}

	/**
	 * Insertion-only nodes are not plain while the flag is off. With the flag on, they are not
	 * plain unless the Inline reports both insert and delete revisions, and the Inline casts are
	 * reached only in that case.
	 */
	private boolean isPlainNode(final Node node) {
		return !(hasRevisionType(node, 0) && (!writer.isInTextBoxFlag() || !((Inline) node).isInsertRevision()
				|| !((Inline) node).isDeleteRevision()));
	}

	/**
	 * The counter is incremented before formatting, so the first id after a reset uses 1: document
	 * counter 2 and counter 0 give R_2_1.
	 */
	private String nextChangeId() {
		String stringBuilder;
		writer.setCommentCount(writer.getCommentCount() + 1);
		stringBuilder = formatChangeId();
		return stringBuilder;
	}

	private String formatChangeId() {
		return MessageFormatter.format("R_{0}_{1}", writer.getDocumentCounter(), writer.getCommentCount());
	}

	/**
	 * Only deletion-type revisions are rendered here. For each group, the container's section is
	 * made current, the run count is reset and the container is opened with visitStart; then the
	 * deleted node and the rest of the group are rendered with the flag raised.
	 */
	final void writeSectionInsertions() throws Exception {
		RevisionCollection revisions = writer.getDocument().getRevisions();

		for (int i = 0; i < revisions.getCount();) {
			if (canMergeWithNext(revisions, i)) {
				++i;
			}

			Revision revision = revisions.get(i);
			CompositeNode revisionContainer = getRevisionContainer(revision);
			// The story is taken from the container itself, so the story test in shouldSkip passes
			// on that count and only the other skip rules apply.
			Story story = OdtWriter.getStory(revisionContainer);
			if (shouldSkip(revision, revisionContainer, story) || revision.getRevisionType() != 1) {
				++i;
				continue;
			}

			writer.setCurrentSection((Section) revisionContainer.getAncestor(NodeType.SECTION));
			writer.setRunCount(0);
			writer.setInTextBox(true);
			revisionContainer.visitStart(writer);
			revision.getParentNode().accept(writer);
			writer.setInTextBox(false);
			i = findGroupEnd(revision, i, story);
			++i;
		}
	}

	/**
	 * Types 2, 3 and 4 are the unsupported ones warned about in validateRevisionTypes.
	 */
	private static boolean isMoveOrFormatRevision(final Revision revision) {
		return revision.getRevisionType() == 2 || revision.getRevisionType() == 4
				|| revision.getRevisionType() == 3;
	}
}
