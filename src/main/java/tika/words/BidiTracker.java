package tika.words;

import tika.words.internal.StringUtil;

/// 
/// Tracks bi-directional state while writing HTML.
/// 
final class BidiTracker
{
	/// 
	/// Creates a bi-di tracker for the given document and writer.
	/// 
	/// <param name="doc">Current document.</param>
	/// <param name="preserveBiDi">Whether bi-di attributes should be preserved.</param>
	/// <param name="writer">HTML writer to emit directives into.</param>
	BidiTracker(DocumentBase doc, boolean preserveBiDi, ExportSession writer)
	{
		m_writer = writer;
		m_doc = doc;
		m_preserveBiDi = preserveBiDi;
	}

	/// 
	/// Applies and tracks bi-directional attributes for a paragraph.
	/// 
	/// <param name="para">Paragraph to evaluate for bi-di state.</param>
	/// <param name="format">Frame format providing bi-di info.</param>
	final void applyParagraphBidi(Paragraph para, FrameProperties format)
	{
		// When a frame format is given, it decides the direction instead of the paragraph's own
		// properties.
		setDirection(para,
			((format != null) ? format.getBidi() : para.getParagraphProperties().getBidi()));
	}

	/// 
	/// Determines whether a direction applies to the table.
	/// 
	/// <returns>True if the table is the current direction node or is right-to-left.</returns>
	final boolean isTableRtl(Table table)
	{
		// Direction is read from the first row only, so the table must have at least one row.
		return isSameNodeOrRtl(table, table.getFirstRow().getTableFormat().
			getProperties().
			getBidi());
	}

	/// 
	/// Applies and tracks bi-directional attributes for a table.
	/// 
	/// <param name="table">Table to evaluate for bi-di state.</param>
	final void applyTableBidi(Table table)
	{
		setDirection(table, table.getFirstRow().
			getTableFormat().
			getProperties().
			getBidi());
	}

	/// 
	/// Applies and tracks bi-directional attributes for a section.
	/// 
	/// <param name="section">Section to evaluate for bi-di state.</param>
	final void applySectionBidi(Section section)
	{
		setDirection(section, section.getSectionProperties().getBidi());
	}

	/// 
	/// Applies and tracks bi-directional attributes for a font.
	/// 
	/// <param name="font">Font properties holding bi-di state.</param>
	/// <param name="category">Category passed to the locale lookup.</param>
	final void applyFontBidi(Font font, int category)
	{
		int locale = 0;
		if (m_preserveBiDi == true)
		{
			// Use the direction specific language ID.
			locale = (!font.getBidi() &&
				!font.getComplexScript()) ? font.getLocaleIdForCategory(category) : font.getLocaleIdBi();
			if (locale != m_currentLocale)
			{
				// Emit the language when it differs from the document default.
				writeLang(locale);
			}
		}

		// Runs need direction handling when they are right-to-left, inside a directed node, or
		// follow a right-to-left run; m_inRtl marks such a run written outside any directed node.
		if (font.getBidi() || m_currentNode != null || m_inRtl)
		{
			switchDirection(font.getBidi(), ((m_currentNode != null)));
			m_inRtl = (font.getBidi() && m_currentNode == null);
		}
	}

	/// 
	/// Initializes state from default document styles.
	/// 
	final void initLocale()
	{
		// This value is used when the document has no first style.
		m_currentLocale = 1033;

		// Use the first style of the document as the default locale source.
		Style normalStyle;
		if ((normalStyle = m_doc.getStyles().get(0)) != null)
		{
			m_currentLocale = normalStyle.getFont().getLocaleIdForCategory(3);
		}

		writeLang(m_currentLocale);
	}

	private boolean isSameNodeOrRtl(Node node, boolean direction)
	{
		// True when the node already carries the direction or is right-to-left.
		return CssUtils.isSameOrAncestor(m_currentNode, node) || direction == true;
	}

	/**
	 * A node outside the directed subtree becomes the new directed node only if right-to-left; a
	 * left-to-right one clears it. dir is written only for the directed node or its descendants.
	 */
	private void setDirection(Node node, boolean direction)
	{
		if (!CssUtils.isSameOrAncestor(m_currentNode, node))
		{
			m_currentNode = direction ? node : null;
		}

		if (CssUtils.isSameOrAncestor(m_currentNode, node))
		{
			m_writer.getCurrentNode().addProperty("dir", direction ? "rtl" : "ltr");
		}

		// Any block-level change resets run tracking, so the first run after it never gets a
		// separating span.
		m_inRtl = false;
		m_runDirection = 0;
	}

	private void switchDirection(boolean direction, boolean inheritedRtl)
	{
		String dirString = (direction == true) ? "rtl" : "ltr";

		if (direction != inheritedRtl)
		{
			m_writer.getCurrentNode().addProperty("dir", dirString);

		}

		// When the run direction changes, an empty span carrying the new dir and a marker is
		// placed between the runs.
		if (BidiTracker.needsSpan(m_runDirection, direction))
		{
			m_writer.getCurrentNode().openElement("span", 0);
			m_writer.getCurrentNode().addProperty("dir", dirString);
			m_writer.getCurrentNode().getContentWriter().appendMarker(1);
			m_writer.getCurrentNode().closeNamedElement("span");
		}

		// 0 = none, 1 = left-to-right, 2 = right-to-left.
		m_runDirection = (direction == true) ? 2 : 1;
	}

	/**
	 * True only when a previous run exists and its direction differs, e.g. old 2 with a
	 * left-to-right run; old 0 always gives false.
	 */
	private static boolean needsSpan(int oldDirection, boolean directionCurrent)
	{
		return oldDirection != 0 &&
			oldDirection == 2 != directionCurrent;
	}

	private void writeLang(int currentLocale)
	{
		String lang;

		// Locales with no language tag produce no lang attribute.
		if (StringUtil.hasText(lang = ValueParser.toLanguageTag(currentLocale)))
		{
			m_writer.getCurrentNode().addProperty("lang", lang);
		}
	}

	private DocumentBase m_doc;
	private boolean m_preserveBiDi;
	private ExportSession m_writer;
	private Node m_currentNode;
	private int m_runDirection;
	private boolean m_inRtl;
	private int m_currentLocale;
}
