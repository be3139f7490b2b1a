package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CharMapper;
import com.drarorel.tika.asp.words.internal.FontCategory;
import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.FontRequest;
import com.drarorel.tika.asp.words.internal.FontSubset;
import com.drarorel.tika.asp.words.internal.FlagSet;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Panose;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

/** 
 <p>Specifies information about a font.</p>
 <p>This class can be used to add or replace embedded fonts in a document.</p>
*/

public class FontInfo implements Cloneable
{
	/**
	 * Name and altName start as empty strings, charset as -1 (unset) and trueType as true.
	 */
	FontInfo()
	{
	}

	FontInfo(String name)
	{
		setName(name);
	}

	/** 
	 Assigns the font name to this font.
	*/
	final void setName(String value)
	{
		if (value == null)
		{
			throw new NullPointerException("name");
		}
		MessageFormatter.checkNotNull(name);
		name = value;
	}

	/** 
	 Returns a deep clone of this instance, the embedded fonts are also copied.
	*/
	final FontInfo deepClone()
	{
		// The shallow copy shares the mutable parts, so the embedded font table and both byte
		// arrays are copied next. Strings and primitives can stay shared.
		FontInfo fontInfo = (FontInfo)memberwiseClone();
		if (embeddedFonts != null)
		{
			fontInfo.embeddedFonts = embeddedFonts.copy();
		}
		if (panose != null)
		{
			fontInfo.panose = panose.clone();
		}
		if (signature != null)
		{
			fontInfo.signature = signature.clone();
		}
		return fontInfo;
	}

	/**
	 * Scalar fields are merged first. If the other font has no embedded fonts, this font's table
	 * is left untouched.
	 */
	final void mergeFrom(FontInfo anotherFontInfo)
	{
		mergeFields(anotherFontInfo);
		if (anotherFontInfo.embeddedFonts == null)
		{
			return;
		}
		if (embeddedFonts == null)
		{
			embeddedFonts = new FontFamilyTable();
		}
		embeddedFonts.mergeFrom(anotherFontInfo.embeddedFonts);
	}

	private FontEntry[] getFontsForStyle(int fontStyle)
	{
		if (embeddedFonts == null)
		{
			return null;
		}
		return embeddedFonts.getFonts(fontStyle);
	}

	/** 
	 Gets the embedded font bytes for the specified format and specified fontStyle.

	 @param fontType The format the font document data is in.
	 @param fontStyle The style of the embedded font.

	 @return The embedded font data for the specified font type or <see langword="null"/> when there is no font embedded with the specified type.
	*/
	public byte[] getEmbeddedFont(int fontType, int fontStyle)
	{
		if (embeddedFonts == null)
		{
			return null;
		}
		FontEntry ttf;
		// Returns null both when no table exists and when the requested type/style slot is empty.
		if ((ttf = embeddedFonts.getFontAt(fontType, fontStyle)) == null)
		{
			return null;
		}
		return ttf.getData();
	}

	/** 
	 Gets the embedded font bytes that are stored in OpenType format and specified fontStyle.

	 @param fontStyle The style of the embedded font.

	 @return The embedded font data in OpenType format or null when there is no such font embedded.
	*/
	public byte[] getEmbeddedFontAsOpenType(int fontStyle)
	{
		if (embeddedFonts == null)
		{
			return null;
		}
		return embeddedFonts.getFontData(fontStyle);
	}

	/*
	 Get the embedded font data for this font for the specified flags (font style), preferring type 1 over type 0.
	 Return null when there is no such font embedded.
	*/
	final FontEntry getEmbeddedFontFor(int fontStyleFlags)
	{
		if (embeddedFonts == null)
		{
			return null;
		}
		int fontStyle = getStyleIndex(fontStyleFlags);
		FontEntry ttf;
		// Type 1 is tried before type 0. A slot whose entry has null data counts as absent.
		if ((ttf = embeddedFonts.getFontAt(1, fontStyle)) != null && ttf.getData() != null)
		{
			return ttf;
		}
		FontEntry f2;
		if ((f2 = embeddedFonts.getFontAt(0, fontStyle)) != null && f2.getData() != null)
		{
			return f2;
		}
		return null;
	}

