/*
 * Reads fill XML at the reader's current element into fill objects. parseFill builds a FillParser
 * that holds only the reader, then dispatches on the element's local name to one of six builders.
 * Each builder walks its children with moveToNextChild and maps each child name through
 * ELEMENT_NAMES to a case number. All state therefore lives in the shared reader's position.
 * Callers must have the reader on the fill element, and each builder reads that element's
 * attributes before stepping into children, because moving changes the node the reader reports.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 填充解析器
 */
final class FillParser extends ShapeXmlHelper
{
	/**
	 * 构造
	 */
	private FillParser(AbstractDocumentReader z)
	{
		this.reader = z;
	}
	
	/**
	 * 解析填充
	 */
	static FormatSource parseFill(AbstractDocumentReader z) throws Exception
	{
		// The parser object only carries the reader for the private instance methods and is
		// dropped after this one element.
		FillParser parser = new FillParser(z);
		return parser.parseFillElement();
	}
	
	/**
	 * 解析文本填充
	 */
	static FormatSource parseTextFill(AbstractDocumentReader z) throws Exception
	{
		FormatSource fill = null;
		
		// Each textFill child is parsed as a fill, and a later non-null result replaces an earlier
		// one. With solidFill followed by gradFill the gradient is returned; null comes back when
		// no child yields a fill.
		while (z.getNodeBuilder().moveToNextChild("textFill"))
		{
			FormatSource newFill;
			
			if ((newFill = parseFill(z)) != null)
			{
				fill = newFill;
			}
		}
		
		return fill;
	}
	
	/**
	 * 解析填充元素
	 */
	private FormatSource parseFillElement() throws Exception
	{
		// Case numbers are positions in ELEMENT_NAMES, so every switch in this class depends on
		// that table's order. Adding or reordering names must keep the cases aligned. grpFill and
		// noFill need no attributes and return a new object without reading children.
		switch (ELEMENT_NAMES.indexOf(reader.getNodeBuilder().getLocalName()))
		{
		case 0: // blipFill
			return parseBlipFill();
		case 1: // gradFill
			return parseGradientFill();
		case 2: // grpFill
			return new GroupShapeFill();
		case 3: // noFill
			return new NoShading();
		case 4: // pattFill
			return parsePatternFill();
		case 5: // solidFill
			return parseSolidFill();
		}
		
		// Reached for a name outside the six fill elements; if the error call returns, the caller
		// receives null.
		unexpectedAttributeError(reader.getNodeBuilder());
		return null;
	}
	
	/**
	 * 解析实心填充
	 */
	private ShadingAdapter parseSolidFill()
	{
		DmlColor f;
		// No fill object is built when no color can be read, so callers get null instead of a
		// colorless solid fill.
		if ((f = DmlColorParser.parseColors(reader.getNodeBuilder(), reader.getImportSettings())) == null)
		{
			return null;
		}
		
		ShadingAdapter a = new ShadingAdapter();
		a.setStrategy(f);
		return a;
	}
	
	/**
	 * 解析图案填充
	 */
	private PatternFillFormat parsePatternFill()
	{
		PatternFillFormat a = new PatternFillFormat();
		// prst is read first, while the reader still stands on pattFill and before the loop moves
		// it into bgClr or fgClr.
		a.setPreset(parsePresetPattern());
		
		while (reader.getNodeBuilder().moveToNextChild("pattFill"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getNodeBuilder().getLocalName()))
			{
			// bgClr goes to the background color and fgClr to the foreground color.
			case 6:
				a.setBackgroundColor(DmlColorParser.parseColors(reader.getNodeBuilder(), reader.getImportSettings()));
				break;
			case 7:
				a.setForegroundColor(DmlColorParser.parseColors(reader.getNodeBuilder(), reader.getImportSettings()));
				break;
			default:
				unexpectedAttributeError(reader.getNodeBuilder());
				break;
			}
		}
		
