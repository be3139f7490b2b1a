package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.Iterator;

/**
 * Turns percentage indents into absolute ones, based on a per-document base indent and a
 * per-section default.
 */
final class IndentNormalizer extends DocumentVisitor
{
	/**
	 * Replaced at the start of every section, so this initial value is used only before the first
	 * one.
	 */
	private int defaultIndent = 12;

	private int baseIndent;

	@Override
	public final int visitDocumentStart(Document doc)
	{
		// Half the converted font size of style 0, or of the default when that style is missing;
		// e.g. 24 after conversion gives 12.
		baseIndent = computeBaseIndent(doc);

		return 0;
	}

	/** 
	 Computes base indent.
	*/
	static int computeBaseIndent(Document doc)
	{
		Style normalStyle = doc.getStyles().getByIdentifier(0, false);

		// Take the attribute from the style, or the default value if there is no such style
		int fontSize = normalStyle != null ? (Integer)normalStyle.resolveAttr(190, true) : (Integer)RunAttrCollection.getDefaultAttr(190);

		return NodeUtils.toTwips(fontSize) / 2;
	}

	@Override
	public final int visitSectionStart(Section section)
	{
		// Mode 0 uses a fixed value of 12
		defaultIndent = (section.getSectionProperties().getIndentMode() == 0) ? NodeUtils.toTwips(12.0) : section.getSectionProperties().getIndent();

		return 0;

	}

	@Override
	public final int visitParagraphStart(Paragraph para)
	{
		boolean prevUpdated, curUpdated;

		applyIndent(para, 1205, 1200);
		applyIndent(para, 1225, 1220);
		applyIndent(para, 1155, 1150);

		// Only the 1165 and 1175 updates decide whether a negative first-line indent must be
		// compensated.
		curUpdated = applyIndent(para, 1165, 1160);

		prevUpdated = applyIndent(para, 1175, 1170);

		// Compensate a negative first-line indent in the left indent
		if (prevUpdated || curUpdated)
		{
			// Reads 1170 after the updates above, so it sees the freshly computed first-line
			// indent.
			IndentNormalizer.fixNegativeIndent(para.getParagraphProperties(), (Integer)para.fetchParaAttr(1170));
		}

		return 0;
	}

	// Returns true if para attribute indent is updated

	private boolean applyIndent(Paragraph para, int indentKey, int computedIndentKey)
	{
		ParagraphAttrCollection props = para.getParagraphProperties();

		Object indentObj;

		if ((indentObj = props.get(indentKey)) == null)
		{
			return false;
		}

		// Percentage of the base chosen below, rounded; e.g. 150 with a base of 240 gives 360.
		int indentPer = (Integer)indentObj;

		// A zero percentage needs no update

		if (indentPer == 0)
		{
			return false;
		}

		// Keys not listed below keep a base of 0, so their computed value becomes 0.
		int indent = 0;

		// Set base indent according to the indent type

		switch (indentKey)
		{
			case 1155:
			case 1165:
				indent = baseIndent;
				break;
			case 1175:
				// Based on the attribute of the paragraph, or of its first marker node
				int fontSize = (Integer)com.drarorel.tika.asp.words.NodeUtils.fetchAttr(para, 190);
				// The paragraph font size times 10 is used unless a marker child exists; the first
				// marker found wins.
				indent = fontSize * 10;

				Iterator iterator = para.getChildNodes().iterator();
				while (iterator.hasNext())
				{
					MarkerNode markerNode;
					if ((markerNode = NodeUtils.tryCast((Node)iterator.next(), MarkerNode.class)) != null)
					{
						fontSize = (Integer)com.drarorel.tika.asp.words.NodeUtils.fetchAttr(markerNode, 190);
						indent = fontSize * 10;
						break;
					}
				}

				break;
			case 1205:
			case 1225:
				indent = defaultIndent;
				break;
		}

		// Apply non-zero percentage for indentation

		props.setLocal(computedIndentKey, (int)MathUtil.round(indentPer / 100.0 * indent));

		return true; // Set updated flag for indentation
	}

	/** 
	 Increase left indent to display first-line indent properly.
	*/
	private static void fixNegativeIndent(ParagraphAttrCollection props, int firstLineIndent)
	{
		if (firstLineIndent < 0)
		{
			boolean hasLeftIndentExceptions = (Integer)props.getValueOrDefault(1165) != 0;

			int leftIndent = hasLeftIndentExceptions ? props.getLeftIndent() : 0;

			// e.g. left 0 and first-line -360 gives 360. When 1165 resolves to 0, the current left
			// indent is ignored.
			props.setLocal(1160, leftIndent - firstLineIndent);
		}
	}
}
