/*
 * Builds, once during class initialization, a fixed table of embedded-object formats and answers
 * lookups against it. The static block calls register for each entry. register files the format
 * under its ProgID and, when a dotted extension is given, also under that extension and its
 * lowercased clsid, so entries without an extension can be found only by ProgID. On a miss,
 * findByProgId and findByExtension fall back to the shared package format, getClsidByProgId
 * returns an empty value, and extensionForType returns .bin. The tables are changed only by
 * private register calls from the static block, so they are only read afterwards.
 */
package tika.words;

import java.util.ArrayList;
import java.util.HashMap;
import tika.words.internal.BinaryAttrValue;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
 * Maps office file formats by file extension, type, and program ID
 */
final class OfficeFormat {

	String progId;
	/**
	 * Braced GUID string for registered entries; register lowercases it to key
	 * extensionsByMimeType, and getClsidByProgId returns it unchanged.
	 */
	String clsid;
	String description;
	/**
	 * Dotted form such as .docx, or null for entries registered without an extension;
	 * formatsByExtension is keyed by this dotted form.
	 */
	String extension;
	String shortExtension; // extension without the dot
	/**
	 * Holds one of the KIND_ constants below; OleEmbeddedEntry compares it against its own 4 and 5
	 * to decide which stream to copy out.
	 */
	int kind;

	private OfficeFormat(String ext, String clsid, String progId, String description, String shortExt, int kind) {
		this.progId = progId;
		this.clsid = clsid;
		this.description = description;
		this.extension = ext;
		this.shortExtension = shortExt;
		this.kind = kind;
	}

	/**
	 * Gets the matching office format for the ProgID. If it cannot be found, returns the package format.
	 */
	static OfficeFormat findByProgId(String progId) {
		OfficeFormat fmt;
		fmt = formatsByProgId.get(progId);
		// A miss never yields null, because callers such as OleEmbeddedEntry read fields of the
		// result directly; an unknown ProgID gets packageFormat, whose extension is null.
		if (fmt == null)
			fmt = packageFormat;
		return fmt;
	}

	/**
	 * Gets the matching office format for the file extension. If it cannot be found, returns the package format.
	 */
	static OfficeFormat findByExtension(String extension) {
		OfficeFormat fmt;
		// Keys are the dotted extensions passed to register, so the lookup needs the leading dot,
		// e.g. .xlsx rather than xlsx.
		fmt = formatsByExtension.get(extension);
		if (fmt == null)
			fmt = packageFormat;
		return fmt;
	}

	/** Gets the default package format */
	static OfficeFormat getPackageFormat() {
		return packageFormat;
	}

	/** Gets the clsid for the specified ProgID */
	static String getClsidByProgId(String progId) {
		OfficeFormat fmt;
		fmt = formatsByProgId.get(progId);
		String clsid;
		// Unknown ProgIDs give the string form of the empty attribute value rather than null.
		if (fmt != null)
			clsid = fmt.clsid;
		else
			clsid = BinaryAttrValue.EMPTY.toString();
		return clsid;
	}

	static String extensionForType(BinaryAttrValue mimeType) {
		// Lowercasing matches how register stores its keys, and the pattern shapes the value so it
		// can line up with the braced, lowercased clsid strings used as keys.
		String mimeTypeUpper = MessageFormatter.format("{{{0}}}", mimeType.toString().toLowerCase());
		String ret;
		// Example: {00020830-0000-0000-C000-000000000046} lowercases to the key stored for .xlsx,
		// so .xlsx is returned even though .xltx shares that clsid; anything unregistered gives
		// .bin.
		if (extensionsByMimeType.containsKey(mimeTypeUpper))
			ret = extensionsByMimeType.get(mimeTypeUpper);
		else
			ret = ".bin";
		return ret;
	}

	private static void registerClsidOnly(String clsid, String progId, String description) throws Exception {
		// With no extension and kind 0, the entry goes only into allFormats and formatsByProgId,
		// so findByExtension and extensionForType never see it.
		register(null, clsid, progId, description, null, 0);
	}

