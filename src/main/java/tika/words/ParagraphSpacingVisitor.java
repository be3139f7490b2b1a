/*
 * Turns relative paragraph attributes into absolute ones while walking a document. Document start
 * caches a base taken from attribute 190 of the style found by findStyle(0, false), or from the
 * default when no style is found. Section start caches a per-section value. Paragraph visits scale
 * each relative attribute by one of these bases or by attribute 190 resolved on the paragraph, so
 * both start visits must come before any paragraph visit.
 */
package tika.words;

import java.util.Iterator;

final class ParagraphSpacingVisitor extends DocumentVisitor {
	@Override
	public final int visitDocumentStart(Document doc) {
		baseIndent = computeBaseIndent(doc);
		return 0;
	}

	static int computeBaseIndent(Document document) {
		Style normal = document.getStyles().findStyle(0, false);
		int spaceDefault = normal != null ? (Integer) normal.getAttribute(190, true)
				: (Integer) PropertyCollection2.getDefaultAttribute(190);

		// Half of the converted value is the base for attributes 1155 and 1165.
		return tika.words.internal.CollectionUtil.convertUnits(spaceDefault) / 2;
	}

	@Override
	public final int visitSectionStart(Section section) {
		// Orientation 0 uses a fixed converted 12.0, and any other orientation uses the margin
		// value; this base scales 1205 and 1225.
		sectionIndent = section.getPageSetup().getOrientation() == 0
				? tika.words.internal.CollectionUtil.convertUnits(12.0)
				: section.getPageSetup().getMarginValue();

		return 0;
	}

	@Override
	public final int visitParagraphStart(Paragraph para) {
		applyIndentAttr(para, 1205, 1200);
		applyIndentAttr(para, 1225, 1220);
		applyIndentAttr(para, 1155, 1150);
		boolean changedA = applyIndentAttr(para, 1165, 1160);
		boolean changedB = applyIndentAttr(para, 1175, 1170);
		// The hanging adjustment reads 1170 through the paragraph, so it sees the value just
		// written when 1175 changed.
		if (changedB || changedA)
			applyHangingIndent(para.getParagraphProperties(), (Integer) para.fetchParaAttr(1170));

		return 0;
	}

	private boolean applyIndentAttr(Paragraph paragraph, int perAttr, int absAttr) {
		ParagraphProperties2 para = paragraph.getParagraphProperties();

		Object attrVal = para.get(perAttr);
		if (attrVal == null)
			return false;

		int relValue = (Integer) attrVal;
		// A missing or zero relative value leaves the absolute attribute untouched and reports no
		// change.
		if (relValue == 0)
			return false;

		int widthOrHeight = 0;

		switch (perAttr) {
		case 1155:
		case 1165:
			widthOrHeight = baseIndent;
			break;

		case 1175:
			int spaceValue = ((Integer) AttributeResolver.resolveAttr((AttributeHolder) paragraph, 190));
			widthOrHeight = spaceValue * 10;
			// The first inline child, if any, takes precedence over the paragraph.
			Iterator<?> childIterator = paragraph.getChildNodes().iterator();
			while (childIterator.hasNext()) {
				Node child = (Node) childIterator.next();
				InlineContext inline = tika.words.internal.CollectionUtil.castOrNull(child, InlineContext.class);
				if (inline != null) {
					spaceValue = ((Integer) AttributeResolver.resolveAttr(inline, 190));
					widthOrHeight = spaceValue * 10;
					break;
				}
			}
			break;

		case 1205:
		case 1225:
			widthOrHeight = sectionIndent;
			break;
		}

		// The relative value is divided by 100 before scaling: 150 against a base of 240 gives 1.5
		// × 240 = 360.
		int indent = (int) tika.words.internal.MathUtil2.roundValue((double) relValue / 100 * widthOrHeight);
		para.setAttribute(absAttr, indent);

		return true;
	}

	private static void applyHangingIndent(ParagraphProperties2 props, int hangingIndent) {
		/*
		 * Hanging Indent in terms of the First Line Indent
		 */
		if (hangingIndent >= 0) {
			// Zero or positive values need no first-line adjustment.
			return;
		}

		boolean isFirstIndent = (((Integer) props.getAttribute(1165)).intValue() != 0);
		int firstIndent = isFirstIndent ? props.getSpacingLeading() : 0;
		// Subtracting a negative value adds to the indent: a first indent of 0 with -200 stores
		// 200 in 1160.
		int newFirstIndent = firstIndent - hangingIndent;
		props.setAttribute(1160, (Integer) newFirstIndent);
	}

	/**
	 * This value holds until the first section is visited.
	 */
	private int sectionIndent = 12;
	private int baseIndent;
}
