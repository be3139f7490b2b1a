package tika.words;

import tika.words.internal.ContentSource;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class Ole10NativeEntry extends NamedOleEntry
{
	static Ole10NativeEntry read(ContentSource source) throws Exception
	{
		if (!source.hasStream("\u0001Ole10Native"))
			return null;

		return new Ole10NativeEntry(new StreamReader(source.getStream("\u0001Ole10Native")));
	}

	Ole10NativeEntry()
	{
	}

	private Ole10NativeEntry(StreamReader reader) throws Exception
	{
		int declaredSize = reader.readInt32();
		long available = reader.getBaseStream().getLength() - reader.getBaseStream().getPosition();
		nativeData = reader.readBytes((int)Math.max(0, Math.min(declaredSize, available)));
	}

	@Override
	protected final void writeBody(StreamWriter writer) throws Exception
	{
		writer.writeInt32(nativeData.length);
		writer.writeBytes(nativeData);
	}

	@Override
	protected final String getName()
	{
		return "\u0001Ole10Native";
	}

	final byte[] getNativeData()
	{
		return nativeData;
	}

	final void setNativeData(byte[] nativeData)
	{
		this.nativeData = nativeData;
	}

	private byte[] nativeData;
}
