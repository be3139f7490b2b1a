/*
 * Removes bookmarks from a document and then writes it out with a BackgroundWriter. The
 * constructor copies the revision tracker and extends its retained-node lists with enclosing
 * containers. The cleanup then deletes every bookmark start that the mapper pairs with a non-null
 * end. It next deletes named bookmarks whose paragraph and inline content is all retained, or
 * which sit between retained neighbours or inside a retained cell. The registry is built once in
 * the constructor, so name lookups reflect the bookmarks present at that point.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Map;

final class BookmarkCleaner {

	private DocumentBase document;
	private RevisionTracker context;
	private BookmarkRegistry bookmarkMap;

	private BookmarkCleaner(DocumentBase document, RevisionTracker context) {
		this.document = document;
		// The registry needs a Document, so a DocumentBase of any other subtype fails this cast.
		bookmarkMap = new BookmarkRegistry((Document) document);
		// buildNodeLists extends the lists reached through this copy, and this same copy is later
		// handed to BackgroundWriter.
		this.context = context.copy();
		buildNodeLists();
	}

	static void clean(DocumentBase document, RevisionTracker context) throws Exception {
		BookmarkCleaner cleaner = new BookmarkCleaner(document, context);
		cleaner.runCleanup();
	}

	private void runCleanup() throws Exception {
		removeOrphanBookmarks();
		BackgroundWriter writer = new BackgroundWriter(document, context);
		writer.execute();
	}

	/**
	 * 清除孤立书签。
	 * 
	 * @throws Exception
	 */
	private void removeOrphanBookmarks() throws Exception {
		removeBookmarkPairs();
		removeUnusedBookmarks();
	}

	/**
	 * 删除无用的书签对。
	 */
	private void removeBookmarkPairs() {
		BookmarkMapper mapper = new BookmarkMapper(document, context);
		for (Object pair : mapper.buildBookmarkMap().entrySet()) {
			Map.Entry e = (Map.Entry) pair;
			// Only entries with a non-null end lose both their end and start nodes; starts mapped
			// to null are left for removeUnusedBookmarks.
			if (e.getValue() != null) {
				BookmarkEnd end = (BookmarkEnd) e.getValue();
				end.remove();
				BookmarkStart start = (BookmarkStart) e.getKey();
				start.remove();
			}
		}
	}

	static boolean isIgnorable(Node node) {
		// True for paragraph nodes and for any InlineRunContext; the removal tests look only at
		// nodes of these kinds.
		if (node.getNodeType() != NodeType.PARAGRAPH && !(node instanceof InlineRunContext))
			return false;
		return true;
	}

	/**
	 * 删除未使用的书签。
	 */
	private void removeUnusedBookmarks() throws Exception {
		NodeCollection childNodes = document.getChildNodes(NodeType.BOOKMARK_START, true);
		for (Object bookmarkNode : childNodes.toList()) {
			BookmarkStart start = (BookmarkStart) bookmarkNode;
			if (isNotGoBack(start.getName())) {
				// A name missing from the registry gives null, which isRemovable turns into false.
				Bookmark bookmark = bookmarkMap.get(start.getName());
				if (isRemovable(bookmark))
					bookmark.remove();
			}
		}
	}

	/**
	 * 名称是否不是 _GoBack 书签。
	 * 
	 * @param name
	 *            名称。
	 * @return 布尔值，若名称不是 _GoBack 则为真，否则为假。
	 */
	private static boolean isNotGoBack(String name) {
		// Only the exact name "_GoBack" gives false; null and any other name, including a
		// different case, give true.
		if (!"_GoBack".equals(name)) //$NON-NLS-1$
			return true;
		return false;
	}

	/**
	 * 给定的书签是否可删除。
	 * 
	 * @param bookmark
	 *            书签对象。
	 * @return 布尔值，若删除则为真，否则为假。
	 * @throws Exception
	 */
	private boolean isRemovable(Bookmark bookmark) throws Exception {
		if (bookmark == null)
			return false;
		CursorRange range = bookmark.getRange();
		boolean sawIgnorable = false;
		// One paragraph or inline node in the range that is not retained keeps the bookmark; nodes
		// of other kinds are skipped.
		for (Node runtimeNode : range) {
			Node node = runtimeNode;
			if (isIgnorable(node)) {
				if (!isRetained(node))
					return false; // 必需保留
				sawIgnorable = true;
			}
		}
		// Example: a range of only retained paragraphs returns true. An empty range with no
		// retained neighbours and no retained cell returns false.
		if (!sawIgnorable && !isWrappedBySiblings(bookmark) && !isInAncestorContainer(bookmark.getBookmarkStart()))
			return false;
		return true;
	}

	/**
	 * 是否被兄弟节点包裹。
	 * 
	 * @param bookmark
	 *            书签 对象。
	 * @return 布尔值，若被包裹则为真，否则为假。
	 * @throws Exception
	 */
	private boolean isWrappedBySiblings(Bookmark bookmark) throws Exception {
		boolean isNodeComment = false;
		// Only the nearest preceding paragraph or inline sibling counts; if there is none, the
		// bookmark counts as not wrapped.
		for (Node previousSibling = bookmark.getBookmarkStart()
				.getPreviousSibling(); previousSibling != null; previousSibling = previousSibling
						.getPreviousSibling()) {
			if (isIgnorable(previousSibling)) {
				isNodeComment = isRetained(previousSibling);
				break;
			}
		}
		if (!isNodeComment)
			return false;
		isNodeComment = false;
		// The same test runs after the end node, and both sides must pass.
		for (Node nextSibling = bookmark.getBookmarkEnd().getNextSibling(); nextSibling != null; nextSibling = nextSibling
				.getNextSibling()) {
			if (isIgnorable(nextSibling)) {
				isNodeComment = isRetained(nextSibling);
				break;
			}
		}
		if (!isNodeComment)
			return false;
		return true;
	}

	/**
	 * 给定的节点是否位于上级容器作用域中。
	 * 
	 * @param node
	 *            节点。
	 * @return 布尔值，若位于上级容器作用域中则为真，否则为假。
	 */
	private boolean isInAncestorContainer(Node node) {
		// Only the nearest cell ancestor is tested.
		CompositeNode ancestor = node.getAncestor(NodeType.CELL);
		if (ancestor != null && isRetained(ancestor))
			return true;
		return false;
	}

	private boolean isRetained(Node node) {
		return context.containsNode(node);
	}

	/**
	 * 构建孤立的节点列表。
	 */
	private void buildNodeLists() {
		// Order matters: annotation nodes lift containers into the field list, field nodes into
		// the range ends, and range ends into the range starts, so a container added in one step
		// can lift its own parent in the next.
		collectParents(context.getAnnotationNodes(), context.getFieldNodes(), 7);
		collectParents(context.getFieldNodes(), context.getRangeEnds(), 6);
		collectParents(context.getRangeEnds(), context.getRangeStarts(), 5);
	}

	/**
	 * 尝试向上收集类型为 <paramref name="type"/> 的上级容器。
	 * 
	 * @param sourceNodes
	 *            源节点列表。
	 * @param targetContainers
	 *            目标容器列表。
	 * @param type
	 *            节点类型。
	 */
	private static void collectParents(ArrayList<Node> sourceNodes, ArrayList<Node> targetContainers, int type) {
		CompositeNode previousOuterParentNode = null;
		for (Node node : sourceNodes) {
			Node sourceNode = node;
			CompositeNode outerParentNode = sourceNode.getOuterParentNode();
			// previousOuterParentNode skips a parent that was just handled for the previous
			// source, and contains stops a container from being added twice.
			if (outerParentNode != previousOuterParentNode && outerParentNode.getNodeType() == type
					&& !targetContainers.contains(outerParentNode)) {
				previousOuterParentNode = outerParentNode;
				boolean allNodesMatch = true;
				// Example: a type-7 parent whose two annotation children are both sources is
				// added; if only one child is a source, it is not.
				for (Node node1 = outerParentNode.getFirstNonBlankChild(); node1 != null; node1 = node1
						.getNextSiblingOrAncestor())
					if (node1.getNodeType() == sourceNode.getNodeType() && !sourceNodes.contains(node1)) {
						allNodesMatch = false;
						break;
					}

				if (allNodesMatch)
					targetContainers.add(outerParentNode);
			}
		}

	}

}
