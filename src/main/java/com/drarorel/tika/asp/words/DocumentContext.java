/*
 * Gives layout code one DocumentBase plus the theme, shape builder, run font factory and glyph
 * cache that go with it. The theme starts as the document's own and the shape builder as the one
 * passed in; the builder and glyph cache are created on first request when absent.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ShapeSink;

final class DocumentContext implements LayoutHost {
	private DocumentBase document;
	private ColorContext styleSheet;
	private ShapeContext shapeContext;
	private TextEffectGlyphCache textEffectRenderer;
	private StreamFactory streamFactory;

	DocumentContext(DocumentBase doc, ShapeContext ctx) {
		document = doc;
		styleSheet = document.getThemeOrNull();
		streamFactory = new RunFontFactory(doc);
		shapeContext = ctx;
	}

	private static Theme loadDefaultTheme() throws Exception {
		ThemeProvider provider;
		return (provider = new ThemeProvider()).getTheme();
	}

	@Override
	public final ShapeSink getResources() {
		return getBuilder().getResources();
	}

	@Override
	public final StreamFactory getStyleFactory() {
		return streamFactory;
	}

	@Override
	public final ColorContext getPosition() throws Exception {
		// A document without a theme, or a setPosition(null), makes the next call load a fresh
		// default theme from ThemeProvider, which is why this getter can throw.
		if (styleSheet == null)
			styleSheet = loadDefaultTheme();
		return styleSheet;
	}

	@Override
	public final void setPosition(ColorContext theme) {
		styleSheet = theme;
	}

	@Override
	public final ShapeContext getBuilder() {
		if (shapeContext == null)
			shapeContext = new ChartFormatSettings();
		return shapeContext;
	}

	@Override
	public final TextEffectGlyphCache getContext() {
		if (textEffectRenderer == null)
			textEffectRenderer = new TextEffectGlyphCache();
		return textEffectRenderer;
	}

	@Override
	public final DocumentBase getDocument() {
		return document;
	}
}
