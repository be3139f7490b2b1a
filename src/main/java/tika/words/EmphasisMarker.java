/*
 * Emphasis span whose delimiter starts as "**" and switches to "__" when the surrounding character
 * code is 1, which also permits overlap.
 */
package tika.words;

/** 强调标识符 */
final class EmphasisMarker extends MarkupSpan {

	/**@param source 存放输出文本的字符串实例
	 * @param run 定义文档片段 */
	EmphasisMarker(StringBuilderList source, Run run) {
		super(source);
		this.setFromRun(run);
	}

	@Override
	final boolean allowsOverlap() {
		if (getSurroundingChar() != 1) {
			return false;
		} else {
			// Checked so the text is rewritten only on the first switch.
			if (!"__".equals(this.marker)) {
				this.marker = "__";
				this.replaceText(this.marker);
			}
			return true;
		}
	}

	@Override
	protected final int getRunType() {
		return 60;
	}

	@Override
	protected final String getDelimiter() {
		return this.marker;
	}

	private String marker = "**";
}
