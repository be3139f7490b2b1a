/*
 * Computes a relative vertical spacing factor for block-level HTML elements from their tag name
 * and, for some tags, from their ancestors. Headings h2 to h6 take fixed entries of a six-entry
 * table, and h1 picks its table entry from how many sectioning elements enclose it. List tags get
 * spacing only when they are not nested in another list. hasNonZeroSpacing is a yes/no view of the
 * same factor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;

final class BlockSpacingUtil
{
	static boolean hasNonZeroSpacing(StyledElement element)
	{
		boolean result;
		if (!DoubleUtil.isZero(spacingFactor(element)))
		{
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * The switch index is the tag's position in BLOCK_TAGS, so the case numbers must stay in step
	 * with that table's order; any tag not in the table falls to the default and gets 0.
	 */
	static double spacingFactor(StyledElement element)
	{
		switch (BLOCK_TAGS.indexOf(element.getTagName()))
		{
			case 0: // h1
				// h1 scales with nesting: with no sectioning ancestor it gets tableFactor(0) =
				// 0.67, and inside one section it gets tableFactor(1) = 0.83, the same as h2.
				return countSectionAncestors(element);
			case 1: // h2
				return tableFactor(1);
			case 2: // h3
				return tableFactor(2);
			case 3: // h4
				return tableFactor(3);
			case 4: // h5
				return tableFactor(4);
			case 5: // h6
				return tableFactor(5);
			case 6: // dir
			case 7: // menu
			case 8: // ol
			case 9: // ul
				return listAncestorFactor(element);
			case 10: // blockquote
			case 11: // dl
			case 12: // figure
			case 13: // listing
			case 14: // plaintext
			case 15: // pre
			case 16: // xmp
				return 1.0d;
			case 17: // p
				// A p gets no spacing when isElement() is true, and 1.0 otherwise.
				if (element.isElement())
				{
					return 0.0d;
				}
				return 1.0d;
			case 18: // hr
				return 0.5d;
			default:
				return 0.0d;
		}
	}

	// Counts enclosing sectioning elements, at most five of them.
	private static double countSectionAncestors(StyledElement element)
	{
		int depth = 0;
		XmlNode node = element.getParent();
		// The walk stops after five matches, so depth stays in 0..5 and always indexes the factor
		// table; ancestors above that point are not visited.
		while (node != null && depth < 5)
		{
			if ("article".equals(node.getTagName()) || "aside".equals(node.getTagName()) || "nav".equals(node.getTagName()) || "section".equals(node.getTagName()))
			{
				depth++;
			}
			node = node.getParent();
		}
		return tableFactor(depth);
	}

	private static double tableFactor(int depth) {
		double[] factors = new double[]{0.67d, 0.83d, 1.0d, 1.33d, 1.67d, 2.33d};
		// Out-of-range depths fall back to 1.0 rather than failing on the array.
		if (depth < 0 || depth >= 6) {
			return 1.0d;
		}
		return factors[depth];
	}

	private static double listAncestorFactor(StyledElement element) {
		boolean hasListAncestor = false;
		XmlNode parent = element.getParent();
		// The loop ends at the first list ancestor or at the root, so only the presence of one
		// matters, not how many there are.
		while (parent != null && !hasListAncestor) {
			if ("ol".equals(parent.getTagName()) || "ul".equals(parent.getTagName()) || "dir".equals(parent.getTagName()) || "menu".equals(parent.getTagName())) {
				hasListAncestor = true;
			}
			parent = parent.getParent();
		}
		return hasListAncestor ? 0.0d : 1.0d;
	}

	private static final KeywordTable BLOCK_TAGS = new KeywordTable("h1", "h2", "h3", "h4", "h5", "h6", "dir", "menu", "ol", "ul", "blockquote", "dl", "figure", "listing", "plaintext", "pre", "xmp", "p", "hr");
}
