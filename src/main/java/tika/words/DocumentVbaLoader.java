/*
 * Loads a document's macro project while reading a package. It follows a relationship from the
 * main part to the project part and builds the document's VBA project from that part's stream. It
 * then follows two more relationships from that project part: one to the raw project data and one
 * to supplementary XML. The supplementary XML is parsed with a shared keyword table, where
 * document-event children are folded into one bit mask and mcd entries supply the macro name.
 * Calls must run in the order load makes them, because later steps test the project that the first
 * step stores on the document.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.PackagePart;
import tika.words.internal.XmlReader;

final class DocumentVbaLoader
{
	/**
	 * Returns early when the main part has no project relationship, so in that case neither the
	 * project data nor the supplementary XML is read.
	 */
	static void load(MainDocumentReader context) throws Exception
	{
		PackagePart vbaPart;

		vbaPart = openVbaStream(context);
		if (vbaPart == null)
			return;

		// This test depends on openVbaStream having just stored the project built by
		// OleNativeWriter; the bytes are only attached when that project is non-null.
		if (context.getDocument().getVbaProject() != null)
		{
			byte[] projectBytes;
			projectBytes = readVbaProjectBytes(context, vbaPart);
			context.getDocument().getVbaProject().setProjectBytes(projectBytes);
		}

		readSuppData(context, vbaPart);
	}

	private static PackagePart openVbaStream(MainDocumentReader context)
			throws Exception
	{
		PackagePart vbaPart;
		// The relationship id comes from the reader options and is resolved relative to the main
		// part, not the package root.
		vbaPart = context.findPart(context.getMainPart(), context
				.getReaderOptions().getVbaProjectRelId());

		if (vbaPart == null)
			return null;

		OleNativeWriter writer = new OleNativeWriter(vbaPart.getStream());
		// The project is stored with a null second argument before the part is returned, since the
		// later lookups start from this part.
		context.getDocument().setVbaProject(writer.getVbaProject(), null);

		return vbaPart;
	}

	private static byte[] readVbaProjectBytes(MainDocumentReader context,
			PackagePart vbaPart) throws Exception
	{
		PackagePart projectPart;
		projectPart = context.findPart(vbaPart, context.getReaderOptions()
				.getVbaProjectDataRelId());

		// A null result is passed on by load to setProjectBytes unchanged.
		if (projectPart == null)
			return null;

		int len;
		// The length is cast to int and the array adds an 8-byte header, so a 100-byte part gives
		// a 108-byte array with 100 at offset 0, 8 at offset 4 and the data from offset 8.
		len = (int) projectPart.getStream().getLength();

		// 8-byte header: data length, then header size.
		byte[] bytes = new byte[len + 8];
		ArrayUtil.writeInt(len, bytes, 0);
		ArrayUtil.writeInt(8, bytes, 4);

		projectPart.getStream().read(bytes, 8, len);

		return bytes;
	}

	private static void readSuppData(MainDocumentReader context,
			PackagePart vbaPart) throws Exception
	{
		PackagePart suppPart = context.findPart(vbaPart, context
				.getReaderOptions().getSuppDataRelId());

		if (suppPart == null)
			return;

		ElementReader2 reader = new ElementReader2(suppPart.getStream());
		// Loops over the children of the vbaSuppData root; names matching no case are skipped
		// whole.
		while (reader.isElement("vbaSuppData"))
		{
			switch (tagNames.indexOf(reader.getLocalName()))
			{
			case 0:
				readDocEvents(reader, context.getDocument());
				break;
			case 1:
				readMcds(reader, context.getDocument());
				break;
			default:
				reader.skipElement();
				break;
			}
		}
	}

	private static void readDocEvents(XmlReader reader, Document document)
	{
		// Bits go by table index: indexes 2 to 7 give 0x1 to 0x20 and indexes 8 to 14 give 0x100
		// to 0x4000, so 0x40 and 0x80 are never set. For example, eventDocOpen plus eventDocClose
		// gives 2 | 4 = 6.
		int macroId = 0;

		// Each event element sets its own flag bit.
		while (reader.isElement("docEvents"))
		{
			switch (tagNames.indexOf(reader.getLocalName()))
			{
			case 2:
				macroId |= 1;
				break;
			case 3:
				macroId |= 2;
				break;
			case 4:
				macroId |= 4;
				break;
			case 5:
				macroId |= 8;
				break;
			case 6:
				macroId |= 0x10;
				break;
			case 7:
				macroId |= 0x20;
				break;
			case 8:
				macroId |= 0x100;
				break;
			case 9:
				macroId |= 0x200;
				break;
			case 10:
				macroId |= 0x400;
				break;
			case 11:
				macroId |= 0x800;
				break;
			case 12:
				macroId |= 0x1000;
				break;
			case 13:
				macroId |= 0x2000;
				break;
			case 14:
				macroId |= 0x4000;
				break;
			default:
				reader.skipElement();
				break;
			}
		}

		// The finished mask, zero when no event element appears, goes to setMacroCount.
		document.setMacroCount(macroId);
	}

	private static void readMcds(XmlReader reader, Document document)
	{
		while (reader.isElement("mcds"))
		{
			switch (tagNames.indexOf(reader.getLocalName()))
			{
			case 15:
				readMacroName(reader, document);
				break;
			default:
				reader.skipElement();
				break;
			}
		}
	}

	private static void readMacroName(XmlReader reader, Document document)
	{
		// Only the name attribute, index 17, is used; macroName, menuHelp, bEncrypt and cmg are
		// passed over, and the name is dropped when the document has no project.
		while (reader.moveNextAttribute())
		{
			switch (tagNames.indexOf(reader.getLocalName()))
			{
			case 17:
				if (document.getVbaProject() != null)
					document.getVbaProject().setMacroName(reader.getValue());
				break;
			}
		}
	}

	/**
	 * Positions in this table are the case labels of every switch above, so inserting or
	 * reordering entries changes which element or attribute each case handles.
	 */
	private static final KeywordTable tagNames;

	static
	{
		tagNames = new KeywordTable("docEvents", "mcds", "eventDocNew",
				"eventDocOpen", "eventDocClose",
				"eventDocSync", "eventDocXmlAfterInsert",
				"eventDocXmlBeforeDelete",
				"eventDocContentControlAfterInsert",
				"eventDocContentControlBeforeDelete",
				"eventDocContentControlOnExit",
				"eventDocContentControlOnEnter", "eventDocStoreUpdate",
				"eventDocContentControlContentUpdate",
				"eventDocBuildingBlockAfterInsert", "mcd", "macroName",
				"name", "menuHelp", "bEncrypt", "cmg");
	}
}
