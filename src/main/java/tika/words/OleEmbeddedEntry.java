package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContentSource;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.OutputSink;
import tika.words.internal.PathUtils;
import tika.words.internal.RegexMatcher;
import tika.words.internal.RegexPattern;
import tika.words.internal.StreamReader;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

/**
 * Embedded entry contained within OLE compound storage
 */
class OleEmbeddedEntry extends NumberedEntry {
	// Source storage of this entry
	private ContentSource root;

	OleEmbeddedEntry(ContentSource root) {
		this(0, root);
	}

	OleEmbeddedEntry(int id, ContentSource root) {
		this.root = root;
		super.setId(id);
	}

	@Override
	final String formatName(String progId) {
		String ret;
		if(progId.startsWith("Excel.Sheet.8")) {
			ret = "application/vnd.ms-excel";
		}
		else if(progId.startsWith("Word.Document.8")) {
			ret = "application/msword";
		}
		else if(progId.startsWith("PowerPoint.Show.8")) {
			ret = "application/vnd.ms-powerpoint";
		}
		else if(progId.startsWith("Visio.Drawing.11")) {
			ret = "application/vnd.visio";
		}
		else {
			ret = "application/vnd.openxmlformats-officedocument.oleObject";
		}
		return ret;
	}

	@Override
	final String parseName(String progId) throws Exception {
		if (!MessageFormatter.isNullOrEmpty(progId)) {
			String progIdExt = OfficeFormat.findByProgId(progId).extension;
			progIdExt = refineExtension(progIdExt);
			if (StringUtil.isNotEmpty(progIdExt))
				return progIdExt;
			String progIdExt2 = extensionFromProgId(progId);
			if (!MessageFormatter.isNullOrEmpty(progIdExt2))
				return progIdExt2;
		}
		if (hasNativeStream()) {
			String streamFileName = getNativeFileName();
			if (!MessageFormatter.isNullOrEmpty(streamFileName))
				return PathUtils.getExtension(streamFileName).toLowerCase();
		}
		return OfficeFormat.extensionForType(this.root.getClsid());
	}

	private String refineExtension(String progIdExt) {
		if (isOpenXmlExtension(progIdExt) && (this.root != null)) {
			if (this.root.contains("Workbook"))
				return ".xls";
			if (this.root.contains("WordDocument"))
				return ".doc";
			if (this.root.contains("PowerPoint Document"))
				return ".ppt";
			if (this.root.contains("VisioDocument"))
				return ".vsd";
		}
		return progIdExt;
	}

	private static boolean isOpenXmlExtension(String ext) {
		return ".xlsx".equals(ext) || ".docx".equals(ext) || ".pptx".equals(ext) || ".vsdx".equals(ext);
	}

	private String extensionFromProgId(String progId) throws Exception {
		if ((progId.startsWith("MailMsgAtt")) || (progId.startsWith("Outlook.MsgAttach")))
			return ".msg";
		if (progId.startsWith("Outlook.FileAttach")) {
			AttachDescRecord attachDescRecord = AttachDescRecord.read(this.root);
			if ((attachDescRecord != null) && (StringUtil.isNotEmpty(attachDescRecord.getLongName())))
				return PathUtils.getExtension(attachDescRecord.getLongName());
		}
		return "";
	}

	@Override
	final String readContent() throws Exception {
		AttachDescRecord attachDescRecord = AttachDescRecord.read(this.root);
		String ret;
		if (attachDescRecord != null)
			ret = attachDescRecord.getFileName();
		else if (hasNativeStream()) {
			ret = PathUtils.getFileName(getNativeFileName());
		}
		else
			ret = "";
		return ret;
	}

	@Override
	final void writeTo(OutputSink stream, ShapeAttributes3 flags) throws Exception {
		String progId = (String)flags.fetchShapeAttr(4113);

		if (hasNativeStream()) {
			extractNative(stream, progId);
		} else {
			extractEmbedded(stream, progId);
		}
	}

	final String getNativeFileName() throws Exception {
		StreamReader reader = openNativeStream();
		return OleEmbedder.readDisplayName(reader);
	}

	private void extractNative(OutputSink stream, String progId) throws Exception {
		byte[] buf;

		if ((StringUtil.startsWith(progId, "ISISServer")) && extractIsisServer(stream)) {
			return;
		}
		StreamReader reader;
		if ((reader = openNativeStream()) == null) {
			return;
		}

		OleLinkInfoParser fmuParser = new OleLinkInfoParser(reader);
		if (fmuParser.headerVersion == 2) {
			switch (fmuParser.monikerType) {
			case 1:
				break;
			case 3:
				if (fmuParser.extraValue < 0 || fmuParser.extraValue > getNativeStream().getLength()) {
					break;
				}
				buf = new byte[fmuParser.extraValue];
				reader.read(buf, 0, buf.length);
				stream.write(buf, 0, buf.length);
				break;
			}
		} else {
			getNativeStream().setPosition(4L);
			CollectionUtil.copy(getNativeStream(), stream);
		}
	}

