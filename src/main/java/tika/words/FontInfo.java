/*
 * Holds one font's descriptive properties (name, pitch, family, charset, alternate names, a panose
 * array and raw table data) together with an optional table of embedded font data keyed by format
 * and style variant. Embedded data arrives as raw bytes, as a loaded file or as a written subset,
 * and is looked up by turning style flags into a variant index 0 to 3 with toFontIndex, preferring
 * key 1 over key 0. mergeFrom fills this instance's unset properties from another font and merges
 * the embedded tables, while copy gives an instance whose arrays are separate. toFontDescriptor
 * packs the properties into a FontSpec for font matching.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CharEscaperUtils;
import tika.words.internal.CodepointFlags;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FontDefaults;
import tika.words.internal.FontInfoSource;
import tika.words.internal.FontSpec;
import tika.words.internal.FontSubset;
import tika.words.internal.MsgFormat;
import tika.words.internal.OutputSink;
import tika.words.internal.PanoseData;
import tika.words.internal.StringUtil;

/**
 * Defines basic font properties such as font name, pitch and family.
 */
public class FontInfo implements Cloneable
{
    /**
     * Initializes a new instance of the {@link FontInfo} class.
     */
    FontInfo()
    {
    }

    /**
     * Initializes a new instance of the {@link FontInfo} class using the specified font name.
     * 
     * @param fontName The name of the font.
     */
    FontInfo(String fontName)
    {
        // Goes through setName so a null name is rejected here rather than left in the name field.
        setName(fontName);
    }

    /**
     * Sets a font name value.
     */
    final void setName(String value)
    {
        if (value == null)
            throw new NullPointerException("name");

        // The current name is passed to MsgFormat.releaseName before it is replaced, so this call
        // has to come before the assignment.
        MsgFormat.releaseName(this.name);
        this.name = value;
    }

    private int pitch;

    /**
     * memberwiseClone gives a shallow copy, so the embedded table and both byte arrays are
     * replaced afterwards; without that, changing the copy's panose or table data would change
     * this instance too.
     */
    final FontInfo copy()
    {
        FontInfo copy = (FontInfo) memberwiseClone();
        if (embeddedFonts != null)
            copy.embeddedFonts = embeddedFonts.copy();
        if (panose != null)
            copy.panose = (byte[]) panose.clone();
        if (tableData != null)
            copy.tableData = (byte[]) tableData.clone();
        return copy;
    }

    /**
     * Merge properties from another font.
     * 
     * @param source The source font for merging.
     */
    final void mergeFrom(FontInfo source)
    {
        // Plain properties are merged before the embedded table; a source without embedded fonts
        // leaves this table as it is.
        mergeProperties(source);

        if (source.embeddedFonts == null)
            return;

        // The table is created lazily, only when the source actually has entries to merge.
        if (embeddedFonts == null)
            embeddedFonts = new FontVariantTable();

        embeddedFonts.mergeFrom(source.embeddedFonts);
    }

    private FontDataEntry[] getFontsForStyle(int style)
    {
        if (embeddedFonts == null)
            return null;
        else
            return embeddedFonts.getVariants(style);
    }

    public byte[] getEmbeddedFont(int format, int fontStyle)
    {
        if (embeddedFonts == null)
            return null;

        // Looks up the exact format and style given, with no fallback to another format.
        FontDataEntry data = embeddedFonts.getEntry(format, fontStyle);
        if (data == null)
            return null;

        return data.getData();
    }

    public byte[] getEmbeddedFontAsOpenType(int fontStyle)
    {
        if (embeddedFonts == null)
            return null;

        return embeddedFonts.getFontBytes(fontStyle);
    }

    final FontDataEntry findEmbeddedFont(int fontStyle)
    {
        if (embeddedFonts == null)
            return null;

        // Style flags are turned into a variant index, for example fontStyle 3 gives index 3 and
        // fontStyle 2 gives index 2.
        int index = toFontIndex(fontStyle);

        // Key 1 is tried before key 0, and an entry counts only if it has data bytes; an entry
        // present without bytes is skipped.
        FontDataEntry data = embeddedFonts.getEntry(1, index);
        if (data != null && data.getData() != null)
            return data;

        data = embeddedFonts.getEntry(0, index);
        if (data != null && data.getData() != null)
            return data;

        return null;
    }

    // Maps the two low style flag bits to a variant index.
    private static int toFontIndex(int fontStyle)
    {
        int index;

        // Only the two lowest bits are tested: both set gives 3, value 2 alone gives 2, value 1
        // alone gives 1, and neither gives 0, so fontStyle 6 maps to 2 because bit value 4 is
        // ignored.
        if ((fontStyle & 2) != 0 && (fontStyle & 1) != 0)
            index = 3;
        else if ((fontStyle & 2) != 0)
            index = 2;
        else if ((fontStyle & 1) != 0)
            index = 1;
        else
            index = 0;

        return index;
    }

