/*
 * Parses HTML into a normalized DOM tree. Stream input is read through a reader with the given
 * encoding; string input is first encoded as UTF-8 and read back the same way. Either path reads
 * the text fully, tokenizes it with a feature registry, builds the tree and normalizes it. The
 * constructor also walks the tree for a content-language meta element.
 */
package com.drarorel.tika.asp.words;

final class LanguageDocument {
	static LanguageDocument loadFromStream(com.drarorel.tika.asp.words.internal.InputSource stream,
			com.drarorel.tika.asp.words.internal.Encodings encoding, FeatureRegistry styles, boolean completeDocument)
			throws Exception {
		return loadFromReader(
				new com.drarorel.tika.asp.words.internal.InputSourceReader(stream, encoding), styles, completeDocument);
	}

	static LanguageDocument loadFromText(String text) throws Exception {
		// Uses a fresh FeatureRegistry and completeDocument false.
		return loadFromString(text, new FeatureRegistry(), false);
	}

	static LanguageDocument loadFromString(String text, FeatureRegistry styles, boolean completeDocument)
			throws Exception {
		com.drarorel.tika.asp.words.internal.InputSourceReader reader = new com.drarorel.tika.asp.words.internal.InputSourceReader(new com.drarorel.tika.asp.words.internal.ByteBuffer2(com.drarorel.tika.asp.words.internal.Encodings.getUtf8().getBytes(text)), com.drarorel.tika.asp.words.internal.Encodings.getUtf8());
		// The reader is closed even when tokenizing or tree building throws.
		try {
			return loadFromReader(reader, styles, completeDocument);
		} finally {
			reader.close();
		}
	}

	final HtmlDomElement getRoot() {
		return root;
	}

	final int getDepth() {
		return depth;
	}

	private HtmlDomElement root;
	private int depth;

	LanguageDocument(HtmlDomElement root, int paragraphCount) {
		this.root = root;
		this.depth = paragraphCount;

		findLanguage(this.root);
	}

	private static LanguageDocument loadFromReader(com.drarorel.tika.asp.words.internal.InputSourceReader reader, FeatureRegistry styles,
			boolean completeDocument) throws Exception {
		HtmlTokenizer tokenizer = new HtmlTokenizer(reader.readToEnd(), styles);
		LanguageDocument document = HtmlTreeBuilder.build(tokenizer, completeDocument);
		document.getRoot().normalize();
		return document;
	}

	/**
	 * Keeps the last non-empty value found while descending into meta elements, so a later meta
	 * element overrides an earlier one; with no match the result stays empty.
	 */
	private static String findLanguage(HtmlDomElement root) {
		String language = "";
		HtmlTreeWalker walker = new HtmlTreeWalker(root);
		while (walker.moveNext()) {
			HtmlDomElement element = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(walker.getCurrent(), HtmlDomElement.class);
			if (walker.isDescending() && element != null) {
				String newLanguage = getLanguageFromMeta(element);
				if (!com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(newLanguage, "")) {
					language = newLanguage;
				}
			}
		}
		return language;
	}

	/**
	 * Only a meta element whose http-equiv equals content-language, ignoring case, and that has a
	 * content attribute yields a value; anything else, or content holding a comma, gives an empty
	 * string.
	 */
	private static String getLanguageFromMeta(HtmlDomElement element) {
		String language;
		if (!("meta".equals(element.getName()))) {
			return "";
		}

		DomAttribute attribute = element.getAttributeMap().findAttribute("http-equiv");
		if (attribute == null || !com.drarorel.tika.asp.words.internal.MessageFormatter.equalsIgnoreCase(attribute.getValue(), "content-language")) {
			return "";
		}

		attribute = element.getAttributeMap().findAttribute("content");
		if (attribute == null) {
			return "";
		}

		language = attribute.getValue();

		if (com.drarorel.tika.asp.words.internal.StringUtil2.contains(language, ",", false)) {
			return "";
		}

		// Leading whitespace is skipped and the next run of non-whitespace is returned. For
		// example, content "  en-US x" gives end 2 and len 5, returning "en-US".
		int end = 0;

		while (end < language.length() && CssValueParser.isWhitespaceChar(language.charAt(end))) {
			end++;
		}

		int len = 0;
		while (end + len < language.length() && !CssValueParser.isWhitespaceChar(language.charAt(end + len))) {
			len++;
		}

		return language.substring(end, end + len);
	}

}
