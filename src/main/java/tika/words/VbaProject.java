/*
 * Holds a VBA project in memory and converts it to and from a ContentSource of storages and
 * streams. The loading constructor decompresses the "dir" stream of the "VBA" storage. It reads
 * the project records, references and modules in a fixed order, then takes ID, CMG, DPB and GC
 * from the "PROJECT" stream. createStorage reverses this, writing "PROJECT", a compressed "dir",
 * "_VBA_PROJECT" and one compressed stream per module. The storage last loaded or built is cached
 * in saved until invalidate clears it along with the signature.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContentSource;
import tika.words.internal.MemoryStream;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

/**
 Represents a VBA project with its modules, references and project properties.
 */
public class VbaProject implements Cloneable
{
	/** Instantiates a new instance of VbaProject 
	Default constructor 
	*/
	public VbaProject()
	{
			mName = "Project";
			mSkInd = 1;
			mCodePage= 1252;
			mLcid = 1033;
			mLcidInvoke = 1033;
			mVersionMajor = 1;
			mVersionMinor = 1;
			mDocS= "";
			saved = null;

			// A new project starts with one module, "ThisDocument" of type 0, so
			// getModules().getCount() is 1 and createStorage writes a stream and a "PROJECT" line
			// for it.
			VbaModule doc = new VbaModule("ThisDocument");
			doc.setType(0);
			getModules().add(doc);

	}

	/**
	 * Initializes a new instance of the VbaProject class
	 * 
	 * @param vStor
	 */
	VbaProject(ContentSource vStor) throws Exception {
		// Kept so that parseProjectStream can read "PROJECT" from it, and so createStorage returns
		// it unchanged until invalidate runs.
		this.saved = vStor;

		try {
			MemoryStream dir = vStor.getStorage("VBA").getStream("dir");
			MemoryStream vbaBuf = new MemoryStream();

			// decompress dir stream
			LzCompressor.decompress(dir, vbaBuf);
			vbaBuf.setPosition(0);

			this.mVBArDirReader = new VbaDirReader(new StreamReader(vbaBuf));
			// Records are read in the order writeDirStream writes them: 1, 2, 20 (0x0014), 3, then
			// the string records, so the two methods must change together.
			this.mSkInd = this.mVBArDirReader.readIntAfterWord(1);

			this.mLcid = this.mVBArDirReader.readIntAfterWord(2);

			this.mLcidInvoke = this.mVBArDirReader.readIntAfterWord(20);

			this.mCodePage = this.mVBArDirReader.readShortAfterWord(3);
			// The encoder must be set from the code page here, before the name, doc and help
			// strings are read with it.
			this.mVBArDirReader.setEncoder(TextEncoding.getEncoding(this.mCodePage));
			this.mName = this.mVBArDirReader.readTaggedString(4);
			// 5 and 64 (0x0040) match the pair writeDirStream emits for mDocS: a code page record
			// 0x0005 followed by a Unicode record 0x0040.
			this.mDocS = this.mVBArDirReader.readStringOrDefault(5, 64);
			this.mHelpFile = this.mVBArDirReader.readTaggedString(6);

			if (this.mVBArDirReader.peekWord() == 73)
			{
				this.mHelpFileUnicode = this.mVBArDirReader.readTaggedString(73);
			}
			else
			{
				this.mHelpFileUnicode = this.mVBArDirReader.readTaggedString(61);
			}

			this.mHelpContext = this.mVBArDirReader.readIntAfterWord(7);
			this.mVBArDirReader.readIntAfterWord(8);
			this.mVBArDirReader.skipWordInt(9);
			this.mVersionMajor = this.mVBArDirReader.readDword();
			this.mVersionMinor = this.mVBArDirReader.readWord();

			// The constants record is optional: when the next word is not 12, mConstants stays
			// null. 12 and 60 (0x003C) pair like 5 and 64 above.
			if (this.mVBArDirReader.peekWord() == 12)
			{
				this.mConstants = this.mVBArDirReader.readStringOrDefault(12, 60);
			}

			// references
			while (this.mVBArDirReader.peekWord() != 15)
			{
				this.getReferences().add(VbaReference.readFrom(this.mVBArDirReader));
			}

			short modCount = this.mVBArDirReader.readShortAfterWord(15);
			// Skips the 8 bytes that writeDirStream puts after the count (2 + 4 + 2).
			this.mVBArDirReader.readBytes(8);

			for (int i = 0; i < modCount; i++)
			{
				VbaModule mod = null;
				// Modules for which VbaModule.read gives null are not registered, so fewer than
				// modCount entries may be added.
				if ((mod = VbaModule.read(this.mVBArDirReader, vStor)) != null)
				{
					this.getModules().register(mod);
				}
			}

			// Runs last because it needs both saved, set above, and the reader's encoder chosen
			// from the code page.
			parseProjectStream();
		}
		catch (Exception ex)
		{
		}
	}