		return a;
	}
	
	/**
	 * 解析渐变填充
	 */
	private GradientFillFormat parseGradientFill()
	{
		GradientFillFormat bb = new GradientFillFormat();
		
		// flip and rotWithShape are read before the child loop, while the reader is on gradFill;
		// rotWithShape counts as true when absent.
		bb.setSpread(parseFlip());
		bb.setReversed(reader.getNodeBuilder().getBooleanAttribute("rotWithShape", true));
		
		while (reader.getNodeBuilder().moveToNextChild("gradFill"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getNodeBuilder().getLocalName()))
			{
			case 8: // gsLst
				bb.setStops(parseGradientStops());
				break;
			case 9: // lin
				// lin and path both set the color model, so when both appear the one later in the
				// document is kept.
				bb.setColorModel(parseLinear());
				break;
			case 10: // path
				bb.setColorModel(parsePath());
				break;
			case 11: // tileRect
				bb.setTransform(parseFillRect());
				break;
			default:
				unexpectedAttributeError(reader.getNodeBuilder());
				break;
			}
		}
		
		return bb;
	}
	
	/**
	 * 解析路径
	 */
	private PathGeometry parsePath()
	{
		PathGeometry d = new PathGeometry();
		
		// The path attribute is read before stepping into children; fillToRect is the only child
		// this loop accepts.
		d.setPathType(parsePathType());
		
		while (reader.getNodeBuilder().moveToNextChild("path"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getNodeBuilder().getLocalName()))
			{
			case 12: // fillToRect
				d.setGuides(parseFillRect());
				break;
			default:
				unexpectedAttributeError(reader.getNodeBuilder());
				break;
			}
		}
		
		return d;
	}
	
	/**
	 * 解析填充矩形
	 */
	private RectTransform parseFillRect()
	{
		RectTransform rect = new RectTransform();
		
		// The b, t, l and r attributes go to offsetX, offsetY, scaleX and scaleY in that order. An
		// absent attribute passes an empty string to parseScale.
		rect.setOffsetX(PercentConverter.parseScale(reader.getNodeBuilder().getAttribute("b", ""), reader.getImportSettings()));
		rect.setOffsetY(PercentConverter.parseScale(reader.getNodeBuilder().getAttribute("t", ""), reader.getImportSettings()));
		rect.setScaleX(PercentConverter.parseScale(reader.getNodeBuilder().getAttribute("l", ""), reader.getImportSettings()));
		rect.setScaleY(PercentConverter.parseScale(reader.getNodeBuilder().getAttribute("r", ""), reader.getImportSettings()));
		
		return rect;
	}
	
	/**
	 * 解析路径类型
	 */
	private int parsePathType()
	{
		return ValueParser.parsePathShadeType(reader.getNodeBuilder().getAttribute("path", ""));
	}
	
	/**
	 * 解析线性渐变
	 */
	private LineConnection parseLinear()
	{
		LineConnection x = new LineConnection();
		
		// ang falls back to 0.0 and is wrapped in an Angle; scaled falls back to false.
		x.setProperties(new Angle(reader.getNodeBuilder().getDoubleAttribute("ang", 0.0)));
		x.setScaled(reader.getNodeBuilder().getBooleanAttribute("scaled", false));
		
		return x;
	}
	
	/**
	 * 解析渐变Stop列表
	 */
	private ArrayList<PositionedEntry> parseGradientStops()
	{
		ArrayList<PositionedEntry> stops = new ArrayList<>();
		
		while (reader.getNodeBuilder().moveToNextChild("gsLst"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getNodeBuilder().getLocalName()))
			{
			case 13: // gs
				PositionedEntry ba = parseGradientStop();
				// The index records document order before sorting, so the third gs gets index 2
				// wherever sorting later places it.
				ba.setIndex(stops.size());
				com.drarorel.tika.asp.words.internal.NodeUtils.addItem(stops, ba);
				break;
			default:
				unexpectedAttributeError(reader.getNodeBuilder());
				break;
			}
		}
		
		// Sorting uses PositionedEntry's natural ordering once all stops are read; the indexes set
		// above still carry the original document order.
		Collections.sort(stops);
		
		return stops;
	}
	
	/**
	 * 解析渐变Stop
	 */
	private PositionedEntry parseGradientStop()
	{
		PositionedEntry ba = new PositionedEntry();
		
		// pos is an attribute of the gs element itself; the stop's color comes from the same
		// element through parseColors.
		ba.setPosition(PercentConverter.parseScale(reader.getNodeBuilder().getAttribute("pos", ""), reader.getImportSettings()));
		ba.setShapeFormat(DmlColorParser.parseColors(reader.getNodeBuilder(), reader.getImportSettings()));
		
		return ba;
	}
	
	/**
	 * 翻转解析
	 */
	private int parseFlip()
	{
		return ValueParser.parseTileFlip(reader.getNodeBuilder().getAttribute("flip", ""));
	}
	
	/**
	 * 解析blip填充
	 */
	private DecorationFormat parseBlipFill() throws Exception
	{
		DecorationFormat jm = new DecorationFormat();
		
		// dpi falls back to 0 and rotWithShape to true when blipFill lacks them.
		jm.setInset(reader.getNodeBuilder().getIntAttribute("dpi", 0));
		jm.setOutlined(reader.getNodeBuilder().getBooleanAttribute("rotWithShape", true));
		
		while (reader.getNodeBuilder().moveToNextChild("blipFill"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getNodeBuilder().getLocalName()))
			{
			// Case 14 is blip, 15 srcRect, 16 stretch and 17 tile. stretch and tile both go to
			// setStretch, so whichever comes last is kept.
			case 14:
				jm.setImage(parseBlip(reader));
				break;
			case 15:
				jm.setTransform(parseFillRect());
				break;
			case 16:
				jm.setStretch(parseStretch());
				break;
			case 17:
				jm.setStretch(parseTile());
				break;
			default:
				unexpectedAttributeError(reader.getNodeBuilder());
				break;
			}
		}
		
		return jm;
	}
	
	/**
	 * 解析拉伸
	 */
	private DecorationStyleB parseStretch()
	{
		DecorationStyleB jl = new DecorationStyleB();
		
		while (reader.getNodeBuilder().moveToNextChild("stretch"))
		{
			switch (ELEMENT_NAMES.indexOf(reader.getNodeBuilder().getLocalName()))
			{
			case 18: // fillRect
				jl.setFill(parseFillRect());
				break;
			default:
				unexpectedAttributeError(reader.getNodeBuilder());
				break;
			}
		}
		
		return jl;
	}
	
	/**
	 * 解析平铺
	 */
	private DecorationStyleA parseTile()
	{
		DecorationStyleA jk = new DecorationStyleA();
		
		jk.setAlignment(parseTileAlignment());
		jk.setFlip(parseFlip());
		// sx and sy fall back to a scale of 1.0, and tx and ty to 0.0, when the tile element omits
		// them.
		jk.setScaleX(PercentConverter.parseScaleOrDefault(reader.getNodeBuilder().getAttribute("sx", ""), 1.0, reader.getImportSettings()));
		jk.setScaleY(PercentConverter.parseScaleOrDefault(reader.getNodeBuilder().getAttribute("sy", ""), 1.0, reader.getImportSettings()));
		jk.setTranslateX(reader.getNodeBuilder().readDoubleAttr("tx", 0.0, reader.getImportSettings()));
		jk.setTranslateY(reader.getNodeBuilder().readDoubleAttr("ty", 0.0, reader.getImportSettings()));
		
		return jk;
	}
	
	/**
	 * 解析平铺对齐方式
	 */
	private int parseTileAlignment()
	{
		return ValueParser.parseRectAlignment(reader.getNodeBuilder().getAttribute("algn", ""));
	}
	
	/**
	 * 解析ImageData2
	 */
	static BlipData parseBlip(AbstractDocumentReader z) throws Exception
	{
		BlipData jn = new BlipData();
		
		// The blip's own attributes are read here before parseBlipChildren moves the reader into
		// child elements.
		jn.setImageId(parseCompressionState(z.getNodeBuilder()));
		jn.setDocument(z.getDocument());
		
		String rId;
		
		// embed and link are checked independently, so a blip can carry both embedded bytes and a
		// resolved link. An empty attribute sets neither.
		if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(rId = z.getNodeBuilder().getAttribute("embed", "")))
		{
			jn.setImageData(z.getImageBytes(rId));
		}
		
		if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(rId = z.getNodeBuilder().getAttribute("link", "")))
		{
			jn.setLink(z.resolveName(rId));
		}
		
		parseBlipChildren(jn, z);
		
		return jn;
	}
	
	/**
	 * 解析Blip的子节点
	 */
	private static void parseBlipChildren(BlipData jn, AbstractDocumentReader z) throws Exception
	{
		ArrayList<EffectNode> attributes = new ArrayList<>();
		XmlReader nodeBuilder;
		// The parent name is captured once before the loop, because moving to a child changes what
		// getLocalName returns; the walk is bounded by that saved name.
		for (String mark = (nodeBuilder = z.getNodeBuilder()).getLocalName(); nodeBuilder.moveToNextChild(mark);)
		{
			switch (ELEMENT_NAMES.indexOf(nodeBuilder.getLocalName()))
			{
			case 19:// extLst
				jn.setExtensions(DrawingElementReader.read(z));
				break;
			case 20: // biLevel
				attributes.add(BlipEffectParser.parseBiLevel(z));
				break;
			case 21: // clrChange
				attributes.add(BlipEffectParser.parseColorChange(z));
				break;
			case 22: // grayscl
				// grayscl, alphaCeiling and alphaFloor carry no values, so their effects are built
				// without reading the reader.
				attributes.add(BlipEffectParser.createGrayscale());
				break;
			case 23: // lum
				attributes.add(BlipEffectParser.parseLuminance(z));
				break;
			case 24: // duotone
				attributes.add(BlipEffectParser.parseDuotone(z));
				break;
			case 25: // blur
				attributes.add(BlipEffectParser.parseBlur(z));
				break;
			case 26: // alphaBiLevel
				attributes.add(BlipEffectParser.parseAlphaBiLevel(z));
				break;
			case 27: // alphaCeiling
				attributes.add(new TypeOneEffect());
				break;
			case 28: // alphaFloor
				attributes.add(new TypeTwoEffect());
				break;
			case 29: // alphaInv
				attributes.add(BlipEffectParser.parseAlphaInverse(z));
				break;
			case 30: // alphaMod
				attributes.add(BlipEffectParser.parseAlphaMod(z));
				break;
			case 31: // alphaModFix
				attributes.add(BlipEffectParser.parseAlphaModFix(z));
				break;
			case 32: // alphaRepl
				attributes.add(BlipEffectParser.parseAlphaReplace(z));
				break;
			case 33: // clrRepl
				attributes.add(BlipEffectParser.parseColorReplacement(z));
				break;
			case 34: // fillOverlay
				attributes.add(BlipEffectParser.parseFillOverlay(z));
				break;
			case 35: // hsl
				attributes.add(BlipEffectParser.parseHsl(z));
				break;
			case 36: // tint
				attributes.add(BlipEffectParser.parseTint(z));
				break;
			default:
				unexpectedAttributeError(nodeBuilder);
				break;
			}
		}
		
		// Effects stay in document order, and an empty list is still set when the blip has no
		// effect children.
		jn.setAttributes(attributes);
	}
	
	/**
	 * 解析图片压缩状态
	 */
	private static int parseCompressionState(XmlReader z)
	{
		return ValueParser.parseCompressionState(z.getAttribute("cstate", ""));
	}
	
	/**
	 * 解析预设图案
	 */
	private int parsePresetPattern()
	{
		return ValueParser.parsePresetPattern(reader.getNodeBuilder().getAttribute("prst", ""));
	}
	
	/**
	 * 读写器
	 */
	private AbstractDocumentReader reader;
	
	/** 关键字表 */
	private static final com.drarorel.tika.asp.words.internal.KeywordTable ELEMENT_NAMES = new com.drarorel.tika.asp.words.internal.KeywordTable(
			// Fill elements.
			"blipFill", "gradFill", "grpFill", "noFill", "pattFill", "solidFill",
			// Fill child elements.
			"bgClr", "fgClr", "gsLst", "lin", "path", "tileRect", "fillToRect",
			"gs", "blip", "srcRect", "stretch", "tile", "fillRect", "extLst",
			"biLevel", "clrChange", "grayscl", "lum", "duotone", "blur",
			"alphaBiLevel", "alphaCeiling", "alphaFloor", "alphaInv", "alphaMod",
			"alphaModFix", "alphaRepl", "clrRepl", "fillOverlay", "hsl", "tint");
}
