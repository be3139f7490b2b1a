/*
 * Imports an OpenDocument text package into a Document model: the constructor opens the package
 * parts and reads any signatures, and unlock() then decrypts encrypted entries and runs the meta,
 * settings, style and content importers in that order. The reader also carries the shared parsing
 * state those importers read and write through its accessors, such as the current ElementReader,
 * the paragraph stack, list and outline levels, link href/target, frame size and image scaling
 * results. Small static and instance helpers match the current attribute or element name against
 * the attributeIndex keyword table and write the parsed value into layout, border, margin or style
 * objects. Each helper returns true when it consumed the name, so callers can chain them with &&
 * and ! until one matches.
 */
package tika.words;

import tika.words.internal.Cache;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.HtmlContentWriter;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MemoryStream;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.ObjectStack;
import tika.words.internal.OutputSink;
import tika.words.internal.StringUtil;
import tika.words.internal.UniqueSet;
import gti.cn.tika.words.ref.RefDouble;
import gti.cn.tika.words.ref.RefInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements EncryptedSource so callers drive loading through unlock(); state is mutable and
 * belongs to a single load.
 */
final class OdtReader implements EncryptedSource
{
	/**
	 * The package is opened and the state reset before the signatures part is looked up, and
	 * initState needs document already assigned because it writes to it.
	 */
	OdtReader(OutputSink outputSink, LoadOptions loadOptions, Document document)
		throws Exception
	{
		this.archive = new PackageParts(outputSink);
		this.loadOptions = loadOptions;
		this.document = document;
		this.initState();

		// Signatures are read only when the package has that part; any problems are reported
		// through the load options' warning callback.
		PackagePart signaturesPart;
		if ((signaturesPart = this.archive.getPart("/META-INF/documentsignatures.xml"))
			!= null)
		{
			DigitalSignatureReader.readSignatures(signaturesPart.getStream(),
				new FontResolver3(this.archive),
				this.document.getDigitalSignatures(),
				loadOptions.getWarningCallback());
		}
	}

	/**
	 * Resets all per-load state: -1 in listLevel and outlineLevel means no level yet, and NaN
	 * frame sizes mean no width or height attribute has been read, which computeImageSize relies
	 * on.
	 */
	private void initState()
	{
		this.paragraphStack = new ArrayList<>();
		this.styleSheet = new StyleRegistry2();
		this.listStyles = new MasterPageList();
		this.frameStyles = new StyleRegistry3();
		this.listCounter = 0;
		this.listLevel = -1;
		this.outlineLevel = -1;
		this.frameWidth = Double.NaN;
		this.frameHeight = Double.NaN;
		this.document.getThemeHolder().defaultTabStop = 1134;
		this.document.getThemeHolder().setEnabled(false);
		this.document.getSections().clear();
		this.document.getStyles().getNamedSettings().set(1470, Boolean.FALSE);
		this.styleSheet.clear();
		this.listStyles.clear();
	}

	/**
	 * Order matters: the encryption check reads pendingElements, so that list must be assigned
	 * before it runs, and decryption must replace the part streams before the meta, settings,
	 * style and content importers read them.
	 */
	@Override
	public final void unlock()
		throws Exception
	{
		SfntReader.read(this);
		if (this.hasEncryptedEntries())
		{
			// An encrypted package with an empty or missing password fails at once, before any
			// decryption is tried.
			if (!StringUtil.hasText(this.loadOptions.getPassword()))
				throw new IncorrectPasswordException("The document password is not set.");
			else
				this.decryptEntries(this.loadOptions.getPassword());
		}

		MetaReader.read(this);
		SettingsReader.read(this);
		// Styles are imported before content so that content import can look up the registries
		// they fill.
		StylesImporter.importDocumentStyles(this);
		ContentImporter.importContent(this);
	}

	@Override
	public final boolean isEncrypted()
	{
		return false;
	}

	@Override
	public final OutputSink openStream()
	{
		return null;
	}

	/**
	 * The warningType argument is not passed on; the warning is always sent with type 256, and the
	 * message lists the value, then the key, then the element key.
	 */
	final void warnUnsupportedValue(int warningType, String key, String elementKey,
		String value)
	{
		this.emitWarning(256,
			MessageFormatter.format(
				"Import of '{0}' value for '{1}' -> '{2}' attribute is not supported for this format by Aspose.Words",
				new Object[] { value, key, elementKey }));
	}

	final void warnUnsupportedElement(int warningType, boolean isElementNode,
		String localName, String name)
	{
		this.emitWarning(warningType,
			MessageFormatter.format(
				"Import of '{0}'->'{1}' {2} is not supported for this format by Aspose.Words",
				new Object[] { localName, name, isElementNode ? "element" : "attribute" }));
	}

	/**
	 * Uses the current reader node's qualified name as the second name, so for key "draw:a" and an
	 * attribute xlink:show the message reads 'draw:a'->'xlink:show' attribute.
	 */
	final void warnUnsupportedNode(int warningType, boolean isElementNode,
		String key)
	{
		this.warnUnsupportedElement(warningType, isElementNode, key,
			MessageFormatter.format("{0}:{1}", this.xmlReader.getPrefix(),
				this.xmlReader.getLocalName()));
	}

	/**
	 * Warnings are dropped quietly when no callback is set, including when loadOptions is null.
	 */
	final void emitWarning(int warningType, String message)
	{
		if (this.getWarningCallback() != null)
			this.getWarningCallback()
				.warning(new WarningInfo(warningType, 15, message));
	}

	final void warnUnexpectedTag(String message, String key)
	{
		this.emitWarning(16777216,
			MessageFormatter.format("Tag or attribute with name '{0}' is unexpected for '{1}' element.",
				key, message));
	}