	/*
	 Maps the style flags (2 and 1) to a style index from 0 to 3.
	*/
	private static int getStyleIndex(int fontStyleFlags)
	{
		int fontStyle;
		// Only bits 1 and 2 matter; other bits are ignored. Flags 3 give 3, flags 2 give 2, flags
		// 1 give 1, and flags 0 or 4 give 0. Flags 6 give 2.
		if ((fontStyleFlags & 2) != 0 && (fontStyleFlags & 1) != 0)
		{
			fontStyle = 3;
		}
		else if ((fontStyleFlags & 2) != 0)
		{
			fontStyle = 2;
		}
		else if ((fontStyleFlags & 1) != 0)
		{
			fontStyle = 1;
		}
		else
		{
			fontStyle = 0;
		}
		return fontStyle;
	}

	/*
	 Gets the Font Source with the embedded font data for this font
	 for the specified flags or null if the embedded font is not specified.
	*/
	final FontFile getFontSourceFor(int fontStyle)
	{
		if (embeddedFonts == null)
		{
			return null;
		}
		int fontStyleIndex = getStyleIndex(fontStyle);
		return embeddedFonts.getFontSource(fontStyleIndex);
	}

	/*
	 Gets the default Font Source with the embedded font data for this font
	 or null if the embedded font is not specified.
	*/
	final FontFile getFontSourceDefault()
	{
		if (embeddedFonts == null)
		{
			return null;
		}
		return embeddedFonts.getDefaultFontSource();
	}

	final void addEmbeddedFontBytes(byte[] bytes, int fontType, int fontStyle, boolean isSubsetted)
	{
		if (embeddedFonts == null)
		{
			embeddedFonts = new FontFamilyTable();
		}
		embeddedFonts.addFont(new FontEntry(bytes, fontType, fontStyle, isSubsetted));
	}

	/** 
	 Adds the contents of the stream into the embedded fonts.
	*/
	final void addEmbeddedFontFromSource(FontFile source) throws Exception
	{
		// The whole stream is read into memory. It is stored as type 1 and marked not subsetted.
		InputSource stream = source.getSource().openStream();
		try
		{
			byte[] bytes = NodeUtils.readAllBytes(stream);
			int fontStyle = getStyleIndex(source.getStyleFlags());
			addEmbeddedFontBytes(bytes, 1, fontStyle, false);
		}
		finally
		{
			if (stream != null)
			{
				stream.close();
			}
		}
	}

	/** 
	 Adds the contents of the stream into the embedded fonts.
	*/
	final void addEmbeddedFontStream(FontSubset stream) throws Exception
	{
		ByteBuffer2 ms = new ByteBuffer2();
		try
		{
			stream.writeCompact(ms);
			byte[] bytes = ms.toByteArray();
			int fontStyle = getStyleIndex(stream.getPriority());
			// Stored as subsetted unless the subset covers the full font.
			addEmbeddedFontBytes(bytes, 1, fontStyle, !stream.isFullFont());
		}
		finally
		{
			ms.close();
		}
	}

	/** 
	 Appends a single embedded font to the font info.
	*/
	final void addEmbeddedFont(FontEntry ttf)
	{
		if (embeddedFonts == null)
		{
			embeddedFonts = new FontFamilyTable();
		}
		embeddedFonts.addFont(ttf);
	}

	final ArrayList<String> getAltNameList()
	{
		ArrayList<String> list = new ArrayList<String>();
		// Splits on commas, trims spaces and drops empty parts, so "A, B,,C " gives [A, B, C].
		for (String s : MessageFormatter.split(altName, ','))
		{
			s = MessageFormatter.trim(s, ' ');
			if (StringUtil2.isNotEmpty(s))
			{
				NodeUtils.addToList(list, s);
			}
		}
		return list;
	}

	/** 
	 Returns the embedded fonts of type 1 if there are any, otherwise those of type 0.
	*/
	final FontEntry[] getEmbeddedFontsBest()
	{
		if (hasEmbeddedFontsOf(1))
		{
			return getFontsForStyle(1);
		}
		if (hasEmbeddedFontsOf(0))
		{
			return getFontsForStyle(0);
		}
		return null;
	}

	final boolean hasEmbeddedFonts()
	{
		if (hasEmbeddedFontsOf(1) || hasEmbeddedFontsOf(0))
		{
			return true;
		}
		return false;
	}

