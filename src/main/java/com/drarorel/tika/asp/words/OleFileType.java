/*
 * Builds a static registry of embedded OLE object types and resolves a type, class id or file
 * extension from a ProgID, a file extension or a class id. The static block fills one list and
 * three lookup tables through register, each table keyed differently. Every lookup falls back
 * instead of returning null: the OLE Package type for an unknown ProgID or extension, ".bin" for
 * an unknown class id, and the empty class id string from getClsidByProgId.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.HashMap;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.OrderedMap;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Known OLE object types, looked up by ProgID, extension or class id.
 */
final class OleFileType
{
	String progId;
	String clsid;
	String description;
	String extension;
	String shortName;
	/**
	 * Group code read by OleObjectExtractor.saveStorage: 4 copies the payload from the storage's
	 * "Package" stream and 5 from its "EmbeddedOdf" stream; the other values used here (0 to 3 and
	 * 6) take no dedicated branch there.
	 */
	int category;
	/**
	 * Has no initializer, so the static block assigns it before the first register call; it then
	 * receives one entry per register call, in registration order.
	 */
	private static ArrayList<OleFileType> allTypes;
	
	/**
	 * Private, so instances come only from the static block, either through register or as the
	 * default.
	 */
	private OleFileType(String extension, String clsid, String progId, String description, String shortName, int category)
	{
		this.progId = progId;
		this.clsid = clsid;
		this.description = description;
		this.extension = extension;
		this.shortName = shortName;
		this.category = category;
	}
	
	/**
	 * Never returns null: an unregistered ProgID such as "Foo.Bar" yields defaultType, while
	 * "Word.Document.8" yields the ".doc" entry.
	 */
	static OleFileType fromProgId(String progId)
	{
		OleFileType type;
		if ((type = byProgId.get(progId)) == null)
		{
			type = defaultType;
		}
		return type;
	}
	
	static OleFileType fromExtension(String extension)
	{
		OleFileType type;
		if ((type = byExtension.get(extension)) == null)
		{
			type = defaultType;
		}
		return type;
	}
	
	static OleFileType getDefault()
	{
		return defaultType;
	}
	
	/**
	 * Unlike fromProgId, an unknown ProgID does not fall back to the Package type; the caller gets
	 * ClassId.EMPTY's string form instead.
	 */
	static String getClsidByProgId(String progId)
	{
		OleFileType type;
		if ((type = byProgId.get(progId)) != null)
		{
			return type.clsid;
		}
		return ClassId.EMPTY.toString();
	}
	
	/**
	 * The class id of the type registered for the extension of the file name, the OLE Package
	 * class id for unknown extensions.
	 */
	static String getClsidByFileName(String fileName)
	{
		return fromExtension(PathUtil.getExtension(fileName)).clsid;
	}

	/**
	 * The key is the lower-cased id wrapped in braces, which matches the lower-cased braced clsid
	 * strings that register stores. Example: class id 00020906-0000-0000-C000-000000000046 becomes
	 * "{00020906-0000-0000-c000-000000000046}" and maps to ".doc". An id never registered with an
	 * extension, such as Equation.3's, gives ".bin".
	 */
	static String getExtensionByClsid(ClassId clsid)
	{
		String result = MessageFormatter.format("{{{0}}}", clsid.toString().toLowerCase());
		if (extensionByClsid.containsKey(result))
		{
			return extensionByClsid.get(result);
		}
		return ".bin";
	}
	
	/**
	 * Registers a ProgID-only type: with a null extension and category 0, it lands in allTypes and
	 * byProgId but never in the extension tables.
	 */
	private static void registerClass(String clsid, String progId, String description) throws Exception
	{
		register(null, clsid, progId, description, null, 0);
	}
	
	/**
	 * Registration order decides lookups. A later call with the same extension or ProgID replaces
	 * the earlier type, but the class-id-to-extension table keeps the first extension seen for
	 * each class id.
	 */
	private static void register(String extension, String clsid, String progId, String description, String shortName, int category) throws Exception
	{
		if (StringUtil2.isNotEmpty(shortName))
		{
			OleEmbedding.getShortNameMap().containsKey(shortName);
		}
		OleFileType type = new OleFileType(extension, clsid, progId, description, shortName, category);
		NodeUtils.addItem(allTypes, type);
		// Types without an extension stay out of both extension tables, so fromExtension and
		// getExtensionByClsid can never return them.
		if (extension != null)
		{
			byExtension.set(extension, type);
			String lowClsid = clsid.toLowerCase();
			// Several extensions share a class id: .doc and .dot, .xlsx and .xltx, .ppt and .pps.
			// Because .doc is registered before .dot, the shared id resolves to ".doc".
			if (!extensionByClsid.containsKey(lowClsid))
			{
				NodeUtils.putItem(extensionByClsid, lowClsid, extension);
			}
		}
		// A null ProgID is never passed by the static block; every call supplies a distinct
		// ProgID, so no entry is overwritten.
		byProgId.set(progId, type);
	}
	