    final FontInfoSource getFontFile(int fontStyle)
    {
        if (embeddedFonts == null)
            return null;

        return embeddedFonts.getMergedFont(toFontIndex(fontStyle));
    }

    final FontInfoSource getFontFileAny()
    {
        if (embeddedFonts == null)
            return null;

        return embeddedFonts.getFirstFont();
    }

    final void addEmbeddedData(byte[] data, int format, int fontStyle, boolean isSubset)
    {
        if (embeddedFonts == null)
            embeddedFonts = new FontVariantTable();

        FontDataEntry entry = new FontDataEntry(data, format, fontStyle, isSubset);
        embeddedFonts.setEntry(entry);
    }

    final void loadEmbeddedFile(FontInfoSource file) throws Exception
    {
        // The stream is closed in the finally block even when reading throws; the null check there
        // covers openStream returning null.
        OutputSink inputStream = file.getSource().openStream();
        try
        {
            // The whole stream is stored under key 1 at the variant index of the file's style,
            // flagged as not a subset.
            addEmbeddedData(
                CollectionUtil.readAllBytes(inputStream),
                1,
                toFontIndex(file.getStyle()),
                false);
        }
        finally
        {
            if (inputStream != null)
                inputStream.close();
        }
    }

    final void addEmbeddedStream(FontSubset subset) throws Exception
    {
        ByteBuffer2 stream = new ByteBuffer2();
        try
        {
            // The subset is written into an in-memory buffer first, then its bytes are stored
            // under key 1; the subset flag is set whenever the subset is not the full font.
            subset.writeFont(stream);
            addEmbeddedData(
                stream.toByteArray(),
                1,
                toFontIndex(subset.getMaxGlyph()),
                !subset.isFullFont());
        }
        finally
        {
            stream.close();
        }
    }

    final void addEmbedded(FontDataEntry info)
    {
        if (embeddedFonts == null)
            embeddedFonts = new FontVariantTable();

        embeddedFonts.setEntry(info);
    }

    final ArrayList<String> splitAltNames()
    {
        ArrayList<String> names = new ArrayList<String>();

        // Splits the alternate name on commas, trims spaces and drops empty pieces, so "Arial, ,
        // Helvetica" yields Arial and Helvetica.
        for (String item : MsgFormat.split(altName, ','))
        {
            String token = MsgFormat.trim(item, ' ');
            if (StringUtil.isNotEmpty(token))
                CollectionUtil.add(names, token);
        }

        return names;
    }

    final FontDataEntry[] getPreferredEmbeddedFonts()
    {
        // Returns the entries under key 1 if any is non-null, otherwise those under key 0,
        // otherwise null.
        if (hasFontAt(1))
            return getFontsForStyle(1);
        if (hasFontAt(0))
            return getFontsForStyle(0);

        return null;
    }

    final boolean hasEmbeddedFont()
    {
        return hasFontAt(1) || hasFontAt(0);
    }

    private boolean hasFontAt(int fontStyle)
    {
        return countFonts(fontStyle) != 0;
    }

    final boolean hasFontStyle(int fontStyle)
    {
        return findEmbeddedFont(fontStyle) != null;
    }

    final void clearEmbedded()
    {
        embeddedFonts = null;
    }

    /**
     * Counts only non-null slots in the variant array, so an array of all nulls counts as no
     * fonts.
     */
    private int countFonts(int fontStyle)
    {
        int count = 0;

        FontDataEntry[] array = getFontsForStyle(fontStyle);
        if (array != null)
        {
            for (FontDataEntry entry : array)
            {
                if (entry != null)
                    count++;
            }
        }

        return count;
    }

    private void mergeProperties(FontInfo source)
    {
        StringUtil.checkEqual(name, source.name);

        // Each property is taken from the source only while this instance still holds its default,
        // so values already set here win.
        if (pitch == 0)
            pitch = source.pitch;
        if ("".equals(altName))
            altName = source.altName;
        if (family == 0)
            family = source.family;
        if (index == 0)
            index = source.index;
        // trueType starts as true and can only be turned off by the source, never turned back on.
        if (trueType)
            trueType = source.trueType;
        // Charset and its name are copied together, and only when this font has neither a numeric
        // charset (or has 0) nor a non-empty charset name.
        if (!hasCharset() || charset == 0)
        {
            if (!StringUtil.isNotEmpty(charsetName))
            {
                charset = source.charset;
                charsetName = source.charsetName;
            }
        }

        // panose and tableData take the source's array itself when missing here, not a copy of it.
        if (panose == null)
            panose = source.panose;

        if (tableData == null)
            tableData = source.tableData;

        // The table data is rebuilt with the source's charset and then this font's charset passed
        // to setCodePage, and the result replaces tableData.
        FontSignatureBits sig = new FontSignatureBits(tableData);

        sig.setCodePage(source.getCharset());
        sig.setCodePage(charset);

        tableData = sig.getData();
    }

