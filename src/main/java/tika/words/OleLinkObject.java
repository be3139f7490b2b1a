/*
 * Linked OLE object data, kind 2, built from an OleFormat or read after a ComponentInfo header
 * whose label and path hold the source name and item. After the header the stream holds an icon
 * string, a zero int32, an update flag and the payload.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class OleLinkObject extends OleObjectBase
{
	OleLinkObject(OleFormat format, byte[] preview) throws Exception
	{
		progId = format.getProgId();
		sourceFullName = format.getSourceFullName();
		sourceItem = format.getSourceItem();
		autoUpdate = format.getAutoUpdate();
		objectPayload = preview != null ? new MetafileBlob(preview) : new OleEmptyPayload();
	}

	OleLinkObject(ComponentInfo info, StreamReader reader) throws Exception
	{
		progId = info.getProgId();
		sourceFullName = info.getLabel();
		sourceItem = info.getPath();
		iconStream = OleEmbedder.readString(reader);
		reader.readInt32();
		// A stored 0 means automatic update. writeData writes 0 for true and 2 for false, so any
		// nonzero value reads back as manual.
		autoUpdate = reader.readInt32() == 0;
		objectPayload = OleObjectPayload.readPayload(reader);
	}

	@Override
	final void writeData(StreamWriter writer) throws Exception
	{
		// The source name and item travel in the header's label and path slots, mirroring the
		// reading constructor.
		new ComponentInfo(2, progId, sourceFullName, sourceItem).write(writer);
		OleEmbedder.writeOptionalString(writer, iconStream);
		writer.writeInt32(0);
		writer.writeInt32(autoUpdate ? 0 : 2);
		objectPayload.writePayload(writer);
	}

	final String getSourceFullName()
	{
		return sourceFullName;
	}

	final String getSourceItem()
	{
		return sourceItem;
	}

	@Override
	final int getObjectType()
	{
		return 2;
	}

	private boolean autoUpdate;
	private String sourceItem;
	private String sourceFullName;
	private String iconStream;
	private OleObjectPayload objectPayload;
}
