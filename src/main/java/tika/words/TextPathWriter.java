/*
 * Gathers text-path settings through setProperty, keyed by numeric id, then writes a single
 * v:textpath element. Font and layout settings go into a CSS style attribute, and the rest become
 * separate attributes. writeTextPath writes something only after at least one setProperty call.
 */
package tika.words;

import tika.words.internal.StringUtil;

final class TextPathWriter
{
	TextPathWriter(XmlWriter3 xmlWriter)
	{
		this.xmlWriter = xmlWriter;
		attributeWriter = new AttributeWriter(xmlWriter);
	}
	
	void setProperty(int id, Object value)
	{
		// Counted before the switch, so even an unrecognized id makes writeTextPath emit the
		// element.
		parameterCount++;

		switch (id)
		{
			case 241:
				enabled = WordArtFormat.boolString(value);
				return;
			case 192:
				// Windows line breaks are cut to "\n", so "a\r\nb" is stored as "a\nb".
				text = ((String)value).replace("\r\n", "\n");
				return;
			case 197:
				fontName = (String)value;
				return;
			case 195:
				fontSize = WordArtFormat.nullableIntString((Integer)value) + "pt";
				return;
			// The style flags are set only when true. A later false leaves an earlier true in
			// place.
			case 250:
				if ((Boolean)value)
					bold = "bold";
				
				return;
			case 251:
				if ((Boolean)value)
					italic = "italic";
				
				return;
			case 252:
				if ((Boolean)value)
					textDecoration = "underline";
				
				return;
			case 253:
				if ((Boolean)value)
					textShadow = "auto";
				
				return;
			case 254:
				if ((Boolean)value)
					smallCaps = "small-caps";
				
				return;
			// Shares textDecoration with id 252, so whichever of the two is set true last decides
			// the value.
			case 255:
				if ((Boolean)value)
					textDecoration = "line-through";
				
				return;
			case 245:
				fitShape = WordArtFormat.boolString(value);
				return;
			case 194:
				textAlign = EnumMappings.formatTextAlign((Integer)value);
				return;
			case 196:
				textSpacing = WordArtFormat.nullableIntString((Integer)value);
				return;
			case 240:
				textReverse = WordArtFormat.boolString(value);
				return;
			case 242:
				rotateLetters = WordArtFormat.boolString(value);
				return;
			case 243:
				textKern = WordArtFormat.boolString(value);
				return;
			case 244:
				if ((Boolean)value)
					textSpacingMode = "tightening";
				return;
			case 248:
				sameLetterHeights = WordArtFormat.boolString(value);
				return;
			case 249:
				xScale = WordArtFormat.boolString(value);
				return;
			case 247:
				fitPath = WordArtFormat.boolString(value);
				return;
			case 246:
				trim = WordArtFormat.boolString(value);
				return;
		}
	}
	
	void writeTextPath()
	{
		if (parameterCount <= 0)
			return;
		
		xmlWriter.startElement("v:textpath");
		// "t" is the default, so on is written only when enabled was set to something else.
		attributeWriter.writeIfChanged("on", enabled, "t");
		
		StyleBuilder style = new StyleBuilder();
		
		// Font family is added only for a non-empty name. The other style entries are handed to
		// add even when null.
		if (StringUtil.isNotEmpty(fontName))
			style.addFontFamily(fontName);
		
		style.add("font-size", fontSize);
		style.add("font-weight", bold);
		style.add("font-style", italic);
		style.add("font-variant", smallCaps);
		style.add("v-text-align", textAlign);
		style.add("v-rotate-letters", rotateLetters);
		style.add("v-same-letter-heights", sameLetterHeights);
		style.add("v-text-kern", textKern);
		style.add("v-text-reverse", textReverse);
		style.add("v-text-spacing", textSpacing);
		style.add("v-text-spacing-mode", textSpacingMode);
		style.add("mso-text-shadow", textShadow);
		style.add("text-decoration", textDecoration);
		
		// The style attribute is written even when no style entry was set.
		xmlWriter.writeAttribute("style", style.toCss());
		attributeWriter.writeIfChanged("fitshape", fitShape, "t");
		attributeWriter.writeValue("trim", trim);
		attributeWriter.writeValue("fitpath", fitPath);
		attributeWriter.writeValue("xscale", xScale);
		attributeWriter.writeValue("string", text);
		xmlWriter.endElement();
	}
	
	private int parameterCount = 0;
	private XmlWriter3 xmlWriter;
	private AttributeWriter attributeWriter;
	private Object enabled;
	private String fitShape;
	private String trim;
	private String fitPath;
	private String xScale;
	private String text;
	private String fontName;
	private String fontSize;
	private String bold;
	private String italic;
	private String smallCaps;
	private String textAlign;
	private String textSpacing;
	private String textReverse;
	private String rotateLetters;
	private String textKern;
	private String textSpacingMode;
	private String sameLetterHeights;
	private String textShadow;
	private String textDecoration;
}