	private static void register(String ext, String clsid, String progId, String description, String shortExt, int kind) throws Exception {
		if (StringUtil.isNotEmpty(shortExt)) {
			OleEmbedder.getIconCache().containsKey(shortExt);
		}
		OfficeFormat obj = new OfficeFormat(ext, clsid, progId, description, shortExt, kind);
		CollectionUtil.add(allFormats, obj);
		if (ext != null) {
			// A later entry with the same extension would replace this one.
			formatsByExtension.put(ext, obj);
			String clsidLower = clsid.toLowerCase();
			// The first registration wins for a shared clsid: .doc and .dot use the same Word
			// clsid, and because .doc comes first, extensionForType maps it to .doc. A non-null
			// ext therefore also needs a non-null clsid, since it is lowercased here.
			if (!extensionsByMimeType.containsKey(clsidLower))
				CollectionUtil.put(extensionsByMimeType, clsidLower, ext);
		}
		// Unlike the clsid map, this map is overwritten unconditionally, so the last registration
		// of a ProgID wins.
		formatsByProgId.put(progId, obj);
	}

	/**
	 * These initializers run before the static block, because Java runs static initializers in
	 * textual order and these declarations come first.
	 */
	private static ExtensionList<OfficeFormat> formatsByExtension = new ExtensionList<OfficeFormat>();
	private static ExtensionList<OfficeFormat> formatsByProgId = new ExtensionList<OfficeFormat>();
	private static HashMap<String, String> extensionsByMimeType = new HashMap<String, String>();

	/**
	 * Collects every registered entry in registration order, including those without an extension.
	 */
	private static ArrayList<OfficeFormat> allFormats;
	private static OfficeFormat packageFormat;
	/**
	 * These are the values stored in kind; OleEmbeddedEntry declares its own KIND_OLE2 and
	 * KIND_HTML as 4 and 5, so those numbers must stay in step.
	 */
	private static final int KIND_GENERIC = 0;
	private static final int KIND_IMAGE = 1;
	private static final int KIND_OLE1 = 2;
	private static final int KIND_PDF = 3;
	private static final int KIND_OLE2 = 4;
	private static final int KIND_HTML = 5;
	private static final int KIND_EQUATION = 6;

