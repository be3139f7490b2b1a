/*
 * Wraps a StreamWriter together with the save options, and forwards each write call to the stream,
 * so record writers can also reach the options and the output sink.
 */
package tika.words;

final class RecordWriter2
{
	RecordWriter2(tika.words.internal.StreamWriter stream, DocSaveOptions options)
	{
    	this.stream = stream;
    	this.options = options;
	}

	final void write(byte[] data) throws Exception { stream.writeBytes(data); }
	/**
	 * write(int) and writeInt(int) forward to different StreamWriter methods, writeInt and
	 * writeDword respectively.
	 */
	final void write(int data) throws Exception { stream.writeInt(data); }
	final void writeShort(short data) throws Exception { stream.writeShort(data); }
	final void writeInt(int data) throws Exception { stream.writeDword(data); }
	final void writeByte(byte data) throws Exception { stream.writeByte(data); }
	final void write(byte[] data, int offset, int length) throws Exception { stream.writeRange(data, offset, length); }
	final tika.words.internal.StreamWriter getStream() { return stream; }
	final tika.words.internal.OutputSink getOutput() throws Exception { return stream.getOutput(); }
	final DocSaveOptions getOptions() { return options; }

	private tika.words.internal.StreamWriter stream;
	private DocSaveOptions options;
}
