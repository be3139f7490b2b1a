package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Collection;

import com.drarorel.tika.asp.words.internal.LangUtil;

final class WordSplitter {
	WordSplitter(String text, WordBreakOptions options) {
		this.text = text;
		this.options = options;
		containsSpecial = options.initialSpecial;
	}

	final ArrayList<String> split() {
		NodeUtils.requireNotNull(text, "text");

		ArrayList<String> tokens = new ArrayList<String>();

		if (text.length() == 1) {
			com.drarorel.tika.asp.words.internal.NodeUtils.addToList(tokens, text);
			containsSpecial |= StyleUtils.isComplexScript(text.charAt(0));
			return tokens;
		}

		int tokenStart = 0;
		int tokenLength = 0;
		for (int i = 0; i < text.length(); i++) {
			containsSpecial |= StyleUtils.isComplexScript(text.charAt(i));
			tokenLength++;

			// A token that reaches the length limit is always cut here
			if (tokenLength < 16382) {
				switch (text.charAt(i)) {
					case ' ':
						boolean isFirstSpaceChar = isRunOf(2);
						resetState(2);
						if (isFirstSpaceChar) {
							continue;
						}
						break;

					case '\u0002':
					case '\u0005':
					case '\n':
					case '\u001e':
					case '\u001f':
					case '\u00a0':
					case '\u061c':
					case '\u2002':
					case '\u2003':
					case '\u2005':
					case '\u200b':
					case '\u200c':
					case '\u200d':
					case '\u200e':
					case '\u200f':
					case '\u2013':
					case '\u2014':
					case '\u202a':
					case '\u202b':
					case '\u202c':
					case '\u202d':
					case '\u202e':
					case '\u2066':
					case '\u2067':
					case '\u2068':
					case '\u2069':
					case '\u3000':
					case '\ufeff':
						resetState(3);
						if (i == 0) {
							continue;
						}
						break;

					default:
						if (shouldBreakAt(i)) {
							break;
						}
						continue;
				}
			}

			tokenLength = 0;
			addToken(text, tokens, tokenStart, i - 1);
			tokenStart = i;
		}

		addToken(text, tokens, tokenStart, text.length() - 1);

		return tokens;
	}

	private boolean shouldBreakAt(int pos) {
		char c = text.charAt(pos);
		boolean tocNeedsResize = false;
		boolean isDefinedOnFont = false;
		boolean isAffectedBySpecials = false;
		int scriptClass = BreakClassUtils.getBreakClass(c);
		boolean isLetter = StyleUtils.isComplexScript(c);

		if (options.breakOnCase) {
			tocNeedsResize = Character.isLowerCase(c);
		}

		if (options.breakOnFont) {
			isDefinedOnFont = CharTypes.containsChar(options.font.getName(), c);
		}

		if (options.breakOnScript || options.breakOnCharClass) {
			isAffectedBySpecials = CharTypes.isCompressiblePunct(c) || NodeUtils.isBreakingChar(c);
		}

		boolean isComplexScript = !options.font.getComplexScript()
				&& StyleUtils.getCharacterCategory(c, options.font) == 1;
		boolean isHalfWidthForm = CharTypes.isHalfwidthForm(c);
		boolean isControlChar = c == '\0';

		boolean shouldBreak = !isRunOf(1);
		if (!shouldBreak && pos > 0) {
			char cPrev = text.charAt(pos - 1);

			shouldBreak = (options.breakOnCase && tocNeedsResize != prevLower)
					|| (options.breakOnFont && isDefinedOnFont != prevFont)
					|| isComplexScript != prevComplex
					|| isControlChar != prevNull
					|| (options.breakOnType && isHalfWidthForm != prevType)
					|| (options.breakOnScript && (isAffectedBySpecials || prevSpecial))
					|| (options.breakOnCharClass && (isAffectedBySpecials || prevSpecial))
					|| (needsSpecialBreak() && !sameWordClass(cPrev, c))
					|| !sameRun(prevScriptClass, prevAlpha, scriptClass, isLetter);
		}

		runLength = 1;
		prevLower = tocNeedsResize;
		prevFont = isDefinedOnFont;
		prevComplex = isComplexScript;
		prevType = isHalfWidthForm;
		prevSpecial = isAffectedBySpecials;
		prevNull = isControlChar;

		if (shouldBreak || pos == 0) {
			prevScriptClass = scriptClass;
			prevAlpha = isLetter;
		} else if (BreakClassUtils.isWeakClass(prevScriptClass)
				&& BreakClassUtils.isStrongClass(scriptClass)) {

			prevScriptClass = scriptClass;
		}
		return shouldBreak;
	}

	private static boolean sameRun(int scriptType, boolean isAlphaChar, int currentScriptType,
			boolean isAlphaCharCurrent) {
		if (scriptType == currentScriptType && isAlphaChar == isAlphaCharCurrent) {
			return true;
		}

		if (BreakClassUtils.isTransparentClass(currentScriptType)) {
			return true;
		}

		if (BreakClassUtils.isTransparentClass(scriptType)
				&& !BreakClassUtils.isTransparentClass(currentScriptType)) {
			return false;
		}

		boolean sameScriptFamily = BreakClassUtils.isTransparentClass(scriptType)
				|| (BreakClassUtils.isWeakClass(scriptType) || BreakClassUtils.isWeakClass(currentScriptType));
		return isAlphaChar == isAlphaCharCurrent && sameScriptFamily;
	}

	private boolean sameWordClass(char cPrev, char cCurrent) {
		boolean isWordContinuation = LangUtil.charKind(cPrev) == LangUtil.charKind(cCurrent)
				&& Character.isDigit(cPrev) == Character.isDigit(cCurrent)
				&& LangUtil.charSubKind(cPrev) == LangUtil.charSubKind(cCurrent);

		if (!isWordContinuation) {
			return false;
		}

		boolean isInSpecialSet = LangUtil.isInSet(cCurrent, NodeUtils.getBreakChars(options.languageId))
				|| LangUtil.isInSet(cPrev, NodeUtils.getBreakChars(options.languageId));

		if (isInSpecialSet) {
			return false;
		}
		return true;
	}

	private void resetState(int wordLength) {
		runLength = wordLength;

		prevLower = false;
		prevFont = false;
		prevComplex = false;
		prevType = false;
		prevSpecial = false;
		prevNull = false;

		prevScriptClass = 1517976186;
		prevAlpha = false;
	}

	final boolean hasSpecial() {
		return containsSpecial;
	}

	private boolean needsSpecialBreak() {
		return options.honorSpecials || containsSpecial;
	}

	private boolean isRunOf(int wordLength) {
		return runLength == 0 || runLength == wordLength;
	}

	private static void addToken(String fullString, Collection<String> words, int startIndex, int endIndex) {
		int newWordLength = startIndex == 0 && endIndex + 1 == fullString.length()
				? fullString.length()
				: endIndex - startIndex + 1;
		String str = startIndex == 0 && newWordLength == fullString.length()
				? fullString
				: fullString.charAt(startIndex) == ' '
						? SpacesEntity.getSpaces(newWordLength)
						: fullString.substring(startIndex, startIndex + newWordLength);

		words.add(str);
	}

	private String text;

	private WordBreakOptions options;

	private boolean prevLower;

	private boolean prevFont;

	private boolean prevComplex;

	private boolean prevType;

	private boolean prevSpecial;

	private boolean prevNull;

	private boolean prevAlpha;

	private boolean containsSpecial;

	private int runLength = 0;

	private int prevScriptClass = 1517976186;
}
