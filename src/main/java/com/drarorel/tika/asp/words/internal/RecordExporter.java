/*
 * Base for exporters that walk a stream of type-and-size records. export seeks to the decoder's
 * start offset, calls onStart, and hands each record to onRecord. It returns what finish gives,
 * and close runs afterwards even when the loop or finish throws.
 */
package com.drarorel.tika.asp.words.internal;

abstract class RecordExporter extends BaseExporter
{
					/* 内部变量 */
	protected RecordReader recordReader;
	protected BinaryReader byteSource;

					/* 构造方法 */
	protected RecordExporter(ImageDecoder decoder, ReaderContext context)
		{ super(decoder, context); }

					/* 类接口 */
	protected abstract void onStart() throws Exception;
	protected abstract void onRecord() throws Exception;
	protected abstract DrawCanvas finish() throws Exception;
	protected void close() throws Exception { }

					/* 重写方法 */
	@Override protected final DrawCanvas export() throws Exception {
		InputSource stream = getDecoder().getSource();
		stream.seek(getDecoder().getStartOffset());
		byteSource = new BinaryReader(stream);
		recordReader = new RecordReader(byteSource);

		onStart();
		try {
			while (stream.position() < stream.length()) {
				if (getContext().isInline() && isFinished())
					break;

				// Stops when fewer than 8 bytes remain for a header.
				if (stream.position() + 8 > stream.length())
					break;

				recordReader.readHeader();
				// A size under 8 would send skipToEnd back inside or before the header, rereading
				// it endlessly, so the walk ends instead.
				if (recordReader.getSize() < 8)
					break;

				// 类型 0 和 14 结束读取
				if (recordReader.getType() == 0 ||
					recordReader.getType() == 14)
					break;

				onRecord();
				// Jumps to start plus size whatever onRecord consumed. For example, a record at
				// 100 of size 40 leaves the stream at 140.
				recordReader.skipToEnd();
			}
			return finish();
		} finally
			{ close(); }
	}
}
