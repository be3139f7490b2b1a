/*
 * Builds a ColorsDef from the current colorsDef element: first its uniqueId and minVer attributes,
 * then its children, routed by their index in one keyword table. Title and desc children become
 * value pairs stored as primary and secondary colors, catLst sets the variants and extLst the
 * extensions. Each styleLbl child becomes a ShapeStyle holding up to six color lists.
 * Compatibility settings are passed down to each color parse.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

import java.util.ArrayList;

/**
 * Parses a diagram colors definition ("colorsDef") element.
 */
final class ColorsDefParser extends ShapeTagUtil{
	/**
	 * Parses XML element: "colorsDef". 
	 */
	static ColorsDef parse(DocumentReaderBase z, CompatibilitySettings compliance)throws Exception{
		ColorsDefParser p = new ColorsDefParser(z, compliance);
		return p.parseColorsDef();
	}

	private ColorsDefParser(DocumentReaderBase z, CompatibilitySettings yzf){
		context = z;
		reader = z.getElementReader();
		relationships = yzf;
	}

	private ColorsDef parseColorsDef() throws Exception{
		// The method returns null rather than throwing when the current element is not colorsDef,
		// so callers must handle null.
		if(!"colorsDef".equals(reader.getLocalName())) return null;

		ColorsDef res = new ColorsDef();
		// A missing attribute is stored as an empty string.
		res.setUniqueId(reader.getAttribute("uniqueId", ""));
		res.setMinVer(reader.getAttribute("minVer", ""));

		ArrayList<ShapeStyle> styleLblLst = new ArrayList<ShapeStyle>();
		ArrayList<NameValuePair2> fillClrLst = new ArrayList<NameValuePair2>();
		ArrayList<NameValuePair2> linClrLst = new ArrayList<NameValuePair2>();
		String strTag = "colorsDef" ; 
		
		while(reader.nextChildNamed(strTag)){
			// Names outside the table fall to default, which reports the unexpected tag and
			// continues.
			switch(ELEMENT_NAMES.indexOf(reader.getLocalName())){
				case 0://title="title"
					CollectionUtil.add(fillClrLst, DefinitionParser.parseLangElement(reader));
					break;
				case 1://desc="desc"
					CollectionUtil.add(linClrLst, DefinitionParser.parseLangElement(reader));
					break;
				case 2://catLst="catLst"
					// A repeated catLst or extLst replaces the earlier value, while title, desc
					// and styleLbl entries accumulate.
					res.setVariants(DefinitionParser.parseCategoryList(reader));
					break;
				case 3://styleLbl="styleLbl"
					CollectionUtil.add(styleLblLst, parseStyleLabel());
					break;
				case 4://extLst="extLst"
					res.setExtensions(ExtensionReader.read(context));
					break;
				default:
					reportUnexpectedTag(reader);
			}
		}

		// An empty list becomes a zero-length array, so findStyleLabel can loop over styleLabels
		// even when there are no styleLbl children.
		ShapeStyle[] tmp0 = new ShapeStyle[0];
		res.setStyleLabels(styleLblLst.toArray(tmp0));
		NameValuePair2[] tmp2 = new NameValuePair2[0];
		res.setPrimaryColors(fillClrLst.toArray(tmp2));
		NameValuePair2[] tmp3 = new NameValuePair2[0];
		res.setSecondaryColors(linClrLst.toArray(tmp3));
		
		
		return res;
	}

	private ShapeStyle parseStyleLabel()throws Exception{
		ShapeStyle res = new ShapeStyle();
		res.setName(reader.getAttribute("name", ""));

		while(reader.nextChildNamed("styleLbl")){
			// Only indexes 4 to 10 are accepted here, so title, desc or catLst inside a styleLbl
			// are reported as unexpected. A repeated list replaces the earlier style.
			switch(ELEMENT_NAMES.indexOf(reader.getLocalName())){
				case 4://extLst="extLst"
					res.setExtensions(ExtensionReader.read(context));
					break;
				case 5://fillClrLst="fillClrLst"
					res.setFillStyle(parseColorStyle());
					break;
				case 6://linClrLst="linClrLst"
					res.setLineStyle(parseColorStyle());
					break;
				case 7://effectClrLst="effectClrLst"
					res.setEffectStyle(parseColorStyle());
					break;
				case 8://txLinClrLst="txLinClrLst"
					res.setFontStyle(parseColorStyle());
					break;
				case 9://txFillClrLst="txFillClrLst"
					res.setTextStyle(parseColorStyle());
					break;
				case 10://txEffectClrLst="txEffectClrLst"
					res.setExtraStyle(parseColorStyle());
					break;
				default:
					reportUnexpectedTag(reader);
			}
		}
		
		return res;
	}

	/**
	 * color style list.
	 * 
	 * XML element name is element's localname in 
	 * XML element: fillClrLst, txFillClrLst, txLinClrLst, txEffectClrLst, linClrLst, effectClrLst 
	 */
	private GradientFill2 parseColorStyle(){
		// The name is read before the loop because one method serves all six list elements, and
		// each loop must stop at its own element.
		String strName = reader.getLocalName(); 
		GradientFill2 res = new GradientFill2();
		// The defaults "span" and "cw" apply when the attributes are absent.
		res.setMethod(EnumParser.parseMethod(reader.getAttribute("meth", "span")));
		res.setHueDirection(EnumParser.parseHueDir(reader.getAttribute("hueDir", "cw")));
		
		ArrayList<AbstractColor> stops=new ArrayList<AbstractColor>();
		
		while(reader.nextChildNamed(strName)){
			AbstractColor unkown = ColorParser.parseElement(reader , relationships);
			// Children that ColorParser does not recognize return null and are dropped.
			if(unkown != null){
				CollectionUtil.add(stops, unkown);
			}
		}
		AbstractColor[] tmp0 = new AbstractColor[0];
		res.setStops(stops.toArray(tmp0));
		
		return res;
	}

	private DocumentReaderBase context;
	private ElementReader2 reader;
	private CompatibilitySettings relationships;
	/**
	 * Specifies an enumeration of all known elements of the colorsDef element.
	 * <p>XML element name is element's localname. 
	 */
	private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
			"title","desc","catLst",
			"styleLbl","extLst","fillClrLst",
			"linClrLst","effectClrLst","txLinClrLst",
			"txFillClrLst","txEffectClrLst");
}
