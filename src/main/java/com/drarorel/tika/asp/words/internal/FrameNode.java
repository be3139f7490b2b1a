/*
 * Node owning an IntList2 created with each instance; its visit passes the node to visitFrame,
 * then visits the children, then calls endFrame.
 */
package com.drarorel.tika.asp.words.internal;

public final class FrameNode extends CompositeNode {

	public final IntList2 getContent() {
		return content;
	}

	@Override
	public final void accept(NodeVisitor visitor) {
		visitor.visitFrame(this);
		super.accept(visitor);
		visitor.endFrame();
	}

	private IntList2 content;

	public FrameNode() {
		content = new IntList2();
	}

}
