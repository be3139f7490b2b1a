/*
 * Layout context that exposes resources, a style factory, a builder, a glyph cache and the
 * document, plus a settable current position.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ShapeSink;

interface LayoutHost {

	ShapeSink getResources();

	StreamFactory getStyleFactory();

	ColorContext getPosition() throws Exception;

	void setPosition(ColorContext value) throws Exception;

	ShapeContext getBuilder();

	TextEffectGlyphCache getContext();

	DocumentBase getDocument() throws Exception;
}
