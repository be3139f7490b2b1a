package com.drarorel.tika.asp.words;

final class EffectApplier extends ParagraphStyleWriter {

	// FIELDS

	private static EffectApplier instance;

	// METHODS

	@Override
	protected final boolean accepts(DocumentWriterContext ctx) {
		// Effects are written only when the context has export enabled.
		return ctx.isExportEnabled();
	}

	@Override
	protected final void apply(AlignmentAttr align, WordXmlWriter alignOut) {
		AlignmentWriter.writeAlignment(align, alignOut);
	}

	/**
	 * Writes a whole w:rPr (document defaults, styles, list levels, conditional table styles)
	 * when anything is set. The source is the style or list level the properties belong to.
	 */
	static void writeRunAttrs(RunAttrCollection props, IFormattingSource source, DocumentWriterContext ctx)
			throws Exception {
		if (props != null)
			getInstance().writeRunElement(props, source, false, null, ctx);
	}

	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	static EffectApplier getInstance() {
		if (instance == null)
			instance = new EffectApplier();
		return instance;
	}

	// CONSTRUCTOR
	private EffectApplier() {
	}
}