    /**
     * Gets font pitch according to the particular font configuration.
     * 
     * @return Font pitch value.
     */
    public int getPitch()
    {
        return pitch;
    }

    /**
     * Sets font pitch according to the particular font configuration.
     */
    public void setPitch(int value)
    {
        pitch = value;
    }

    private String altName = "";

    /**
     * Gets a value indicating whether font is true type.
     */
    public boolean isTrueType()
    {
        return trueType;
    }

    private boolean trueType = true;

    /**
     * Sets a value indicating whether font is true type.
     */
    public void isTrueType(boolean value)
    {
        trueType = value;
    }

    private int family;

    /**
     * Gets the font family.
     * 
     * @return Font family value.
     **/
    public int getFamily()
    {
        return family;
    }

    public void setFamily(int value)
    {
        family = value;
    }

    private int index;

    final int getIndex()
    {
        return index;
    }

    final void setIndex(int value)
    {
        index = value;
    }

    /**
     * -1 marks no numeric charset; getCharset then falls back to the charset name.
     */
    private int charset = -1;

    /**
     * Sets or gets font code page to unicode and ASCII mapping.
     */
    public int getCharset()
    {
        // A numeric charset wins; otherwise one is derived from the charset name and font name,
        // and a result of -1 there becomes 0.
        if (hasCharset())
            return charset;

        int per = CharEscaperUtils.toCharset(charsetName, name);
        if (per != -1)
            return per;

        return 0;
    }

    /**
     * Sets or gets font code page to unicode and ASCII mapping.
     */
    public void setCharset(int value)
    {
        charset = value;
        // Setting a real charset drops the name so the two cannot disagree; setting -1 keeps the
        // name in use.
        if (hasCharset())
            charsetName = null;
    }

    /**
     * Defines character set name associated with the font.
     */
    private String charsetName;

    final String getCharsetName()
    {
        if (StringUtil.isNotEmpty(charsetName))
            return charsetName;

        // With no name stored, the name is derived from the numeric charset, and with neither set
        // the result is an empty string.
        if (hasCharset())
            return CharEscaperUtils.toCharsetName(charset);

        return "";
    }

    final void setCharsetName(String value)
    {
        charsetName = value;

        // A non-empty name resets the numeric charset to -1, so getCharset will derive from the
        // name from then on.
        if (StringUtil.isNotEmpty(charsetName))
            charset = -1;
    }

    /**
     * Always 10 array
     */
    private byte[] panose;

    public byte[] getPanose()
    {
        return panose;
    }

    public void setPanose(byte[] value)
    {
        // null is accepted to clear the value; any other array must have exactly 10 bytes.
        if (value != null && value.length != 10)
            throw new IllegalArgumentException("Incorrect array length.");

        panose = value;
    }

    private byte[] tableData;

    final byte[] getTableData()
    {
        return tableData;
    }

    final void setTableData(byte[] value)
    {
        tableData = value;
    }

    private String name = "";

    /**
     * Gets a font face name of the text content.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets alternative font description for client applications to determine what font to use in case this one is not available.
     */
    public String getAltName()
    {
        return altName;
    }

    /**
     * Sets alternative font description for client applications to determine what font to use in case this one is not available.
     */
    public void setAltName(String value)
    {
        if (value == null)
            throw new NullPointerException("value");
        altName = value;
    }

    final boolean hasCharset()
    {
        return charset != -1;
    }

    final FontDefaults getFontNames()
    {
        // Without table data the shared FontDefaults.EMPTY is returned instead of parsing
        // anything.
        return tableData == null ? FontDefaults.EMPTY : new FontDefaults(tableData, 0);
    }

    final FontSpec toFontDescriptor()
    {
        PanoseData signature = new PanoseData(panose);
        FontDefaults defaults = getFontNames();
        // Code point flags are read from tableData starting at offset 8 * 2 = 16, or
        // CodepointFlags.ZERO when there is no table data.
        CodepointFlags flags = tableData == null ? CodepointFlags.ZERO : new CodepointFlags(tableData, 8 * 2);
        return new FontSpec(signature, defaults, flags, mapFamily(family), mapPitch(pitch), charset, index);
    }

    private static int mapFamily(int src)
    {
        // Family values 0 to 5 pass through unchanged and anything else becomes 0.
        switch (src)
        {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
        }
        return 0;
    }

    private static int mapPitch(int src)
    {
        // Pitch values 0 to 2 pass through unchanged and anything else becomes 0.
        switch (src)
        {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }

        return 0;
    }

    /**
     * Stays null until an embedded entry is added or merged in, and every lookup returns null or
     * false while it is null.
     */
    private FontVariantTable embeddedFonts;

    protected Object memberwiseClone()
    {
        try
        {
            // FontInfo implements Cloneable, so clone() succeeds here; the checked exception is
            // only rethrown unchecked.
            return clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
