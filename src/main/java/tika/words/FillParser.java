/*
 * Reads fill elements from a document reader into Fill2 objects: the current element's local name
 * picks solid, pattern, gradient, picture, group or no fill, and each reader fills a new object
 * from attributes and then from child elements. Every branch and child loop looks names up in the
 * shared elementNames table, whose positions are the case numbers below, and reports any other tag
 * through reportUnexpectedTag instead of failing. A parser instance holds only the reader context;
 * parseFill creates one per call, while readBlip is static and takes the context directly.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Collections;

final class FillParser extends ShapeTagUtil {

	private DocumentReaderBase context;

	private FillParser(DocumentReaderBase context) {
		super();
		this.context = context;
	}

	static Fill2 parseFill(DocumentReaderBase context) throws Exception {
		return new FillParser(context).readFill();
	}

	/**
	 * Parses consecutive textFill entries and keeps the last one that yields a fill; a null
	 * result, such as an unexpected tag or a solid fill with no color, leaves the earlier fill in
	 * place, and null is returned when none succeeds.
	 */
	static Fill2 parseTextFill(DocumentReaderBase context) throws Exception {
		Fill2 fill = null;
		while (context.currentElement().isElement("textFill")) {
			Fill2 newFill;
			if ((newFill = parseFill(context)) != null) {
				fill = newFill;
			}
		}
		return fill;
	}

	/**
	 * Dispatches on the element name's position in elementNames; an unknown name is reported and
	 * gives null.
	 */
	private Fill2 readFill() throws Exception {
		switch (elementNames.indexOf(context.currentElement().getLocalName())) {
		case 5: // solidFill
			return readSolidFill();
		case 4: // pattFill
			return readPatternFill();
		case 1: // gradFill
			return readGradientFill();
		case 0: // blipFill
			return readBlipFill();
		case 2: // grpFill
			return new GroupFill();
		case 3: // noFill
			return new EmptyShading();
		default:
			this.reportUnexpectedTag(context.currentElement());
			return null;
		}
	}

	/**
	 * A color that ColorParser cannot produce makes the whole solid fill null rather than an empty
	 * ShadingRenderer.
	 */
	private ShadingRenderer readSolidFill() {
		AbstractColor color = ColorParser.parse(context.currentElement(), context.getImporter());
		if (color == null) {
			return null;
		}
		ShadingRenderer fill = new ShadingRenderer();
		fill.setFormat(color);
		return fill;
	}

	/**
	 * The preset attribute is read before the child loop; bgClr becomes the first color and fgClr
	 * the second, and a missing child leaves that color unset.
	 */
	private PathShading readPatternFill() {
		PathShading fill = new PathShading();
		fill.setKind(readPresetType());
		while (context.currentElement().isElement("pattFill")) {
			switch (elementNames.indexOf(context.currentElement().getLocalName())) {
			case 6:
				fill.setFirst(ColorParser.parse(context.currentElement(), context.getImporter()));
				break;
			case 7:
				fill.setSecond(ColorParser.parse(context.currentElement(), context.getImporter()));
				break;
			default:
				this.reportUnexpectedTag(context.currentElement());
				break;
			}
		}
		return fill;
	}

	/**
	 * Flip and rotWithShape (default true) are read from the gradFill attributes before its
	 * children; gsLst sets the stops, lin the linear template, path the path template and tileRect
	 * the transform, with a later duplicate child replacing an earlier one.
	 */
	private GradientFill readGradientFill() {
		GradientFill fill = new GradientFill();
		fill.setAngle(readFlip());
		fill.setRotateWithShape(context.currentElement().readBoolean("rotWithShape", true));
		while (context.currentElement().isElement("gradFill")) {
			switch (elementNames.indexOf(context.currentElement().getLocalName())) {
			case 8:
				fill.setStops(readGradientStops());
				break;
			case 9:
				fill.setLinearTemplate(readLinearGradient());
				break;
			case 10:
				fill.setPathTemplate(readGradientPath());
				break;
			case 11:
				fill.setTransform(readFillRect());
				break;
			default:
				this.reportUnexpectedTag(context.currentElement());
				break;
			}
		}
		return fill;
	}

	private ShapeGeometry readGradientPath() {
		ShapeGeometry path = new ShapeGeometry();
		path.setPathType(readPathType());
		while (context.currentElement().isElement("path")) {
			switch (elementNames.indexOf(context.currentElement().getLocalName())) {
			case 12:
				path.setFillRect(readFillRect());
				break;
			default:
				this.reportUnexpectedTag(context.currentElement());
				break;
			}
		}
		return path;
	}

	/**
	 * Each edge attribute is parsed by PercentUtil.parseValue into one Matrix cell: b goes to M11,
	 * t to M10, l to M00 and r to M01.
	 */
	private Matrix readFillRect() {
		Matrix matrix = new Matrix();
		matrix.setM11(PercentUtil.parseValue(context.currentElement().readString("b", ""), context.getImporter()));
		matrix.setM10(PercentUtil.parseValue(context.currentElement().readString("t", ""), context.getImporter()));
		matrix.setM00(PercentUtil.parseValue(context.currentElement().readString("l", ""), context.getImporter()));
		matrix.setM01(PercentUtil.parseValue(context.currentElement().readString("r", ""), context.getImporter()));
		return matrix;
	}

	private int readPathType() {
		return BwModeParser.parsePathType(context.currentElement().readString("path", ""));
	}

	/**
	 * ang defaults to 0 and scaled to false when absent.
	 */
	private LinearGradientProps readLinearGradient() {
		LinearGradientProps gradientRect = new LinearGradientProps();
		gradientRect.setAngle(new Angle(context.currentElement().readDouble("ang", 0)));
		gradientRect.setScaled(context.currentElement().readBoolean("scaled", false));
		return gradientRect;
	}

	/**
	 * Each gs child gets its arrival index before being added, so after Collections.sort reorders
	 * by GradientStop2's natural order the document order is still recorded; three gs children get
	 * indexes 0, 1 and 2 whatever order sorting leaves them in.
	 */
	private ArrayList<GradientStop2> readGradientStops() {
		ArrayList<GradientStop2> list = new ArrayList<GradientStop2>();
		while (context.currentElement().isElement("gsLst")) {
			switch (elementNames.indexOf(context.currentElement().getLocalName())) {
			case 13:
				GradientStop2 stop = readGradientStop();
				stop.setIndex(list.size());
				tika.words.internal.CollectionUtil.add(list, stop);
				break;
			default:
				this.reportUnexpectedTag(context.currentElement());
				break;
			}
		}
		Collections.sort(list);
		return list;
	}

	/**
	 * Position comes from the pos attribute as a percentage, and the color from the gs element
	 * itself through ColorParser.
	 */
	private GradientStop2 readGradientStop() {
		GradientStop2 stop = new GradientStop2();
		stop.setPosition(PercentUtil.parseValue(context.currentElement().readString("pos", ""), context.getImporter()));
		stop.setColor(ColorParser.parse(context.currentElement(), context.getImporter()));
		return stop;
	}

	private int readFlip() {
		return BwModeParser.parseFlip(context.currentElement().readString("flip", ""));
	}

	/**
	 * The dpi attribute (default 0) and rotWithShape (default true) are read first; among the
	 * children, tile and stretch both go to setFill so whichever comes last wins, blip supplies
	 * the image data and srcRect the geometry.
	 */
	private PictureFill readBlipFill() throws Exception {
		PictureFill blipFill = new PictureFill();
		blipFill.setRotation(context.currentElement().readInt("dpi", 0));
		blipFill.setTiled(context.currentElement().readBoolean("rotWithShape", true));
		while (context.currentElement().isElement("blipFill")) {
			switch (elementNames.indexOf(context.currentElement().getLocalName())) {
			case 14:
				blipFill.setImageData(readBlip(context));
				break;
			case 17:
				blipFill.setFill(readTileFill());
				break;
			case 16:
				blipFill.setFill(readStretch());
				break;
			case 15:
				blipFill.setGeometry(readFillRect());
				break;
			default:
				this.reportUnexpectedTag(context.currentElement());
				break;
			}
		}
		return blipFill;
	}

	/**
	 * Scale factors sx and sy fall back to 1.0 and offsets tx and ty to 0 when absent, so a bare
	 * tile element gets scale 1.0 and offset 0.
	 */
	private DecorationStyleA readTileFill() {
		DecorationStyleA fillA = new DecorationStyleA();
		fillA.setAlignment(readTileAlign());
		fillA.setFlip(readFlip());
		fillA.setSx(
				PercentUtil.parseValue(context.currentElement().readString("sx", ""), 1.0d, context.getImporter()));
		fillA.setSy(
				PercentUtil.parseValue(context.currentElement().readString("sy", ""), 1.0d, context.getImporter()));
		fillA.setTx(context.currentElement().readDoubleAttr("tx", 0d, context.getImporter()));
		fillA.setTy(context.currentElement().readDoubleAttr("ty", 0d, context.getImporter()));
		return fillA;
	}

	private int readTileAlign() {
		return BwModeParser.parseAlign(context.currentElement().readString("algn", ""));
	}

	/**
	 * Only a fillRect child is expected; its rectangle becomes the stretch path, and an element
	 * without it leaves the path unset.
	 */
	private DecorationStyleB readStretch() {
		DecorationStyleB styleB = new DecorationStyleB();
		while (context.currentElement().isElement("stretch")) {
			switch (elementNames.indexOf(context.currentElement().getLocalName())) {
			case 18:
				styleB.setPath(readFillRect());
				break;
			default:
				this.reportUnexpectedTag(context.currentElement());
				break;
			}
		}
		return styleB;
	}

	/**
	 * The cstate attribute and owning document are set first; embedded bytes and a linked path are
	 * handled independently, so either, both or neither may be present, and the child effects are
	 * read last.
	 */
	static PictureData readBlip(DocumentReaderBase context) throws Exception {
		PictureData image = new PictureData();
		image.setSequence(readCompressionState(context.currentElement()));
		image.setDocument(context.getDocument());
		String embedID;
		if ((tika.words.internal.StringUtil.hasText(embedID = context.currentElement().readString("embed", "")))) {
			image.setImageData(context.getImageBytes(embedID));
		}
		String linkID;
		if ((tika.words.internal.StringUtil.hasText(linkID = context.currentElement().readString("link", "")))) {
			image.setImagePath(context.resolvePath(linkID));
		}

		readBlipEffects(image, context);
		return image;
	}

	/**
	 * The element name is captured before the loop so the loop bound stays the element it started
	 * on. Effects are kept in document order and always assigned, even as an empty list, while
	 * extLst sets extensions instead of adding an effect.
	 */
	private static void readBlipEffects(PictureData blipImages, DocumentReaderBase context) throws Exception {
		ArrayList<DrawingEffect2> effects = new ArrayList<DrawingEffect2>();
		ElementReader2 reader = context.currentElement();
		String name = reader.getLocalName();
		while (reader.isElement(name)) {
			switch (elementNames.indexOf(reader.getLocalName())) {
			case 19:
				blipImages.setExtensions(ExtensionReader.read(context));
				break;
			case 21: // clrChange
				effects.add(DrawingEffectParser.parseAlphaCeiling(context));
				break;
			case 20: // biLevel
				effects.add(DrawingEffectParser.parseBiLevel(context));
				break;
			case 23: // lum
				effects.add(DrawingEffectParser.parseBrightnessContrast(context));
				break;
			case 24: // duotone
				effects.add(DrawingEffectParser.parseColorReplace(context));
				break;
			case 25: // blur
				effects.add(DrawingEffectParser.parseBlur(context));
				break;
			case 26: // alphaBiLevel
				effects.add(DrawingEffectParser.parseThreshold(context));
				break;
			case 27: // alphaCeiling
				effects.add(new PresetColor());
				break;
			case 28: // alphaFloor
				effects.add(new SysColor());
				break;
			case 29: // alphaInv
				effects.add(DrawingEffectParser.parseDuotone(context));
				break;
			case 30: // alphaMod
				effects.add(DrawingEffectParser.parseContainer(context));
				break;
			case 31: // alphaModFix
				effects.add(DrawingEffectParser.parseAmount(context));
				break;
			case 32: // alphaRepl
				effects.add(DrawingEffectParser.parseAlpha(context));
				break;
			case 33: // clrRepl
				effects.add(DrawingEffectParser.parseTint(context));
				break;
			case 34: // fillOverlay
				effects.add(DrawingEffectParser.parseBlendFill(context));
				break;
			case 35: // hsl
				effects.add(DrawingEffectParser.parseHsl(context));
				break;
			case 36: // tint
				effects.add(DrawingEffectParser.parseHueSat(context));
				break;
			case 22: // grayscl
				effects.add(DrawingEffectParser.createNoneEffect());
				break;
			default:
				reportUnexpectedTag(reader);
				break;
			}
		}
		blipImages.setEffects(effects);
	}

	private static int readCompressionState(ElementReader2 context) {
		return BwModeParser.parseCompression(context.readString("cstate", ""));
	}

	private int readPresetType() {
		return BwModeParser.parsePreset(context.currentElement().readString("prst", ""));
	}

	/**
	 * Positions here are the case numbers used by every switch above, so inserting or reordering a
	 * name changes which branch each element takes.
	 */
	private static final tika.words.internal.KeywordTable elementNames = new tika.words.internal.KeywordTable(
			"blipFill", "gradFill", "grpFill", "noFill",
			"pattFill", "solidFill", "bgClr", "fgClr", "gsLst", "lin", "path", "tileRect", "fillToRect", "gs", "blip",
			"srcRect", "stretch", "tile", "fillRect", "extLst", "biLevel", "clrChange", "grayscl", "lum", "duotone",
			"blur", "alphaBiLevel", "alphaCeiling", "alphaFloor", "alphaInv", "alphaMod", "alphaModFix", "alphaRepl",
			"clrRepl", "fillOverlay", "hsl", "tint");

}