	/** 
	 Returns true if the font contains embedded fonts with the specified font type in any style.
	*/
	private boolean hasEmbeddedFontsOf(int fontType)
	{
		if (countEmbeddedFonts(fontType) != 0)
		{
			return true;
		}
		return false;
	}

	final boolean hasEmbeddedFont(int fontStyleFlags)
	{
		if (getEmbeddedFontFor(fontStyleFlags) != null)
		{
			return true;
		}
		return false;
	}

	final void clearEmbeddedFonts()
	{
		embeddedFonts = null;
	}

	/** 
	 Counts the number of non-null embedded fonts of the specified type.
	*/
	private int countEmbeddedFonts(int fontType)
	{
		// Empty slots in the style array are null and are skipped, so the count can be lower than
		// the array length.
		int count = 0;
		FontEntry[] fonts;
		if ((fonts = getFontsForStyle(fontType)) != null)
		{
			for (FontEntry ttf : fonts)
			{
				if (ttf != null)
				{
					count++;
				}
			}
		}
		return count;
	}

	/** 
	 Copies the properties that are not set on this font from the given font.
	*/
	private void mergeFields(FontInfo src)
	{
		MessageFormatter.areEqual(this.name, src.name);

		if (this.pitch == 0)
		{
			this.pitch = src.pitch;
		}

		if ("".equals(this.altName))
		{
			this.altName = src.altName;
		}
		if (this.family == 0)
		{
			this.family = src.family;
		}

		if (this.weight == 0)
		{
			this.weight = src.weight;
		}

		if (this.trueType)
		{
			this.trueType = src.trueType;
		}

		// A charset of 0 is treated the same as unset, but a non-empty charset name keeps both
		// charset fields unchanged.
		if (!hasCharset() || charset == 0)
		{
			if (StringUtil2.isNotEmpty(charsetName))
			{
				// If we have a charset name that's enough.
			}
			else
			{
				this.charset = src.charset;
				this.charsetName = src.charsetName;
			}
		}

		// The source's arrays are shared, not copied, so a later change to either font's array
		// affects both.
		if (this.panose == null)
		{
			this.panose = src.panose;
		}
		if (this.signature == null)
		{
			this.signature = src.signature;
		}

		FontSignature fontSig = new FontSignature(this.signature);
		fontSig.setCharset(src.getCharset());
		fontSig.setCharset(this.charset);
		this.signature = fontSig.getData();
	}

	/** 
	 Gets the approximate pitch of the font.
	*/
	public int getPitch()
	{
		return pitch;
	}

	/** 
	 Sets the approximate pitch of the font.
	*/
	public void setPitch(int value)
	{
		pitch = value;
	}

	/** 
	 Gets a value indicating whether the font is a TrueType font.
	*/
	public boolean isTrueType()
	{
		return trueType;
	}

	/** 
	 Sets a value indicating whether the font is a TrueType font.
	*/
	public void isTrueType(boolean value)
	{
		trueType = value;
	}

	/** 
	 Gets the font family e.g Swiss, Roman etc.
	*/
	public int getFamily()
	{
		return family;
	}

	/** 
	 Sets the font family e.g Swiss, Roman etc.
	*/
	public void setFamily(int value)
	{
		family = value;
	}

	/** 
	 Gets the font weight.
	*/

	final int getWeight()
	{
		return weight;
	}

	/** 
	 Sets the font weight.
	*/

	final void setWeight(int value)
	{
		weight = value;
	}

	/** 
	 Gets the character set of the font.
	*/
	public int getCharset()
	{
		// Charset -1 means unset. The name is then mapped, and 0 is returned when the mapping also
		// gives -1.
		if (hasCharset())
		{
			return charset;
		}
		else
		{
			int charset = CharMapper.getCharset(charsetName, name);
			if (charset != -1)
			{
				return charset;
			}
		}
		return 0;
	}

	/** 
	 Sets the character set of the font.
	*/
	public void setCharset(int value)
	{
		charset = value;

		// A charset of -1 leaves the charset name in place, so getCharset falls back to it.
		if (hasCharset())
		{
			charsetName = null;
		}
	}

	final String getCharsetNameOrDefault()
	{
		if (StringUtil2.isNotEmpty(charsetName))
		{
			return charsetName;
		}
		if (hasCharset())
		{
			return CharMapper.getCharsetName(charset);
		}
		return "";
	}

