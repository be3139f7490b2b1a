package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Handles the annotation element.
 */
final class AnnotationTagHandler extends ChangeReader {

	private static final KeywordTable tagIndex = new KeywordTable("annotation");

	/**
	 * setHandler must be called before a wx:annotation is read by processChangeElement.
	 * processChangeAttribute uses a static method and does not need it.
	 */
	private AnnotationDispatcher handler;

	AnnotationTagHandler(RunPropertiesReader runPropertiesReader, HeaderFooterParser headerFooters) {
		super(runPropertiesReader, headerFooters);
	}

	@Override
	protected final boolean processChangeElement(String localName, Element2 parentParser, ParagraphProperties2 paragraphProperties1, PropertyCollection2 runProperties1)

			throws Exception {
		// Other tags return false so that the caller handles them.
		switch (tagIndex.indexOf(localName)) {
		case 0: // wx:annotation
		{
			handler.readRevisionContent(parentParser, paragraphProperties1,
					runProperties1);
			return true;
		}

		default:
			return false;
		}
	}

	@Override
	protected final boolean processChangeAttribute(String localName, XmlReader nodeBuilder, ParagraphProperties2 wordAttributes)
	{
		switch (tagIndex.indexOf(localName)) {
		case 0: // wx:annotation
			AnnotationDispatcher.readRevisionRun(wordAttributes, (KnownNamespaceElement) nodeBuilder);
			return true;
		default:
			return false;
		}
	}

	final void setHandler(AnnotationDispatcher handler) {
		this.handler = handler;
	}
}
