package tika.words;

import tika.words.internal.ObjectStack;

import java.util.ArrayList;

/**
 * A stack of range cursors. The bottom frame from the constructor is never popped, so reset and
 * advance always have a frame.
 */
final class NodeWalker {
	NodeWalker(NodeRange2 range) {
		m_frames.push(new RangeCursorHelper(range));
	}

	/**
	 * Drops all frames except the first one and resets it.
	 */
	final void reset() {
		while (m_frames.size() > 1)
			m_frames.pop();

		currentFrame().reset();
	}

	/**
	 * Attempt to advance to the next position, dropping exhausted frames.
	 */
	final boolean advance(boolean mark) {
		boolean advanced = currentFrame().tryAdvance(mark);
		// Pops exhausted frames until one advances. Returns false only once the bottom frame is
		// exhausted too.
		while (!advanced && m_frames.size() > 1) {
			m_frames.pop();
			advanced = currentFrame().tryAdvance(mark);
		}

		return advanced;
	}

	final void pushAll(ArrayList<Node> refreshNodes) {
		// Pushed in reverse so the first node ends on top and is walked first. Each frame covers a
		// single node.
		for (int i = refreshNodes.size() - 1; i >= 0; i--)
			pushRange(refreshNodes.get(i), refreshNodes.get(i));
	}

	/**
	 * @param start
	 *            - start from this node (inclusive)
	 * @param end
	 *            - stop at this node (inclusive).
	 */
	final void pushRange(Node start, Node end) {
		NodeRange2 range = new NodeRange2(start, end);
		m_frames.push(new RangeCursorHelper(range));
	}

	final NodeCursor currentPosition() {
		return currentFrame().getCursor();
	}

	private RangeCursorHelper currentFrame() {
		return m_frames.peek();
	}

	private ObjectStack<RangeCursorHelper> m_frames = new ObjectStack<RangeCursorHelper>();
}
