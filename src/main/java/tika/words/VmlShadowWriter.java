/*
 * Collects shadow settings for one shape through setAttribute and turns each value into its output
 * text as it arrives. The numeric ids match the ones VmlShapeReader assigns from VML attribute
 * names. writeShadow then writes one v:shadow element from the stored strings, but only if at
 * least one attribute was counted. The state is one field per id plus a counter, so every
 * setAttribute call for a shape must come before writeShadow.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

// A holder of 'shadow' VML element information.
final class VmlShadowWriter
{
	VmlShadowWriter(XmlWriter3 writer, StringCodec colorFormatter)
	{
		mWriter = writer;
		mColorFormatter = colorFormatter;
	}
	
	/**
	 * Each handled id maps to one field. Ids with no case, and those marked Ignored, still raise
	 * the counter when their value is not a false Boolean, so they alone can make writeShadow
	 * write an element with no stored attributes. A null value is not a Boolean, so it is counted
	 * too.
	 */
	final void setAttribute(int amlName, Object value)
	{
		if (!(value instanceof Boolean) || (Boolean)value) // A false boolean value does not count as a set attribute.
			mSetCount++;
	
		switch (amlName)
		{
			case 574:
				mOn = WordArtFormat.optionalBoolString(value, false);
				break;
			case 575:
				mObscured = WordArtFormat.optionalBoolString(value, false);
				break;
			case 512:
				// The value must be an Integer here and for the offset and last two matrix ids,
				// and a ColorValue for the colour ids; a null or other type makes the cast or
				// unboxing throw.
				mType = EnumMappings.formatEffect((Integer)value);
				break;
			case 513:
				mColor = mColorFormatter.getNameOf((ColorValue)value);
				break;
			case 514:
				mColor2 = mColorFormatter.getNameOf((ColorValue)value);
				break;
			case 516:
				mOpacity = WordArtFormat.nullableIntString(value);
				break;
			case 517:
				mOffsetX = WordArtFormat.emuToPoints((Integer)value);
				break;
			case 518:
				mOffsetY = WordArtFormat.emuToPoints((Integer)value);
				break;
			case 519:
				mOffset2X = WordArtFormat.emuToPoints((Integer)value);
				break;
			case 520:
				mOffset2Y = WordArtFormat.emuToPoints((Integer)value);
				break;
			case 521:
				mMatrix1 = WordArtFormat.nullableIntString(value);
				break;
			case 522:
				mMatrix2 = WordArtFormat.nullableIntString(value);
				break;
			case 523:
				mMatrix3 = WordArtFormat.nullableIntString(value);
				break;
			case 524:
				mMatrix4 = WordArtFormat.nullableIntString(value);
				break;
			case 525:
				mMatrix5 = WordArtFormat.fixedFraction((Integer)value);
				break;
			case 526:
				mMatrix6 = WordArtFormat.fixedFraction((Integer)value);
				break;
			case 527:
				break;  // Ignored.
			case 528:
				mOriginX = WordArtFormat.nullableIntString(value);
				break;
			case 529:
				mOriginY = WordArtFormat.nullableIntString(value);
				break;
			case 530:
				break;  // Ignored.
			case 531:
				break;  // Ignored.
			case 532:
				break;  // Ignored.
			case 534:
				break;  // Ignored.
			case 535:
				break;  // Ignored.
			case 536:
				break;  // Ignored.
			case 538:
				break;  // Ignored.
			case 539:
				break;  // Ignored.
		}
	}
	
	 /**
	 * Called to output <v:shadow/> element.
	 */
	final void writeShadow()
	{
		// When nothing was counted, no element is written at all.
		if (mSetCount <= 0)
			return;
	
		mWriter.startElement("v:shadow");
		
		// Write output attributes of <v:shadow> element.
		mWriter.writeAttribute("on", mOn);
		mWriter.writeAttribute("type", mType);
		mWriter.writeAttribute("color", mColor);
		mWriter.writeAttribute("color2", mColor2);
		mWriter.writeAttribute("opacity", mOpacity);
		// Origin and both offsets are each written as an x,y pair built from two separately set
		// fields.
		mWriter.writeAttributePair("origin", mOriginX, mOriginY);
		mWriter.writeAttributePair("offset", mOffsetX, mOffsetY);
		mWriter.writeAttributePair("offset2", mOffset2X, mOffset2Y);
				
		String matrix = buildMatrix();
		mWriter.writeAttribute("matrix", matrix);
		
		mWriter.writeAttribute("obscured", mObscured);			
		
		mWriter.endElement(); // v:shadow
	}
		
	private String buildMatrix()
	{
		// Builds the six matrix entries in a fixed order with a comma after each of the first
		// five, so missing entries keep their positions, and then trims the trailing commas. For
		// example, mMatrix1 "1" and mMatrix3 "3" with the rest empty give "1,,3,,," and then
		// "1,,3".
		StringBuilder builder = new StringBuilder();
		boolean anyAttr = false;
		anyAttr |= appendIfPresent(builder, mMatrix1);
		builder.append(',');
		anyAttr |= appendIfPresent(builder, mMatrix2);
		builder.append(',');
		anyAttr |= appendIfPresent(builder, mMatrix3);
		builder.append(',');
		anyAttr |= appendIfPresent(builder, mMatrix4);
		builder.append(',');
		anyAttr |= appendIfPresent(builder, mMatrix5);
		builder.append(',');
		anyAttr |= appendIfPresent(builder, mMatrix6);
		
		// With no entry present the result is null rather than a string of bare commas.
		return anyAttr ? MessageFormatter.trimEnd(builder.toString(), ',') : null;
	}
	
	private static boolean appendIfPresent(StringBuilder builder, String str)
	{
		if (StringUtil.isNotNullOrEmpty(str))
		{
			CollectionUtil.append(builder, str);
			return true;
		}
    
		return false;
	}
  
	private XmlWriter3 mWriter;
	private int mSetCount = 0;
	
	private StringCodec mColorFormatter;
	// Output attributes of <v:shadow> element.
	private String mType = null;
	private String mColor = null;
	private String mColor2 = null;
	private String mOpacity = null;
	private String mOffsetX = null;
	private String mOffsetY = null;
	private String mOffset2X = null;
	private String mOffset2Y = null;
	
	private String mMatrix1 = null;
	private String mMatrix2 = null;
	private String mMatrix3 = null;
	private String mMatrix4 = null;
	private String mMatrix5 = null;
	private String mMatrix6 = null;
	
	private String mOriginX = null;
	private String mOriginY = null;
	private String mOn = null;
	private String mObscured = null;
}
