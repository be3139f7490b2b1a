/*
 * Represents a whole TrueType font rather than a subset: glyph indexes map to themselves, and the
 * constructor registers every glyph entry and every cmap code-point mapping up front. Compact
 * output is a copy of the source bytes, or a FontSubsetter rebuild when the font requires one.
 * Full output passes the same bytes through a table reader and rewrites every table into a
 * FullFormat file. PostScript output is refused, and glyph parsing yields an empty map.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Iterator;
import java.util.Map;

public final class FullTrueTypeFont extends FontSubset
{
    public FullTrueTypeFont(FontFile font)
    {
        super(font);
        this.mapAllGlyphs();
    }

    private void mapAllGlyphs()
    {
        for (GlyphEntry entry : this.getFont().getCharMap().getGlyphEntries().getItems())
            this.getSubsetIndex(entry.getGlyphIndex());

        IdMap2.GlyphCursor<GlyphEntry> cursor = this.getFont().getCharMap().getCodeToGlyphMap().cursor();
        // Because mapGlyphIndex is the identity, storing the raw glyph index here matches what
        // getSubsetIndex would return.
        while (cursor.moveNext())
            this.putGlyphMapping(cursor.getKey(), cursor.getValue().getGlyphIndex());
    }

    @Override
    protected final int mapGlyphIndex(int glyphIndex)
    {
        return glyphIndex;
    }

    @Override
    public final boolean isFullFont()
    {
        return true;
    }

    @Override
    public final void writeCompact(InputSource dest) throws Exception
    {
        if (this.getFont().requiresRebuild())
        {
            FontSubsetter subsetter = new FontSubsetter();
            subsetter.writeFontTo(this.getFont(), dest);
        }
        else
        {
            InputSource src = this.getFont().getSource().openStream();
            try
            {
                NodeUtils.copyStream(src, dest);
            }
            finally
            {
                if (src != null)
                    src.close();
            }
        }
    }

    @Override
    public final void writeFull(InputSource dest) throws Exception
    {
        if (this.getFont().requiresRebuild())
        {
            ByteBuffer2 ms = new ByteBuffer2();
            try
            {
                FontSubsetter subsetter = new FontSubsetter();
                subsetter.writeFontTo(this.getFont(), ms);
                // Rewinds the in-memory buffer so subsetNames reads the rebuilt font from its
                // first byte.
                ms.setPosition(0L);
                subsetNames(ms, dest);
            }
            finally
            {
                ms.close();
            }
        }
        else
        {
            InputSource src = this.getFont().getSource().openStream();
            try
            {
                subsetNames(src, dest);
            }
            finally
            {
                if (src != null)
                    src.close();
            }
        }
    }

    private static void subsetNames(InputSource src, InputSource dest) throws Exception
    {
        FontReader reader = new FontReader(src);
        reader.validate();

        // The output keeps the input's header version, and each table the reader lists is copied
        // byte for byte into the writer in the reader's iteration order.
        FullFormat writer = new FullFormat(reader.getHeader().version);
        Iterator iterator = reader.getTables().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            String tag = (String) entry.getKey();
            byte[] data = reader.readTable(tag);
            writer.add(tag, data);
        }
        writer.writeTo(dest);
    }

    @Override
    public final void writePostScript(InputSource dest)
    {
        throw new UnsupportedOperationException("True Type simple subset is not supported in PostScript use True Type Compact subset instead.");
    }

    @Override
    public final IdMap2<GlyphData> parseGlyphs(ShapeSink li)
    {
        // Reports through the sink, if one was given, and returns an empty map rather than
        // throwing.
        reportUnsupported(li, 0, "Parsing glyph data of full font is not supported.");
        return new IdMap2<>();
    }
}
