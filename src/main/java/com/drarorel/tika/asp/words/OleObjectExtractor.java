package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.CompoundFileWriter;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.StringUtil2;

class OleObjectExtractor extends BookmarkRef
{
	private CompoundFile storage;
	
	OleObjectExtractor(CompoundFile storage)
	{
		this(0, storage);
	}
	
	OleObjectExtractor(int index, CompoundFile storage)
	{
		this.storage = storage;
		super.setId(index);
	}
	
	@Override
	final String getContentType(String progId)
	{
		if (progId.startsWith("Excel.Sheet.8"))
		{
			return "application/vnd.ms-excel";
		}
		else if (progId.startsWith("Word.Document.8"))
		{
			return "application/msword";
		}
		else if (progId.startsWith("PowerPoint.Show.8"))
		{
			return "application/vnd.ms-powerpoint";
		}
		else if (progId.startsWith("Visio.Drawing.11"))
		{
			return "application/vnd.visio";
		}
		return "application/vnd.openxmlformats-officedocument.oleObject";
	}
	
	@Override
	final String getFileExtension(String progId) throws Exception
	{
		if (!MessageFormatter.isNullOrEmpty(progId))
		{
			String result;
			if (StringUtil2.isNotEmpty(result = resolveLegacyExtension(OleFileType.fromProgId(progId).extension)))
			{
				return result;
			}
			
			String attachmentExtension;
			if (!MessageFormatter.isNullOrEmpty(attachmentExtension = getAttachmentExtension(progId)))
			{
				return attachmentExtension;
			}
		}
		String sourcePath;
		if (hasNativeData() && !MessageFormatter.isNullOrEmpty(sourcePath = getSourcePath()))
		{
			return PathUtil.getExtension(sourcePath).toLowerCase();
		}
		return OleFileType.getExtensionByClsid(storage.getClassId());
	}
	
	// An Open XML extension is replaced by the legacy one when the storage holds a binary document.
	private String resolveLegacyExtension(String extension)
	{
		if (isOpenXmlExtension(extension))
		{
			if (storage != null)
			{
				if (storage.contains("Workbook"))
				{
					return ".xls";
				}
				if (storage.contains("WordDocument"))
				{
					return ".doc";
				}
				if (storage.contains("PowerPoint Document"))
				{
					return ".ppt";
				}
				if (storage.contains("VisioDocument"))
				{
					return ".vsd";
				}
			}
		}
		return extension;
	}
	
	private static boolean isOpenXmlExtension(String extension)
	{
		if (!".xlsx".equals(extension) && !".docx".equals(extension) && !".pptx".equals(extension) && !".vsdx".equals(extension))
		{
			return false;
		}
		return true;
	}
	
	private String getAttachmentExtension(String progId) throws Exception
	{
		if (!progId.startsWith("MailMsgAtt") && !progId.startsWith("Outlook.MsgAttach"))
		{
			if (progId.startsWith("Outlook.FileAttach"))
			{
				AttachDescription attachment;
				if ((attachment = AttachDescription.read(storage)) != null && StringUtil2.isNotEmpty(attachment.getExtension()))
				{
					return attachment.getExtension();
				}
			}
			return "";
		}
		return ".msg";
	}
	
	@Override
	final String getSourceFileName() throws Exception
	{
		AttachDescription attachment;
		if ((attachment = AttachDescription.read(storage)) != null)
		{
			return attachment.getFileName();
		}
		if (hasNativeData())
		{
			return PathUtil.getFileName(getSourcePath());
		}
		return "";
	}
	
	@Override
	final void saveData(InputSource bin, ShapeAttrSource oleShape) throws Exception
	{
		String progId = (String) oleShape.fetchShapeAttr(4113);
		if (hasNativeData())
		{
			saveNative(bin, progId);
			return;
		}
		saveStorage(bin, progId);
	}
	
	final String getSourcePath() throws Exception
	{
		return OleEmbedding.readSourcePath(createNativeReader());
	}

	/**
	 * The display name stored in the native (OLE Package) data.
	 */
	final String readNativeName() throws Exception
	{
		return OleEmbedding.getOlePackageDisplayName(createNativeReader());
	}
	
	private void saveNative(InputSource bin, String progId) throws Exception
	{
		if (StringUtil2.startsWith(progId, "ISISServer") && writeUntilEndMarker(bin))
		{
			return;
		}
		BinaryReader reader;
		if ((reader = createNativeReader()) == null)
		{
			return;
		}
		OleNativeHeader header;
		if ((header = new OleNativeHeader(reader)).headerVersion == 2)
		{
			switch (header.formatType)
			{
				case 1:
				{
					return;
				}
				case 3:
				{
					if (header.dataLength < 0)
					{
						return;
					}
					int size = (int) Math.min(header.dataLength, getNativeStream().length());
					byte[] buffer = new byte[size];
					reader.read(buffer, 0, buffer.length);
					bin.write(buffer, 0, buffer.length);
					return;
				}
				default:
				{
					return;
				}
			}
		}
		getNativeStream().setPosition(4L);
		NodeUtils.copyStream(getNativeStream(), bin);
	}
	
