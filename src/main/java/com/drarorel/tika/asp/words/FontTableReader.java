/*
 * Loads the font table into the document's FontInfoCollection, with each font element becoming one
 * FontInfo. readFonts opens a reader on the font table path, dispatches each font element to
 * readFont, and pops the reader at the end. readFont fills the FontInfo with the alternate name,
 * panose, charset, family, pitch, signature and embedded font data. Tags are matched by position
 * in fontTags, so case numbers follow its order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class FontTableReader
{
	static void readFonts(AbstractDocumentReader source) throws Exception
	{
		// When the load options report document mode, the font table is not read at all.
		if (source.getLoadOptions().hasDocumentMode())
			return;

		XmlReader xml;
		if ((xml = source.openReader(source.getNameProvider().getFontTablePath())) == null)
			return;

		FontInfoCollection fontInfos = source.getDocument().getFontInfos();

		while (xml.moveToNextChild("fonts"))
		{
			switch (fontTags.indexOf(xml.getLocalName()))
			{
			case 0: // font
				fontInfos.addFont(readFont(source));
				break;
			default:
				xml.skipElement();
				break;
			}
		}

		// This call pairs with the openReader call above. It is reached only after every child of
		// fonts has been consumed.
		source.popReader();
	}

	private static FontInfo readFont(AbstractDocumentReader source)
	{
		XmlReader xml = source.getNodeBuilder();

		// A font without a name attribute gets an empty name.
		FontInfo info = new FontInfo(xml.getAttribute("name", ""));

		while (xml.moveToNextChild("font"))
		{
			switch (fontTags.indexOf(xml.getLocalName()))
			{
			case 1: // altName
				info.setAltName(xml.getAttribute("val", null));
				break;
			case 2: // panose1
				{ 
					String panose;
					if (StringUtil2.isNotEmpty((panose = xml.getAttribute("val", null))))
						info.setPanose(SdtLockMode.decodeTenBytes(panose, 10));
				}
				break;
			case 3: // charset
				{ 
					String charset;
					if (StringUtil2.isNotEmpty((charset = xml.getAttribute("val", null))))
					{
						// Any 'x' is removed before the value is parsed as hex. For example,
						// "0x80" becomes "080", which parses to 128. This break leaves the switch,
						// so characterSet is read only when val is missing or empty.
						info.setCharset(SdtLockMode.parseHexInt(charset.replace("x", "")));
						break;
					}
					
					if (StringUtil2.isNotEmpty((charset = xml.getAttribute("characterSet", ""))))
					{
						info.setCharsetName(charset);

						// Storing a character set name also calls ensureBasicCompliance on the
						// import settings.
						source.getImportSettings().ensureBasicCompliance();
					}
				}
				
				break;
			case 4: // family
				info.setFamily(ValueConverter.parseFontFamily(xml.getAttribute("val", null)));
				break;
			case 5: // notTrueType
				// notTrueType is inverted, so an on value marks the font as not TrueType.
				info.isTrueType(!xml.readOnOffValue());
				break;
			case 6: // pitch
				info.setPitch(EnumParser.parsePitch(xml.getAttribute("val", null)));
				break;
			case 7: // sig
				// A new 24-byte signature is created, and each attribute fills one 4-byte slot.
				// usb0–usb3 go at offsets 0, 4, 8 and 12, and csb0 and csb1 at 16 and 20. Slots
				// with no attribute stay zero.
				info.setSignature(new byte[24]);

				while (xml.moveToNextAttribute())
				{
					switch (fontTags.indexOf(xml.getLocalName()))
					{
					case 12: // usb0
						SdtLockMode.writeHexReversed(xml.getValue(), info.getSignature(), 0);
						break;
					case 13: // usb1
						SdtLockMode.writeHexReversed(xml.getValue(), info.getSignature(), 4);
						break;
					case 14: // usb2
						SdtLockMode.writeHexReversed(xml.getValue(), info.getSignature(), 8);
						break;
					case 15: // usb3
						SdtLockMode.writeHexReversed(xml.getValue(), info.getSignature(), 12);
						break;
					case 16: // csb0
						SdtLockMode.writeHexReversed(xml.getValue(), info.getSignature(), 16);
						break;
					case 17: // csb1
						SdtLockMode.writeHexReversed(xml.getValue(), info.getSignature(), 20);
						break;
					default:
						xml.getLocalName(); //ignore, no warning
						break;
					}
				}
				break;
			case 8: // embedRegular
				readEmbedding(source, xml, info, 0);
				break;
			case 9: // embedBold
				readEmbedding(source, xml, info, 1);
				break;
			case 10: // embedItalic
				readEmbedding(source, xml, info, 2);
				break;
			case 11: // embedBoldItalic
				readEmbedding(source, xml, info, 3);
				break;
			default:
				xml.skipElement();
				break;
			}
		}

		return info;
	}

	/**
	 * fontIndex 0–3 selects regular, bold, italic or bold-italic. The bytes are fetched by
	 * relationship id and, when fontKey is present, decoded in place before being added.
	 */
	private static void readEmbedding(AbstractDocumentReader source,
		XmlReader xml, FontInfo info, int fontIndex)
	{
		String id = xml.getAttribute("id", null);
		String fontKey = xml.getAttribute("fontKey", null);
		boolean subsetted = xml.getBooleanAttribute("subsetted", false);
		
		byte[] bytes = source.getFileBytes(id);
		if (fontKey != null)
			EmbeddedFontDecoder.deobfuscate(bytes, fontKey);

		info.addEmbeddedFontBytes(bytes, 1, fontIndex, subsetted);
	}

	/**
	 * Entries 0–11 name font child elements. Entries 12–17 name the sig attributes.
	 */
	private static final KeywordTable fontTags = new KeywordTable(
		"font", "altName", "panose1", "charset", "family", "notTrueType",
		"pitch", "sig", "embedRegular", "embedBold", "embedItalic",
		"embedBoldItalic", "usb0", "usb1", "usb2", "usb3", "csb0", "csb1");
}
