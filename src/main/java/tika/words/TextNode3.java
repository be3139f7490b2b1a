/*
 * Span holding one text string that always reports length 1. Copies carry the same text. Width is
 * zero when the string starts with a directional control character and otherwise comes from the
 * context's measurer.
 */
package tika.words;

final class TextNode3 extends Span {
	TextNode3(String text) {
		m_text = text;
	}

	@Override
	final Span getNextPart2() throws Exception {
		TextNode3 result = new TextNode3(getText());
		addChild(result);

		return result;
	}

	@Override
	final int getTypeCode() {
		return 9754;
	}

	@Override
	final int getLength() {
		return 1;
	}

	@Override
	final String getText() {
		return m_text;
	}

	/**
	 * 返回宽度
	 */
	@Override
	final int getWidth3() {
		// bidirectional marks and embedding controls have no width
		switch (m_text.charAt(0)) {
		// Only the first character is checked, so a string that starts with one of these marks and
		// has more text still gets width 0.
		case (char) 8236:
		case (char) 8237:
		case (char) 8238:
		case (char) 1564:
		case (char) 8234:
		case (char) 8235:
		case (char) 8206:
		case (char) 8207:
			return 0;
		}

		return getContext().getMeasurer().measure(m_text);
	}

	private String m_text;
}
