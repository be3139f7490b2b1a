/*
 * Reads footnote content through the shared body-element reader, handing all its helper readers to
 * the base class; tables go to TableReader2, comments to AnnotationReader, and each note it
 * creates is a Footnote entered on the element before being returned.
 */
package tika.words;

final class FootnoteContentHandler extends BodyElementReader {

	
	FootnoteContentHandler(ElementVisitor context,
			RunPropertiesParser runPropHandler,
			ParagraphHandler paragraphHandler,
			NoFieldFilter fieldCodeCleaner,
			FieldInstructionWriter fieldInstrWriter,
			HyperlinkReader hyperlinkHandler,
			ShapeCollector2 inlineShapeHandler) {
		super(context, runPropHandler, paragraphHandler, fieldCodeCleaner,
				fieldInstrWriter, hyperlinkHandler, inlineShapeHandler);
	}
	
	@Override
	protected final boolean isNoteTag(String localName, Element2 element,
			RunProperties2 runPr) {
		// Returning false for every tag means no tag inside footnote content is treated as a note
		// reference.
		return false;
	}
	
	@Override
	protected final void readTableContent(Element2 element) throws Exception {
		TableReader2.readTable(element);
	}

	@Override
	protected final Footnote createNote(Element2 element, int category,
			int id, RunProperties2 runPr) throws Exception {
		Footnote f = new Footnote(element.getDocument(), id, true, null, runPr);
		BodyReader2 runHandler = WordReaders.getRunHandler();
		
		element.enterNote(f);
		return f;
	}

	@Override
	protected final Comment createComment(Element2 element, RunProperties2 runPr)
			throws Exception {
		return AnnotationReader.readComment(runPr, element);
	}
}
