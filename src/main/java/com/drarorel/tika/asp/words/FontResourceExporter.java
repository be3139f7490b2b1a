/*
 * Collects font faces in an insertion-ordered map keyed by name and the bold and italic bits.
 * exportFonts then turns each face into a @font-face rule. collectFonts and any registerFont calls
 * are meant to come first; faces added after exportFonts has run are not in its result. saveFont
 * decides where the bytes go. The callback may decline or rename the file, and Base64 mode returns
 * a data URI without writing anything. Otherwise the bytes go to the part list, a callback stream
 * or a file in the folder, tried in that order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PathUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Saves the font files an HTML document uses as resources and builds the @font-face rules that
 * point at them. The fonts come from the runs of the document (collectFonts) and from the writers,
 * which register each font they resolve (registerFont, through MessageRelay). Each face (family,
 * bold, italic) is saved once: into the part list, into the stream the font saving callback
 * gives, or into a file in the fonts folder; with ExportFontsAsBase64 the rule carries the font
 * as a data URI instead.
 */
final class FontResourceExporter extends ResourceLocator
{
    FontResourceExporter(String outputPath, PartList source, String folder, String folderAlias,
            String missingFolderMessage, boolean useResourceFolder, boolean inResourceFolder,
            Document document, HtmlSaveOptions options)
    {
        // The base class always receives false in this position. useResourceFolder is kept here
        // and only decides the form of the link in saveFont.
        super(outputPath, source, folder, folderAlias, missingFolderMessage, false, inResourceFolder);
        this.useResourceFolder = useResourceFolder;
        this.document = document;
        this.options = options;
    }

    /**
     * Registers the font face of every run of the document whose font file the font settings
     * find.
     */
    final void collectFonts() throws Exception
    {
        FontSettings settings = document.getFontSettingsOrDefault();
        for (Object node : document.getChildNodes(NodeType.RUN, true))
        {
            Font font = ((Run) node).getFont();
            String name = font.getName();
            if (MessageFormatter.isNullOrEmpty(name))
                continue;
            // Bold sets bit 1 and italic sets bit 2. For example, bold italic gives 3.
            int styleFlags = (font.getBold() ? 1 : 0) | (font.getItalic() ? 2 : 0);
            // A face seen before is skipped before the font lookup, so each name and style is
            // searched only once.
            if (faces.containsKey(keyOf(name, styleFlags)))
                continue;
            FontFile fontFile = settings.findFontByName(name, styleFlags);
            // A face whose font the settings cannot find is not recorded, so a later run with the
            // same face looks it up again.
            if (fontFile != null)
                faces.put(keyOf(name, styleFlags), new Face(name, styleFlags, fontFile));
        }
    }

    /**
     * Registers a font a writer uses; a face already registered is kept.
     */
    final void registerFont(String name, FontFile fontFile, boolean isEmbedded)
    {
        if (MessageFormatter.isNullOrEmpty(name) || fontFile == null)
            return;
        // The key uses the font file's own style flags, not any flags the writer asked for.
        String key = keyOf(name, fontFile.getStyleFlags());
        if (!faces.containsKey(key))
            faces.put(key, new Face(name, fontFile.getStyleFlags(), fontFile));
    }

    /**
     * Saves every registered face and returns its @font-face rule; faces whose font data cannot be
     * read, or that the callback declines, get none.
     */
    final FontFaceRule[] exportFonts() throws Exception
    {
        ArrayList<FontFaceRule> rules = new ArrayList<FontFaceRule>();
        // The LinkedHashMap keeps registration order, so the rules come out in the order the faces
        // were first seen.
        for (Face face : faces.values())
        {
            byte[] data = readFontData(face.fontFile);
            if (data == null)
                continue;
            String link = saveFont(face, data);
            if (link == null)
                continue;

            ArrayList<CssDeclaration> properties = new ArrayList<CssDeclaration>();
            properties.add(new StyleProperty("font-family", new QuotedStringTerm(face.name)));
            properties.add(new StyleProperty("src", new UrlValue(link)));
            // For example, a face with flags 3 gets both font-weight bold and font-style italic,
            // while flags 0 adds neither.
            if ((face.styleFlags & 1) != 0)
                properties.add(new StyleProperty("font-weight", new StringValue("bold")));
            if ((face.styleFlags & 2) != 0)
                properties.add(new StyleProperty("font-style", new StringValue("italic")));
            rules.add(new FontFaceRule(new PropertySet(properties)));
        }
        return rules.toArray(new FontFaceRule[0]);
    }