	/**
	 * These initializers must stay textually above the static block. Java runs static initializers
	 * in source order, so moving them below would leave the maps null while register runs.
	 */
	private static OrderedMap<OleFileType> byExtension = new OrderedMap<>();
	private static OrderedMap<OleFileType> byProgId = new OrderedMap<>();
	private static HashMap<String, String> extensionByClsid = new HashMap<>();
	private static OleFileType defaultType;
	
	/**
	 * Table order matters because of the first-wins rule for class ids. Reordering lines that
	 * share a class id, such as .pptx and .ppsx, changes which extension getExtensionByClsid
	 * returns.
	 */
	static
	{
		try
		{
			allTypes = new ArrayList<>();
			register(".docx", "{F4754C9B-64F5-4B40-8AF4-679732AC0607}", "Word.Document.12", "Microsoft Word Document", "docx", 4);
			register(".dotx", "{912ABC52-36E2-4714-8E62-A8B73CA5E390}", "Word.Template.12", "Microsoft Word Template", "dotx", 4);
			register(".docm", "{18A06B6B-2F3F-4E2B-A611-52BE631B2D22}", "Word.DocumentMacroEnabled.12", "Microsoft Word Macro-Enabled Document", "docm", 4);
			register(".dotm", "{8A624388-AA27-43E0-89F8-2A12BFF7BCCD}", "Word.TemplateMacroEnabled.12", "Microsoft Word Macro-Enabled Template", "dotm", 4);
			register(".doc", "{00020906-0000-0000-C000-000000000046}", "Word.Document.8", "Microsoft Word 97 - 2003 Document", "doc", 2);
			register(".dot", "{00020906-0000-0000-C000-000000000046}", "Word.Template.8", "Microsoft Word 97 - 2003 Template", "dot", 2);
			register(".xlsx", "{00020830-0000-0000-C000-000000000046}", "Excel.Sheet.12", "Microsoft Excel Worksheet", "xlsx", 4);
			register(".xlsb", "{00020833-0000-0000-C000-000000000046}", "Excel.SheetBinaryMacroEnabled.12", "Microsoft Excel Binary Worksheet", "xlsb", 4);
			register(".xlsm", "{00020832-0000-0000-C000-000000000046}", "Excel.SheetMacroEnabled.12", "Microsoft Excel Macro-Enabled Worksheet", "xlsm", 4);
			register(".xltx", "{00020830-0000-0000-C000-000000000046}", "Excel.Template", "Microsoft Excel Template", "xltx", 4);
			register(".xltm", "{00020832-0000-0000-C000-000000000046}", "Excel.TemplateMacroEnabled", "Microsoft Excel Macro-Enabled Template", "xltm", 4);
			register(".xls", "{00020820-0000-0000-C000-000000000046}", "Excel.Sheet.8", "Microsoft Excel 97-2003 Worksheet", "xls", 2);
			register(".xlt", "{00020820-0000-0000-C000-000000000046}", "Excel.Template.8", "Microsoft Excel Template", "xlt", 2);
			register(".odp", "{C282417B-2662-44B8-8A94-3BFF61C50900}", "PowerPoint.OpenDocumentPresentation.12", "OpenDocument Presentation", "odp", 5);
			register(".ods", "{EABCECDB-CC1C-4A6F-B4E3-7F888A5ADFC8}", "Excel.OpenDocumentSpreadsheet.12", "OpenDocument Spreadsheet", "ods", 5);
			register(".odt", "{1B261B22-AC6A-4E68-A870-AB5080E8687B}", "Word.OpenDocumentText.12", "OpenDocument Text", "odt", 5);
			register(".potx", "{75D01070-1234-44E9-82F6-DB5B39A47C13}", "PowerPoint.Template.12", "Microsoft PowerPoint Template", "potx", 4);
			register(".potm", "{AA14F9C9-62B5-4637-8AC4-8F25BF29D5A7}", "PowerPoint.TemplateMacroEnabled.12", "Microsoft PowerPoint Macro-Enabled Design Template", "potm", 4);
			register(".pptx", "{CF4F55F4-8F87-4D47-80BB-5808164BB3F8}", "PowerPoint.Show.12", "Microsoft PowerPoint Presentation", "pptx", 4);
			register(".pptm", "{DC020317-E6E2-4A62-B9FA-B3EFE16626F4}", "PowerPoint.ShowMacroEnabled.12", "Microsoft PowerPoint Macro-Enabled Presentation", "pptm", 4);
			register(".ppsx", "{CF4F55F4-8F87-4D47-80BB-5808164BB3F8}", "PowerPoint.SlideShow.12", "Microsoft PowerPoint Slide Show", "ppsx", 4);
			register(".ppsm", "{DC020317-E6E2-4A62-B9FA-B3EFE16626F4}", "PowerPoint.SlideShowMacroEnabled.12", "Microsoft PowerPoint Macro-Enabled Slide Show", "ppsm", 4);
			register(".sldx", "{048EB43E-2059-422F-95E0-557DA96038AF}", "PowerPoint.Slide.12", "Microsoft PowerPoint Slide", "sldx", 0);
			register(".sldm", "{3C18EAE4-BC25-4134-B7DF-1ECA1337DDDC}", "PowerPoint.SlideMacroEnabled.12", "Microsoft PowerPoint Macro-Enabled Slide", "sldx", 0);
			register(".ppt", "{64818D10-4F9B-11CF-86EA-00AA00B929E8}", "PowerPoint.Show.8", "Microsoft PowerPoint 97-2003 Presentation", "ppt", 2);
			register(".pot", "{64818D11-4F9B-11CF-86EA-00AA00B929E8}", "PowerPoint.Template.8", "Microsoft PowerPoint 97-2003 Template", "pot", 2);
			register(".pps", "{64818D10-4F9B-11CF-86EA-00AA00B929E8}", "PowerPoint.SlideShow.8", "Microsoft PowerPoint 97-2003 Slide Show", "pps", 2);
			register(".pdf", "{B801CA65-A1FC-11D0-85AD-444553540000}", "AcroExch.Document.7", "Adobe Acrobat Document", "pdf", 3);
			register(".dwg", "{6a221957-2d85-42a7-8e19-be33950d1deb}", "AutoCAD.Drawing.19", "Autodesk AutoCAD Document", null, 3);
			register(".bmp", "{0003000A-0000-0000-C000-000000000046}", "PBrush", "Bitmap Image", "bmp", 1);
			register(".vsd", "{00021A14-0000-0000-C000-000000000046}", "Visio.Drawing.11", "Microsoft Visio Document", "vsd", 2);
			register(".vsdx", "{00021a15-0000-0000-c000-000000000046}", "Visio.Drawing.15", "Microsoft Visio Document", "vsd", 4);
			register(".mpp", "{74b78f3a-c8c8-11d1-be11-00c04fb6faf1}", "MSProject.Project.9", "Microsoft Project 9.0", "mpp", 2);
			register(".html", "{25336920-03F9-11CF-8FD0-00AA00686F13}", "htmlfile", "HTML Document", "html", 0);
			register(null, "{0002ce02-0000-0000-c000-000000000046}", "Equation.3", "Microsoft Equation 3.0", null, 6);
			register(null, "{e4c18d40-1cd5-101c-b325-00aa001f3168}", "OrgPlusWOPX.4", "Organization Chart Add-in for Microsoft Office", "xls", 2);
			registerClass("{64818D11-4F9B-11CF-86EA-00AA00B929E8}", "PowerPoint.Slide.8", "Microsoft PowerPoint 97-2003 Slide");
			registerClass("{00030007-0000-0000-C000-000000000046}", "MSDraw", "Microsoft Word Picture");
			registerClass("{0003000B-0000-0000-C000-000000000046}", "Equation", "Microsoft Equation 2.0");
			registerClass("{0003000D-0000-0000-C000-000000000046}", "SoundRec", "");
			registerClass("{0003000E-0000-0000-C000-000000000046}", "MPlayer", "");
			registerClass("{0004c8d8-0000-0000-c000-000000000046}", "WPGraphic21", "");
			registerClass("{EA7BAE70-FB3B-11CD-A903-00AA00510EA3}", "PowerPoint.Show.7", "");
			registerClass("{EA7BAE71-FB3B-11CD-A903-00AA00510EA3}", "PowerPoint.Slide.7", "");
			registerClass("{64818D10-4F9B-11CF-86EA-00AA00B929E8}", "PowerPoint.Wizard.8", "");
			registerClass("{00020900-0000-0000-C000-000000000046}", "Word.Document.6", "");
			registerClass("{00020901-0000-0000-C000-000000000046}", "Word.Picture.6", "");
			registerClass("{00020907-0000-0000-C000-000000000046}", "Word.Picture.8", "");
			registerClass("{00020906-0000-0000-C000-000000000046}", "Word.RTF.8", "");
			registerClass("{00024500-0000-0000-C000-000000000046}", "Excel.Application.12", "");
			registerClass("{00020811-0000-0000-C000-000000000046}", "Excel.Chart.5", "");
			register(null, "{00020821-0000-0000-C000-000000000046}", "Excel.Chart.8", "Microsoft Excel Chart", "xls", 2);
			registerClass("{00020832-0000-0000-C000-000000000046}", "Excel.CSV", "");
			registerClass("{00020810-0000-0000-C000-000000000046}", "Excel.Sheet.5", "");
			registerClass("{D3E34B21-9D75-101A-8C3D-00AA001A1652}", "Paint.Picture", "");
			registerClass("{448BB771-CFE2-47C4-BCDF-1FBF378E202C}", "opendocument.DrawDocument.1", "");
			// Built directly and kept as the fallback object. The register call below creates a
			// second instance with the same values, so "Package" is also found by ProgID. That
			// entry gets no extension, and its class id has no braces, so getExtensionByClsid
			// cannot map it.
			defaultType = new OleFileType(null, "0003000c-0000-0000-c000-000000000046", "Package", "OLE Package", "packager", 0);
			register(defaultType.extension, defaultType.clsid, defaultType.progId, defaultType.description, defaultType.shortName, 0);
		}
		catch (Exception ex)
		{
			// Any failure during registration aborts class initialization; the JVM then reports it
			// as an ExceptionInInitializerError, and later uses of the class fail.
			throw new RuntimeException(ex);
		}
	}
}
