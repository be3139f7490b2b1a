/*
 * Decides, per font and per face, which font files are attached to the copy of the font table a
 * writer saves. collectDocumentFonts reads the document's switches and either returns a plain
 * normalized copy or passes the subset, system-font and PostScript flags on. collectEmbeddedFonts
 * then looks up each face through the document's font settings and attaches the faces that pass
 * its filters to the returned collection.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFile;

import java.util.HashSet;
import java.util.Locale;

/**
 * Gathers the fonts a writer stores in its font table, with the font files to embed when the
 * document asks for embedded TrueType fonts. The faces (regular, bold, italic, bold italic) are
 * looked up through the document's font settings; a face that is not found is not embedded, and
 * fonts that already carry embedded data keep it.
 */
final class EmbeddedFontCollector
{
    private EmbeddedFontCollector()
    {
    }

    /**
     * The fonts of the document: with embedded TrueType fonts switched on in its settings, with
     * the font files to embed (see collectEmbeddedFonts), otherwise a normalized copy.
     */
    static FontInfoCollection collectDocumentFonts(DocumentBase doc, boolean allowPostScriptFonts) throws Exception
    {
        DocumentSettings settings = doc.getDisplaySettings();
        if (!settings.embedTrueTypeFonts)
            return doc.getFontInfos().copyNormalized();
        return collectEmbeddedFonts(doc, settings.saveSubsetFonts, settings.embedSystemFonts, allowPostScriptFonts);
    }

    /**
     * A normalized copy of the document's fonts, each with the font files of its faces added for
     * embedding. Common system fonts are left out unless embedSystemFonts is set, and fonts with
     * PostScript (CFF) outlines unless allowPostScriptFonts is set. The whole font file is
     * embedded: subsetFonts marks the wish to embed the characters used only, which this
     * collector does not cut out.
     */
    static FontInfoCollection collectEmbeddedFonts(DocumentBase doc, boolean subsetFonts, boolean embedSystemFonts,
            boolean allowPostScriptFonts) throws Exception
    {
        FontInfoCollection fonts = doc.getFontInfos().copyNormalized();
        // Only a Document carries its own font settings; any other DocumentBase uses the default
        // instance.
        FontSettings fontSettings = doc instanceof Document ? ((Document) doc).getFontSettingsOrDefault()
                : FontSettings.getDefaultInstance();

        for (FontInfo fontInfo : fonts)
        {
            // Fonts with embedded data, unnamed fonts and, unless asked for, common system fonts
            // are skipped before any lookup. The empty-name check also keeps a null name from
            // reaching toLowerCase.
            if (fontInfo.hasEmbeddedFonts())
                continue;
            String name = fontInfo.getName();
            if (name == null || name.isEmpty())
                continue;
            if (!embedSystemFonts && isCommonSystemFont(name))
                continue;

            // Style flags 0 to 3 are the four faces. A lookup result whose flags differ from the
            // requested ones is skipped, as is one without a source, so a font with no separate
            // bold file embeds no bold face.
            for (int styleFlags = 0; styleFlags <= 3; styleFlags++)
            {
                FontFile face = fontSettings.findFontByName(name, styleFlags);
                if (face == null || face.getStyleFlags() != styleFlags || face.getSource() == null)
                    continue;
                if (face.isOpenType() && !allowPostScriptFonts)
                    continue;
                fontInfo.addEmbeddedFontFromSource(face);
            }
        }
        return fonts;
    }

    /**
     * True for the fonts every Windows installation has, which need no embedding.
     */
    private static boolean isCommonSystemFont(String name)
    {
        // Lowercasing with Locale.ROOT makes the match case-insensitive under any default locale;
        // the set holds lowercase names only.
        return COMMON_SYSTEM_FONTS.contains(name.toLowerCase(Locale.ROOT));
    }

    private static final HashSet<String> COMMON_SYSTEM_FONTS = new HashSet<String>();

    static
    {
        for (String name : new String[] { "arial", "arial black", "calibri", "calibri light", "cambria",
                "cambria math", "candara", "comic sans ms", "consolas", "constantia", "corbel", "courier new",
                "georgia", "impact", "lucida console", "lucida sans unicode", "marlett", "microsoft sans serif",
                "palatino linotype", "segoe ui", "symbol", "tahoma", "times new roman", "trebuchet ms",
                "verdana", "webdings", "wingdings" })
            COMMON_SYSTEM_FONTS.add(name);
    }
}
