package tika.words;

abstract class BaseStyleVisitor extends DocumentVisitor {
	/**
	 * Document defaults are processed before any node, so node-level properties come after them.
	 * The content-control children follow the body, and document settings come last.
	 */
	protected final void traverseDocument(DocumentBase document) throws Exception {
		this.processRunProperties(document.getStyles().getDefaultRunProps());
		this.processParagraphProperties(document.getStyles().getDefaultParagraphProps());
		document.accept(this);
		this.visitChildren(document);
		this.processSectionProperties(document.getThemeHolder());
	}

	protected abstract void processRunProperties(PropertyCollection2 runProps);

	protected abstract void processParagraphProperties(FrameProperties paragraphProps);

	protected abstract void processRowProperties(PropertyCollection rowProps);

	protected abstract void processSectionProperties(DocumentSettings settings);

	@Override
	public int visitParagraphStart(Paragraph paragraph) {
		// Each node's own property collections are processed first. If a collection carries
		// attributes, the stored attribute value is processed too, cast to the same collection
		// type.
		this.processParagraphProperties(paragraph.getParagraphProps());
		this.processRunProperties(paragraph.getMarkRunProps());
		if (paragraph.getParagraphProps().hasAttributes()) {
			this.processParagraphProperties((FrameProperties) paragraph.getParagraphProps().getAttrCollection().getAttrValue());
		}

		if (paragraph.getMarkRunProps().hasAttributes()) {
			this.processRunProperties((PropertyCollection2) paragraph.getMarkRunProps().getAttrCollection().getAttrValue());
		}

		return 0;
	}

	@Override
	public int visitRun(Run run) {
		this.processRunProperties(run.getRunProps());
		if (run.getRunProps().hasAttributes()) {
			this.processRunProperties((PropertyCollection2) run.getRunProps().getAttrCollection().getAttrValue());
		}

		return 0;
	}

	@Override
	public int visitRowStart(Row row) {
		this.processRowProperties(row.getRowProps());
		return 0;
	}

	@Override
	public int visitSpecialChar(SpecialChar specialChar) {
		this.processRunProperties(specialChar.getRunProps());
		return 0;
	}

	@Override
	public int visitFootnoteStart(Footnote footnote) {
		this.processRunProperties(footnote.getRunProps());
		return 0;
	}

	@Override
	public int visitFieldStart(FieldStart fieldStart) {
		this.processRunProperties(fieldStart.getRunProps());
		return 0;
	}

	@Override
	public int visitFieldSeparator(FieldSeparator fieldSeparator) {
		this.processRunProperties(fieldSeparator.getRunProps());
		return 0;
	}

	@Override
	public int visitFieldEnd(FieldEnd fieldEnd) {
		this.processRunProperties(fieldEnd.getRunProps());
		return 0;
	}

	@Override
	public int visitFormField(FormField formField) {
		this.processRunProperties(formField.getRunProps());
		return 0;
	}

	@Override
	public int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) {
		// Both the tag's run attributes and its end-character attributes are reported.
		this.processRunProperties(sdt.getRunAttributes());
		this.processRunProperties(sdt.getEndCharacterAttributes());
		return 0;
	}

	@Override
	public int visitShapeStart(Shape shape) {
		this.processRunProperties(shape.getRunAttrs());
		return 0;
	}

	/**
	 * Nodes held by the content-control holder are visited in a separate pass after the main
	 * document traversal.
	 */
	private void visitChildren(DocumentBase document) throws Exception {
		for (IndexedCompositeNode child : document.getContentControlHolder()) {
			IndexedCompositeNode node;
			(node = child).accept(this);
		}

	}
}
