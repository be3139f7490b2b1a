/*
 * Reads the font-face-decls element of an ODF document into FontInfo entries on the parser's
 * document. Each font-face child's attributes are read first, then its child elements, and finally
 * a FontInfo is built from the collected strings. The reader, warnings, extra-attributes map and
 * document all come from the OdtReader, so every step advances the one shared ElementReader.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
 * Helper class for OdtReader to read font-face-decls.
 */
final class FontFaceReader
{
	/**
	 * Reads the font-face-decls for present font-face nodes.
	 */
	static void parseFontFaceDecls(OdtReader parser)
	{
		ElementReader xmlReader = parser.getXmlReader();
		
		// Loops over the children of font-face-decls, so this must be called while the reader is
		// positioned on that element.
		while(xmlReader.readNextChild("font-face-decls"))
		{
			if("font-face".equals(xmlReader.getLocalName()))
				parseFontFace(parser);
			else
				xmlReader.skipElement();
		}
	}
	
	/**
	 * The switch in parseFontFace matches on positions in this table, so reordering or inserting
	 * entries changes which case handles which attribute.
	 */
	private static final KeywordTable FONT_FACE_ATTRIBUTES = new KeywordTable(
		"font-family",
		"name",
		"font-family-generic",
		"font-pitch",
		"panose-1",
		"font-charset",

		"font-adornments", //unsupported
		"accent-height",
		"alphabetic",
		"ascent",
		"bbox",
		"cap-height",
		"descent",
		"font-size",
		"font-stretch",
		"font-style",
		"font-variant",
		"font-weight",
		"hanging",
		"ideographic",
		"mathematical",
		"overline-position",
		"overline-thickness",
		"slope",
		"stemh",
		"stemv",
		"strikethrough-position",
		"strikethrough-thickness",
		"underline-position",
		"underline-thickness",
		"unicode-range",
		"units-per-em",
		"v-alphabetic",
		"v-hanging",
		"v-ideographic",
		"v-mathematical",
		"widths",
		"x-height");
	
	/**
	 * Reads the whole font-face element and adds its font information to the
	 * document's font infos.
	 */
	private static void parseFontFace(OdtReader parser)
	{
		ElementReader xmlReader = parser.getXmlReader();
		
		String family = null;
		String name = null;
		String familyGeneric = null;
		String pitch = null;
		String charset = null;
		String panose = null;
		
		// All attributes are read before the child elements, because parseFontFaceSources then
		// moves the reader into the element's children.
		while(xmlReader.moveToNextAttribute()) // Attributes
		{
			String value = xmlReader.getValue();
			switch(FONT_FACE_ATTRIBUTES.indexOf(xmlReader.getLocalName()))
			{
				case 0: //"font-family":
					// Unlike the other cases, this reads the raw value again through the reader
					// and keeps only the first family.
					family = parseFontFamily(xmlReader);
					break;
					
				case 1: //"name":
					name = value;
					break;
					
				case 2: //"font-family-generic":
					familyGeneric = value;
					break;
					
				case 3: //"font-pitch":
					pitch = value;
					break;
					
				case 4: //"panose-1":
					panose = value;
					break;
					
				case 5: //"font-charset":
					// The charset is still stored after the warning, because only the value
					// "x-symbol" is acted on below.
					parser.warnUnsupportedNode(256, false, "style:font-face");
					charset = value;
					break;
				
				case 6: // font-adornments
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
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
				case 36:
				case 37:
					parser.warnUnsupportedNode(256, false, "style:font-face");
					break;
					
				// Reached for any name whose table index falls outside 0 to 37.
				default:
					parser.warnUnexpectedTag("font-face", xmlReader.getLocalName());
					break;
			}
		}
		parseFontFaceSources(parser);
		
		// Faces without a name add no FontInfo, but their children have already been consumed
		// above.
		if(name == null) return; 
		// When a name repeats, the family of its first occurrence is kept.
		if(!parser.getExtraAttributes().containsKey(name))
			CollectionUtil.put(parser.getExtraAttributes(), name, family);
		if(!StringUtil.hasChars(family)) family = name;

		FontInfo info = new FontInfo(family);
		
		if(StringUtil.hasChars(familyGeneric))
			info.setFamily(ValueParser.toFontFamily(familyGeneric));
		if(StringUtil.hasChars(pitch))
			info.setPitch(ValueParser.toFontPitch(pitch));
		
		if("x-symbol".equals(charset))
			info.setCharset(2);
		
		if(StringUtil.hasChars(panose))
		{
			int index = 0;
			// Stores at most ten values and leaves unused slots zero; for "2 11 6 4" the result is
			// 2, 11, 6, 4 and then six zeros.
			byte[] panoseInfo = new byte[10];
			try
			{
				for(String bVal : MessageFormatter.split(panose, ' '))
				{
					if(index >= panoseInfo.length) break;
					// A value outside the byte range, such as 200, throws, and then no panose is
					// set for this face.
					panoseInfo[index++] = Byte.parseByte(bVal);
				}
				info.setPanose(panoseInfo);
			}
			catch(NumberFormatException e)
			{
				// malformed panose values are ignored
			}
		}
		parser.getDocument().getFontInfos().add(info);
	}

	/**
	 * Assumes we are currently on the font-family attribute, and picks the first
	 * listed font family.
	 */
	private static String parseFontFamily(ElementReader xmlReader)
	{
		// Quotes are removed and only the first entry is kept, so "'Foo Sans', serif" gives "Foo
		// Sans".
		String fontString = xmlReader.getValue().replace("'", "");
		String[] families = MessageFormatter.split(fontString, ',');
		if(families.length > 0)
			return MessageFormatter.trim(families[0], ' ');
		
		return null;
	}

	/**
	 * Reads the children of font-face, reporting font-face-src and definition-src
	 * as unsupported and skipping any other element.
	 */
	private static void parseFontFaceSources(OdtReader parser)
	{
		ElementReader xmlReader = parser.getXmlReader();
		
		while(xmlReader.readNextChild("font-face"))
		{
			// Only these two elements get a warning, and they are not skipped afterwards.
			if("definition-src".equals(xmlReader.getLocalName()) ||
				"font-face-src".equals(xmlReader.getLocalName()))
			parser.warnUnsupportedNode(256, true, "style:font-face");
			else
				parser.getXmlReader().skipElement();
		}
	}
}