	static {
		try {
			// Must be created before the first register call, since register adds to this list
			// every time.
			allFormats = new ArrayList<OfficeFormat>();
			register(".docx", "{F4754C9B-64F5-4B40-8AF4-679732AC0607}", "Word.Document.12", "Microsoft Word Document", "docx", KIND_OLE2);
			register(".dotx", "{912ABC52-36E2-4714-8E62-A8B73CA5E390}", "Word.Template.12", "Microsoft Word Template", "dotx", KIND_OLE2);
			register(".docm", "{18A06B6B-2F3F-4E2B-A611-52BE631B2D22}", "Word.DocumentMacroEnabled.12", "Microsoft Word Macro-Enabled Document", "docm", KIND_OLE2);
			register(".dotm", "{8A624388-AA27-43E0-89F8-2A12BFF7BCCD}", "Word.TemplateMacroEnabled.12", "Microsoft Word Macro-Enabled Template", "dotm", KIND_OLE2);
			register(".doc", "{00020906-0000-0000-C000-000000000046}", "Word.Document.8", "Microsoft Word 97 - 2003 Document", "doc", KIND_OLE1);
			register(".dot", "{00020906-0000-0000-C000-000000000046}", "Word.Template.8", "Microsoft Word 97 - 2003 Template", "dot", KIND_OLE1);
			register(".xlsx", "{00020830-0000-0000-C000-000000000046}", "Excel.Sheet.12", "Microsoft Excel Worksheet", "xlsx", KIND_OLE2);
			register(".xlsb", "{00020833-0000-0000-C000-000000000046}", "Excel.SheetBinaryMacroEnabled.12", "Microsoft Excel Binary Worksheet", "xlsb", KIND_OLE2);
			register(".xlsm", "{00020832-0000-0000-C000-000000000046}", "Excel.SheetMacroEnabled.12", "Microsoft Excel Macro-Enabled Worksheet", "xlsm", KIND_OLE2);
			register(".xltx", "{00020830-0000-0000-C000-000000000046}", "Excel.Template", "Microsoft Excel Template", "xltx", KIND_OLE2);
			register(".xltm", "{00020832-0000-0000-C000-000000000046}", "Excel.TemplateMacroEnabled", "Microsoft Excel Macro-Enabled Template", "xltm", KIND_OLE2);
			register(".xls", "{00020820-0000-0000-C000-000000000046}", "Excel.Sheet.8", "Microsoft Excel 97-2003 Worksheet", "xls", KIND_OLE1);
			register(".xlt", "{00020820-0000-0000-C000-000000000046}", "Excel.Template.8", "Microsoft Excel Template", "xlt", KIND_OLE1);

			// Open Office File Formats

			register(".odp", "{C282417B-2662-44B8-8A94-3BFF61C50900}", "PowerPoint.OpenDocumentPresentation.12", "OpenDocument Presentation", "odp", KIND_HTML);
			register(".ods", "{EABCECDB-CC1C-4A6F-B4E3-7F888A5ADFC8}", "Excel.OpenDocumentSpreadsheet.12", "OpenDocument Spreadsheet", "ods", KIND_HTML);
			register(".odt", "{1B261B22-AC6A-4E68-A870-AB5080E8687B}", "Word.OpenDocumentText.12", "OpenDocument Text", "odt", KIND_HTML);

			// PowerPoint File Formats

			register(".potx", "{75D01070-1234-44E9-82F6-DB5B39A47C13}", "PowerPoint.Template.12", "Microsoft PowerPoint Template", "potx", KIND_OLE2);
			register(".potm", "{AA14F9C9-62B5-4637-8AC4-8F25BF29D5A7}", "PowerPoint.TemplateMacroEnabled.12", "Microsoft PowerPoint Macro-Enabled Design Template", "potm", KIND_OLE2);
			register(".pptx", "{CF4F55F4-8F87-4D47-80BB-5808164BB3F8}", "PowerPoint.Show.12", "Microsoft PowerPoint Presentation", "pptx", KIND_OLE2);
			register(".pptm", "{DC020317-E6E2-4A62-B9FA-B3EFE16626F4}", "PowerPoint.ShowMacroEnabled.12", "Microsoft PowerPoint Macro-Enabled Presentation", "pptm", KIND_OLE2);
			register(".ppsx", "{CF4F55F4-8F87-4D47-80BB-5808164BB3F8}", "PowerPoint.SlideShow.12", "Microsoft PowerPoint Slide Show", "ppsx", KIND_OLE2);
			register(".ppsm", "{DC020317-E6E2-4A62-B9FA-B3EFE16626F4}", "PowerPoint.SlideShowMacroEnabled.12", "Microsoft PowerPoint Macro-Enabled Slide Show", "ppsm", KIND_OLE2);
			register(".sldx", "{048EB43E-2059-422F-95E0-557DA96038AF}", "PowerPoint.Slide.12", "Microsoft PowerPoint Slide", "sldx", KIND_GENERIC);
			register(".sldm", "{3C18EAE4-BC25-4134-B7DF-1ECA1337DDDC}", "PowerPoint.SlideMacroEnabled.12", "Microsoft PowerPoint Macro-Enabled Slide", "sldx", KIND_GENERIC);
			register(".ppt", "{64818D10-4F9B-11CF-86EA-00AA00B929E8}", "PowerPoint.Show.8", "Microsoft PowerPoint 97-2003 Presentation", "ppt", KIND_OLE1);
			register(".pot", "{64818D11-4F9B-11CF-86EA-00AA00B929E8}", "PowerPoint.Template.8", "Microsoft PowerPoint 97-2003 Template", "pot", KIND_OLE1);
			register(".pps", "{64818D10-4F9B-11CF-86EA-00AA00B929E8}", "PowerPoint.SlideShow.8", "Microsoft PowerPoint 97-2003 Slide Show", "pps", KIND_OLE1);

			// Miscellaneous

			register(".pdf", "{B801CA65-A1FC-11D0-85AD-444553540000}", "AcroExch.Document.7", "Adobe Acrobat Document", "pdf", KIND_PDF);
			register(".dwg", "{6a221957-2d85-42a7-8e19-be33950d1deb}", "AutoCAD.Drawing.19", "Autodesk AutoCAD Document", null, KIND_PDF);
			register(".bmp", "{0003000A-0000-0000-C000-000000000046}", "PBrush", "Bitmap Image", "bmp", KIND_IMAGE);

			register(".vsd", "{00021A14-0000-0000-C000-000000000046}", "Visio.Drawing.11", "Microsoft Visio Document", "vsd", KIND_OLE1);
			register(".vsdx", "{00021a15-0000-0000-c000-000000000046}", "Visio.Drawing.15", "Microsoft Visio Document", "vsd", KIND_OLE2);

			register(".mpp", "{74b78f3a-c8c8-11d1-be11-00c04fb6faf1}", "MSProject.Project.9", "Microsoft Project 9.0", "mpp", KIND_OLE1);
			register(".html", "{25336920-03F9-11CF-8FD0-00AA00686F13}", "htmlfile", "HTML Document", "html", KIND_GENERIC);

			// Entries with a null ext are reachable only through findByProgId and
			// getClsidByProgId, whatever their short extension.
			register(null, "{0002ce02-0000-0000-c000-000000000046}", "Equation.3", "Microsoft Equation 3.0", null, KIND_EQUATION);

			register(null, "{e4c18d40-1cd5-101c-b325-00aa001f3168}", "OrgPlusWOPX.4", "Organization Chart Add-in for Microsoft Office", "xls", KIND_OLE1);

			// Clsid-only entries may reuse a clsid already tied to an extension, here the one .pot
			// uses, without changing extensionForType, because registerClsidOnly passes no
			// extension.
			registerClsidOnly("{64818D11-4F9B-11CF-86EA-00AA00B929E8}", "PowerPoint.Slide.8", "Microsoft PowerPoint 97-2003 Slide");
			registerClsidOnly("{00030007-0000-0000-C000-000000000046}", "MSDraw", "Microsoft Word Picture");
			registerClsidOnly("{0003000B-0000-0000-C000-000000000046}", "Equation", "Microsoft Equation 2.0");
			registerClsidOnly("{0003000D-0000-0000-C000-000000000046}", "SoundRec", "");
			registerClsidOnly("{0003000E-0000-0000-C000-000000000046}", "MPlayer", "");
			registerClsidOnly("{0004c8d8-0000-0000-c000-000000000046}", "WPGraphic21", "");

			registerClsidOnly("{EA7BAE70-FB3B-11CD-A903-00AA00510EA3}", "PowerPoint.Show.7", "");
			registerClsidOnly("{EA7BAE71-FB3B-11CD-A903-00AA00510EA3}", "PowerPoint.Slide.7", "");

			registerClsidOnly("{64818D10-4F9B-11CF-86EA-00AA00B929E8}", "PowerPoint.Wizard.8", "");

			registerClsidOnly("{00020900-0000-0000-C000-000000000046}", "Word.Document.6", "");

			registerClsidOnly("{00020901-0000-0000-C000-000000000046}", "Word.Picture.6", "");

			registerClsidOnly("{00020907-0000-0000-C000-000000000046}", "Word.Picture.8", "");

			registerClsidOnly("{00020906-0000-0000-C000-000000000046}", "Word.RTF.8", "");

			registerClsidOnly("{00024500-0000-0000-C000-000000000046}", "Excel.Application.12", "");

			registerClsidOnly("{00020811-0000-0000-C000-000000000046}", "Excel.Chart.5", "");

			register(null, "{00020821-0000-0000-C000-000000000046}", "Excel.Chart.8", "Microsoft Excel Chart", "xls", KIND_OLE1);

			registerClsidOnly("{00020832-0000-0000-C000-000000000046}", "Excel.CSV", "");

			registerClsidOnly("{00020810-0000-0000-C000-000000000046}", "Excel.Sheet.5", "");

			registerClsidOnly("{D3E34B21-9D75-101A-8C3D-00AA001A1652}", "Paint.Picture", "");

			registerClsidOnly("{448BB771-CFE2-47C4-BCDF-1FBF378E202C}", "opendocument.DrawDocument.1", "");

			// Built directly and then registered with the same values, so findByProgId("Package")
			// returns the registered copy, an equal but separate object from the fallback returned
			// on a miss.
			packageFormat = new OfficeFormat(null, "0003000c-0000-0000-c000-000000000046", "Package", "OLE Package", "packager", KIND_GENERIC);
			register(packageFormat.extension, packageFormat.clsid, packageFormat.progId, packageFormat.description, packageFormat.shortExtension, KIND_GENERIC);
		} catch (Exception ex) {
			// Wrapping the checked exception makes class initialization fail, so any later use of
			// OfficeFormat in the same class loader also fails.
			throw new RuntimeException(ex);
		}

	}
}