	/** 
	 Sets the raw charset name declared in the font table.
	*/
	final void setCharsetName(String value)
	{
		charsetName = value;

		// A non-empty name resets the numeric charset to -1, so the name is used from then on.
		if (StringUtil2.isNotEmpty(charsetName))
		{
			charset = -1;
		}
	}

	/** 
	 <p>Gets the Panose bytes for this font.</p>
	 <p>Can be null if Panose is not set.</p>
	*/
	public byte[] getPanose()
	{
		return panose;
	}

	/** 
	 <p>Sets the Panose bytes for this font.</p>
	 <p>Must be null or 10 bytes long.</p>
	*/
	public void setPanose(byte[] value)
	{
		// Null clears the value; any other length than 10 is rejected.
		if (value != null && value.length != 10)
		{
			throw new IllegalArgumentException("Incorrect array length.");
		}
		panose = value;
	}

	/** 
	 Gets the signature of the font.
	 The value of null means undefined signature.
	*/
	final byte[] getSignature()
	{
		return signature;
	}

	/** 
	 Sets the signature of the font.
	 The value of null means undefined signature.
	*/
	final void setSignature(byte[] value)
	{
		signature = value;
	}

	/** 
	 Gets the name of this font.
	 Cannot be null. Can be empty or not.
	*/
	public String getName()
	{
		return name;
	}

	/** 
	 Gets the alternate name of this font.
	 Cannot be null. Can be empty or not.
	*/
	public String getAltName()
	{
		return altName;
	}

	/** 
	 Sets the alternate name of this font.
	 
	 @exception NullPointerException Assign null value.
	*/
	public void setAltName(String value)
	{
		if (value == null)
		{
			throw new NullPointerException("value");
		}
		altName = value;
	}

	/** 
	 Informs whether {@link #getCharset()} has some value.
	*/
	final boolean hasCharset()
	{
		if (charset != -1)
		{
			return true;
		}
		return false;
	}

	/** 
	 Returns the feature table based on the signature of the font.
	*/
	final FontCategory getFeatureTable()
	{
		FontCategory resultTable;
		if (this.signature == null)
		{
			resultTable = FontCategory.EMPTY;
		}
		else
		{
			// The signature bytes are read from offset 0. A null signature gives the empty
			// category.
			resultTable = new FontCategory(this.signature, 0);
		}

		return resultTable;
	}

	final FontRequest toDescriptor()
	{
		Panose pan = new Panose(this.panose);
		FontCategory fft = getFeatureTable();
		// Charset flags are read from offset 16 of the signature. A null signature gives no flags.
		FlagSet cs = this.signature == null ? FlagSet.ZERO : 
			new FlagSet(this.signature, 16);

		return new FontRequest(pan, fft, cs, familyToNative(this.family), pitchToNative(this.pitch), 
			this.charset, this.weight);
	}

	private static int familyToNative(int asposeFontFamily)
	{
		// Maps each FontFamily constant to the same number 0–5. Any other value maps to 0.
		switch (asposeFontFamily)
		{
			case FontFamily.AUTO:
			{
				return 0;
			}
			case FontFamily.ROMAN:
			{
				return 1;
			}
			case FontFamily.SWISS:
			{
				return 2;
			}
			case FontFamily.MODERN:
			{
				return 3;
			}
			case FontFamily.SCRIPT:
			{
				return 4;
			}
			case FontFamily.DECORATIVE:
			{
				return 5;
			}
		}

		return 0;
	}

	private static int pitchToNative(int value)
	{
		// Only 0, 1 and 2 pass through. Any other pitch maps to 0.
		switch (value)
		{
			case 0:
			{
				return 0;
			}
			case 1:
			{
				return 1;
			}
			case 2:
			{
				return 2;
			}
		}

		return 0;
	}

	private int pitch;
	private boolean trueType = true;
	private int family;
	private int weight;
	/**
	 * -1 marks the charset as unset. See hasCharset.
	 */
	private int charset = -1;
	private String charsetName;
	private byte[] panose;
	private byte[] signature;
	private String name = "";
	private String altName = "";
	private FontFamilyTable embeddedFonts;

	/** 
	 Creates a shallow copy of the font info.
	*/
	protected Object memberwiseClone()
	{
		// The class implements Cloneable, so the checked exception is only wrapped to satisfy the
		// compiler.
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
