/*
 * Builds the concatenated text of a node tree, together with a sparse map from each segment's
 * start offset to the node that produced it. Nothing is mapped until update runs. nodeAt and
 * startOffsetAt binary-search the map through a one-entry cache. replaceNodes and insertNode edit
 * the map and clear that cache. Subclasses steer collection through nodeKind, textOf,
 * compositeText and matches.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.IntList2;
import tika.words.internal.SparseArray;

class TextMap {
	/**
	 * @param root Node whose text is mapped.
	 */
	TextMap(Node root) {
		this.root = root;
	}

	final Node nodeAt(int offset) {
		return nodeList.getValueAt(locate(offset));
	}

	final int startOffsetAt(int offset) {
		return nodeList.getKeyAt(locate(offset));
	}

	/**
	 * Only the offset map changes; the text buffer and the cached text stay as they were until
	 * update.
	 */
	final void replaceNodes(int startOffset, int oldLength, Node newNode) {
		nodeList.replace(startOffset, oldLength, newNode);
		invalidateCache();

	}

	final void insertNode(int startOffset, Node node) {
		nodeList.add(startOffset, node);
		invalidateCache();
	}

	/**
	 * Rebuilds the map from the root node.
	 */
	final void update() throws Exception {
		textBuffer.setLength(0);
		cachedText = null;
		nodeList.clear();
		matchedOffsets = new IntList2();
		invalidateCache();
		collectText(root, 0);
	}

	/**
	 * In collectText, kind 1 skips the node and kind 3 adds its own text even when it is empty.
	 * Kind 2 drops a node's own text but still walks a composite's children. The default of 0 adds
	 * the children's text, then the composite's end text.
	 */
	protected int nodeKind(Node node) throws Exception {
		return 0;
	}

	protected String textOf(Node node) {
		return node.getText();
	}

	protected String compositeText(CompositeNode node) {
		return node.getEndText();
	}

	protected boolean matches(String text) {
		return false;
	}

	/**
	 * Repeated lookups of the same offset reuse the last index without searching again.
	 */
	private int locate(int offset) {
		if (offset != cachedOffset) {
			cachedOffset = offset;
			cachedIndex = searchIndex(offset);
		}
		return cachedIndex;
	}

	/**
	 * Finds the entry whose key is at or below the offset and whose next key is above it,
	 * returning 0 when no entry matches. Example: keys 0, 5, 12 and offset 7 give mid 1, boundary
	 * 5 and next 12, so the result is 1.
	 */
	private int searchIndex(int offset) {
		int start = 0;
		int last = nodeList.getCount();
		int mid;
		int boundary;
		int next;

		do {
			mid = (start + last) >> 1;
			boundary = nodeList.getKeyAt(mid);

			if (mid + 1 < nodeList.getCount()) {
				next = nodeList.getKeyAt(mid + 1);
			} else {
				next = Integer.MAX_VALUE;
			}

			if (offset < boundary) {
				last = mid - 1;
			} else if (offset < next) {
				return mid;
			} else {
				start = mid + 1;
			}
		} while (start <= last);

		return 0;
	}

	/**
	 * Offsets of texts accepted by matches are recorded for getMatchedOffsets.
	 */
	private void addTextNode(int offset, Node node, String text) {
		CollectionUtil.append(textBuffer, text);
		nodeList.add(offset, node);

		if (matches(text))
			matchedOffsets.add(offset);
	}

	/**
	 * Returns the length this node contributed, so startOffset advances past each child and every
	 * key equals the segment's position in the buffer. Example: children of lengths 2 and 3
	 * starting at 0 get keys 0 and 2, and the composite's end text gets key 5.
	 */
	private int collectText(Node node, int startOffset) throws Exception {
		int kind;
		if ((kind = nodeKind(node)) == 1) {
			return 0;
		} else if (kind == 3) {
			String text = (textOf(node));
			addTextNode(startOffset, node, text);
			return text.length();
		} else if (node.isComposite()) {
			CompositeNode comp = (CompositeNode) node;
			int length = 0;

			for (Object child : comp.getChildNodes()) {
				int childLen = (collectText((Node) child, startOffset));
				startOffset += childLen;
				length += childLen;
			}

			String text;
			if ((kind = nodeKind(comp)) != 2
					&& (text = compositeText(comp)).length() > 0) {
				addTextNode(startOffset, comp, text);
				length += text.length();
			}
			return length;
		} else if (kind != 2) {
			String text;
			if ((text = textOf(node)).length() > 0)
				addTextNode(startOffset, node, text);
			return text.length();
		} else {
			return 0;
		}
	}

	private void invalidateCache() {
		cachedOffset = -1;
		cachedIndex = -1;
	}

	final SparseArray<Node> getNodeList() {
		return nodeList;
	}

	/**
	 * Built lazily from the buffer; update clears it so it is rebuilt on the next read.
	 */
	final String getText() {
		if (cachedText == null)
			cachedText = textBuffer.toString();
		return cachedText;
	}

	final Node getRoot() {
		return root;
	}

	final IntList2 getMatchedOffsets() {
		return matchedOffsets;
	}

	private int cachedOffset = -1;
	private int cachedIndex = -1;
	private SparseArray<Node> nodeList = new SparseArray<Node>();
	private IntList2 matchedOffsets = new IntList2();
	private StringBuilder textBuffer = new StringBuilder();
	private Node root;
	private String cachedText;
}
