package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a collection of headers and footers.
 * 
 * 表示页眉和页脚的集合。
 * 
 * @see Section
 */
public class HeaderFooterCollection extends NodeCollection<HeaderFooter> {
	HeaderFooterCollection(CompositeNode parent) {
		// Collects header/footer nodes (node type 4).
		super(parent, NodeType.HEADER_FOOTER, false);
	}

	/**
	 * Retrieves the Node at the specified index.
	 * 
	 * @param i Index of child to retrieve.
	 * @return Node at the specified index.
	 */
	@Override
	public HeaderFooter get(int i) {
		// The cast relies on the collection holding only node type 4, which is what
		// HeaderFooter.getNodeType returns.
		return (HeaderFooter) super.get(i);
	}

	/**
	 * Retrieves the header or footer with the specified type.
	 * 
	 * @param headerFooterType The type of the header or footer to retrieve.
	 * @return HeaderFooter. Null if not found.
	 */
	public HeaderFooter getByHeaderFooterType(int headerFooterType) {
		HeaderFooter headerFooter;
		Iterator itr = iterator();

		// Linear scan that returns the first match. If two nodes share a type, the later ones are
		// never found. Returns null when none match.
		while (itr.hasNext()) {
			headerFooter = (HeaderFooter) itr.next();

			if (headerFooter.getHeaderFooterType() == headerFooterType)
				return headerFooter;
		}

		return null;
	}

	/**
	 * Sets whether all headers and footers are linked to the respective
	 * header/footer of the previous section. Missing headers and footers are
	 * created.
	 * 
	 * @param value True to link to the previous section; otherwise, false.
	 * @throws Exception
	 */
	public void linkToPrevious(boolean value) throws Exception {
		// Types are processed in this order, so any missing ones are added in this order: headers
		// first, then footers.
		linkToPrevious(HeaderFooterType.HEADER_PRIMARY, value);
		linkToPrevious(HeaderFooterType.HEADER_FIRST, value);
		linkToPrevious(HeaderFooterType.HEADER_EVEN, value);
		linkToPrevious(HeaderFooterType.FOOTER_PRIMARY, value);
		linkToPrevious(HeaderFooterType.FOOTER_FIRST, value);
		linkToPrevious(HeaderFooterType.FOOTER_EVEN, value);
	}

	/**
	 * Sets whether the header or footer of the specified type is linked to
	 * the respective header/footer of the previous section. It is created if
	 * missing.
	 * 
	 * @param headerFooterType The type of the header or footer.
	 * @param value True to link to the previous section; otherwise, false.
	 * @throws Exception
	 */
	public void linkToPrevious(int headerFooterType, boolean value) throws Exception {
		HeaderFooter headerFooter;

		headerFooter = getByHeaderFooterType(headerFooterType);

		// The missing node is created before the link is set, so linking with true can still add
		// an empty header or footer to the section.
		if (headerFooter == null) {
			headerFooter = new HeaderFooter(getContainer().getDocument(), headerFooterType);
			add(headerFooter);
		}

		headerFooter.isLinkedToPrevious(value);
	}

	/**
	 * Returns the HeaderFooter object array.
	 * 
	 * @return the HeaderFooter object array.
	 */
	@Override
	public HeaderFooter[] toArray() {
		// The typed zero-length array makes the result a HeaderFooter[] rather than Object[].
		return toList().toArray(new HeaderFooter[0]);
	}
}
