/*
 * Reads one line at a time from a character source, stopping once the source position reaches
 * 1024. Each readLine moves the current line and its flag set into the previous slots and starts
 * an empty flag set, which matchers then fill through getCurrentFlags. hasContent judges the line
 * just before the current one by those saved flags. CR, LF and CRLF all end a line as "\n", and
 * tabs become four spaces.
 */
package tika.words;

import tika.words.internal.CharSource2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;
import tika.words.internal.UniqueSet;
import java.util.Iterator;

/**提供文本行的读取功能*/
final class LineReader2 {
	LineReader2(CharSource2 source) {
		this.source = source;
	}

	private CharSource2 source;
	private String previousLine;
	private String currentLine;
	private UniqueSet<Integer> currentFlags;
	private UniqueSet<Integer> previousFlags;
	private int charCount;

	final boolean readLine() throws Exception {
		this.previousLine = this.currentLine;
		this.previousFlags = this.currentFlags;
		this.currentFlags = new UniqueSet<Integer>();
		StringBuilder builder = new StringBuilder();
		while (this.canRead()) {
			char ch = this.source.readChar();
			// charCount is never reset, so it totals non-printable, non-control characters over
			// every line read.
			if ((PlainTextDetector.isNonPrintable(ch))
					&& (!PlainTextDetector.isControlChar(ch)))
				this.charCount += 1;
			switch (ch) {
			case '\r':
				builder.append('\n');
				// Folds CRLF into one break, while a lone CR still ends the line.
				this.consumeLineFeed('\n');
				this.currentLine = builder.toString();
				return true;
			case '\n':
				builder.append('\n');
				this.currentLine = builder.toString();
				return true;
			case '\t':
				// 制表符展开为四个空格
				CollectionUtil.append(builder,
						MessageFormatter.repeat(' ', 4));
				break;
			default:
				builder.append(ch);
			}
		}
		this.currentLine = builder.toString();
		// A trailing fragment without a break still counts as a line; false only when nothing at
		// all was read.
		return this.currentLine.length() > 0;
	}

	/**读取紧跟在CR之后的LF；若下一个字符不是LF则回退*/
	private void consumeLineFeed(char ch) throws Exception {
		if (this.canRead()) {
			char next = this.source.readChar();
			if ('\n' != next) {
				this.source.stepBack();
			}
		}
	}

	final String getLine() {
		return this.currentLine;
	}

	final boolean hasContent() {
		// True when there is no previous line, it was empty, or its flags contain a break type (3
		// or 6).
		return (StringUtil.isNullOrEmpty(this.previousLine))
				|| (hasBreak(previousFlags));
	}

	final boolean isEndOfInput() throws Exception {
		boolean result = false;
		boolean hasData = source.hasData();
		if (false == hasData) {
			result = true;
		}
		return result;
	}

	final UniqueSet<Integer> getCurrentFlags() {
		return this.currentFlags;
	}

	final UniqueSet<Integer> getPreviousFlags() {
		return this.previousFlags;
	}

	final int getCharCount() {
		return this.charCount;
	}

	final TextEncoding getPosition() {
		return this.source.getEncoding();
	}

	final long getAvailable() throws Exception {
		long length = this.source.getStream().getLength();
		// Capped at 1024, the same limit canRead puts on reading.
		long min = Math.min(length, 1024L);
		return min;
	}

	static final boolean hasBreak(UniqueSet<Integer> flags) {
		Iterator<Integer> iterator = flags.iterator();
		while (iterator.hasNext()) {
			int flag = iterator.next();
			if (isBreakFlag(flag))
				return true;
		}
		return false;
	}

	private static boolean isBreakFlag(int flag) {
		return (3 == flag) || (6 == flag);
	}

	/**读取位置未超过1024且仍有数据可读时返回true*/
	private boolean canRead() throws Exception {
		if (source.getPosition() >= 1024) {
			return false;
		}

		if (!source.hasData()) {
			// Refill once before reporting that no data remains.
			source.readMore();

			if (!source.hasData()) {
				return false;
			}
		}

		return true;
	}
}