	/**
	 * Only break-before and break-after are consumed. For break-before, "page" and "auto" set
	 * property 1060 and the page-break flag to true and false, and any other value leaves both
	 * unchanged; keepWithNext is set on every call, true only for "column".
	 */
	static boolean parseBreakAttribute(ElementReader xmlReader,
		ParagraphStyle2 paragraphDefault, ParagraphProperties2 target)
	{
		String attributeName = xmlReader.getLocalName();
		String breakValue = xmlReader.getValue();
		if ("break-before".equals(attributeName))
		{
			if ("page".equals(breakValue))
			{
				target.set(1060, true);
				paragraphDefault.setPageBreakBefore(true);
			}

			if ("auto".equals(breakValue))
			{
				target.set(1060, false);
				paragraphDefault.setPageBreakBefore(false);
			}

			paragraphDefault.setKeepWithNext("column".equals(breakValue));
			return true;
		}
		else if ("break-after".equals(attributeName))
		{
			// Both flags are written on each break-after, so a value other than "page" or "column"
			// clears both.
			paragraphDefault.setSuppressLineNumbers("page".equals(breakValue));
			paragraphDefault.setKeepTogether("column".equals(breakValue));
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Case numbers are positions in attributeIndex: 0 is "border", which parses the same style
	 * string into all four sides, and 1 to 4 are the single-side names; each side is parsed on top
	 * of its current setting.
	 */
	static boolean parseSpacing(ElementReader xmlReader, BorderSet2 borders)
	{
		String borderStyle = xmlReader.getValue();
		switch (attributeIndex.indexOf(xmlReader.getLocalName()))
		{
			case 0:
				borders.setTop(BorderSettings.parse(borders.getTop(), borderStyle));
				borders.setLeft(BorderSettings.parse(borders.getLeft(), borderStyle));
				borders.setBottom(BorderSettings.parse(borders.getBottom(), borderStyle));
				borders.setRight(BorderSettings.parse(borders.getRight(), borderStyle));
				return true;
			case 1:
				borders.setTop(BorderSettings.parse(borders.getTop(), borderStyle));
				return true;
			case 2:
				borders.setBottom(BorderSettings.parse(borders.getBottom(), borderStyle));
				return true;
			case 3:
				borders.setLeft(BorderSettings.parse(borders.getLeft(), borderStyle));
				return true;
			case 4:
				borders.setRight(BorderSettings.parse(borders.getRight(), borderStyle));
				return true;
			default:
				return false;
		}
	}

	/**
	 * Cases 5 to 9 are "padding" and its four side names; the value is converted to centimetres,
	 * and plain "padding" writes it to all four distances.
	 */
	static boolean parsePadding(ElementReader xmlReader, PageMargins2 margins)
	{
		String paddingStyle = xmlReader.getValue();
		switch (attributeIndex.indexOf(xmlReader.getLocalName()))
		{
			case 5:
				margins.setLeftDistance(LengthUnits.toCentimeters(paddingStyle));
				margins.setRightDistance(LengthUnits.toCentimeters(paddingStyle));
				margins.setTopDistance(LengthUnits.toCentimeters(paddingStyle));
				margins.setBottomDistance(LengthUnits.toCentimeters(paddingStyle));
				return true;
			case 6:
				margins.setLeftDistance(LengthUnits.toCentimeters(paddingStyle));
				return true;
			case 7:
				margins.setRightDistance(LengthUnits.toCentimeters(paddingStyle));
				return true;
			case 8:
				margins.setTopDistance(LengthUnits.toCentimeters(paddingStyle));
				return true;
			case 9:
				margins.setBottomDistance(LengthUnits.toCentimeters(paddingStyle));
				return true;
			default:
				return false;
		}
	}

	/**
	 * Tries width/height first and then x/y, so any other attribute name returns false and the
	 * next parser can try it.
	 */
	private boolean parsePosition(ElementReader xmlReader, ShapeLayout3 shapeLayout)
	{
		if (!this.parseSize(xmlReader, shapeLayout)
			&& !parseXY(xmlReader, shapeLayout))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * x and y are converted to points and stored under keys 4129 and 4130, the same keys
	 * parseTransformList reads as its starting offset.
	 */
	private static boolean parseXY(ElementReader xmlReader, ShapeLayout3 shapeLayout)
	{
		if ("x".equals(xmlReader.getLocalName()))
		{
			shapeLayout.set(4129, LengthUnits.toPoints(xmlReader.getValue()));
			return true;
		}
		else if ("y".equals(xmlReader.getLocalName()))
		{
			shapeLayout.set(4130, LengthUnits.toPoints(xmlReader.getValue()));
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Starts from the stored position and rotation, applies each transform in order, and writes
	 * the totals back, so a translate adds to an earlier x/y instead of replacing it.
	 */
	private void parseTransformList(ShapeLayout3 shapeLayout,
		String transformString, String shapeElementName)
	{
		if (!StringUtil.hasText(transformString)) return;

		// Spaces are removed and a '|' is put after each length unit so arguments can be split
		// apart; for example "rotate (0.5) translate(1cm 2cm)" splits on '(', ')' and '|' into
		// rotate, 0.5, translate, 1cm, 2cm.
		String[] transformParts = MessageFormatter.split(transformString.replace(" ", "")
			.replace("cm", "cm|")
			.replace("mm", "mm|")
			.replace("in", "in|")
			.replace("pt", "pt|")
			.replace("pc", "pc|")
			.replace("px", "px|"), transformDelims);

		Object xPosTemp = shapeLayout.get(4129);
		Object yPosTemp = shapeLayout.get(4130);
		Object rotateTemp = shapeLayout.get(4);
		double xPos = xPosTemp == null ? 0.0 : ((Double)xPosTemp).doubleValue();
		double yPos = yPosTemp == null ? 0.0 : ((Double)yPosTemp).doubleValue();
		// Rotation is stored as an int scaled by 65536, so 5898240 reads as 90.0 degrees; a
		// missing value counts as 0.
		double rotationDegrees = rotateTemp == null ? 0.0
			:  ((int)rotateTemp) / 65536.0;
		for(int transformIndex = 0;
			transformIndex < transformParts.length;
			transformIndex++)
		{
			// applyTransform may move the index past the arguments it consumes, so the index and
			// running totals go in through Ref holders and are read back after each call.
			RefInt indexRef = new RefInt(transformIndex);
			RefDouble xValue = new RefDouble(xPos);
			RefDouble yValue = new RefDouble(yPos);
			RefDouble angleValue = new RefDouble(rotationDegrees);
			this.applyTransform(shapeElementName, transformParts, indexRef, xValue,
				yValue, angleValue);
			transformIndex = indexRef.get();
			xPos = xValue.get();
			yPos = yValue.get();
			rotationDegrees = angleValue.get();
		}

		shapeLayout.set(4129, xPos);
		shapeLayout.set(4130, yPos);
		shapeLayout.set(4, CollectionUtil.toFixed16(rotationDegrees));
	}

	/**
	 * Reads the transform name at the current index and, for translate and rotate, advances the
	 * shared index over its arguments so the caller's loop resumes after them.
	 */
	private void applyTransform(String shapeElementName, String[] transformParts,
		RefInt transformKey, RefDouble xPos, RefDouble yPos, RefDouble rotationDegrees)
	{
		String transformName;
		// Empty tokens, such as those left between adjacent delimiters, are skipped without
		// effect.
		if (!StringUtil.hasText(transformName = transformParts[transformKey.get()]))
			return;

		switch (attributeIndex.indexOf(transformName))
		{
			// translate consumes two tokens, x then y, converts each to points and adds it to the
			// running offset.
			case 10:
				xPos.set(xPos.get()
					+ LengthUnits.toPoints(transformParts[transformKey.set(transformKey
						.get() + 1)]));
				yPos.set(yPos.get()
					+ LengthUnits.toPoints(transformParts[transformKey.set(transformKey
						.get() + 1)]));
				break;
			// rotate consumes one token, read as radians and converted to degrees with the sign
			// flipped, then added: 0.5 adds about -28.65 degrees.
			case 11:
				String rotationDegreesString = transformParts[transformKey.set(transformKey
					.get() + 1)];
				rotationDegrees.set(rotationDegrees.get()
					+ -(180.0 * NumberParser.parseDouble(rotationDegreesString)) / 3.141592653589793);
				break;
			// matrix, scale, skewX and skewY only raise a warning; their argument tokens stay in
			// place and later reach the switch as names that match none of its cases.
			case 12:
			case 13:
			case 14:
			case 15:
				this.emitWarning(256,
					MessageFormatter.format("Import of '{0}' transformation for '{1}' -> 'draw:transform' attribute is not supported for this format by Aspose.Words",
						transformName, shapeElementName));
				break;
		}
	}

	/**
	 * Besides setting the layout, it keeps the size in frameWidth and frameHeight, which
	 * computeImageSize later uses for its aspect-ratio comparison.
	 */
	private boolean parseSize(ElementReader xmlReader, ShapeLayout3 shapeLayout)
	{
		if ("width".equals(xmlReader.getLocalName()))
		{
			this.frameWidth = LengthUnits.toPoints(xmlReader.getValue());
			shapeLayout.set(4131, this.frameWidth);
			return true;
		}
		else if ("height".equals(xmlReader.getLocalName()))
		{
			this.frameHeight = LengthUnits.toPoints(xmlReader.getValue());
			shapeLayout.set(4132, this.frameHeight);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns true for every anchor-type attribute, even an unknown value, so the attribute counts
	 * as handled once the warning is sent.
	 */
	final boolean parseAnchorType(OdtReader odt, ShapeLayout3 shapeLayout,
		String shapeKey)
	{
		if (!"anchor-type".equals(odt.xmlReader.getLocalName())) return false;

		// Case 16 is "as-char" and case 17 is "page"; each writes its own layout key.
		switch (attributeIndex.indexOf(odt.xmlReader.getValue()))
		{
			case 16:
				shapeLayout.set(4097,
					0);
				break;
			case 17:
				shapeLayout.set(914, 1);
				break;
			default:
				this.warnUnsupportedValue(256, shapeKey, "text:anchor-type",
					odt.xmlReader.getValue());
				break;
		}

		return true;
	}

	/**
	 * Walks every attribute of the current element, then moves the reader back to the element.
	 */
	final void parseShapeAttributes(ElementReader xmlReader, ShapeLayout3 shapeLayout,
		String shapeKey)
	{
		while (xmlReader.hasMoreAttributes())
		{
			this.parseShapeAttribute(this, shapeLayout, shapeKey);
		}

		xmlReader.moveToElement();
	}

	/**
	 * Tries style-name, then size and position, then anchor type; anything else is left unhandled
	 * and the return value is not used by the loop.
	 */
	private boolean parseShapeAttribute(OdtReader odt, ShapeLayout3 shapeLayout,
		String shapeKey)
	{
		ElementReader xmlReader = odt.xmlReader;
		if (!odt.parseStyleNameAttr(xmlReader)
			&& !odt.parsePosition(xmlReader, shapeLayout)
			&& !this.parseAnchorType(odt, shapeLayout, shapeKey))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Tries margin-top/bottom, then margin-left/right, then the plain "margin" attribute, which
	 * sets all four values to the same number of centimetres.
	 */
	static boolean parseMarginAll(ElementReader xmlReader, StyleContext3 paragraphStyle)
	{
		OptionalDoubles textStyles = paragraphStyle.getTextStyles();
		DoubleValuePair paragraphStyles = paragraphStyle.getParagraphStyles();
		if (!parseMarginVertical(xmlReader, textStyles)
			&& !parseMarginHorizontal(xmlReader, paragraphStyles))
		{
			if ("margin".equals(xmlReader.getLocalName()))
			{
				double marginValue = LengthUnits.toCentimeters(xmlReader.getValue());
				textStyles.setFirstValue(marginValue);
				textStyles.setSecondValue(marginValue);
				paragraphStyles.setFirstValue(marginValue);
				paragraphStyles.setSecondValue(marginValue);
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return true;
		}
	}

	/**
	 * Dispatches a drawing element by local name (40 "g", 41 "a", 42 "frame" through 57 "scene")
	 * to the importer for that shape kind after picking the parent with resolveParent; false means
	 * the name is not a drawing element.
	 */
	static boolean parseElement(OdtReader odt, CompositeNode parent,
		RunProperties2 paragraphProperties, Style shapeTextStyle, String shapeKey)
		throws Exception
	{
		String elementLocalName = odt.xmlReader.getLocalName();
		CompositeNode resolvedParent = resolveParent(odt, parent);
		switch (attributeIndex.indexOf(elementLocalName))
		{
			case 40:
				GroupShapeBuilder2.appendGroup(odt,
					resolvedParent, paragraphProperties);
				return true;
			case 41:
				return parseDrawFrame(odt, resolvedParent);
			case 42:
				ShapeBuilder2.appendShape(odt,
					resolvedParent, paragraphProperties);
				return true;
			case 43:
				ControlReader.readControl(odt,
					resolvedParent, paragraphProperties, shapeTextStyle);
				return true;
			case 44:
				NodeUtils.appendNode(odt, resolvedParent,
					paragraphProperties, elementLocalName);
				return true;
			case 45:
				ConnectorImporter.importConnector(odt,
					resolvedParent, paragraphProperties);
				return true;
			case 46:
				RectShapeReader.read(odt, resolvedParent,
					paragraphProperties);
				return true;
			case 47:
			case 48:
				ShapeReader2.appendShape(odt,
					resolvedParent, paragraphProperties, elementLocalName);
				return true;
			// custom-shape, polyline and polygon are not handled while inDrawing is set, so the
			// caller gets false and treats them as unknown.
			case 49:
			case 50:
			case 51:
				if (odt.inDrawing)
					return false;
				else
				{
					FormulaShapeReader formulaShapeReader = new FormulaShapeReader(odt);
					formulaShapeReader.parseShape(resolvedParent,
						paragraphProperties, elementLocalName);
					return true;
				}
			case 52:
				PathShapeReader pathShapeReader = new PathShapeReader(odt);
				pathShapeReader.read(resolvedParent,
					paragraphProperties);
				return true;
			case 53:
				CaptionShapeImporter.importShape(odt,
					resolvedParent, paragraphProperties);
				return true;
			// regular-polygon, page-thumbnail, measure and scene count as handled but produce only
			// a warning.
			case 54:
			case 55:
			case 56:
			case 57:
				odt.warnUnsupportedNode(1, true, shapeKey);
				return true;
			default:
				return false;
		}
	}

	/**
	 * A drawing placed straight in a Body cannot go there, so it is routed into the top paragraph
	 * of paragraphStack, or else into the body's last paragraph, which is created and pushed when
	 * the body has none.
	 */
	private static CompositeNode resolveParent(OdtReader odt,
		CompositeNode parent)
		throws Exception
	{
		if (parent instanceof Body && isBlockElement(odt.xmlReader))
		{
			ArrayList paragraphs;
			if ((paragraphs = odt.paragraphStack).size() == 0)
			{
				Body body;
				if ((body = (Body) parent).getLastParagraph() == null)
				{
					body.appendChild(new Paragraph(odt.document));
					paragraphs.add(body.getLastParagraph());
				}

				return body.getLastParagraph();
			}
			else
				return (CompositeNode) paragraphs.get(paragraphs.size() - 1);
		}
		else
		{
			return parent;
		}
	}

	/**
	 * Lists the elements that need a paragraph parent; "frame" and "control" are not in it, and
	 * "a" counts only with the draw prefix.
	 */
	private static boolean isBlockElement(ElementReader xmlReader)
	{
		switch (attributeIndex.indexOf(xmlReader.getLocalName()))
		{
			case 40:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				return true;
			case 41:
				if ("draw".equals(xmlReader.getPrefix()))
					return true;
				else
					return false;
			default:
				return false;
		}
	}

	/**
	 * desc and title are read as element text into layout keys 897 and 4157; the reader is assumed
	 * to be on the element.
	 */
	final boolean parseDescTitle(ShapeLayout3 shapeLayout)
	{
		ElementReader xmlReader = this.xmlReader;
		if ("desc".equals(xmlReader.getLocalName()))
		{
			shapeLayout.set(897, xmlReader.readElementText());
			return true;
		}
		else if ("title".equals(xmlReader.getLocalName()))
		{
			shapeLayout.set(4157, xmlReader.readElementText());
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Handles a draw:a link: its attributes set href and target, the shapes inside are read while
	 * those are set, and both are then cleared.
	 */
	private static boolean parseDrawFrame(OdtReader odt, CompositeNode parent)
		throws Exception
	{
		if (!"draw".equals(odt.xmlReader.getPrefix())) return false;

		readLinkAttributes(odt);
		readLinkContent(odt, parent);
		// the link applies only to the shapes read inside it
		odt.href = null;
		odt.target = null;
		return true;
	}

	/**
	 * Inside a link only frames are imported, with no paragraph properties; the other drawing
	 * elements give a warning and unknown children are skipped.
	 */
	private static void readLinkContent(OdtReader odt, CompositeNode parent)
		throws Exception
	{
		ElementReader xmlReader = odt.xmlReader;
		while (xmlReader.hasElement("a"))
		{
			switch (attributeIndex.indexOf(xmlReader.getLocalName()))
			{
				case 40:
				case 43:
				case 44:
				case 45:
				case 46:
				case 47:
				case 48:
				case 49:
				case 50:
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
					odt.warnUnsupportedNode(1, true, "draw:a");
					break;
				case 42:
					ShapeBuilder2.appendShape(odt, parent, null);
					break;
				default:
					xmlReader.skipElement();
					break;
			}
		}
	}

	/**
	 * href is normalized and target-frame-name kept; known but unsupported link attributes warn
	 * with type 256 and unknown ones with 16777216. Both fields end as empty strings when the
	 * attributes are absent.
	 */
	private static void readLinkAttributes(OdtReader odt)
	{
		ElementReader xmlReader = odt.xmlReader;
		String linkHref = "";
		String linkTarget = "";
		while (xmlReader.hasMoreAttributes())
		{
			switch (attributeIndex.indexOf(xmlReader.getLocalName()))
			{
				case 23:
				case 35:
				case 60:
				case 61:
				case 62:
				case 63:
				case 64:
					odt.warnUnsupportedNode(256, false, "draw:a");
					break;
				case 58:
					linkHref = ConversionUtil.normalizeHref(xmlReader.getValue());
					break;
				case 59:
					linkTarget = xmlReader.getValue();
					break;
				default:
					odt.warnUnsupportedNode(16777216, false, "draw:a");
					break;
			}
		}

		odt.href = linkHref;
		odt.target = linkTarget;
	}

	/**
	 * Case 18 is "z-index", stored as an int; 19 is "transform"; 20 to 35 are frame attributes
	 * that are accepted but only give a warning.
	 */
	final boolean parseFrameAttr(OdtReader odt, ShapeLayout3 shapeLayout,
		String frameKey)
	{
		switch (attributeIndex.indexOf(odt.xmlReader.getLocalName()))
		{
			case 18:
				shapeLayout.set(4154,
					odt.xmlReader.getIntValue());
				return true;
			case 19:
				this.parseTransformList(shapeLayout, odt.xmlReader.getValue(),
					frameKey);
				return true;
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
				odt.warnUnsupportedNode(256, false, frameKey);
				return true;
			default:
				return false;
		}
	}

	/**
	 * Reads children of parentName until it ends: desc and title are kept, glue-point,
	 * event-listeners, list and p give a warning, and all others are skipped.
	 */
	final void skipUnknown(OdtReader odt, String parentName,
		ShapeLayout3 shapeLayout)
	{
		for(ElementReader childReader = odt.xmlReader; childReader.hasElement(parentName);)
		{
			if (!this.parseDescTitle(shapeLayout))
			{
				switch (attributeIndex.indexOf(childReader.getLocalName()))
				{
					case 36:
					case 37:
					case 38:
					case 39:
						odt.warnUnsupportedNode(1, true, parentName);
						break;
					default:
						odt.xmlReader.skipElement();
						break;
				}
			}
		}
	}

	/**
	 * The internal name is unescaped before it is stored, while display-name is stored as read.
	 */
	static boolean parseStyleName(ElementReader xmlReader, BaseStyle styleBuilder)
	{
		if ("name".equals(xmlReader.getLocalName()))
		{
			styleBuilder.setName(ConversionUtil.unescapeSymbols(xmlReader
				.getValue()));
			return true;
		}
		else if ("display-name".equals(xmlReader.getLocalName()))
		{
			styleBuilder.setDisplayName(xmlReader.getValue());
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * style-name attributes with the presentation prefix are left for other parsers; the value is
	 * kept in the shared styleName field for later lookup.
	 */
	final boolean parseStyleNameAttr(ElementReader xmlReader)
	{
		if ("style-name".equals(xmlReader.getLocalName())
			&& !"presentation".equals(xmlReader.getPrefix()))
		{
			this.styleName = ConversionUtil.unescapeSymbols(xmlReader.getValue());
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Only p and list children of a shape are read as its text; other names return false.
	 */
	static boolean parseShapeText(OdtReader odt, Shape shape)
		throws Exception
	{
		String elementLocalName = odt.xmlReader.getLocalName();
		if ("p".equals(elementLocalName))
		{
			ParagraphReader.read(odt, elementLocalName, shape);
			return true;
		}
		else if ("list".equals(elementLocalName))
		{
			ListReader.read(odt, shape, null);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * The qualified name such as "draw:image" is passed on so later warnings can name the element.
	 */
	static boolean parseShapeImage(OdtReader odt, Shape shape)
		throws Exception
	{
		ElementReader xmlReader = odt.xmlReader;
		String elementLocalName = xmlReader.getLocalName();
		String elementPrefix = xmlReader.getPrefix();
		if ("image".equals(elementLocalName))
		{
			ImageReader.read(odt, shape,
				MessageFormatter.format("{0}:{1}", elementPrefix, elementLocalName), true);
			return true;
		}
		else
		{
			return false;
		}
	}

	private static boolean parseMarginHorizontal(ElementReader xmlReader,
		DoubleValuePair margins)
	{
		if ("margin-left".equals(xmlReader.getLocalName()))
		{
			margins.setFirstValue(LengthUnits.toCentimeters(xmlReader.getValue()));
			return true;
		}
		else if ("margin-right".equals(xmlReader.getLocalName()))
		{
			margins.setSecondValue(LengthUnits.toCentimeters(xmlReader.getValue()));
			return true;
		}
		else
		{
			return false;
		}
	}

	private static boolean parseMarginVertical(ElementReader xmlReader,
		OptionalDoubles margins)
	{
		if ("margin-top".equals(xmlReader.getLocalName()))
		{
			margins.setFirstValue(LengthUnits.toCentimeters(xmlReader.getValue()));
			return true;
		}
		else if ("margin-bottom".equals(xmlReader.getLocalName()))
		{
			margins.setSecondValue(LengthUnits.toCentimeters(xmlReader.getValue()));
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Gives each paragraph style that has a positive indent width and no value for key 190 a value
	 * of round(inherited value * width / 100); with the default of 20 and a width of 150 this
	 * stores 30. Styles that already have key 190 are left alone.
	 */
	final void applyListIndent(boolean firstPass, boolean skipNumbered)
	{
		for(int listItemIndex = 0;
			listItemIndex < countListItems(firstPass, skipNumbered);
			listItemIndex++)
		{
			BaseStyle listItem;
			if ((listItem = this.getListItem(firstPass, skipNumbered,
					listItemIndex)) instanceof ParagraphProperties3)
			{
				ParagraphProperties3 listParagraphProperties;
				RunProperties2 listRunProperties = (listParagraphProperties =
					CollectionUtil.cast(listItem, ParagraphProperties3.class)).getBorders();
				if (!(listParagraphProperties.getIndentWidth() <= 0.0)
					&& listRunProperties != null
					&& !listRunProperties.contains(190))
				{
					listRunProperties.set(190,
						MathUtil.round(this.resolveIndent(listParagraphProperties)
							* listParagraphProperties.getIndentWidth() / 100.0));
				}
			}
		}
	}

	/**
	 * With the first flag false the named styles are counted; otherwise the second flag chooses
	 * content styles over all styles. getListItem uses the same choice so index and count match.
	 */
	private int countListItems(boolean listLevel, boolean styleFamily)
	{
		int listItemCount = this.styleSheet.getAllCount();
		if (!listLevel)
			listItemCount = this.styleSheet.getNamedCount();
		else if (styleFamily)
			listItemCount = this.styleSheet.getContentCount();
		return listItemCount;
	}

	private BaseStyle getListItem(boolean levelIndex, boolean styleRegistry,
		int styleIndex)
	{
		BaseStyle listItemStyle;
		return (listItemStyle = !levelIndex
			? this.styleSheet.getNamedStyleAt(styleIndex)
			: (styleRegistry ? this.styleSheet.getContentStyleAt(styleIndex)
			: this.styleSheet.getAllStyleAt(styleIndex)));
	}

	/**
	 * Walks the style chain from getMasterPageName until a style has key 190 in its borders and
	 * returns that size. The walk stops at "Standard", at a style that is not found, or at one
	 * with an empty name, and returns 20 if no value was found.
	 */
	private int resolveIndent(ParagraphProperties3 paragraphStyle)
	{
		ParagraphProperties3 resolvedStyle;
		String parentStyleName;
		String styleName = paragraphStyle.getMasterPageName();
		int resolvedIndent = -1;
		do
		{
			if ((resolvedStyle = (ParagraphProperties3) this.styleSheet.findAnyStyle(styleName,
				paragraphStyle.getFamily())) == null)
			{
				if (resolvedIndent == -1)
					return 20;
				else
					return resolvedIndent;
			}

			RunProperties2 borders;
			if ((borders = resolvedStyle.getBorders()) != null
				&& borders.contains(190))
			{
				resolvedIndent = borders.getSize();
				parentStyleName = null;
			}
			else
				parentStyleName = "Standard".equals(styleName)
					? null
					: resolvedStyle.getMasterPageName();
			styleName = parentStyleName;
		} while (StringUtil.hasText(parentStyleName = resolvedStyle.getName())
			&& resolvedIndent == -1);

		if (resolvedIndent == -1)
			return 20;
		else
			return resolvedIndent;
	}

	static void applyStyleFont(Inline s, Style style)
		throws Exception
	{
		if (style != null) s.getFont().setStyleIndex(style.getStyleIndex());
	}

	/**
	 * Scans the top-level children of document-signatures and returns true at the first Signature
	 * element.
	 */
	static boolean hasSignatures(OutputSink stream)
		throws Exception
	{
		ElementReader xmlReader;
		for(xmlReader = new ElementReader(stream); xmlReader
			.hasElement("document-signatures");)
		{
			if ("Signature".equals(xmlReader.getLocalName()))
				return true;
			else
				xmlReader.skipElement();
		}

		return false;
	}

	/**
	 * Returns true when any file-entry in the manifest has an encryption-data child, without
	 * reading the rest of the manifest.
	 */
	static boolean hasEncryptedManifest(OutputSink stream)
		throws Exception
	{
		ElementReader xmlReader;
		for(xmlReader = new ElementReader(stream); xmlReader.hasElement("manifest");)
		{
			if ("file-entry".equals(xmlReader.getLocalName()))
			{
				while (xmlReader.hasElement("file-entry"))
				{
					if ("encryption-data".equals(xmlReader.getLocalName()))
						return true;
					else
						xmlReader.skipElement();
				}
			}
			else
			{
				xmlReader.skipElement();
			}
		}

		return false;
	}

	/**
	 * Collects the full-path and media-type of each file-entry and maps the media type of the "/"
	 * entry; 255 means no root entry or an unknown type.
	 */
	static int readManifestMediaType(OutputSink stream)
		throws Exception
	{
		ElementReader xmlReader;
		for(xmlReader = new ElementReader(stream); xmlReader.hasElement("manifest");)
		{
			if ("file-entry".equals(xmlReader.getLocalName()))
			{
				String entryMediaType = "";
				String entryFullPath = "";
				for(; xmlReader.hasMoreAttributes();)
				{
					if ("full-path".equals(xmlReader.getLocalName()))
						entryFullPath = xmlReader.getValue();
					if ("media-type".equals(xmlReader.getLocalName()))
						entryMediaType = xmlReader.getValue();
				}

				if ("/".equals(entryFullPath))
					return mimetypeToFormat(entryMediaType);
			}
			else
				xmlReader.skipElement();
		}

		return 255;
	}

	static int readMimetype(OutputSink stream)
		throws Exception
	{
		String line;
		return mimetypeToFormat(line =
			(new HtmlContentWriter(stream)).readLine());
	}

	/**
	 * The two OpenDocument text mime types (positions 65 and 66) map to 60 and 61; any other line,
	 * including a null first line, gives 255.
	 */
	private static int mimetypeToFormat(String line)
	{
		switch (attributeIndex.indexOf(line))
		{
			case 65:
				return 60;
			case 66:
				return 61;
			default:
				return 255;
		}
	}

	/**
	 * A shape that already has a parent is left where it is. Otherwise it goes into the open
	 * paragraph, unless that paragraph sits inside a shape; in that case, or when the target is a
	 * Body or null, a new paragraph is made for it and pushed on paragraphStack.
	 */
	final void appendShape(CompositeNode parent, Shape shape)
		throws Exception
	{
		if (shape.getParentNode() != null) return;

		if (this.paragraphStack.size() > 0)
		{
			Paragraph lastParagraph;
			if ((lastParagraph = (Paragraph) this.paragraphStack
					.get(this.paragraphStack.size() - 1))
				.getOutermostParentNode() instanceof Shape)
			{
				// This wrapper paragraph is pushed but not attached to any parent here.
				Paragraph newParagraph;
				(newParagraph = new Paragraph(this.document)).appendChild(shape);
				CollectionUtil.addItem(this.paragraphStack,
					(Object) newParagraph);
			}
			else
			{
				((Paragraph)this.paragraphStack
					.get(this.paragraphStack.size() - 1)).appendChild(shape);
			}
		}
		else if (parent == null || parent instanceof Body)
		{
			Paragraph draftParagraph;
			(draftParagraph = new Paragraph(this.document)).appendChild(shape);
			CollectionUtil.addItem(this.paragraphStack,
				(Object) draftParagraph);
			// With a null parent the new paragraph stays only on the stack.
			if (parent != null)
				parent.appendChild((Node) this.paragraphStack
					.get(this.paragraphStack.size() - 1));
		}
		else
			parent.appendChild(shape);
	}

	/**
	 * glue-point and event-listeners are the only names reported as ignorable.
	 */
	static boolean isIgnoredElement(String localName)
	{
		if ("glue-point".equals(localName)
			|| "event-listeners".equals(localName))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Walks all attributes of the current element and warns once for each version or
	 * transformation attribute.
	 */
	static void warnVersionElements(OdtReader odt, String shapeKey)
	{
		ElementReader xmlReader;
		for(xmlReader = odt.xmlReader; xmlReader.hasMoreAttributes();)
		{
			if ("version".equals(xmlReader.getLocalName())
				|| "transformation".equals(xmlReader.getLocalName()))
			{
				odt.warnUnsupportedNode(65536, false, shapeKey);
			}
		}
	}

	static String unsupportedMessage(String message)
	{
		return MessageFormatter
			.format("Import of {0} is not supported for this format by Aspose.Words",
				message);
	}

	/**
	 * Each encrypted file entry is decrypted with the password and its own encryption data, then
	 * exactly getSize() bytes are read and the result replaces the part's stream; entries that are
	 * not encrypted are left as they are.
	 */
	private void decryptEntries(String password)
		throws Exception
	{
		for (ManifestEntry entry : this.pendingElements)
		{
			if (entry.isFile() && entry.isEncrypted())
			{
				PackagePart part;
				MemoryStream decryptedStream = NodeUtils.decrypt(
					(part = this.archive.getPart(entry.getFullPath())).getStream().toByteArray(),
					password, entry.getEncryptionData());
				byte[] decryptedBytes;
				try
				{
					// A failed read of the decrypted data is taken to mean the password is wrong,
					// so the caller gets IncorrectPasswordException instead of the low-level
					// error.
					decryptedBytes = CollectionUtil.readBytes(decryptedStream, entry.getSize(), 0);
				}
				catch (Exception e)
				{
					// unreadable decrypted data means a wrong password
					throw new IncorrectPasswordException("The document password is incorrect.");
				}

				part.setStream(new MemoryStream(decryptedBytes));
			}
		}
	}

	private boolean hasEncryptedEntries()
	{
		for (ManifestEntry entry : this.pendingElements)
		{
			if (entry.isFile() && entry.isEncrypted())
				return true;
		}

		return false;
	}

	final Document getDocument()
	{
		return this.document;
	}

	final PackageParts getArchive()
	{
		return this.archive;
	}

	final ElementReader getXmlReader()
	{
		return this.xmlReader;
	}

	final void setXmlReader(ElementReader value)
	{
		this.xmlReader = value;
	}

	final StyleRegistry2 getStyleSheet()
	{
		return this.styleSheet;
	}

	final MasterPageList getListStyles()
	{
		return this.listStyles;
	}

	final StyleRegistry3 getFrameStyles()
	{
		return this.frameStyles;
	}

	final String getStyleName()
	{
		return this.styleName;
	}

	final void setStyleName(String value)
	{
		this.styleName = value;
	}

	final boolean isPendingColumnBreak()
	{
		return this.pendingColumnBreak;
	}

	final void setPendingColumnBreak(boolean value)
	{
		this.pendingColumnBreak = value;
	}

	final boolean isInHeading()
	{
		return this.inHeading;
	}

	final void setInHeading(boolean value)
	{
		this.inHeading = value;
	}

	final int getListLevel()
	{
		return this.listLevel;
	}

	final void setListLevel(int value)
	{
		this.listLevel = value;
	}

	final int getOutlineLevel()
	{
		return this.outlineLevel;
	}

	final void setOutlineLevel(int value)
	{
		this.outlineLevel = value;
	}

	final String getPageName()
	{
		return this.pageName;
	}

	final void setPageName(String value)
	{
		this.pageName = value;
	}

	final Cache<byte[]> getBinaryData()
	{
		return this.binaryData;
	}

	final ObjectStack<Section> getSections()
	{
		return this.sections;
	}

	final boolean isInTextBox()
	{
		return this.inTextBox;
	}

	final void setInTextBox(boolean value)
	{
		this.inTextBox = value;
	}

	final boolean isInHyperlink()
	{
		return this.inHyperlink;
	}

	final void setInHyperlink(boolean value)
	{
		this.inHyperlink = value;
	}

	final boolean isInFrame()
	{
		return this.inFrame;
	}

	final void setInFrame(boolean value)
	{
		this.inFrame = value;
	}

	final ArrayList<Paragraph> getParagraphStack()
	{
		return this.paragraphStack;
	}

	final FieldContext2 getTableContext()
	{
		return this.tableContext;
	}

	final void setTableContext(FieldContext2 value)
	{
		this.tableContext = value;
	}

	final boolean isInFirstSection()
	{
		return this.inFirstSection;
	}

	final void setInFirstSection(boolean value)
	{
		this.inFirstSection = value;
	}

	final boolean isInParagraph()
	{
		return this.inParagraph;
	}

	final void setInParagraph(boolean value)
	{
		this.inParagraph = value;
	}

	final boolean isCustomPageSize()
	{
		return this.customPageSize;
	}

	final void setCustomPageSize(boolean value)
	{
		this.customPageSize = value;
	}

	final String getHRef()
	{
		return this.href;
	}

	final void setHRef(String value)
	{
		this.href = value;
	}

	final String getTarget()
	{
		return this.target;
	}

	final void setTarget(String value)
	{
		this.target = value;
	}

	final LinkOptions getDrawContext()
	{
		return this.drawContext;
	}

	final void setDrawContext(LinkOptions value)
	{
		this.drawContext = value;
	}

	final Map<String, String> getExtraAttributes()
	{
		return this.extraAttributes;
	}

	final boolean isInDrawing()
	{
		return this.inDrawing;
	}

	final void setInDrawing(boolean value)
	{
		this.inDrawing = value;
	}

	final int getListCounter()
	{
		return this.listCounter;
	}

	final void setListCounter(int value)
	{
		this.listCounter = value;
	}

	final boolean isFirstItem()
	{
		return this.firstItem;
	}

	final void setFirstItem(boolean value)
	{
		this.firstItem = value;
	}

	final ArrayList<ManifestEntry> getPendingElements()
	{
		return this.pendingElements;
	}

	final void setPendingElements(ArrayList<ManifestEntry> value)
	{
		this.pendingElements = value;
	}

	final boolean isListItem()
	{
		return this.listItem;
	}

	final void setListItem(boolean value)
	{
		this.listItem = value;
	}

	/**
	 * Master styles are used while inHeading is set and automatic styles otherwise, so the same
	 * name can resolve differently in the two modes.
	 */
	final Map<String, StyleEntry3> getActiveStyles()
	{
		if (this.inHeading)
			return this.masterStyles;
		else
			return this.autoStyles;
	}

	final FloatArrayMap<StyleEntry3> getStyleCache()
	{
		return this.styleCache;
	}

	final double getScale()
	{
		return this.scale;
	}

	final void setScale(double value)
	{
		this.scale = value;
	}

	final boolean isShrinkWidth()
	{
		return this.shrinkWidth;
	}

	final boolean isShrinkHeight()
	{
		return this.shrinkHeight;
	}

	final int getImageRight()
	{
		return this.imageRight;
	}

	final int getImageBottom()
	{
		return this.imageBottom;
	}

	final double getScaleFactor()
	{
		return this.scaleFactor;
	}

	/**
	 * Reads a "left top right bottom" box. When its aspect ratio differs from the frame's it
	 * stretches one side to match: for box 0 0 400 200 in a 200x50 frame, 2 < 4, so with width
	 * shrinking allowed the width becomes 1600 and scaleFactor 4. The result is then scaled by
	 * getScaleFactor.
	 */
	final void computeImageSize(String boxString, boolean allowShrinkWidth,
		boolean allowShrinkHeight, ShapeLayout3 shapeLayout)
	{
		// These results are reset first, so an empty or bad box leaves shrink flags false and
		// scaleFactor 1 while scale and the image edges keep their old values.
		this.shrinkHeight = (this.shrinkWidth = false);
		this.scaleFactor = 1.0;
		if (!StringUtil.hasText(boxString)) return;

		int[] boxCoordinates;
		if ((boxCoordinates = parseBox(boxString)) == null) return;

		int boxAdjusted = boxCoordinates[2] - boxCoordinates[0];
		int boxHeightAdjusted = boxCoordinates[3] - boxCoordinates[1];

		this.imageRight = boxCoordinates[2];
		this.imageBottom = boxCoordinates[3];
		// If no width or height was read the frame ratio is NaN, both comparisons are false and
		// nothing is stretched; a box height of zero or less skips this step as well.
		if (boxHeightAdjusted > 0)
		{
			double aspectRatio = (double) boxAdjusted / boxHeightAdjusted;
			double frameAspectRatio = this.frameWidth / this.frameHeight;
			if (allowShrinkWidth && aspectRatio < frameAspectRatio)
			{
				boxAdjusted = (int) (boxAdjusted * frameAspectRatio);
				this.scaleFactor = frameAspectRatio;
				this.shrinkWidth = true;
			}

			if (allowShrinkHeight && aspectRatio > frameAspectRatio)
			{
				boxHeightAdjusted = (int) (boxHeightAdjusted / frameAspectRatio);
				this.scaleFactor = frameAspectRatio;
				this.shrinkHeight = true;
			}
		}

		this.scale = ConversionUtil.getScaleFactor(boxAdjusted, boxHeightAdjusted);
		boxAdjusted =
			ConversionUtil.scaleInt(boxAdjusted, this.scale);
		boxHeightAdjusted = ConversionUtil.scaleInt(boxHeightAdjusted, this.scale);
		shapeLayout.set(4125, boxCoordinates[0]);
		shapeLayout.set(4126, boxCoordinates[1]);
		shapeLayout.set(4127, boxAdjusted);
		shapeLayout.set(4128, boxHeightAdjusted);
	}

	/**
	 * Missing values stay 0 and values after the fourth are ignored; a token that parses as
	 * Integer.MIN_VALUE counts as a parse failure and the whole box is rejected.
	 */
	private static int[] parseBox(String boxString)
	{
		String[] boxValues = MessageFormatter
			.split(MessageFormatter.trim(boxString), ' ');

		int[] boxCoordinates = new int[4];
		for(int i = 0; i < boxValues.length && i < 4; ++i)
		{
			int parsedValue = NumberParser.parseInt(boxValues[i]);
			if (parsedValue == Integer.MIN_VALUE) return null;

			boxCoordinates[i] = parsedValue;
		}

		return boxCoordinates;
	}

	final IWarningCallback getWarningCallback()
	{
		return this.loadOptions != null ? this.loadOptions.getWarningCallback()
			: null;
	}

	final UniqueSet<String> getNameSet()
	{
		return this.nameSet;
	}

	/**
	 * Document being filled; initState clears its sections and changes some of its settings at the
	 * start of a load.
	 */
	private Document document;
	private PackageParts archive;
	private ElementReader xmlReader;
	private StyleRegistry2 styleSheet;
	private MasterPageList listStyles;
	private StyleRegistry3 frameStyles;
	private String styleName;
	private boolean pendingColumnBreak;
	private boolean inHeading;
	private int listLevel;
	private int outlineLevel;
	private String pageName;
	private Cache<byte[]> binaryData = new Cache<>();
	private ObjectStack<Section> sections = new ObjectStack<>();
	private boolean inTextBox;
	private boolean inHyperlink;
	private boolean inFrame;
	/**
	 * Open paragraphs, newest last; drawings placed directly in a body go into the top one (see
	 * resolveParent and appendShape).
	 */
	private ArrayList<Paragraph> paragraphStack;
	private FieldContext2 tableContext;
	private boolean inFirstSection;
	private boolean inParagraph;
	private boolean customPageSize;
	/**
	 * Link href and target of the draw:a being read; null outside a link.
	 */
	private String href;
	private String target;
	private LinkOptions drawContext;
	private HashMap<String, String> extraAttributes = new HashMap<>();
	private boolean inDrawing;
	private int listCounter;
	private boolean firstItem = true;
	private boolean listItem;
	/**
	 * Manifest entries checked and decrypted by unlock; they must be set before unlock is called.
	 */
	private ArrayList<ManifestEntry> pendingElements;
	private HashMap<String, StyleEntry3> masterStyles = new HashMap<>();
	private HashMap<String, StyleEntry3> autoStyles = new HashMap<>();
	private FloatArrayMap<StyleEntry3> styleCache =
		new FloatArrayMap<>();
	private double scale = 1.0;
	private boolean shrinkWidth;
	private boolean shrinkHeight;
	private int imageRight;
	private int imageBottom;
	private double scaleFactor = 1.0;
	/**
	 * Last frame width and height in points from parseSize; NaN until read.
	 */
	private double frameWidth;
	private double frameHeight;
	private LoadOptions loadOptions;
	private UniqueSet<String> nameSet = new UniqueSet<>();
	/**
	 * Delimiters that split a prepared transform string into names and arguments.
	 */
	private static char[] transformDelims = new char[] { '(', ')', '|' };
	/**
	 * Name table for every switch in this class; each case number is a position in this list, so
	 * inserting or reordering names changes the meaning of all those cases.
	 */
	private static final KeywordTable attributeIndex =
		new KeywordTable(new String[] { "border", "border-top", "border-bottom",
			"border-left", "border-right", "padding", "padding-top",
			"padding-bottom", "padding-left", "padding-right", "translate",
			"rotate", "matrix", "scale", "skewX", "skewY", "as-char", "page",
			"z-index", "transform", "caption-id", "class-names", "layer",
			"name", "style-name", "text-style-name", "height", "width", "x", "y",
			"end-cell-address", "end-x", "end-y", "table-background",
			"anchor-page-number", "id", "glue-point", "event-listeners",
			"list", "p",
			"g", "a", "frame", "control", "line",
			"connector", "rect", "circle",
			"ellipse", "custom-shape",
			"polyline", "polygon", "path",
			"caption", "regular-polygon",
			"page-thumbnail", "measure", "scene", "href",
			"target-frame-name", "server-map", "title", "actuate", "show", "type",
			"application/vnd.oasis.opendocument.text",
			"application/vnd.oasis.opendocument.text-template" });
}
