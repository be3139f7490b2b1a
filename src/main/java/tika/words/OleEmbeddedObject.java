/*
 * Embedded OLE object data, kind 1. It is built either from a source, whose native bytes
 * OleNativeWriter produces into a buffer, or read back after a ComponentInfo header. writeData
 * emits the header, a length-prefixed native block and the payload, in the order the reading
 * constructor consumes them.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.ContentSource;
import tika.words.internal.NumberUtil;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class OleEmbeddedObject extends OleObjectBase
{
	OleEmbeddedObject(String progId, ContentSource source, byte[] preview) throws Exception
	{
		this.progId = progId;

		OleNativeWriter nativeWriter = new OleNativeWriter(source);

		ByteBuffer2 buffer = new ByteBuffer2();
		nativeWriter.writeTo(buffer);

		nativeData = buffer.toByteArray();
		// Without a preview an OleEmptyPayload is used, so writeData always has a payload to
		// write.
		objectPayload = preview != null ? new MetafileBlob(preview) : new OleEmptyPayload();
	}

	OleEmbeddedObject(ComponentInfo info, StreamReader reader) throws Exception
	{
		progId = info.getProgId();

		// The declared size is clamped to the bytes left in the stream.
		int memberOffset = reader.readUInt32();
		nativeData = reader.readBytes((int)(long)NumberUtil.min(memberOffset,
			(int)(reader.getBaseStream().getLength() - reader.getBaseStream().getPosition())));
		// The payload is read straight after the native bytes, matching the order writeData uses.
		objectPayload = OleObjectPayload.read(reader);
	}

	@Override
	final void writeData(StreamWriter writer) throws Exception
	{
		// Kind 1 with empty label and path matches getObjectType and case 1 in OleObjectBase.read.
		new ComponentInfo(1, progId, "", "").write(writer);
		writer.writeInt32(nativeData.length);
		writer.writeBytes(nativeData);
		objectPayload.write(writer);
	}

	@Override
	final int getObjectType()
	{
		return 1;
	}

	final byte[] getNativeData()
	{
		return nativeData;
	}

	private byte[] nativeData;
	private OleObjectPayload objectPayload;
}