		/**
	 * Gets the name of VbaProject.
	 */
		public String getName()
	{
		return mName;
	}
		/**
	 * Sets the name of VbaProject.
	 */
		public void setName(String value)
	{
		mName = value;
		// Renaming drops the cached storage and the signature, so the next createStorage rebuilds
		// every stream with the new name.
		invalidate();
	}
	private String mName;

	/**
	 * Gets the collection of VBA modules of this project.
	 */
	public VbaModuleCollection getModules()
	{
		if (mModules == null)
		{
			mModules = new VbaModuleCollection(this);
		}

		return mModules;
	}
	private VbaModuleCollection mModules;

	/**
	 * Gets the code page of VbaProject.
	 */
	public int getCodePage()
	{
		return mCodePage;
	}
	private short mCodePage;

	/**
	 * Creates a deep clone of VbaProject, including its references and modules.
     * 
	 * @return A complete copy of VbaProject.
	 */
	public VbaProject deepClone()
	{
		// super.clone copies fields shallowly, so saved, mSignature and the reader are shared with
		// the source. Modules, references and additional strings are replaced below.
		VbaProject project = (VbaProject)this.memberwiseClone();

		project.mModules = this.mModules.deepClone(project);
		project.mReferences = this.getReferences().copy();

		if (mAddStrings != null)
		{
			project.setAdditionalStrings(new ArrayList<String>());
			for (String str : mAddStrings)
			{
				project.addAdditionalString(str);
			}
		}

		return project;
	}

	/**
	 * Indicates if VbaProject is signed with a digital signature.
	 */
	public boolean isSigned()
	{
		// invalidate sets mSignature to null, so any change routed through it makes isSigned
		// return false.
		return this.mSignature != null;
	}

	/**
	 * References of this VBA project.
	 */
	public VbaReferenceCollection getReferences()
	{
		if (mReferences == null)
		{
			mReferences = new VbaReferenceCollection(this);
		}

		return mReferences;
	}
	private VbaReferenceCollection mReferences;

	final byte[] getSignature()
	{
		return this.mSignature;
	}
	final void setSignature(byte[] value)
	{
		this.mSignature = value;
	}
	private byte[] mSignature;

	final ArrayList<String> getAdditionalStrings()
	{
		return this.mAddStrings;
	}
	final void setAdditionalStrings(ArrayList<String> value)
	{
		this.mAddStrings = value;
	}
	private ArrayList<String> mAddStrings;

	final void addAdditionalString(String str)
	{
		if (this.mAddStrings == null)
		{
			this.mAddStrings = new ArrayList<String>();
		}

		this.mAddStrings.add(str);
	}

	final void invalidate()
	{
		// Clearing saved makes the next createStorage rebuild every stream from the current
		// fields.
		this.saved = null;
		this.mSignature = null;
	}

