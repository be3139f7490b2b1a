/*
 * Writes the XML of one Word package part. The constructor binds the writer to the part's stream;
 * each root method opens a part's root element and declares its namespace prefixes; the overrides
 * emit borders, shading, on/off values and revision marks for the element writer it extends. The
 * format code fixed at construction steers the output: 0 writes no markup-compatibility
 * declarations, any other value adds them, and 2 also selects strict namespace URIs and drops the
 * numbering-change element. When markup compatibility is on, the office version decides which w16
 * prefixes are added, and warnings go to an optional callback.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.ColorValue;
import tika.words.internal.DateTimeValue;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.PackagePart;
import tika.words.internal.TextEncoding;

final class DocxPartWriter extends OoxmlElementWriter
{
	/**
	 * May be null, in which case warn drops every warning.
	 */
	private IWarningCallback warningCallback;

	private OoxmlNamespaces namespaces;
	private PackagePart docPart;
	private String partName;
	/**
	 * Compared only against 16 and 17, to choose which w16 prefixes are declared and listed as
	 * ignorable.
	 */
	private int officeVersion;
	/**
	 * Read through usesMarkupCompat (any value but 0) and isStrictFormat (exactly 2); it never
	 * changes after construction.
	 */
	private int format;

	/**
	 * Stays null until getTableStyles first creates it.
	 */
	private ArrayList<String> tableStyles;


    DocxPartWriter(PackagePart docPart, boolean configureWriter, int format, int officeVersion, IWarningCallback warningCallback) throws Exception
    {
		// The last argument is true only for format 0, and the base class receives it before any
		// field of this class is set.
		super(docPart.getStream(),TextEncoding.getDefault(), configureWriter, (format == 0));

		this.docPart = docPart;
		this.format = format;
		this.officeVersion = officeVersion;
		// The namespace URIs are resolved in their strict form only for format 2.
		this.namespaces = new OoxmlNamespaces(this.format == 2);
		this.warningCallback = warningCallback;
	}

	/**
	 * Opens the root element and declares its prefixes, leaving the element open for the caller to
	 * fill and close.
	 */
	final void writeWordDocumentRoot(String rootName)
	{
		startRootElement(rootName);
		// With markup compatibility on, the canvas, chart and mc prefixes are declared; otherwise
		// the compatibility namespace is bound only to the ve prefix.
		if (usesMarkupCompat())
		{
			writeAttribute3("xmlns:wpc", namespaces.getWordCanvasNamespace());
			writeChartNamespaces();
			writeMarkupCompatNamespace();
		}
		else
			writeAttribute3("xmlns:ve", namespaces.getMarkupCompatibilityNamespace());

		writeAttribute3("xmlns:o", "urn:schemas-microsoft-com:office:office");
		writeAttribute3("xmlns:r", namespaces.getRelationshipsNamespace());
		writeAttribute3("xmlns:m", namespaces.getMathNamespace());
		writeAttribute3("xmlns:v", "urn:schemas-microsoft-com:vml");
		if (usesMarkupCompat())
			writeAttribute3("xmlns:wp14", namespaces.getWordDrawing2010Namespace());
		writeAttribute3("xmlns:wp", namespaces.getWordDrawingNamespace());
		writeAttribute3("xmlns:w10", "urn:schemas-microsoft-com:office:word");
		writeAttribute3("xmlns:w", namespaces.getWordprocessingMainNamespace());
		if (usesMarkupCompat())
			writeWord2010Extras();
		writeAttribute3("xmlns:wne", namespaces.getWordmlNamespace());

		if (usesMarkupCompat())
		{
			writeWord2010Namespaces();
			writeAttribute3("xmlns:wpg", namespaces.getWordGroupNamespace());
			writeAttribute3("xmlns:wpi", namespaces.getWordInkNamespace());
			writeAttribute3("xmlns:wps", namespaces.getWordShapeNamespace());
	        // True here because only this root declares wp14, so mc:Ignorable names only prefixes
	        // declared on this element; the other roots pass false.
	        writeIgnorableNamespaces(true);
		}
	}

	/**
	 * Version 16 adds w16cid and w16se, and version 17 or later adds w16 and w16cex as well.
	 * writeIgnorableNamespaces must use the same two thresholds so that every ignorable prefix is
	 * also declared.
	 */
	private void writeWord2010Namespaces()
	{
		if (officeVersion >= 16)
		{
			writeAttribute3("xmlns:w16cid", namespaces.getWordCidNamespace());
			writeAttribute3("xmlns:w16se", namespaces.getWordSymExNamespace());
		}
		if (officeVersion >= 17)
		{
			writeAttribute3("xmlns:w16", namespaces.getWordml2018Namespace());
			writeAttribute3("xmlns:w16cex", namespaces.getWordCexNamespace());
		}
	}

	/**
	 * Fonts, web settings and styles share one namespace set, built by writeCommonRootNamespaces.
	 */
	final void writeFontsRoot()
	{
		startRootElement("w:fonts");
		writeCommonRootNamespaces();
	}

	/**
	 * Property parts bind a default namespace instead of a w prefix, and they choose the strict or
	 * transitional URI here rather than through namespaces.
	 */
	final void writeExtendedPropertiesRoot()
	{
		startRootElement("Properties");
		if (isStrictFormat())
		{
			writeAttribute3("xmlns", "http://purl.oclc.org/ooxml/officeDocument/extendedProperties");
			writeAttribute3("xmlns:vt", "http://purl.oclc.org/ooxml/officeDocument/docPropsVTypes");
		}
		else
		{
			writeAttribute3("xmlns",
				"http://schemas.openxmlformats.org/officeDocument/2006/extended-properties");
			writeAttribute3("xmlns:vt",
				"http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes");
		}
	}

	final void writeCustomPropertiesRoot()
	{
		startRootElement("Properties");
		if (isStrictFormat())
		{
			writeAttribute3("xmlns", "http://purl.oclc.org/ooxml/officeDocument/customProperties");
			writeAttribute3("xmlns:vt", "http://purl.oclc.org/ooxml/officeDocument/docPropsVTypes");
		}
		else
		{
			writeAttribute3("xmlns",
				"http://schemas.openxmlformats.org/officeDocument/2006/custom-properties");
			writeAttribute3("xmlns:vt",
				"http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes");
		}
	}

	/**
	 * Settings declare the same core prefixes as the document root, plus sl, but never wp14, so
	 * the Ignorable list is built without it.
	 */
	final void writeSettingsRoot()
	{
		startRootElement("w:settings");
		if (usesMarkupCompat())
			writeMarkupCompatNamespace();
		writeAttribute3("xmlns:o", "urn:schemas-microsoft-com:office:office");
		writeAttribute3("xmlns:r", namespaces.getRelationshipsNamespace());
		writeAttribute3("xmlns:m", namespaces.getMathNamespace());
		writeAttribute3("xmlns:v", "urn:schemas-microsoft-com:vml");
		writeAttribute3("xmlns:w10", "urn:schemas-microsoft-com:office:word");
		writeAttribute3("xmlns:w", namespaces.getWordprocessingMainNamespace());
		if (usesMarkupCompat())
		{
			writeWord2010Extras();
			writeWord2010Namespaces();
		}
		writeAttribute3("xmlns:sl", namespaces.getSchemaLibraryNamespace());

		if (usesMarkupCompat())
	        writeIgnorableNamespaces(false);
	}

	final void writeWebSettingsRoot()
	{
		startRootElement("w:webSettings");
		writeCommonRootNamespaces();
	}

	final void writeStylesRoot()
	{
		startRootElement("w:styles");
		writeCommonRootNamespaces();
	}

	/**
	 * Markup-compatibility prefixes appear only when format is not 0; r and w are always declared.
	 */
	private void writeCommonRootNamespaces()
	{
		if (usesMarkupCompat())
			writeMarkupCompatNamespace();
		writeAttribute3("xmlns:r", namespaces.getRelationshipsNamespace());
		writeAttribute3("xmlns:w", namespaces.getWordprocessingMainNamespace());
		if (usesMarkupCompat())
		{
			writeWord2010Extras();
			writeWord2010Namespaces();
			writeIgnorableNamespaces(false);
		}
	}

	private void writeMarkupCompatNamespace()
	{
		writeAttribute3("xmlns:mc", namespaces.getMarkupCompatibilityNamespace());
	}

	private void writeWord2010Extras()
	{
		writeAttribute3("xmlns:w14", namespaces.getWordml2010Namespace());
		writeAttribute3("xmlns:w15", namespaces.getWordml2012Namespace());
	}

	private void writeChartNamespaces()
	{
		writeAttribute3("xmlns:cx", namespaces.getChartExNamespace());
		writeAttribute3("xmlns:cx1", namespaces.getChartEx2015Namespace());
		writeAttribute3("xmlns:cx2", namespaces.getChartEx2015_10Namespace());
		writeAttribute3("xmlns:cx3", namespaces.getChartEx2016Namespace());
		writeAttribute3("xmlns:cx4", namespaces.getChartEx2016_5_10Namespace());
		writeAttribute3("xmlns:cx5", namespaces.getChartEx2016_5_11Namespace());
	}

	/**
	 * Builds a space-separated list; for example, with wp14 false and officeVersion 16 it yields
	 * "w14 w15 w16se w16cid".
	 */
	private void writeIgnorableNamespaces(boolean wp14)
    {
        writeAttribute3("mc:Ignorable",
			new StringBuilder("w14 w15")
				.append(wp14 ? " wp14" : "")
				.append((officeVersion >= 16) ? " w16se w16cid" : "")
				.append((officeVersion >= 17) ? " w16 w16cex" : "").toString());
	}

	@Override
	final protected void writeBorder(String name, Border border)
	{
		writeElementWithAttrs(name, 
			"w:val", SdtEnumParser.lineStyleToString(border.getLineStyle()),
			"w:sz", border.getLineWidthRaw(),
			"w:space", border.getDistanceRaw(),
			"w:color", border.getColorValue(),
			"w:themeColor", border.getThemeColor(),
			"w:themeShade", border.getThemeTint(),
			"w:themeTint", border.getThemeShade(),
			"w:shadow", formatBool(border.getShadow()),
			"w:frame", formatBool(border.getFrame()));
	}

	@Override
	final void writeShading(Shading shading)
	{
		// No w:shd element is written for a null shading or one marked inherited.
		if (shading == null)
			return;

		if (shading.isInherited())
			return;

		writeElementWithAttrs("w:shd",
			"w:val", ValueParser.textureToString(shading.getTexture(), true),
			"w:color", shading.getForegroundPattern(),
			"w:fill", shading.getBackgroundPattern(),
			"w:themeColor", shading.getThemeForegroundColor(),
			"w:themeShade", shading.getThemeForegroundTint(),
			"w:themeTint", shading.getThemeForegroundShade(),
			"w:themeFill", shading.getThemeBackgroundColor(),
			"w:themeFillShade", shading.getThemeBackgroundTint(),
			"w:themeFillTint", shading.getThemeBackgroundShade());
	}

	@Override
	final void writeBooleanValue(String name, boolean value)
	{
		writeValueElement(name, value ? "1" : "0");
	}

	/**
	 * True is written as a bare element whose presence means on; false needs an explicit val of
	 * "0".
	 */
	@Override
	final void writeOnOffElement(String name, boolean value)
	{
		if (value == true) // "1"
		{
			writeEmptyElement(name);
		}
		else // "0"
			writeValueElement(name, "0");
	}

	/**
	 * Despite its name, this writes an attribute valued "1" or "0".
	 */
	@Override
	final void writeBooleanElement(String name, boolean value)
	{
		writeAttribute3(name, (value ? "1" : "0"));
	}

	@Override
	final void writeTrueOnlyElement(String name, boolean value)
	{
		// False leaves the attribute out entirely.
		if(value)
			writeAttribute3(name, "1");
	}

	@Override
	final void writeRevisionRange(RevisionRange revisionRange, String localName, int id)
	{
		writeRevisionStart(localName, id, revisionRange.getAuthor(), revisionRange.getFormatting());
	}


	/**
	 * Type 0 gives w:ins and any other type gives w:del. The element is left open, so the caller
	 * must close it.
	 */
	@Override
	final void writeInsertDelete(InsertDeleteRevision insertDelete, int id)
	{
		String localName = (insertDelete.getType() == 0 ?
			"w:ins" : "w:del");
		writeRevisionStart(localName, id, insertDelete.getAuthor(), insertDelete.getFormatting());
	}

	/**
	 * Type 1 gives w:moveTo and any other type gives w:moveFrom. The element is left open, as in
	 * writeInsertDelete.
	 */
	@Override
	final void writeMoveRange(MoveRevision move, int id)
	{
		String tagName = (move.getType() == 1 ?
			"w:moveTo" : "w:moveFrom");
		writeRevisionStart(tagName, id, move.getAuthor(), move.getFormatting());
	}

	@Override
	final void writeEndDocumentPart()
	{
		endElement();
	}

	/**
	 * A change marked as coming from the parent is written as w:ins. Otherwise it is written as
	 * w:numberingChange, which format 2 cannot hold, so it is dropped with warning 65536. Unlike
	 * the range starts, this element is closed here, and w:original is added only when the id is
	 * not the default.
	 */
	@Override
	final void writeNumberingChange(NumberingChangeRevision numberingChange, int id)
	{
		String tagName = (numberingChange.getFromParent() ?
			"w:ins" : "w:numberingChange");

		// Handle the unsupported element.
		if ("w:numberingChange".equals(tagName))
		{
			if (this.format == 2)
			{
				warn(65536, 
					MessageFormatter.format("The element '{0}' is not supported by Strict Open XML Document format, discarded.",
					"numberingChange"));
				return;
			}
		}

		writeRevisionStart(tagName, id, numberingChange.getAuthor(),
			numberingChange.getFormatting());
		if (numberingChange.hasNonDefaultId())
		{
			writeAttribute3("w:original",
				NumberingChangeFormatter.buildFormatString(numberingChange));
		}
		endElementNamed(tagName);
	}

	@Override
	final void writeInsertDeleteMarker(InsertDeleteRevision insertDelete, int id)
	{
		writeRevisionElement(
			insertDelete.getType() == 0 ? "w:ins" : "w:del",
				insertDelete, id);
	}

	@Override
	final void writeMoveMarker(MoveRevision move, int id)
	{
		// Type 2 writes nothing; type 0 gives moveFrom and any other type gives moveTo.
		if (move.getType() == 2)
			return;

		writeRevisionElement(
			move.getType() == 0 ? "w:moveFrom" : "w:moveTo",
				move, id);
	}

	@Override
	final void writeCellInsertDelete(InsertDeleteRevision insertDelete, int id)
	{
		writeRevisionElement(
			insertDelete.getType() == 0 ?
				"w:cellIns" : "w:cellDel",
				insertDelete, id);
	}

	@Override
	final void writeCustomXmlInsDelRangeStart(InsertDeleteRevision insertDelete, int id)
	{
		writeRevisionElement(
			insertDelete.getType() == 0 ?
				"w:customXmlInsRangeStart" : "w:customXmlDelRangeStart",
				insertDelete, id);
	}

	@Override
	final void writeCustomXmlMoveRangeStart(MoveRevision move, int id)
	{
		if (move.getType() == 2)
			return;

		writeRevisionElement(
			move.getType() == 0 ?
				"w:customXmlMoveFromRangeStart" : "w:customXmlMoveToRangeStart",
				move, id);
	}

	/**
	 * End markers pass an empty author and the empty date, so they carry no w:date attribute.
	 */
	@Override
	final void writeCustomXmlInsDelRangeEnd(InsertDeleteRevision insertDelete, int id)
	{
		String localName = (insertDelete.getType() == 0 ?
			"w:customXmlInsRangeEnd" : "w:customXmlDelRangeEnd");
		writeRevisionStart(localName, id, "", DateTimeValue.EMPTY);
		endElementNamed(localName);
	}

	@Override
	final void writeCustomXmlMoveRangeEnd(MoveRevision move, int id)
	{
		if (move.getType() == 2)
			return;

		String tagName = (move.getType() == 0 ?
			"w:customXmlMoveFromRangeEnd" : "w:customXmlMoveToRangeEnd");
		writeRevisionStart(tagName, id, "", DateTimeValue.EMPTY);
		endElementNamed(tagName);
	}

	final void writePoint(Point2 point)
	{
		writeElementWithAttrs("a:pt", 
			"x", point.getX().toAttributeValue(),
			"y", point.getY().toAttributeValue());
	}

	/**
	 * Nothing is written when the insets are empty and the element is optional. A mandatory
	 * element with empty insets is written with no attributes. Otherwise M00, M10, M01 and M11
	 * become l, t, r and b.
	 */
	final void writeBorders(Matrix insets, String vmlPrefix, String localName, boolean mandatory)
	{
		if (insets.isEmpty() && !mandatory)
			return;

		String pname = MessageFormatter.format("{0}:{1}", vmlPrefix, localName);
		startElement(pname);
		if (!insets.isEmpty())
		{
			writeDoubleAttribute(vmlPrefix, "l", insets.getM00());
			writeDoubleAttribute(vmlPrefix, "t", insets.getM10());
			writeDoubleAttribute(vmlPrefix, "r", insets.getM01());
			writeDoubleAttribute(vmlPrefix, "b", insets.getM11());
		}
		endElementNamed(pname);
	}

	private void writeDoubleAttribute(String prefix, String localName,
		double doubleValue)
	{
		// Written only when the value converted by toEmu rounds to a non-zero number, so insets
		// too small to register are left out; the strict form of the formatting is used for format
		// 2.
		if (MathUtil.round(PercentUtil.toEmu(doubleValue)) != 0)
		{
			writeAttribute(DrawingNamespaces.qualifyName(prefix, localName),
				PercentUtil.format(doubleValue, (format == 2)));
		}
	}

	final void warn(int warningType, String description)
	{
		// Every warning is reported with source code 9; without a callback it is ignored.
		if (warningCallback != null)
			warningCallback.warning(new WarningInfo(warningType, 9, description));
	}

	private void writeRevisionElement(String localName, RevisionContainer revision, int id)
	{
		writeRevisionStart(localName, id, revision.getAuthor(), revision.getFormatting());
		endElementNamed(localName);
	}

	/**
	 * Opens the element and writes the id and author, adding w:date only when the date differs
	 * from DateTimeValue.EMPTY. The element stays open so callers can add attributes before
	 * closing it.
	 */
	private void writeRevisionStart(String localName, int id, String author, DateTimeValue formatting)
	{
		startElement(localName);
		writeAttribute3Id("w:id", id);
		writeAttribute("w:author", author);
		if (!DateTimeValue.areEqual(formatting, DateTimeValue.EMPTY))
		{
			writeAttribute("w:date", 
				NumberParser.formatDateTime(formatting));
		}
	}

	@Override
	final boolean isStylesPart()
	{
		// Decided only by the part's content type, not by its name.
		return "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml"
			.equals(docPart.getContentType());
	}

	final void writeRelationshipElement(String tagName, String relationshipId)
	{
		startElement(tagName);
		writeAttribute3("r:id", relationshipId);
		endElement();
	}

	static String formatColor(ColorValue color)
	{
		// Joins the formatted red, green and blue components in that order with no separator.
		return MessageFormatter.format("{0}{1}{2}",
			new Object[]{
				NumberParser.formatColorComponent(color.getRed()),
				NumberParser.formatColorComponent(color.getGreen()),
				NumberParser.formatColorComponent(color.getBlue())});
	}

	final PackagePart getDocPart()
	{
		return docPart;
	}

	final ArrayList<String> getTableStyles()
	{
		if (tableStyles == null)
			tableStyles = new ArrayList<String>();

		return tableStyles;
	}

	final String getPartName()
	{
		return partName;
	}

	final void setPartName(String value)
	{
		this.partName = value;
	}

	final int getFormat()
	{
		return format;
	}

	/// If true writes MarkupCompatibility namespaces.
	private boolean usesMarkupCompat()
	{
		return this.format != 0;
	}

	private boolean isStrictFormat()
	{
		return this.format == 2;
	}

}
