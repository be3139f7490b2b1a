/*
 * An immutable record built once per alt chunk. The constructor stores the container, the node
 * that was its last child before insertion, the owning document, a story type and an inline flag.
 * The getters only read them back. Nothing here checks for null, so each getter returns exactly
 * what the constructor received.
 */
package com.drarorel.tika.asp.words;

/**
 * Helper structure used when reading the alternative format import
 * element(<w:altChunk>).
 */
final class AltChunkInsertion {
	private CompositeNode container;
	private Node lastChild;
	private Document document;
	private int storyType;
	private boolean inlineFlag;

	/**
	 * storyType receives matchSrc and inlineFlag receives containerPara from insertAltChunk.
	 * lastChild is the container's last child before the chunk was added.
	 */
	AltChunkInsertion(CompositeNode container, Node lastChild, Document document, int storyType, boolean inlineFlag) {
		this.container = container;
		this.lastChild = lastChild;
		this.document = document;
		this.storyType = storyType;
		this.inlineFlag = inlineFlag;
	}

	final CompositeNode getContainer() {
		return container;
	}

	final Node getLastChild() {
		return lastChild;
	}

	final Document getDocument() {
		return document;
	}

	final int getStoryType() {
		return storyType;
	}

	final boolean isInline() {
		return inlineFlag;
	}
}
