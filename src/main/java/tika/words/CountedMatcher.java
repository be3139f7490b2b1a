/*
 * Base for matchers that test one line: tryMatch resets the count, runs the subclass match, and on
 * success adds the subclass type to the reader's current-line flags. getWeight multiplies the
 * count by a subclass factor.
 */
package tika.words;

/** 计数匹配器的基类 */
abstract class CountedMatcher {

	/**重置计数并尝试匹配当前行；匹配成功时把getType()加入当前行的标志并返回true*/
	final boolean tryMatch(LineReader2 reader) throws Exception {
		// Reset first so a count left from an earlier line never carries into this attempt.
		this.setCount(0);

		if (this.matches(reader)) {
			reader.getCurrentFlags().add(this.getType());
			return true;
		} else {
			return false;
		}
	}

	/**尝试匹配当前行，匹配成功返回true*/
	protected abstract boolean matches(LineReader2 reader) throws Exception;

	private int count = 0;

	final int getCount() {
		return count;
	}

	final void setCount(int count) {
		this.count = count;
	}

	final int getWeight() {
		return getCount() * getWeightFactor();
	}

	/** 获取匹配类型标识*/
	protected abstract int getType();

	/** 获取权重系数值*/
	protected abstract int getWeightFactor();
}
