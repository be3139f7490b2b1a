/*
 * Bundles the output stream, the two resolutions and the four writers for one EMF page. The header
 * and bitmap writers share one LittleEndianWriter over the stream. The draw and text writers
 * receive the page itself and reach everything else through these getters. Warnings go to the sink
 * given at construction.
 */
package com.drarorel.tika.asp.words.internal;

final class EmfPageWriter
{
	/**
	 * 内部变量
	 */
	private InputSource stream;
	private float horizontalResolution;
	private float verticalResolution;

	private EmfHeaderWriter headerWriter;
	private EmfBitmapWriter bitmapWriter;
	private EmfDrawWriter drawWriter;
	private EmfTextWriter textWriter;

	private ShapeSink sink;

	/**
	 * 构造方法
	 */
	public EmfPageWriter(InputSource stream,
		float horizontalResolution,
		float vertiacalResolution,
		ShapeSink sink)
		throws Exception
	{
		this.horizontalResolution = horizontalResolution;
		this.verticalResolution = vertiacalResolution;
		this.stream = stream;
		// Created once, so the header and bitmap writers advance the same writer.
		LittleEndianWriter writer = new LittleEndianWriter(stream);
		
		headerWriter = new EmfHeaderWriter(writer);
		bitmapWriter = new EmfBitmapWriter(writer);
		drawWriter = new EmfDrawWriter(this);
		textWriter = new EmfTextWriter(this);
		// A null sink becomes NoOpShapeSink.INSTANCE, so logText needs no null check.
		this.sink = sink != null ? sink : NoOpShapeSink.INSTANCE;
	}

	/**
	 * 方法
	 */
	public final void logText(int level, String message) {
		sink.drawText(2, 6, message);
	}

	/**
	 * 属性获取
	 */
	public final float getHorizontalResolution()
		{ return horizontalResolution; }
	public final float getVerticalResolution()
		{ return verticalResolution; }
	public final EmfHeaderWriter getHeaderWriter()
		{ return headerWriter; }
	public final EmfBitmapWriter getBitmapWriter()
		{ return bitmapWriter; }
	public final EmfDrawWriter getDrawWriter()
		{ return drawWriter; }
	public final EmfTextWriter getTextWriter()
		{ return textWriter; }
	public final InputSource getStream()
		{ return stream; }
}