	final ContentSource createStorage() throws Exception {
		if (this.saved != null) {
			return this.saved;
		}

		this.saved = new ContentSource();
		this.saved.addStorage("VBA", new ContentSource());
		this.saved.addStream("PROJECT", createProjectStream());

		ContentSource vbaStor = this.saved.getStorage("VBA");

		MemoryStream tmpStream = new MemoryStream();
		writeDirStream(tmpStream);
		tmpStream.setPosition(0);
		vbaStor.addStream("dir", tmpStream);
		vbaStor.addStream("_VBA_PROJECT", createVbaStream());

		MemoryStream vbaBuf;
		for (VbaModule mod : this.getModules())
		{
			vbaBuf = new MemoryStream();
			MemoryStream ss;
			// Each module's source is encoded with the project code page and compressed into a
			// stream named after the module. A module without text gets a compressed empty stream.
			LzCompressor.compress(ss = StringUtil.hasText(mod.getSourceCode()) ? new
					MemoryStream(TextEncoding.getEncoding(mCodePage)
					.getBytes(mod.getSourceCode())) : new MemoryStream(), vbaBuf);
			vbaStor.addStream(mod.getName(), vbaBuf);
		}

		return this.saved;
	}

	private void parseProjectStream() throws Exception {
		MemoryStream vbaBuf = this.saved.getStream("PROJECT");
		String str = this.mVBArDirReader.getEncoder().getString(vbaBuf.toArray());

		this.ProjectId = VbaProject.readProjectProperty(str, "ID");
		this.cmg = VbaProject.readProjectProperty(str, "CMG");
		this.dpb = VbaProject.readProjectProperty(str, "DPB");
		this.gc = VbaProject.readProjectProperty(str, "GC");
	}

	private static String readProjectProperty(String stream, String propName)
	{
		// Example: for the text Name="Proj" and propName "Name", ind is 0 and the first quote is
		// at 5. So st is 6, end is 10, and the result is "Proj".
		int ind = stream.indexOf(MessageFormatter.concat(propName, "=\""));
		if (ind == -1)
		{
			return "";
		}

		int st = stream.indexOf('\"', ind) + 1;
		int end = stream.indexOf('\"', st);
		// A missing closing quote makes end -1, which gives an empty string. substring(st, st +
		// (end - st)) equals substring(st, end).
		if (st > 0 && end > 0)
		{
			return stream.substring(st, st + (end - st));
		}

		return "";
	}

	private MemoryStream createProjectStream() throws Exception {
		StringBuilder str = new StringBuilder();

		// Lines come out in this order: ID, then one unquoted line per module keyed by its type
		// name, then Name, VersionCompatible32, CMG, DPB and GC, each ending in CRLF.
		appendProperty(str, "ID", this.ProjectId, true);
		for (VbaModule mod : getModules())
		{
			appendProperty(str, VbaModule.getTypeName(mod.getType()), mod.getName(), false);
		}

		appendProperty(str, "Name", this.mName, true);
		appendProperty(str, "VersionCompatible32", "393222000", true);

		appendProperty(str, "CMG", this.cmg, true);
		appendProperty(str, "DPB", this.dpb, true);
		appendProperty(str, "GC", this.gc, true);

		byte[] resultBytes = TextEncoding.getEncoding(this.mCodePage).getBytes(str.toString());

		return new MemoryStream(resultBytes);
	}

	private static void appendProperty(StringBuilder builder, String propName, String propValue, boolean embraceWithQuotes)
	{
		// When StringUtil.hasText rejects the value, the whole line is left out. For example,
		// ("Name", "Proj", true) appends Name="Proj" and a CRLF.
		if (!StringUtil.hasText(propValue))
		{
			return;
		}

		CollectionUtil.append(builder, propName);
		CollectionUtil.append(builder, "=");

		if (embraceWithQuotes)
		{
			CollectionUtil.append(builder, "\"");
		}

		CollectionUtil.append(builder, propValue);

		if (embraceWithQuotes)
		{
			CollectionUtil.append(builder, "\"");
		}

		CollectionUtil.append(builder, "\r\n");
	}

