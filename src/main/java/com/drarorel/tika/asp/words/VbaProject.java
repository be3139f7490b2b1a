/*
 * Holds a VBA project's settings, references and modules, and converts them to and from a
 * compound-file storage. The package-private constructor decompresses the VBA/dir stream, reads
 * its tagged records in a fixed order through a VbaDirReader, then reads the modules and finally
 * the PROJECT text stream for the ID and protection values. buildStorage goes the other way,
 * writing the PROJECT text, an LZ77-compressed dir stream, a fixed _VBA_PROJECT stream and one
 * compressed stream per module. The built storage is cached; invalidateCache drops it and the
 * signature, and setName and the reference removals call it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;

public class VbaProject implements Cloneable
{
	/**
	 * A new project starts with default settings and a single document module, and storage stays
	 * null so the first buildStorage builds from these fields. projectId and the protection fields
	 * stay null, so appendProperty leaves them out of the PROJECT stream.
	 */
	public VbaProject()
	{
		name = "Project";
		sysKind = 1;
		codePage = 1252;
		lcid = 1033;
		lcidInvoke = 1033;
		projectVersion = 1;
		projectFlags = 1;


		description = "";

		storage = null;

		VbaModule doc = new VbaModule("ThisDocument");
		doc.setType(VbaModuleType.DOCUMENT_MODULE);
		getModules().add(doc);
	}

	/**
	 * The given storage is kept as the cache, so buildStorage returns it unchanged until something
	 * invalidates it. Each reader call consumes the next record, so the order of these reads must
	 * match the dir stream exactly; any reordering shifts every later field.
	 */
	VbaProject(CompoundFile storage) throws Exception
	{
		this.storage = storage;

		try
		{

			ByteBuffer2 compressedDir;
			ByteBuffer2 dirData;

			compressedDir = storage.getStorage("VBA").getStream("dir");
			dirData = new ByteBuffer2();
			Lz77Codec.decompress(compressedDir, dirData);
			dirData.setPosition(0);

			dirReader = new VbaDirReader(new BinaryReader(dirData));
			sysKind = dirReader.skipShortAndInt(1);
			lcid = dirReader.skipShortAndInt(2);
			lcidInvoke = dirReader.skipShortAndInt(20);
			// The code page must become the reader's codec before the first string record, since
			// the name, description and help file records that follow are decoded with it.
			codePage = dirReader.readShortAfterSkip(3);
			dirReader.setCodec(Encodings.getEncoding(codePage));
			name = dirReader.readTaggedString(4);

			description = dirReader.readStringOrDefault(5, 64);

			helpFile = dirReader.readTaggedString(6);
			// The second help file record may carry either tag; peeking at the next tag chooses
			// the right one without consuming it.
			helpFile2 = dirReader.peekUShort() == 73 ? dirReader.readTaggedString(73) : dirReader.readTaggedString(61);
			helpContext = dirReader.skipShortAndInt(7);
			dirReader.skipShortAndInt(8);
			dirReader.skipShortAndInt(9);
			projectVersion = dirReader.readInt();

			projectFlags = dirReader.readUShort();

			// The constants record is optional; when it is absent, constants stays null.
			if (dirReader.peekUShort() == 12)
			{
				constants = dirReader.readStringOrDefault(12, 60);


			}

			// Reference records repeat until the tag 15 record that opens the module section.
			while (dirReader.peekUShort() != 15)
			{
				VbaReference reference = VbaReference.readFrom(dirReader);
				getReferences().add(reference);
			}

			short moduleCount = dirReader.readShortAfterSkip(15);
			// Eight bytes after the module count are read and discarded.
			dirReader.readBytes(8);


			for (int i = 0 ; i < moduleCount;i++)
			{
				// A null result skips that entry, but it still counts toward moduleCount, so fewer
				// modules than the stored count may be added.
				VbaModule module = VbaModule.read(dirReader, storage);
				if (module != null)
					getModules().insertModule(module);
			}

			// This must run after the dir stream is parsed, because it decodes the PROJECT stream
			// with the reader's codec.
			readProjectProperties();

		}
		catch (Exception ex)
		{
			// Malformed VBA data leaves the project partially loaded.
		}
	}

	private String name;
	public String getName()
	{
		return name;
	}
	public void setName(String value)
	{
		name = value;


		invalidateCache();
	}

	private VbaModuleCollection modules;
	/**
	 * Created on first use, so this never returns null.
	 */
	public VbaModuleCollection getModules()
	{
		if (modules == null)
		{
			modules = new VbaModuleCollection(this);
		}
		return modules;
	}

	private short codePage;
	public int getCodePage()
	{
		return codePage;
	}

	/**
	 * The shallow clone is followed by new module, reference and pending-string containers, so the
	 * clone's lists can change independently; the data and signature arrays and the cached storage
	 * are still shared with the original.
	 */
	public VbaProject deepClone()
	{
		VbaProject clone = (VbaProject)memberwiseClone();
		clone.modules = modules.cloneFor(clone);
		clone.references = getReferences().copy();

		if (pendingStrings != null)
		{
			clone.pendingStrings = new ArrayList<String>();
			for (String str : pendingStrings)
				clone.addPendingString(str);
		}

		return clone;
	}

	/**
	 * This is true only while a signature is held; invalidateCache clears it, so any change that
	 * invalidates the cache makes the project unsigned.
	 */
	public boolean isSigned()
	{
		return signature != null;
	}

	private VbaReferenceCollection references;
	public VbaReferenceCollection getReferences()
	{
		if (references == null)
		{
			references = new VbaReferenceCollection(this);
		}
		return references;
	}

		private int sysKind;

		private int lcid;

		private int lcidInvoke;

		private String description;

		private String helpFile;

		private String helpFile2;

		private int helpContext;

		private int projectVersion;

		private short projectFlags;

		private String constants;
		private VbaDirReader dirReader;

		private ArrayList<String> pendingStrings;

		/**
		 * Decodes the whole PROJECT stream as text in the project's code page and extracts four
		 * quoted values; a missing key gives an empty string, not null.
		 */
		private void readProjectProperties() throws Exception
		{

			ByteBuffer2 projectStream = storage.getStream("PROJECT");
			String properties = dirReader.getCodec().decode(projectStream.toByteArray());

			projectId = extractProperty(properties, "ID");
			cmgProtection = extractProperty(properties, "CMG");
			dpbProtection = extractProperty(properties, "DPB");
			gcProtection = extractProperty(properties, "GC");

		}

		/**
		 * Finds the first occurrence of name followed by =" and returns the text up to the next
		 * quote. For example, with ID="{A1}" the first indexOf lands on the opening quote,
		 * valueStart is just past it and valueEnd is at the closing quote, which gives {A1}. A
		 * missing closing quote gives an empty string.
		 */
		private static String extractProperty(String source, String name)
		{
			int start = source.indexOf(MessageFormatter.concat(name, "=\""));
			if (start == -1)
				return "";

			int valueStart = source.indexOf('"', start) + 1;
			int valueEnd = source.indexOf('"', valueStart);

			if (valueStart <= 0 || valueEnd <= 0)
				return "";

			return source.substring(valueStart, valueStart + (valueEnd - valueStart));
		}

		/**
		 * The VBA data part (the key maps and toolbar data that go with the project), as read.
		 */
		final byte[] getData()
		{
			return data;
		}
		final void setData(byte[] value)
		{
			data = value;
		}

		private byte[] data;

		private byte[] signature;
		final byte[] getSignature()
		{
			return signature;
		}
		final void setSignature(byte[] value)
		{
			signature = value;
		}

		final ArrayList<String> getPendingStrings()
		{
			return pendingStrings;
		}
		final void setPendingStrings(ArrayList<String> value)
		{
			pendingStrings = value;
		}

		/**
		 * Creates the list on first use, so pendingStrings stays null until a string is added.
		 */
		final void addPendingString(String value)
		{
			if (pendingStrings == null)
				pendingStrings = new ArrayList<String>();
			pendingStrings.add(value);
		}

		/**
		 * Clearing storage makes the next buildStorage rebuild everything, and clearing signature
		 * makes isSigned return false afterwards.
		 */
		final void invalidateCache()
		{

			storage = null;
			signature = null;
		}

		private CompoundFile storage;

	/**
	 * A cached storage is returned as is, so changes made without invalidateCache are not written.
	 * A module with empty or null source still gets a stream, holding a compressed empty buffer,
	 * and each module's name is used directly as its stream name.
	 */
	final CompoundFile buildStorage() throws Exception
	{
		if (storage != null)
			return storage;

		storage = new CompoundFile();

		storage.addStorage("VBA", new CompoundFile());
		storage.addStream("PROJECT", buildProjectStream());
		CompoundFile vbaStorage = storage.getStorage("VBA");

		ByteBuffer2 dirStream = new ByteBuffer2();
		writeDirStream(dirStream);
		dirStream.setPosition(0);
		vbaStorage.addStream("dir",dirStream);
		vbaStorage.addStream("_VBA_PROJECT", buildVbaProjectHeader());

		for (VbaModule module : getModules())
		{
			ByteBuffer2 data = new ByteBuffer2();
			ByteBuffer2 source = StringUtil2.isNotEmpty(module.getSourceCode())
				? new ByteBuffer2(Encodings.getEncoding(codePage).getBytes(module.getSourceCode()))
				: new ByteBuffer2();

			Lz77Codec.compress(source, data);

			vbaStorage.addStream(module.getName(), data);
		}

		return storage;
	}

	/**
	 * Writes one name=value line per property, ending in CRLF. Module lines are unquoted and use
	 * the module type's name as the key, while the other values are quoted; for example, the
	 * default name gives Name="Project".
	 */
	private ByteBuffer2 buildProjectStream() throws Exception
	{
		StringBuilder sb = new StringBuilder();

		appendProperty(sb, "ID", projectId, true);

		for (VbaModule module : getModules())
			appendProperty(sb, VbaModule.getTypeName(module.getType()), module.getName(), false);

		appendProperty(sb, "Name", name, true);
		appendProperty(sb, "VersionCompatible32", "393222000", true);
		appendProperty(sb, "CMG", cmgProtection, true);
		appendProperty(sb, "DPB", dpbProtection, true);
		appendProperty(sb, "GC", gcProtection, true);

		byte[] buffer = Encodings.getEncoding(codePage).getBytes(sb.toString());
		return new ByteBuffer2(buffer);
	}

	/**
	 * Null or empty values are skipped completely, so a project with no ID writes no ID line at
	 * all.
	 */
	private static void appendProperty(StringBuilder sb, String name, String value, boolean stringLiteral)
	{
		if (!StringUtil2.isNotEmpty(value))
			return;

		NodeUtils.append(sb, name);
		NodeUtils.append(sb, "=");
		if (stringLiteral)
			NodeUtils.append(sb, "\"");
		NodeUtils.append(sb, value);
		if (stringLiteral)
			NodeUtils.append(sb, "\"");
		NodeUtils.append(sb, "\r\n");
	}

	private String projectId;
	private String cmgProtection;
	private String dpbProtection;
	private String gcProtection;

	// Fixed content of the _VBA_PROJECT stream.
	private static ByteBuffer2 buildVbaProjectHeader() throws Exception
	{
		ByteBuffer2 data = new ByteBuffer2();
		data.writeByte((byte)0xCC);
		data.writeByte((byte)0x61);
		data.writeByte((byte)0xFF);
		data.writeByte((byte)0xFF);
		data.writeByte((byte)0x00);
		data.writeByte((byte)0x00);
		data.writeByte((byte)0x00);

		return data;
	}

	/**
	 * Writes the records in the same order the constructor reads them, into an uncompressed buffer
	 * that is then LZ77-compressed into compressedData. Description and constants are each written
	 * twice, once in the project code page and once as Unicode.
	 */
	private void writeDirStream(ByteBuffer2 compressedData) throws Exception
	{
		ByteBuffer2 uncompressedData = new ByteBuffer2();
		VbaDirWriter writer = new VbaDirWriter(new LittleEndianWriter(uncompressedData), Encodings.getEncoding(codePage));

		writer.writeSizedRecord((short)1, sysKind);
		writer.writeSizedRecord((short)2, lcid);
		writer.writeSizedRecord((short)20, lcidInvoke);
		writer.writeShortRecord((short)3, codePage);
		writer.writeNameRecord((short)4, name);
		writer.writeNameRecord((short)5, description);
		writer.writeStringRecord((short)64, Encodings.getUnicode(), description);
		writer.writeNameRecord((short)6, helpFile);
		writer.writeNameRecord((short)61, helpFile2);
		writer.writeSizedRecord((short)7, helpContext);
		writer.writeSizedRecord((short)8, 0);
		writer.writeId((short)9);
		writer.writeInt(4);
		writer.writeCount(projectVersion);
		writer.writeId(projectFlags);

		writer.writeNameRecord((short)12, constants);
		writer.writeStringRecord((short)60, Encodings.getUnicode(), constants);

		for (VbaReference reference : getReferences())
			reference.writeTo(writer);

		// The module count is narrowed to short for this record.
		writer.writeShortRecord((short)15, (short)getModules().getCount());
		writer.writeId((short)19);
		writer.writeInt(2);

		writer.writeId((short)-1);
		for (VbaModule module : getModules())
			module.write(writer);

		// A tag 16 record with a zero value follows the last module.
		writer.writeId((short)16);
		writer.writeInt(0);

		// The position is rewound so that compression reads the buffer from its start rather than
		// from its end.
		uncompressedData.setPosition(0);
		Lz77Codec.compress(uncompressedData, compressedData);
	}

	/**
	 * The class implements Cloneable, so Object.clone does not throw here and the catch only wraps
	 * the checked exception.
	 */
	protected Object memberwiseClone()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
