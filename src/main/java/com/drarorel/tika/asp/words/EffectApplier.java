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
	protected final void apply(AlignmentAttr align, XmlWriter3 alignOut) {
		AlignmentWriter.writeAlignment(align, alignOut);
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
