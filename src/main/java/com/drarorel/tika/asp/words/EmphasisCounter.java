/*
 * Counts closed inline spans in a line. Each asterisk, underscore, backtick or tilde toggles an
 * open flag, and each closing one adds to the count held by MarkdownPatternRule. The flags carry
 * over between calls and are cleared only when the reader reports a continued block.
 */
package com.drarorel.tika.asp.words;

final class EmphasisCounter extends MarkdownPatternRule {
	@Override
	protected final boolean matches(LineReader lineReader) {
		if (lineReader.isBlockContinued())
			reset();
		
		char prevChar = '\0';
		for (int i = 0; i < lineReader.getLineText().length(); i++) {
			char c;
			// A character equal to the previous one is skipped, so a run such as ** toggles only
			// once.
			if ((c = lineReader.getLineText().charAt(i)) != prevChar) {
				switch (c) {
				case '*':
					// An asterisk is ignored only when a backslash or slash comes before it and a
					// period comes right after it.
					if (prevChar != '\\' && prevChar != '/' || i + 1 >= lineReader
								.getLineText().length()
							|| lineReader.getLineText().charAt(i + 1) != '.') {
						if (inStrong) {
							int j = i;
							for (; j < lineReader.getLineText().length()
									&& lineReader.getLineText().charAt(j) == '*'; j++)
								;
							
							// A closing run of three or more asterisks counts 2, and a shorter run
							// counts 1. For ***, j stops at i + 3, which gives 2.
							int count = j - i > 2 ? 2 : 1;
							setCount(getCount() + count);
						}
						
						inStrong = !inStrong;
					}
					break;

				case '_':
					int nextIndex = com.drarorel.tika.asp.words.internal.StringUtil2.indexOf(lineReader
							.getLineText(), '_', i + 1);
					char nextChar = nextIndex == -1 ? '\0' : lineReader.getLineText().charAt(nextIndex);
					if (!MarkdownUtils.isAlnumPair(prevChar, nextChar)) {
						if (inItalic) {
							if (nextIndex == -1)
								nextIndex = lineReader.getLineText().length();
							
							// A closing underscore counts 2 when the next underscore, or the line
							// end, is more than two chars ahead, and 1 otherwise. In _ab_ the
							// closer at 3 has no later underscore, so 4 - 3 = 1.
							int k = nextIndex - i > 2 ? 2 : 1;
							setCount(getCount() + k);
						}
						
						inItalic = !inItalic;
					}
					break;

				case '`':
					if (inCode)
						setCount(getCount() + 1);
					
					inCode = !inCode;
					break;

				case '~':
					if (inStrike)
						setCount(getCount() + 1);
					
					inStrike = !inStrike;
					break;

				default:
					break;
				}
			
				prevChar = c;
			}
		}
		
		// The count is never cleared here, so it includes earlier lines.
		return getCount() > 0 ? true : false;
	}

	@Override
	protected final int getWeight() {
		return 1;
	}

	@Override
	protected final int getType() {
		return 2;
	}

	private void reset() {
		inStrong = false;
		inItalic = false;
		inCode = false;
		inStrike = false;
	}

	private boolean inStrong, inItalic, inCode, inStrike;
}
