package tika.words;

class OleEmbeddedControl extends OleControl
{
	OleEmbeddedControl(String contentType, int majorVersion, String clsid)
	{
		super(contentType);
		this.version = 2; // Fallback version.
		this.clsid = clsid;
	}

	OleEmbeddedControl(tika.words.internal.ContentSource content) throws Exception
	{
		super(content);

		// Read the OCXDATA stream of the native element.
		tika.words.internal.ByteBuffer2 data = content.getStream("\u0003OCXDATA");
		tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(data);
		// clsidOcx
		this.version = versionFromClsid(new tika.words.internal.BinaryAttrValue(reader.readBytes(16)).toString());
		// The rest of the stream.
		byte[] ocxData = reader.readBytes((int)(reader.getBaseStream().getLength() - reader.getBaseStream().getPosition()));
		this.clsid = tika.words.internal.TextEncoding.getDefault().getString(ocxData);
	}

	@Override
	/*package*/ final boolean isEmbedded()
	{
		return true;
	}

	/*package*/ final NumberedEntry toStorage() throws Exception
	{
		// Create clsidOle to write.
		tika.words.internal.BinaryAttrValue clsidOle = new tika.words.internal.BinaryAttrValue(clsidFromVersion(this.version));
		// Create the storage.
		tika.words.internal.ContentSource content = new tika.words.internal.ContentSource(clsidOle);
		// Add Ole element storage elements to it.

		ObjectInfoRecord oleInfo = ObjectInfoRecord.createDefault();
		oleInfo.setFlags(oleInfo.getFlags() | 0x2000);
		oleInfo.setFlags(oleInfo.getFlags() | 0x200);
		oleInfo.write(content);

		CompObjEntry compObj = new CompObjEntry();
		compObj.setClsid(clsidOle);
		compObj.write(content);

		OcxNameRecord ocxName = new OcxNameRecord(this.getName());
		ocxName.write(content);

		OcxDataRecord ocxData = new OcxDataRecord();
		tika.words.internal.ByteBuffer2 oleObjData = new tika.words.internal.ByteBuffer2();
		tika.words.internal.StreamWriter sw = new tika.words.internal.StreamWriter(oleObjData);

		// clsidOcx
		sw.write(clsidOle.toByteArray());
		// abOcxData
		sw.write(tika.words.internal.TextEncoding.getDefault().getBytes(this.clsid));

		ocxData.setData(oleObjData.toArray());
		ocxData.write(content);

		return new OleEmbeddedEntry(content);
	}

	private static int versionFromClsid(String clsid)
	{
		switch (clsidLookup.indexOf(clsid))
		{
			case 0: return 1;
			case 1: return 2;
			case 2: return 3;
			case 3: return 4;
			case 4: return 5;
			default: return 0;
		}
	}

	private static String clsidFromVersion(int version)
	{
		switch (version)
		{
			case 1: return "5512d122-5cc6-11cf-8d67-00aa00bdce1d";
			case 2: return "5512d118-5cc6-11cf-8d67-00aa00bdce1d";
			case 3: return "5512d110-5cc6-11cf-8d67-00aa00bdce1d";
			case 4: return "5512d11c-5cc6-11cf-8d67-00aa00bdce1d";
			case 5: return "5512d11a-5cc6-11cf-8d67-00aa00bdce1d";
			default: return tika.words.internal.BinaryAttrValue.EMPTY.toString();
		}
	}

		final String getClsid()
		{
				return this.clsid;
		}

	private String clsid;

	private int version;

	private static final tika.words.internal.KeywordTable clsidLookup = new tika.words.internal.KeywordTable(
			"5512d122-5cc6-11cf-8d67-00aa00bdce1d",			// version = 1.
			"5512d118-5cc6-11cf-8d67-00aa00bdce1d",			// version = 2.
			"5512d110-5cc6-11cf-8d67-00aa00bdce1d",			// version = 3.
			"5512d11c-5cc6-11cf-8d67-00aa00bdce1d",			// version = 4.
			"5512d11a-5cc6-11cf-8d67-00aa00bdce1d"		// version = 5.
		);
}
