/*
 * Keeps the state an HTML writer needs to place dir and lang attributes: the node whose direction
 * is in force, the direction of the last run and the default locale. Callers set block direction
 * through applySection, applyTable and applyParagraph and then call applyFontLocale for each run;
 * every block call resets run tracking. initDefaultLocale must run before the first run, since
 * m_currentLocale is set nowhere else and is otherwise 0 when compared with each run's locale.
 * Attributes go on whatever element the writer's TreeBuilder currently has open.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Tracks the text direction and the language while a document is written as HTML, and writes the
 * dir and lang attributes where they change.
 */
final class BidiLangTracker
{
	/**
	 * @param doc          the document being written
	 * @param preserveBiDi whether language information is written
	 * @param writer       the writer whose current element receives the attributes
	 */
	BidiLangTracker(DocumentBase doc, boolean preserveBiDi, PackageWriter writer)
	{
		m_writer = writer;
		m_doc = doc;
		m_preserveBiDi = preserveBiDi;
	}

	/**
	 * Applies the direction of a paragraph. When list formatting is given, it decides the
	 * direction instead of the paragraph's own properties.
	 */
	final void applyParagraph(Paragraph para, ParagraphAttrCollection listFormat) throws Exception
	{
		// For example, a left-to-right paragraph with right-to-left list formatting, outside any
		// directed node, becomes the directed node and is written with dir="rtl".
		setDirection(para, listFormat != null ? listFormat.getBidi() : para.getParagraphFormat().getBidi());
	}

	/**
	 * True if the table is inside the node that set the current direction, or is right-to-left.
	 */
	final boolean isTableBidi(Table table) throws Exception
	{
		return isSameNodeOrRtl(table, table.getBidi());
	}

	final void applyTable(Table table) throws Exception
	{
		setDirection(table, table.getBidi());
	}

	final void applySection(Section section) throws Exception
	{
		setDirection(section, section.getPageSetup().getBidi());
	}

	/**
	 * Writes the language of a run when it differs from the current one and the direction of a
	 * run where it is needed.
	 *
	 * @param category the script category whose language id is used for left-to-right text
	 */
	final void applyFontLocale(Font font, int category) throws Exception
	{
		if (m_preserveBiDi)
		{
			// Right-to-left and complex script text uses the bidi language id.
			int locale = (!font.getBidi() && !font.getComplexScript())
					? font.getLocaleIdForCategory(category) : font.getLocaleIdBi();
			// writeLang never updates m_currentLocale, so every run whose locale differs from the
			// default gets its own lang, even when the previous run had the same one.
			if (locale != m_currentLocale)
				writeLang(locale);
		}

		// Runs need direction handling when they are right-to-left, inside a directed node, or
		// follow a right-to-left run; m_inRtl marks such a run written outside any directed node.
		if (font.getBidi() || m_currentNode != null || m_inRtl)
		{
			// Any directed node counts as inherited right-to-left here. Inside one, only
			// left-to-right runs get a dir attribute of their own; outside, only right-to-left
			// runs do.
			switchDirection(font.getBidi(), m_currentNode != null);
			m_inRtl = font.getBidi() && m_currentNode == null;
		}
	}

	/**
	 * Takes the default language from the first style of the document (1033 without one) and
	 * writes it.
	 */
	final void initDefaultLocale() throws Exception
	{
		m_currentLocale = 1033;

		Style normalStyle;
		// Only a non-null first style overrides the 1033 fallback.
		if ((normalStyle = m_doc.getStyles().get(0)) != null)
			m_currentLocale = normalStyle.getFont().getLocaleIdForCategory(3);

		writeLang(m_currentLocale);
	}

	private boolean isSameNodeOrRtl(Node node, boolean direction)
	{
		return isSameOrAncestor(m_currentNode, node) || direction;
	}

	/**
	 * True when node is ancestor itself or lies inside it; a null ancestor contains nothing.
	 */
	private static boolean isSameOrAncestor(Node ancestor, Node node)
	{
		if (ancestor == null)
			return false;
		// Climbs from node through its parents, so the cost grows with node's depth; a null node
		// gives false.
		for (Node n = node; n != null; n = n.getParentNode())
		{
			if (n == ancestor)
				return true;
		}
		return false;
	}

	/**
	 * A node outside the directed subtree becomes the new directed node only if right-to-left; a
	 * left-to-right one clears it. dir is written only for the directed node or its descendants.
	 */
	private void setDirection(Node node, boolean direction)
	{
		// For example, with a right-to-left section current, a left-to-right paragraph inside it
		// keeps the section current and is written with dir="ltr". A left-to-right table outside
		// the section clears the current node and gets no dir at all.
		if (!isSameOrAncestor(m_currentNode, node))
			m_currentNode = direction ? node : null;

		if (isSameOrAncestor(m_currentNode, node))
			m_writer.getTreeBuilder().addAttribute("dir", direction ? "rtl" : "ltr");

		// Any block-level change resets run tracking, so the first run after it never gets a
		// separating span.
		m_inRtl = false;
		m_runDirection = 0;
	}

	private void switchDirection(boolean direction, boolean inheritedRtl)
	{
		String dirString = direction ? "rtl" : "ltr";

		if (direction != inheritedRtl)
			m_writer.getTreeBuilder().addAttribute("dir", dirString);

		// When the run direction changes, a span holding only a direction mark is placed between
		// the runs, so neutral characters at the boundary keep their side.
		if (needsSpan(m_runDirection, direction))
		{
			TreeBuilder builder = m_writer.getTreeBuilder();
			builder.openElement("span", 0);
			builder.addAttribute("dir", dirString);
			builder.addText(direction ? "\u200F" : "\u200E");
			builder.endElement("span");
		}

		// 0 = none, 1 = left-to-right, 2 = right-to-left.
		m_runDirection = direction ? 2 : 1;
	}

	/**
	 * True only when a previous run exists and its direction differs, e.g. old 2 with a
	 * left-to-right run; old 0 always gives false.
	 */
	private static boolean needsSpan(int oldDirection, boolean directionCurrent)
	{
		return oldDirection != 0 && (oldDirection == 2) != directionCurrent;
	}

	/**
	 * Writes the lang attribute of the current element. The current locale stays the document's,
	 * since the attribute covers this element only.
	 */
	private void writeLang(int locale)
	{
		// Locales with no language tag, and "no proofing", produce no lang attribute.
		if (locale == BooleanParser.LANGUAGE_NONE)
			return;
		String lang = BooleanParser.formatLocaleId(locale, true);
		if (StringUtil2.isNotEmpty(lang))
			m_writer.getTreeBuilder().addAttribute("lang", lang);
	}

	private DocumentBase m_doc;
	private boolean m_preserveBiDi;
	private PackageWriter m_writer;
	private Node m_currentNode;
	private int m_runDirection;
	private boolean m_inRtl;
	private int m_currentLocale;
}
