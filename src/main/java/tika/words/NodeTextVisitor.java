/*
 * Builds a text map of a node tree for document comparison, deciding for each node how it is
 * visited and what text stands for it. nodeKind classifies nodes while tracking whether the walk
 * is inside the optional range and how deep it is inside node-type 22 and 24 pairs. textOf and
 * compositeText return node text or single private-use marker characters. Block-level SDTs get one
 * character per tag, allocated through the context's listMap, so a tag keeps the same character
 * wherever this context is used.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

final class NodeTextVisitor extends TextMap {
	/**
	 * Without a range, every node is in range from the start.
	 */
	NodeTextVisitor(Node rootNode, DocumentPairContext context) throws Exception {
		super(rootNode);
		this.inRange = true;
		this.range = null;
		this.context = context;
		update();
	}

	/**
	 * With a range, nodes are out of range until the range's start node is reached.
	 */
	NodeTextVisitor(Node rootNode, NodeRange range, DocumentPairContext context) throws Exception {
		super(rootNode);
		this.inRange = false;
		this.range = range;
		this.context = context;

		int startNodeType = range.getStart().getNode().getNodeType();
		int endNodeType = range.getEnd().getNode().getNodeType();

		update();
	}

	@Override
	final int nodeKind(Node node) throws Exception {
		// The end node is checked first, so if start and end are the same node, inRange ends up
		// false.
		if (range != null && node == range.getEnd().getNode()) {
			inRange = false;
			return 0;
		} else if (range != null && node == range.getStart().getNode()) {
			inRange = true;
			return 2;
		}

		if (!inRange)
			return 2;

		// A node of type 22 raises depth, after resetting a negative depth to 0. Only the
		// outermost one (depth 1) that is not ignored gets kind 0. Nested ones, type 24 nodes and
		// every node while depth > 0 get kind 2.
		if (node.getNodeType() == 22) {
			if (depth < 0)
				depth = 0;
			depth++;

			if (depth == 1 && !isIgnoredNode(node))
				return 0;

			return 2;
		} else if (node.getNodeType() == 24) {
			depth--;
			return 2;
		} else if (depth > 0) {
			return 2;
		}

		if (isIgnoredNode(node))
			return 1;

		switch (node.getNodeType()) {
		// The body is made well-formed and given a trailing type-8 child when its last child is of
		// another type, then falls through to kind 0.
		case 3:
			Body body = (Body) node;
			((Body)node).ensureMinimum();
			Node last = body.getLastChild();
			if (last.getNodeType() != 8) {
				body.appendChild(new Paragraph(body.getDocument()));
			}
			break;
		case 4:
			if (node != getRoot()) {
				return 1;
			}

			return 0;

		// This type, 17 to 20, 27 and 35 get kind 3 unless the node is the root, which gets 0.
		case 5:
			if (node != getRoot())
				return 3;

			return 0;

		case 17:
		case 18:

		case 19:
		case 20:
			if (node != getRoot())
				return 3;

			return 0;

		case 26:
			// Add special chars to the text map.
			return 0;

		case 27:
			if (node != getRoot())
				return 3;

			return 0;

		case 28:
			StructuredDocumentTag sdt;
			if (node == getRoot()) {
				return 0;
			}

			sdt = (StructuredDocumentTag) node;
			// Non-root SDTs at level 1 or 2 get kind 3; other levels get kind 2.
			if ((sdt.getLevel() == 2) || (sdt.getLevel() == 1))
				return 3;

			return 2;

		case 35:
			if (node != getRoot())
				return 3;

			return 0;
		}

		return 0;
	}

	@Override
	protected final String textOf(Node node) {
		switch (node.getNodeType()) {
		case 5:
			if(node != getRoot())
				return tableMarker;
			break;
		case 17:
		case 18:
			return shapeMarker;
		case 19:
			return annotationMarker;
		case 20:
			return footnoteMarker;
		case 28:
			StructuredDocumentTag sdtBlock = (StructuredDocumentTag) node;
			if (sdtBlock.getLevel() == 1)
				return inlineSdtMarker;
			else {
				// Each new tag gets 57856 plus the current count, so the first tag gets U+E200 and
				// the next U+E201. A repeated tag reuses its stored character.
				if (!context.listMap.containsKey(sdtBlock.getTag()))
					context.listMap.add(sdtBlock.getTag(), 57856 + context.listMap.getCount());

				return MessageFormatter.repeat((char) context.listMap.get(sdtBlock.getTag()), 1);
			}

		case 27:
			return smartTagMarker;

		case 35:
			return mathMarker;

		case 22:
			return fieldMarker;

		case 24:
			return eofMarker;
		}

		if (node instanceof AbsolutePositionTab)
			return absoluteTabMarker;

		if (node.getNodeType() == 26) {
			SpecialChar specialChar = (SpecialChar) node;
			String text;
			// Only the en-space special character is replaced by a marker; other special
			// characters keep their own text.
			if (MessageFormatter.stringEquals( text = specialChar.getText(), ControlChar.enSpace)) {
				return controlCharMarker;
			}

			return text;
		} else
			return node.getText();
}

	@Override
	protected final String compositeText(CompositeNode node) {
		if (node.getNodeType() == 8) {
			Paragraph p = (Paragraph) node;
			// An end-of-section paragraph gives eofMarker in the last section and SECTION_BREAK
			// otherwise. An end-of-cell paragraph gives cellMarker when the root has type 7 or 6,
			// an empty string when the root has type 5, and PARAGRAPH_BREAK otherwise.
			if (p.isEndOfSection()) {
				if (p.getParentSection().isLastChild())
					return eofMarker;

				return SECTION_BREAK;
			} else if (p.isEndOfCell()) {
				if (getRoot().getNodeType() == 7)
					return cellMarker;
				else if (getRoot().getNodeType() == 6)
					return cellMarker;
				else if (getRoot().getNodeType() == 5)
					return "";

				return PARAGRAPH_BREAK;
			} else if (getRoot().getNodeType() == 20) {
				// Under a type-20 root, only the last paragraph directly under the root gives
				// eofMarker.
				if (CollectionUtil.referenceEquals(node.getParentNode(), getRoot()) && node.isLastChild()) {
					return eofMarker;
				}
				return PARAGRAPH_BREAK;
			}

			return PARAGRAPH_BREAK;
		} else if (node.getNodeType() == 6) {
			return rowMarker;
		}

		return node.getMarkerText();
	}

	// Block-level SDT markers use the range U+E200..U+E5FF.
	static boolean isSdtBlockChar(char ch) {
		if (57856 <= ch && ch < 58880) {
			return true;
		}

		return false;
	}

	/**
	 * Tables are ignored when the options say so; a type-20 node is ignored only when footnotes
	 * are ignored and Footnote.isAuto is true.
	 */
	private boolean isIgnoredNode(Node node) {
		CompareOptions options = context.options;
		switch (node.getNodeType()) {
		case 5:
			return options.getIgnoreTables();

		case 20:
			if (options.getIgnoreFootnotes() && ((Footnote) node).isAuto())
				return true;

			return false;
		}

		return false;
	}

	/**
	 * TextEscaper.escapeText maps these same characters back to names, so a change here must also
	 * be made there.
	 */
	private static String shapeMarker = Character.toString('\ue001');
	private static String rowMarker = Character.toString('\ue003');
	private static String cellMarker = Character.toString('\ue004');
	private static String tableMarker = Character.toString('\ue006');
	private static String smartTagMarker = Character.toString('\ue008');
	private static String PARAGRAPH_BREAK = Character.toString('\ue10d');
	private static String SECTION_BREAK = Character.toString('\ue00f');
	private static String eofMarker = Character.toString('\ue016');
	private static String mathMarker = Character.toString('\ue010');
	private static String fieldMarker = Character.toString('\ue013');
	private static String footnoteMarker = Character.toString('\ue014');
	private static String annotationMarker = Character.toString('\ue015');
	private static String absoluteTabMarker = Character.toString('\ue017');
	private static String inlineSdtMarker = Character.toString('\ue018');
	private static String controlCharMarker = Character.toString('\ue020');

	private NodeRange range;
	private DocumentPairContext context;
	private int depth;
	private boolean inRange;

}