	private StreamReader openNativeStream() throws Exception {
		hasNativeStream();

		if (getNativeStream().getLength() == 0L) {
			return null;
		}

		getNativeStream().setPosition(0L);
		return new StreamReader(getNativeStream(), TextEncoding.getEncoding(1251));
	}

	private void extractEmbedded(OutputSink stream, String progId) throws Exception {
		ByteBuffer2 source = null;
		ContentSource storage = null;
		hasNativeStream();

		if (this.root == null) {
			return;
		}

		OfficeFormat fmt = OfficeFormat.findByProgId(progId);
		if (progId.startsWith("Excel.Sheet.8")) {
			// the workbook stream is patched in place; the whole storage is written below
			OleEmbedder.patchRecord(this.root.getStream("Workbook"));
		} else if (isExcelSheet(progId)) {
			if (this.root.contains("Package")) {
				if ("Excel.SheetBinaryMacroEnabled.12".equals(progId)) {
					source = this.root.getStream("Package");
				} else {
					source = new ByteBuffer2();
					OleEmbedder.copyWithoutHidden(this.root.getStream("Package"), source);
				}
			} else if (this.root.contains("Workbook")) {
				OleEmbedder.patchRecord(this.root.getStream("Workbook"));
			}
		} else if (fmt.kind == KIND_OLE2) {
			source = this.root.getStream("Package");
		} else if (fmt.kind == KIND_HTML) {
			source = this.root.getStream("EmbeddedOdf");
		} else if (progId.startsWith("Outlook.FileAttach")) {
			source = this.root.getStream("AttachContents");
		} else if ((progId.startsWith("AcroExch.Document")) || (progId.startsWith("Acrobat.Document"))) {
			source = this.root.getStream("CONTENTS");
		} else if ((progId.startsWith("MailMsgAtt")) || (progId.startsWith("Outlook.MsgAttach"))) {
			storage = this.root.getStorage("MAPIMessage");
		} else if ((progId.startsWith("ISISServer")) && (extractIsisServer(stream))) {
			return;
		}

		if (source != null) {
			source.setPosition(0L);
			CollectionUtil.copy(source, stream);
		} else {
			writeOleStorage(stream, storage != null ? storage : this.root);
		}
	}

	private boolean extractIsisServer(OutputSink s) throws Exception {
		ByteBuffer2 contents = this.root.getStream("CONTENTS");
		if (contents == null)
			return false;

		byte[] buf = contents.toByteArray();
		TextEncoding encoding = TextEncoding.getDefault();
		String z = encoding.getString(buf, 4, (int)contents.getLength() - 4);

		RegexMatcher matcher = endPattern.match(z);
		if (!matcher.isSuccess())
			return false;

		int pos = matcher.getIndex() + matcher.getLength();
		if (pos < z.length())
			pos++;

		if ((z.charAt(pos - 1) == '\r') && (pos < z.length()) && (z.charAt(pos) == '\n')) {
			pos++;
		}

		buf = encoding.getBytes(z.substring(0, pos));
		s.write(buf, 0, buf.length);
		return true;
	}

	private static boolean isExcelSheet(String prog) {
		return (prog.startsWith("Excel.Sheet.12"))
		        || (prog.startsWith("Excel.SheetBinaryMacroEnabled.12"))
		        || (prog.startsWith("Excel.SheetMacroEnabled.12"))
		        || (prog.startsWith("Excel.Template"))
		        || (prog.startsWith("Excel.Template.MacroEnabled"));
	}

	private static void writeOleStorage(OutputSink stream, ContentSource storage) throws Exception {
		OleNativeWriter writer = new OleNativeWriter(storage);
		writer.save(stream);
	}

	final ByteBuffer2 getMetaStream() {
		return this.root.getStream("\u0003META");
	}

	final ByteBuffer2 getPicStream() {
		return this.root.getStream("\u0003PIC");
	}

	private ByteBuffer2 getNativeStream() {
		return this.root.getStream("\u0001Ole10Native");
	}

	final boolean hasNativeStream() {
		return getNativeStream() != null;
	}

	final ContentSource getRoot() {
		return this.root;
	}

	private static RegexPattern endPattern = new RegexPattern("^M  END$", 74);

	static final int KIND_OLE2 = 4;
	static final int KIND_HTML = 5;
}
