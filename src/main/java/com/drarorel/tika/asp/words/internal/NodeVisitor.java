/*
 * Base visitor with a no-op method for every node event, so subclasses override only the events
 * they need. Nodes with a start and end event call the start, then their children's visits, then
 * the end, so these pairs nest like brackets. Only visitField, visitIndex, visitStringNode,
 * visitBooleanNode, visitFrame and visitOutlineLevel receive the node itself; visitIndex has no
 * matching end call.
 */
package com.drarorel.tika.asp.words.internal;

public class NodeVisitor {

	public void visitDocumentStart() {
	}

	public void visitDocumentEnd() {
	}

	public void visitOutlineLevel(OutlineLevelNode node) {
	}

	public void endOutlineLevel() {
	}

	public void visitField(FieldNode node) {
	}

	public void endField() {
	}

	public void visitIndex(IndexNode node) {
	}

	public void visitCellStart() {
	}

	public void visitCellEnd() {
	}

	public void visitFootnoteStart() {
	}

	public void visitFootnoteEnd() {
	}

	public void visitTableStart() {
	}

	public void visitTableEnd() {
	}

	public void visitRowStart() {
	}

	public void visitRowEnd() {
	}

	public void visitStringNode(StringNode node) {
	}

	public void endStringNode() {
	}

	public void visitRunStart() {
	}

	public void visitRunEnd() {
	}

	public void visitBooleanNode(BooleanNode node) {
	}

	public void endBooleanNode() {
	}

	public void visitHyperlinkStart() {
	}

	public void visitHyperlinkEnd() {
	}

	public void visitCommentStart() {
	}

	public void visitCommentEnd() {
	}

	public void visitShapeStart() {
	}

	public void visitShapeEnd() {
	}

	public void visitFrame(FrameNode node) {
	}

	public void endFrame() {
	}

	public void visitParagraphStart() {
	}

	public void visitParagraphEnd() {
	}

	public void visitSectionStart() {
	}

	public void visitSectionEnd() {
	}

}
