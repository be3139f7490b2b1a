/*
 * Copies direct paragraph values into keys chosen by the paragraph's direction. A direct value
 * under 1620, 1630 or 1640 is written to one of two target keys, picked by whether the paragraph
 * is bidi. A direct 1610 value goes to 1020, and is first passed through toggleDirection for bidi
 * paragraphs. adjustParagraphStyles does this for every style of type 1. normalizeBidi fills 4010
 * on a property collection in a similar way.
 */
package tika.words;

import java.util.Iterator;

final class ParaIndentFixer {
	private ParaIndentFixer(ParaAttrSource source) {
		paraAttrs = source;
	}

	static void adjustParagraphStyles(StyleCollection collection) {
		for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
			Style style;
			if ((style = (Style) iterator.next()).getType() == 1) {
				adjustParagraphAttrs(style);
			}
		}
	}

	/**
	 * A new fixer is made for each source, so the cached bidi flag belongs to that source alone.
	 */
	static void adjustParagraphAttrs(ParaAttrSource source) {
		ParaIndentFixer fixer;
		(fixer = new ParaIndentFixer(source)).adjustIndent(1620, 1160, 1150);

		fixer.adjustIndent(1630, 1150, 1160);

		fixer.adjustIndent(1640, 1170, 1170);

		fixer.adjustNumberingIndent();
	}

	// Copies a direct attribute to the key that matches the paragraph direction.
	private void adjustIndent(int sourceKey, int ltrKey, int rtlKey) {
		Object value;
		if ((value = paraAttrs.getDirectParaAttr(sourceKey)) == null) {
			return;
		}

		// Example: for adjustIndent(1620, 1160, 1150) a bidi paragraph gets the value under 1150
		// and any other paragraph gets it under 1160.
		int targetKey = isBidiParagraph() ? rtlKey : ltrKey;
		paraAttrs.setParaAttr(targetKey, value);
	}

	private void adjustNumberingIndent() {
		Object value;
		if ((value = paraAttrs.getDirectParaAttr(1610)) == null) {
			return;
		}
		if (isBidiParagraph()) {
			value = ParaPropertyCollection.toggleDirection((Integer) value);
		}
		paraAttrs.setParaAttr(1020, value);
	}

	/**
	 * An existing 4010 is left alone. Otherwise the value starts from 5101; a present 5111 is
	 * copied to 4380, and for a bidi collection with no 5101 the default for 4010 is used.
	 */
	static void normalizeBidi(PropertyCollection props) {
		if (props.get(4010) != null) {
			return;
		}

		Object bidiVisual;
		Object value = props.get(5101);

		if ((bidiVisual = props.get(5111)) != null) {
			props.setAttr(4380, (Boolean) bidiVisual);
			if ((value == null) && (props.getBidi())) {
				value = PropertyCollection.getDefaultAttribute(4010);
			}
		}

		if (value == null) {
			return;
		}
		if (props.getBidi()) {
			value = PropertyCollection.toggleDirection((Integer) value);
		}
		props.setAttr(4010, value);
	}

	/**
	 * Attribute 1560 is read on the first call only and must come back as a Boolean.
	 */
	private boolean isBidiParagraph() {
		if (!bidiLoaded) {
			bidiValue = ((Boolean) paraAttrs.fetchParaAttr(1560))
					.booleanValue();

			bidiLoaded = true;
		}
		return bidiValue;
	}

	private ParaAttrSource paraAttrs;
	private boolean bidiLoaded;
	private boolean bidiValue;
}
