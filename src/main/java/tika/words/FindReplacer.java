/*
 * Finds matches of a pattern in the text gathered under a root node and replaces them by editing
 * the node tree in place. replaceAll starts at the root, and replaceInNode builds a
 * ReplaceNodeCollector (the textMap field) that maps text offsets to nodes. It matches over that
 * text, replaces each accepted match, then recurses into the collector's other nodes after sorting
 * their headers and footers. Each replacement first inserts the new text as runs at the match
 * start, then deletes the old matched text, turning break markers into new paragraphs or sections
 * and merging them on deletion. Options decide direction, the whole-word filter, a per-match
 * callback and substitutions.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import tika.words.internal.CharClassifier;
import tika.words.internal.CharUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MatchCollection;
import tika.words.internal.MessageFormatter;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;

final class FindReplacer extends DocumentVisitor {
	
	/**
	 * Escape prefix read by unescapeReplacement in both the find string and the replacement.
	 */
	private static final char ESCAPE_CHAR = '&';
	
	/**
	 * Set anew by each replaceInNode call, including recursive ones; replaceMatches, replaceAt and
	 * the run helpers all read it, so they only work while that call's collector is current.
	 */
	private ReplaceNodeCollector textMap;
	private DocumentBase document;
	private Node rootNode;
	private String replacement;
	private RegexPattern pattern;
	
	private FindReplaceOptions options;
	
	/**
	 * Escapes the plain string into a literal pattern before delegating.
	 */
	FindReplacer(Node node, String find, String replaceWith, FindReplaceOptions options) {
		this(node, compilePattern(find, options), replaceWith, options);
	}
	
	FindReplacer(Node node, RegexPattern find, String replaceWith, FindReplaceOptions options) {
		
		this.options = options;
		this.rootNode = node;
		this.document = node.getDocument();

		// The pattern text also goes through the '&' escapes, so "a&&b" is searched as "a&b".
		String findPattern = unescapeReplacement(find.toString());

		// An empty result is rejected, so a find string of "" throws here.
		if (!StringUtil.hasText(findPattern))
			throw new IllegalArgumentException("The search string cannot be null or empty.");

		// Rebuilt from the unescaped text while keeping the caller's pattern options.
		this.pattern = new RegexPattern(findPattern, find.getOptions());
		this.replacement = unescapeReplacement(replaceWith);
	}
	
	/**
	 * Returns the number of text replacements made under the root and any nested nodes; tag values
	 * changed by replaceInTagValue are not counted.
	 */
	final int replaceAll() throws Exception {
		return replaceInNode(rootNode);
	}
	
	/**
	 * Sorts the header/footer nodes of each section by their type. Other nodes found after the first
	 * header/footer of a section are placed after that section's sorted headers/footers.
	 */
	private static void sortHeaderFooterNodes(ArrayList<Node> nodes) {
		// The caller's list is rebuilt in place, so the contents are copied out first and the list
		// cleared.
		ArrayList clone = new ArrayList();
		CollectionUtil.addAll(clone, nodes);
		
		nodes.clear();
		ArrayList tempList = new ArrayList();

		// previousSection stays null until the first header/footer; startIndex is the index of the
		// first header/footer of the group being collected.
		Section previousSection = null;
		int startIndex = -1;
		
		for (int i = 0; i < clone.size(); i++) {
			Node node = (Node) clone.get(i);
			
			// 4: header/footer node
			if (node.getNodeType() == 4) {
				HeaderFooter current = (HeaderFooter) node;
				
				// A header/footer from another section closes the group: its sorted
				// headers/footers go out, then the non-header nodes between startIndex+1 and i-1.
				// Example: [X, H(s1, type 1), Y, H(s1, type 0), H(s2, type 0)] becomes X, H(type
				// 1), H(type 0), Y, H(s2).
				if (previousSection != null && current.getParentSection() != previousSection) {
					Collections.<Node>sort(tempList, new HeaderFooterComparator(previousSection.getPageSetup().getDifferentFirstPageHeaderFooter()));
					CollectionUtil.addAll(nodes, tempList);
					
					copyNonHeaderNodes(clone, startIndex + 1, i - 1, nodes, 4);
					tempList.clear();
					
					startIndex = i;
				} else {
					if (startIndex < 0) {
						startIndex = i;
					}
				}
				
				CollectionUtil.add(tempList, (Object) current);
				previousSection = current.getParentSection();
			}
			
			// Nodes before the first header/footer are copied straight through; later non-header
			// nodes are only added by copyNonHeaderNodes.
			if (previousSection == null) {
				CollectionUtil.add(nodes, node);
			}
		}
		
		// Flushes the last group and the non-header nodes after its first header/footer up to the
		// end of the list.
		if (tempList.size() > 0) {
			Collections.<Node>sort(tempList, new HeaderFooterComparator(previousSection.getPageSetup().getDifferentFirstPageHeaderFooter()));
			CollectionUtil.addAll(nodes, tempList);
			
			copyNonHeaderNodes(clone, startIndex + 1, clone.size() - 1, nodes, 4);
		}
	}
	
	/**
	 * Orders HeaderFooter nodes by sortKey, using the first-page setting of the section whose
	 * group is being sorted.
	 */
	static final class HeaderFooterComparator implements Comparator {		
		private boolean differentFirstPage;
		
		HeaderFooterComparator(boolean differentFirstPage) {
			this.differentFirstPage = differentFirstPage;
		}
		
		/**
		 * Throws when the cast yields null for either side.
		 */
		private int compareNodes(Node left, Node right) {
			HeaderFooter headerFooter1 = CollectionUtil.<HeaderFooter>cast(left, HeaderFooter.class);
			HeaderFooter headerFooter2 = CollectionUtil.<HeaderFooter>cast(right, HeaderFooter.class);
			
			if (headerFooter1 != null && headerFooter2 != null) {
				// Keys run from 0 to 5, so the difference cannot overflow.
				return sortKey(headerFooter1) - sortKey(headerFooter2);
			} else {
				throw new IllegalStateException("Wrong object type.");
			}
		}
		
		// Sort key by header/footer type; types 1 and 3 move behind the others when the section
		// has a different first page.
		private int sortKey(HeaderFooter headerFooter) {
			// Without a different first page the order is types 1 and 4, then 3 and 5, then 0,
			// then 2; with one it becomes 4, 5, 0, 2, 1, 3.
			switch (headerFooter.getHeaderFooterType()) {
				case 0:
					return 2;
				case 1:
					return this.differentFirstPage ? 4 : 0;
				case 2:
					return 3;
				case 3:
					return this.differentFirstPage ? 5 : 1;
				case 4:
					return 0;
				case 5:
					return 1;
				default:
					throw new IllegalStateException("Unknown type of the header or footer.");
			}
		}

		@Override
		public final int compare(Object x, Object y) {
			return this.compareNodes((Node) x, (Node) y);
		}
	}
	
	private int replaceInNode(Node node) throws Exception {		
		// 28: structured document tag
		if (node.getNodeType() == 28) {
			replaceInTagValue((StructuredDocumentTag) node);
		}
		
		textMap = new ReplaceNodeCollector(node, options);

		// Nothing to search and nothing to recurse into, so no replacements.
		if (textMap.getText().length() == 0 && textMap.getNodes().size() == 0)
			return 0;

		int count = 0;

		// With option flag 8 the text is split into segments ending at each matched offset,
		// inclusive; offsets [4, 9] give substrings 0..4 and 5..9, each searched with its start as
		// offset so match indices map back to the full text. Text after the last offset is not
		// searched in this mode.
		if (isRegexEnabled()) {
			int startStringIndex = 0;
			
			for (int i = 0; i < textMap.getMatchedOffsets().getCount(); i++) {
				int endStringIndex = textMap.getMatchedOffsets().get(i);
				
				count += replaceMatches(textMap.getText().substring(startStringIndex, startStringIndex + (endStringIndex - startStringIndex + 1)), startStringIndex);
				
				startStringIndex = endStringIndex + 1;
			}
		} else {
			count = replaceMatches(textMap.getText(), 0);
		}

		// Sort header and footer nodes so that additional replacement occurs in correct order,
		// i.e., the first page header first, first page footer second and so on.
		ArrayList nodes = textMap.getNodes();
		// Sorted before recursing so header/footer replacements happen in page order.
		sortHeaderFooterNodes(nodes);
		
		for (Node child : (ArrayList<Node>)nodes) {
			count += replaceInNode(child);
		}

		return count;
	}
	
	private int replaceMatches(String text, int offset) throws Exception {
		// All matches are found on the text as it is before any change; backward direction walks
		// them from the last one.
		MatchCollection matchCollection = pattern.matchAll(text);

		int step = isForward() ? 1 : -1;
		int startIndex = isForward() ? 0 : (matchCollection.getCount() - 1);
		// i counts the matches still to visit, whichever way startIndex moves.
		int i = matchCollection.getCount();
		
		int count = 0;
		
		while (i > 0) {			
			// 0: replace, 1: skip, 2: stop
			int skipAction = 0;
			String r = this.replacement;
			
			// The callback gets the match, the node holding its start and the position inside that
			// node; a match at 12 in a node starting at 10 gives relIndex 2. It may change the
			// replacement and return skip or stop.
			if (getReplacingCallback() != null) {
				Node node = textMap.nodeAt(matchCollection.get(startIndex).getIndex() + offset);
				int relIndex = matchCollection.get(startIndex).getIndex() + offset - textMap.startOffsetAt(matchCollection.get(startIndex).getIndex() + offset);
				ReplacingArgs args = new ReplacingArgs(matchCollection.get(startIndex), node, relIndex, this.replacement);
				skipAction = getReplacingCallback().replacing(args);
				
				// Text returned by the callback goes through the '&' escapes too.
				r = unescapeReplacement(args.getReplacement());
			}
			
			// The whole-word check runs after the callback and overrides its result, turning even
			// a stop into a skip.
			if (isWholeWordsOnly() && !isWholeWordMatch(matchCollection.get(startIndex), offset)) {
				skipAction = 1;
			}

			if (skipAction == 2)
				break;

			if (skipAction == 1) {
				// Skip this match
			} else {				
				// With substitutions on, the replacement is expanded against this match through
				// replaceFirst before insertion.
				if (hasSubstitutions()) {
					r = matchCollection.get(startIndex).replaceFirst(r);
				}
				
				// offset converts the segment-relative index to a position in the full collector
				// text.
				replaceAt(r, matchCollection.get(startIndex).getIndex() + offset, matchCollection.get(startIndex).getLength());
				
				count++;
			}

			i--;
			startIndex += step;
		}
		
		return count;
	}
	
	/**
	 * Checks against the whole collector text, so the characters beside a match may lie in a
	 * neighbouring segment.
	 */
	private boolean isWholeWordMatch(RegexMatcher match, int offset) {
		int startIndex = match.getIndex() + offset;
			
		// The text start and end count as boundaries. "cat" in "a cat." passes on both sides; in
		// "cats" the following 's' fails.
		if (startIndex > 0 && !isWordBoundary(textMap.getText().charAt(startIndex - 1))) {
			return false;
		}

		int endIndex = startIndex + match.getLength();
		
		if (endIndex < textMap.getText().length() && !isWordBoundary(textMap.getText().charAt(endIndex))) {
			return false;
		}
		
		return true;
	}
	
	private static boolean isWordBoundary(char c) {
		if (c == (char) 32 || c == '\t' || c == '\ue00d' ||
			c == '\ue00f' || c == '\ue010' ||
			"`~!@#$%^&*()-=+[{]}\\|;:'\",.<>/?".contains(Character.toString(c))) {
				return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The range is inclusive; when startIndex exceeds endIndex nothing is copied.
	 */
	private static void copyNonHeaderNodes(ArrayList<Node> src, int startIndex, int endIndex, ArrayList<Node> dst, int nodeType) {
		for (int i = startIndex; i <= endIndex; i++) {
			if (src.get(i).getNodeType() != nodeType) {
				CollectionUtil.add(dst, src.get(i));
			}
		}
	}
	
	/**
	 * Uses the stored replacement only: no callback, no whole-word check, no substitutions. Empty
	 * values are left alone and the value is written back only when it changed.
	 */
	private void replaceInTagValue(StructuredDocumentTag node) throws Exception {
		String currentValue = node.getXmlMapping().getValue();
		
		if (StringUtil.hasText(currentValue)) {
			String updatedValue = pattern.replace(currentValue, replacement);
			
			if (!MessageFormatter.areEqual(updatedValue, currentValue)) {
				node.getXmlMapping().setValue(updatedValue);
			}
		}
	}
	
	/**
	 * Replaces length characters at offset: unwraps smart tags, splits the run so the match starts
	 * a run, inserts newValue there, then deletes the old text.
	 */
	private void replaceAt(String newValue, int offset, int length) throws Exception {
		Node node = textMap.nodeAt(offset);
		
		if (node.getParentNode() instanceof SmartTag) {
			unwrapSmartTags(node);
		}

		// 21: run
		if (node.getNodeType() == 21) {
			// runIndex is the start offset of the node holding offset, so diff is how far into
			// that run the match begins.
			int runIndex = textMap.startOffsetAt(offset);
			int diff = offset - runIndex;

			// Example: a run starting at 10 with a match at 13 gives diff 3; afterwards the map
			// holds run2 at 10 and run at 13, so the match begins a run.
			if (diff > 0) {				
				Run run = (Run) node;
				Run run2 = null;
				
				// The handle is disposed in finally, even when the split throws.
				DocumentHandle handle = new DocumentHandle(this.document);
				
				try {
					run2 = run.splitBefore(diff);
				} finally {
					handle.dispose();
				}
				
				textMap.replaceNodes(runIndex, runIndex, run2);
				textMap.insertNode(runIndex + diff, run);
			}
		}
		
		// The new text goes in first; the old matched characters are then taken from the collector
		// text so the same span is removed.
		insertText(offset, newValue);
		replaceRunsText(offset, textMap.getText().substring(offset, offset + length));
	}
	
	private void insertText(int offset, String text) throws Exception {
		Node node = textMap.nodeAt(offset);
		
		StringBuilder sb = new StringBuilder(text.length());
		
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			
			if (isSpecialChar(c)) {
				if (sb.length() > 0) {
					// The returned node becomes the anchor, so later text and breaks follow what
					// was just inserted.
					node = insertRun(node, sb.toString(), offset);
					sb.setLength(0);
				}
				
				handleSpecialChar(node, c);
			} else {
				sb.append(c);
			}
		}
		
		if (sb.length() > 0) {
			insertRun(node, sb.toString(), offset);
		}
	}
	
	/**
	 * Run properties are copied from the anchor when it is inline, and the options' run properties
	 * are then assigned from that copy; otherwise the options' properties are copied.
	 */
	private Node insertRun(Node insertAfterNode, String text, int textIndex) throws Exception {
		InlineContext unitInline = CollectionUtil.<InlineContext>cast(insertAfterNode, InlineContext.class);
		RunProperties2 pr = null;

		if (unitInline != null) {
			pr = (RunProperties2) unitInline.getRunPr_IInline().copy();
			options.getRunProperties().assignFrom(pr);
		} else {
			pr = (RunProperties2) options.getRunProperties().copy();
		}

		// Property 265 is set when the text qualifies under hasOnlySpecialChars.
		if (hasOnlySpecialChars(text)) {
			pr.setProperty(265, BoolEx.TRUE);
		}

		// The anchor run is cloned in after itself and then takes the new text and properties; the
		// clone takes over the map position at textIndex and is returned as the next anchor.
		if (insertAfterNode.getNodeType() == 21) {
			Run run2 = null;
			Run run = null;
			
			DocumentHandle handle = new DocumentHandle(this.document);
			
			try {
				run2 = (Run) insertAfterNode.getParentNode().insertAfter(insertAfterNode.deepClone(false), insertAfterNode);
				run = (Run) insertAfterNode;
				run.setText(text);
				run.setRunPr(pr);
			} finally {
				handle.dispose();
			}

			if (this.document.hasDrawingShapes()) {
				BuildingBlockLocator.markInserted(run, this.document.getMainDocumentUnwrapped().getRevisionTracker());
			}
			
			textMap.replaceNodes(textIndex, textIndex, run2);
			return run2;
		} else {
			// For other anchors the new run goes before a kind-6 node or at the end of a
			// paragraph; in any other case it is not placed, and the anchor is returned unchanged.
			Run run = new Run(this.document, text, pr);
			
			if (insertAfterNode.getStructureKind() == 6) {				
				insertAfterNode.getParentNode().insertBefore(run, insertAfterNode);
			} else {
				// 8: paragraph
				if (insertAfterNode.getNodeType() == 8) {
					Paragraph p = (Paragraph) insertAfterNode;						
					p.appendChild(run);
				}
			}
			
			return insertAfterNode;
		}
	}
	
	/**
	 * True only when every character is of class 1 or 2 or a word character and at least one is of
	 * class 1 or 2; an empty string gives false.
	 */
	private static boolean hasOnlySpecialChars(String str) {
		boolean found = false;
		
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			int charType = CharClassifier.classify(c);
			
			boolean bVal = charType == 1 || charType == 2;
			found |= bVal;

			if (bVal || CharUtils.isWordChar(c)) {
				continue;
			} else {
				return false;
			}
		}

		return found;
	}
	
	private void handleSpecialChar(Node node, char c) throws Exception {
		switch (c) {
			case '\ue00f':
				insertSectionBreak(node);
				break;
			case '\ue00d':
				insertParagraphBreak(node);
				break;
		}
	}
	
	/**
	 * Does nothing inside a level-1 tag. The new paragraph copies the enclosing paragraph's
	 * properties, or the options' when there is none.
	 */
	private void insertParagraphBreak(Node insertBeforeNode) throws Exception {
		if (!isOutsideTag(insertBeforeNode))
			return;

		Paragraph paragraph = null;
		
		if (insertBeforeNode.getNodeType() == 8) {
			paragraph = (Paragraph) insertBeforeNode;
		} else {
			paragraph = CollectionUtil.<Paragraph>cast(insertBeforeNode.getAncestor(8), Paragraph.class);
		}

		Paragraph newParagraph = null;
		
		if (paragraph != null) {
			newParagraph = new Paragraph(this.document, (ParagraphProperties2) paragraph.getParagraphProperties().copy(), 
				(RunProperties2) paragraph.getRunProperties().copy());
		} else {
			newParagraph = new Paragraph(this.document, (ParagraphProperties2) options.getParagraphProperties().copy(), 
				(RunProperties2) options.getRunProperties().copy());
		}

		// The options' paragraph properties are then assigned from the new paragraph's.
		options.getParagraphProperties().assignFrom(newParagraph.getParagraphProperties());

		switch (insertBeforeNode.getStructureKind()) {
			// The node is a paragraph: the new paragraph goes before it and takes all its
			// children, leaving the old one empty.
			case 3:
				Paragraph p2 = (Paragraph) insertBeforeNode;
				insertBeforeNode.getParentNode().insertBefore(newParagraph, insertBeforeNode);
				
				while (p2.hasChildNodes()) {
					newParagraph.appendChild(p2.getFirstChild());
				}
				break;
			// The node is a run: the new paragraph goes before the run's paragraph and takes the
			// range from that paragraph's first child to the run, so text before the break moves
			// into it.
			case 6:
				Run run = (Run) insertBeforeNode;
				Paragraph p3 = run.getParentParagraph();
				p3.getParentNode().insertBefore(newParagraph, p3);
				newParagraph.insertRangeBefore(p3.getFirstChild(), insertBeforeNode, null);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Repeats until the parent is a paragraph: each wrapper's children move to just before its
	 * next sibling and the wrapper is removed.
	 */
	private static void unwrapSmartTags(Node node) throws Exception {
		while (node.getParentNode().getNodeType() != 8) {
			CompositeNode smartTag = (CompositeNode) node.getParentNode();
			CompositeNode smartTagParent = smartTag.getParentNode();
			smartTagParent.insertRangeBefore(smartTag.getFirstChild(), null, smartTag.getNextSibling());
			smartTag.remove();
		}
	}
	
	/**
	 * Acts only in body text. A new section with an empty body is inserted before the current one
	 * and takes the body content before the break point.
	 */
	private void insertSectionBreak(Node insertBeforeNode) throws Exception {
		if (isInBodyText(insertBeforeNode)) {
			Section section = new Section(this.document);
			section.appendChild(new Body(this.document));
			
			// 2: section
			Section previousSection = (Section) insertBeforeNode.getAncestor(2);
			previousSection.getParentNode().insertBefore(section, previousSection);

			switch (insertBeforeNode.getStructureKind()) {
				case 3:
					// Content from the body start up to the break paragraph moves to the new
					// section, and a fresh paragraph there receives the break paragraph's
					// children.
					section.getBody().insertRangeAfter(previousSection.getBody().getFirstChild(), insertBeforeNode, null);						

					Paragraph newParagraph = new Paragraph(this.document);
					section.getBody().appendChild(newParagraph);

					Paragraph paragraph = (Paragraph) insertBeforeNode;

					while (paragraph.hasChildNodes()) {
						newParagraph.appendChild(paragraph.getFirstChild());
					}
					break;
				case 6:
					// For a run the paragraph is split first; the paragraph before the run's
					// paragraph is the one just created, and body content up to the run's
					// paragraph moves to the new section.
					insertParagraphBreak(insertBeforeNode);
					
					Node paragraph2 = insertBeforeNode.getParentNode().getPreviousSibling();
					
					section.getBody().insertRangeAfter(previousSection.getBody().getFirstChild(), paragraph2.getNextSibling(), null);
					break;
				default:
					break;
			}

		}
	}
	
	/**
	 * Tags at levels other than 1 are passed through; the whole ancestor chain is checked.
	 */
	private static boolean isOutsideTag(Node node) {
		Node parent = node.getParentNode();

		while (parent != null) {
			switch (parent.getNodeType()) {
				case 28:
					StructuredDocumentTag tag = (StructuredDocumentTag) parent;
					
					if (tag.getLevel() == 1) {
						return false;
					} else {
						parent = parent.getParentNode();
					}
					break;
				default:
					parent = parent.getParentNode();
					break;
			}
		}
		
		return true;
	}
	
	/**
	 * Any ancestor of type 4, 7, 17, 18, 19 or 28 makes this false.
	 */
	private static boolean isInBodyText(Node node) {
		Node parent = node.getParentNode();

		while (parent != null) {
			switch (parent.getNodeType()) {
				case 4:
				case 7:
				case 17:
				case 18:
				case 19:
				case 28:
					return false;
			}

			parent = parent.getParentNode();
		}

		return true;
	}

	private void replaceRunsText(int offset, String newValue) throws Exception {		
		StringBuilder tempString = new StringBuilder(newValue.length());
		
		int currentOffset = offset;

		for (int i = 0; i < newValue.length(); i++) {
			char c = newValue.charAt(i);

			if (isSpecialChar(c)) {
				if (tempString.length() > 0) {
					deleteRunText(currentOffset, tempString.length());
				}

				handleBreakAt(currentOffset + tempString.length(), c);

				// Skips the deleted stretch plus one place for the marker.
				currentOffset += tempString.length() + 1;
				tempString.setLength(0);
			} else {
				tempString.append(c);
			}
		}

		if (tempString.length() > 0) {
			deleteRunText(currentOffset, tempString.length());
		}
	}
	
	/**
	 * Expects the node at each offset to be a run. Whole runs that fit are emptied and removed,
	 * along with a smart-tag parent left empty; the last run is split and its leading piece
	 * removed. Deleting 5 over runs of 3 and 6 removes the first and 2 characters of the second.
	 */
	private void deleteRunText(int offset, int length) throws Exception {
		int remainingLength = length;

		while (remainingLength > 0) {
			Run run = (Run) textMap.nodeAt(offset);

			if (run.getTextLength() <= remainingLength) {
				remainingLength -= run.getTextLength();
				offset += run.getTextLength();
				
				run.setText("");

				SmartTag parent = CollectionUtil.<SmartTag>cast(run.getParentNode(), SmartTag.class);
				run.remove();

				if (parent != null && parent.getCount() == 0) {
					parent.remove();
				}
			} else {				
				if (run.getParentNode() instanceof SmartTag) {
					unwrapSmartTags(run);
				}

				DocumentHandle handle = new DocumentHandle(this.document);
				Run run2 = null;
				
				try {
					run2 = run.splitBefore(remainingLength);
				} finally {
					handle.dispose();
				}

				textMap.replaceNodes(offset, offset, run2);
				textMap.insertNode(offset + remainingLength, run);

				run2.remove();
				remainingLength = 0;
			}
		}
	}

	/**
	 * The node at the marker is treated as a paragraph by both merges.
	 */
	private void handleBreakAt(int offset, char force) throws Exception {
		Node nodeAt = textMap.nodeAt(offset);

		switch (force) {
			case '\ue00f':
				mergeSection(nodeAt);
				break;
			case '\ue00d':
				mergeParagraph(nodeAt);
				break;
		}
	}
	
	/**
	 * Merges into the next paragraph, skipping markers: nodes between the two move to the front of
	 * p2, then p1's children are moved last-first to keep their order, and p1 is removed. No next
	 * node, or one that is not a paragraph, leaves things unchanged.
	 */
	private static void mergeParagraph(Node paragraph) throws Exception {
		Paragraph p1 = (Paragraph) paragraph;
		Node nodeNext = paragraph.getNextSiblingSkippingMarkers();
		
		if (nodeNext == null)
			return;

		if (nodeNext.getNodeType() != 8)
			return;

		Paragraph p2 = (Paragraph) nodeNext;
		
		p2.insertRangeBefore(p1.getNextSibling(), p2, p2.getFirstChild());
		
		while (p1.hasChildNodes()) {
			p2.insertBefore(p1.getLastChild(), p2.getFirstChild());
		}

		p1.remove();
	}
	
	/**
	 * Requires a following section: all of s1's body moves to the start of s2's body, s1 is
	 * removed, then the paragraph is merged with its new next sibling.
	 */
	private static void mergeSection(Node paragraph) throws Exception {
		Paragraph p1 = (Paragraph) paragraph;
		Section s1 = (Section) p1.getAncestor(2);
		Section s2 = (Section) s1.getNextSibling();
		
		s2.getBody().insertRangeBefore(s1.getBody().getFirstChild(), null, s2.getBody().getFirstChild());
		s1.remove();

		mergeParagraph(p1);
	}
	
	private static boolean isSpecialChar(char c) {
		switch (c) {
			case '\ue010':
			case '\ue00d':
			case '\ue00f':
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * The find string is escaped so it matches literally; flag value 66 is used when case is
	 * ignored, 0 otherwise.
	 */
	private static RegexPattern compilePattern(String find, FindReplaceOptions options) {
		String pattern = RegexPattern.escape(find);
		int opts = 0;

		if (!options.getMatchCase()) {
			opts = 66;
		}
		
		return new RegexPattern(pattern, opts);
	} 
	
	// Expands the escapes &p, &l, &m and &b; "&&" gives a literal '&'.
	private static String unescapeReplacement(String replacement) {
		boolean escapeNext = false;
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < replacement.length(); i++) {
			char c = replacement.charAt(i);

			switch (c) {
				case ESCAPE_CHAR:
					if (escapeNext) {
						sb.append(ESCAPE_CHAR);
					}

					escapeNext = !escapeNext;
					break;
				case 'p':
				case 'l':
				case 'm':
				case 'b':
					sb.append(escapeNext ? unescapeChar(c) : c);
					escapeNext = false;
					break;
				default:
					if (escapeNext) {
						sb.append(ESCAPE_CHAR);
					}

					sb.append(c);
					escapeNext = false;
					break;
			}
		}
		
		if (escapeNext) {
			sb.append(ESCAPE_CHAR);
		}
		
		return sb.toString();
	}
	
	/**
	 * Characters without a mapping come back unchanged.
	 */
	private static char unescapeChar(char a) {
		switch (a) {
			case 'p':
				return '\ue00d';
			case 'l':
				return (char)11;
			case 'm':
				return (char)12;
			case 'b':
				return '\ue00f';
			case ESCAPE_CHAR:
				return ESCAPE_CHAR;
			default:
				return (char)a;
		}
	}
	
	/**
	 * No options means no callback.
	 */
	private IReplacingCallback getReplacingCallback() {
		if (options != null) {
			return options.getReplacingCallback();
		} else {
			return null;
		}
	}
	
	/**
	 * Direction 0, or no options, means forward.
	 */
	private boolean isForward() {
		if (options == null || options.getDirection() == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isWholeWordsOnly() {
		if (options == null || !options.getFindWholeWordsOnly()) {
			return false;
		} else {
			return true;
		}
	}
	
	private boolean hasSubstitutions() {
		if (options == null || !options.getUseSubstitutions()) {
			return false;
		} else {
			return true;
		}
	}
	
	// Option flag 8 makes the text be searched in the parts given by the matched offsets.
	private boolean isRegexEnabled() {
		if (pattern == null || (pattern.getOptions() & 8) == 0) {
			return false;
		} else {
			return true;
		}
	}
}
