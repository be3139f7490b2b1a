package tika.words;

import tika.words.internal.CollectionUtil;

abstract class MultiLineText extends FieldTextBuilder {

	@Override
	final void flushField() {
		String text = this.buildText();
		this.appendText(text, false);
		this.getTextList().clear();
		this.clearParts();
	}

	@Override
	protected String buildText() {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < this.getTextList().size(); i++) {
			CollectionUtil.appendString(sb, (String) this.getTextList().get(i));
			if (i < this.getTextList().size() - 1) {
				sb.append('\u000b');
			}
		}

		return sb.toString();
	}

	@Override
	final int getWidth() {
		return 2;
	}
}