	private BinaryReader createNativeReader() throws Exception
	{
		hasNativeData();
		if (getNativeStream().length() == 0L)
		{
			return null;
		}
		getNativeStream().setPosition(0L);
		return new BinaryReader(getNativeStream(), Encodings.getEncoding(1251));
	}
	
	private void saveStorage(InputSource bin, String progId) throws Exception
	{
		hasNativeData();
		if (storage == null)
		{
			return;
		}
		OleFileType type = OleFileType.fromProgId(progId);
		ByteBuffer2 dataStream = null;
		CompoundFile messageStorage = null;
		if (progId.startsWith("Excel.Sheet.8"))
		{
			OleEmbedding.patchOleNativeByte(storage.getStream("Workbook"));
		}
		else if (isExcelProgId(progId))
		{
			if (storage.contains("Package"))
			{
				if ("Excel.SheetBinaryMacroEnabled.12".equals(progId))
				{
					dataStream = storage.getStream("Package");
				}
				else
				{
					dataStream = new ByteBuffer2();
					OleEmbedding.stripHiddenVisibility(storage.getStream("Package"), dataStream);
				}
			}
			else if (storage.contains("Workbook"))
			{
				OleEmbedding.patchOleNativeByte(storage.getStream("Workbook"));
			}
		}
		else if (type.category == 4)
		{
			dataStream = storage.getStream("Package");
		}
		else if (type.category == 5)
		{
			dataStream = storage.getStream("EmbeddedOdf");
		}
		else if (progId.startsWith("Outlook.FileAttach"))
		{
			dataStream = storage.getStream("AttachContents");
		}
		else if (!progId.startsWith("AcroExch.Document") && !progId.startsWith("Acrobat.Document"))
		{
			if (!progId.startsWith("MailMsgAtt") && !progId.startsWith("Outlook.MsgAttach"))
			{
				if (progId.startsWith("ISISServer") && writeUntilEndMarker(bin))
				{
					return;
				}
			}
			else
			{
				messageStorage = storage.getStorage("MAPIMessage");
			}
		}
		else
		{
			dataStream = storage.getStream("CONTENTS");
		}
		if (dataStream != null)
		{
			dataStream.setPosition(0L);
			NodeUtils.copyStream(dataStream, bin);
			return;
		}
		saveCompoundFile(bin, messageStorage != null ? messageStorage : storage);
	}
	
	// Writes the CONTENTS text up to and including the end marker line.
	private boolean writeUntilEndMarker(InputSource bin) throws Exception
	{
		ByteBuffer2 contents;
		if ((contents = storage.getStream("CONTENTS")) == null)
		{
			return false;
		}
		byte[] data = contents.toByteArray();
		Encodings encoding;
		String text = (encoding = Encodings.getDefault()).getString(data, 4, (int) contents.length() - 4);
		RegexMatcher match;
		if (!(match = END_MARKER.match(text)).isFound())
		{
			return false;
		}
		int end;
		if ((end = match.getIndex() + match.getLength()) < text.length())
		{
			end++;
		}
		if (text.charAt(end - 1) == '\r' && end < text.length() && text.charAt(end) == '\n')
		{
			end++;
		}
		byte[] bytes = encoding.getBytes(text.substring(0, end));
		bin.write(bytes, 0, bytes.length);
		return true;
	}
	
	private static boolean isExcelProgId(String progId)
	{
		if (!progId.startsWith("Excel.Sheet.12") && !progId.startsWith("Excel.SheetBinaryMacroEnabled.12")
				&& !progId.startsWith("Excel.SheetMacroEnabled.12") && !progId.startsWith("Excel.Template")
				&& !progId.startsWith("Excel.Template.MacroEnabled"))
		{
			return false;
		}
		return true;
	}
	
	private static void saveCompoundFile(InputSource bin, CompoundFile source) throws Exception
	{
		CompoundFileWriter writer;
		(writer = new CompoundFileWriter(source)).save(bin);
	}
	
	final ByteBuffer2 getMetafileStream() throws Exception
	{
		return storage.getStream("\u0003META");
	}
	
	final ByteBuffer2 getPictureStream() throws Exception
	{
		return storage.getStream("\u0003PIC");
	}
	
	private ByteBuffer2 getNativeStream() throws Exception
	{
		return storage.getStream("\u0001Ole10Native");
	}
	
	final boolean hasNativeData() throws Exception
	{
		if (getNativeStream() != null)
		{
			return true;
		}
		return false;
	}
	
	final CompoundFile getStorage()
	{
		return storage;
	}
	
	private static RegexPattern END_MARKER = new RegexPattern("^M  END$", 74);
}