    /**
     * Saves the font and returns the link to it, or null when the callback declines the export.
     */
    private String saveFont(Face face, byte[] data) throws Exception
    {
        boolean bold = (face.styleFlags & 1) != 0;
        boolean italic = (face.styleFlags & 2) != 0;
        // The name is built, and the counter advanced, before the callback runs. A declined face
        // therefore still uses up a number.
        String fileName = buildFontName(face.fontFile);
        OutputHolder streamInfo = null;

        IFontSavingCallback callback = options.getFontSavingCallback();
        if (callback != null)
        {
            // The callback sees the generated file name and the data length. It may decline the
            // export, change the name or supply a stream.
            FontSavingArgs args = new FontSavingArgs(document, face.name, bold, italic,
                    face.fontFile.getFileName(), data.length, false, fileName);
            callback.fontSaving(args);
            if (!args.isExportNeeded())
                return null;
            fileName = args.getFontFileName();
            if (args.hasFontStream())
                streamInfo = args.toStreamArgs();
        }

        // Base64 export returns after the callback has run but before anything is written. A
        // stream supplied by the callback is then neither written nor flushed.
        if (options.getExportFontsAsBase64())
            return "data:" + CONTENT_TYPE + ";base64," + com.drarorel.tika.asp.words.internal.NodeUtils.toBase64(data);

        String filePath = combinePath(fileName);
        // A part list takes priority over a callback stream, which takes priority over a file in
        // the folder.
        if (getSource() != null)
            getSource().addPart(new ByteArrayPart(fileName, CONTENT_TYPE, data));
        else if (streamInfo != null)
            streamInfo.getOrCreateStore().write(data, 0, data.length);
        else
        {
            ensureFolderExists();
            com.drarorel.tika.asp.words.internal.FileDictionarySource file =
                    com.drarorel.tika.asp.words.internal.NodeUtils.createFile(filePath);
            try
            {
                file.write(data, 0, data.length);
            }
            finally
            {
                // close runs in finally so the file is released even if the write throws.
                file.close();
            }
        }

        // The flush runs whenever the callback supplied a stream, including when a part list
        // received the data.
        if (streamInfo != null)
            streamInfo.flushToStream();

        // With the style sheet in the resource folder beside the fonts, the file name is the link.
        return useResourceFolder ? PathUtil.getFileName(filePath) : resolvePath(filePath);
    }

    /**
     * The name of the next font file: the document name (or "font" without one), a number and
     * the extension of the source file (.ttf when it has none).
     */
    private String buildFontName(FontFile fontFile)
    {
        // The counter is incremented before use, so the first name is "font.font1.ttf" when there
        // is no agent name and the source file has no extension.
        fontCount++;
        String extension = MessageFormatter.isNullOrEmpty(fontFile.getFileName()) ? ""
                : PathUtil.getExtension(fontFile.getFileName());
        if (MessageFormatter.isNullOrEmpty(extension))
            extension = ".ttf";
        String baseName = MessageFormatter.isNullOrEmpty(getAgentName()) ? "font" : getAgentName();
        return MessageFormatter.format("{0}.font{1}{2}", new Object[] { baseName, Integer.toString(fontCount), extension });
    }

    private static byte[] readFontData(FontFile fontFile) throws Exception
    {
        // Bytes already held in memory are used first. Otherwise the font's source stream is read
        // in full and closed, and a font with neither gives null.
        byte[] data = fontFile.getFontData();
        if (data != null)
            return data;
        if (fontFile.getSource() == null)
            return null;
        InputSource stream = fontFile.getSource().openStream();
        try
        {
            return NodeUtils.readAllBytes(stream);
        }
        finally
        {
            stream.close();
        }
    }

    private static String keyOf(String name, int styleFlags)
    {
        // Masking with 3 keeps only the bold and italic bits. For example, "Arial" with flags 7
        // gives "Arial|3".
        return name + "|" + (styleFlags & 3);
    }

    /** One registered font face. */
    private static final class Face
    {
        Face(String name, int styleFlags, FontFile fontFile)
        {
            this.name = name;
            // These flags are masked the same way as the key, so two registrations that share a
            // key also share these flags.
            this.styleFlags = styleFlags & 3;
            this.fontFile = fontFile;
        }

        final String name;
        final int styleFlags;
        final FontFile fontFile;
    }

    private static final String CONTENT_TYPE = "font/ttf";

    private final boolean useResourceFolder;
    private final Document document;
    private final HtmlSaveOptions options;
    /**
     * Faces in insertion order, by key. The first registration for a key wins.
     */
    private final LinkedHashMap<String, Face> faces = new LinkedHashMap<String, Face>();
    /**
     * Counts the file names built so far. It never resets, so names stay distinct within one
     * exporter.
     */
    private int fontCount;
}