	private static MemoryStream createVbaStream() throws Exception {
		MemoryStream vbaBuf = new MemoryStream();

		// The same seven bytes are written for every project, whatever its content.
		vbaBuf.writeByte((byte)(0xCC));
		vbaBuf.writeByte((byte)(0x61));
		vbaBuf.writeByte((byte)(0xFF));
		vbaBuf.writeByte((byte)(0xFF));
		vbaBuf.writeByte((byte)(0x00));
		vbaBuf.writeByte((byte)(0x00));
		vbaBuf.writeByte((byte) 0x00);

		return vbaBuf;
	}

	private void writeDirStream(MemoryStream stream) throws Exception {

		// tmp stream for dir data, later will be compressed
		MemoryStream tStr = new MemoryStream();

		// Records go to an uncompressed buffer first and are compressed into stream at the end.
		// Their order must match what the constructor reads.
		VbaDirWriter dirWriter = new VbaDirWriter(new StreamWriter(tStr), TextEncoding.getEncoding(this.mCodePage));
		dirWriter.writeHeader((short) 0x0001, this.mSkInd);
		dirWriter.writeHeader((short) 0x0002, this.mLcid);
		dirWriter.writeHeader((short) 0x0014, this.mLcidInvoke);
		dirWriter.writeShortPair((short) 0x0003, this.mCodePage);
		dirWriter.writeTypedHeader((short) 0x0004, this.mName);
		dirWriter.writeTypedHeader((short) 0x0005, this.mDocS);
		// mDocS is written twice: with the code page encoding under 0x0005, and as Unicode under
		// 0x0040.
		dirWriter.writeNamedRecord((short) 0x0040, TextEncoding.getUnicode(), this.mDocS);
		dirWriter.writeTypedHeader((short) 0x0006, this.mHelpFile);
		dirWriter.writeTypedHeader((short) 0x003D, this.mHelpFileUnicode);
		dirWriter.writeHeader((short) 0x0007, this.mHelpContext);
		dirWriter.writeHeader((short) 0x0008, 0);
		dirWriter.writeShort((short)0x0009);
		dirWriter.writeInt(4);
		dirWriter.writeDword(this.mVersionMajor);
		dirWriter.writeShort(this.mVersionMinor);
		dirWriter.writeTypedHeader((short) 0x000C, this.mConstants);
		dirWriter.writeNamedRecord((short) 0x003C, TextEncoding.getUnicode(), this.mConstants);

		// write references
		for (VbaReference reference : this.getReferences())
		{
			reference.writeTo(dirWriter);
		}

		dirWriter.writeShortPair((short) 0x000F, (short)this.getModules().getCount());
		// Word 0x0013, int 2 and word 0xFFFF make up the 8 bytes the constructor skips after the
		// count.
		dirWriter.writeShort((short) 0x0013);
		dirWriter.writeInt(2);
		dirWriter.writeShort((short) 0xFFFF);

		for (VbaModule mod : this.getModules())
		{
			mod.write(dirWriter);
		}

		dirWriter.writeShort((short)0x0010);
		dirWriter.writeInt(0);

		tStr.setPosition(0);
		LzCompressor.compress(tStr, stream);
	}

	protected Object memberwiseClone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Kept after loading so parseProjectStream can use its encoder. It stays null for a project
	 * made by the default constructor.
	 */
	private VbaDirReader mVBArDirReader;
	private int mLcid;
	private int mLcidInvoke;
	private String mHelpFile;
	private int mHelpContext;
	private String mHelpFileUnicode;
	private int mVersionMajor;
	private short mVersionMinor;
	private String mConstants;
	private int mSkInd;
	private String mDocS;
	private ContentSource saved;
	private String cmg;
	private String dpb;
	private String gc;
	private String ProjectId;
}
