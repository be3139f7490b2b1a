/*
 * Gathers the objects one rendering pass shares: the decoder, the reader context, a BinaryReader
 * and RecordReader over the decoder's source, five renderers and a unit converter. Each renderer
 * is given this context and reaches the others through its getters. The warning helpers report
 * through the reader context's fallback style.
 */
package com.drarorel.tika.asp.words.internal;

final class RenderContext
{
					/* 内部变量 */
	private ImageDecoder decoder;
	private ReaderContext readerContext;
	private PropertyRenderer propertyRenderer;
	private RecordReader recordParser;

	private ParagraphRenderer paragraphRenderer;
	private TextRenderer textRenderer;
	private ShapeRenderer shapeRenderer;
	private FieldRenderer fieldRenderer;

	private UnitConverter unitConverter;
	private BinaryReader dataReader;

					/* 构造方法 */
	public RenderContext(ImageDecoder decoder, ReaderContext readerContext)
	{
		this.decoder = decoder;
		this.readerContext = readerContext;

		// The reader and record parser are set before the renderers are built. The unit converter
		// is set last, so getUnitConverter returns null while a renderer constructor runs.
		dataReader = new BinaryReader(decoder.getSource());
		recordParser = new RecordReader(dataReader);
		paragraphRenderer = new ParagraphRenderer(this);
		textRenderer = new TextRenderer(this);
		shapeRenderer = new ShapeRenderer(this);
		fieldRenderer = new FieldRenderer(this);
		propertyRenderer = new PropertyRenderer(this);
		unitConverter = new UnitConverter();
	}

					/* 方法 */
	public final void warn(String message) {
		getReaderContext().getFallbackStyle().drawText(
			2,
			3,
			message);
		getReaderContext().setInline(true);
	}

	public final void warnWithData(String message, String data) {
		getReaderContext().getFallbackStyle().drawTextWithData(
			2,
			3,
			message,
			data);
		getReaderContext().setInline(true);
	}

	/**
	 * Reports the type number but, unlike the warn helpers, leaves the inline flag unchanged.
	 */
	public final void unsupportedRecord(int type) {
		getReaderContext().getFallbackStyle().drawTextWithData(
			2,
			3,
			"Record with '{0}' type is not supported.",
			Integer.valueOf(type));
	}

					/* 类接口 */
	public final FieldRenderer getFieldRenderer()
		{ return fieldRenderer; }

	public final ReaderContext getReaderContext()
		{ return readerContext; }

	public final PropertyRenderer getPropertyRenderer()
		{ return propertyRenderer; }

	public final ShapeRenderer getShapeRenderer()
		{ return shapeRenderer; }

	public final RecordReader getRecordParser()
		{ return recordParser; }

	public final BinaryReader getDataReader()
		{ return dataReader; }

	public final ParagraphRenderer getParagraphRenderer()
		{ return paragraphRenderer; }

	public final TextRenderer getTextRenderer()
		{ return textRenderer; }

	public final ImageDecoder getDecoder()
		{ return decoder; }

	public final UnitConverter getUnitConverter()
		{ return unitConverter; }

	/**
	 * Looked up through the reader context on each call rather than stored here.
	 */
	public final FontFactory getOwner()
		{ return readerContext.getOwner(); }
}
