/*
 * Builds and de-duplicates the resources that pages draw with: fonts, fill patterns, transparency
 * states and images, each created on first request and served from a cache afterwards. Fonts go
 * through chooseFontKind, which picks a kind and an embed flag, and then createFont, which shares
 * one SimpleFontWriter per font key among all embedded variants. Patterns, graphics states and
 * images receive sequential names from makeName. writeResources emits only what the caches hold
 * when it runs, in the order fonts, patterns, graphics states, images, font descriptors.
 */
package tika.words.internal;

import java.util.ArrayList;

final class ResourceManager2
{
    ResourceManager2(WriterContext document)
    {
        this.document = document;
    }

    private static String makeName(String prefix, int number)
    {
        // Callers pass the current count plus one, so prefix "GS" with an empty list gives the
        // name GS1.
        return MessageFormatter.format("{0}{1}", prefix, number);
    }

    /**
     * The chosen kind is part of the cache key, so one font that is used with empty text
     * (embedded) and with plain text (core or composite) yields two separate entries.
     */
    final SubsetFont getFont(SizedFont so, String content) throws Exception {
        IntBoolPair ci = chooseFontKind(
                so.getTrueTypeFont(),
                content);

        // Check cache.
        String s1 = fontCacheKey(so, ci);
        SubsetFont cq;
        if ((cq = CollectionUtil.lookup(fonts, s1)) == null)
        {
            cq = createFont(so, ci);
            fonts.put(s1, cq);
        }

        return cq;
    }

    /**
     * Returns a kind and an embed flag; createFont maps kind 0 to FontProgram, 1 to CompositeFont
     * and 2 to StandardFont. Kind 0 is always paired with true, which createFont relies on when it
     * casts the font program to SimpleFontWriter.
     */
    private IntBoolPair chooseFontKind(FontInfo font, String text)
    {
        if (font.isOpenType())
        {
            // OpenType must be embedded.
            return new IntBoolPair(0, true);
        }

        if (font.isFixed())
        {
            // Fixed-pitch font.
            if (document.getOptions().getUseCoreFonts() && StandardFont.isStandardFont(font))
            {
                // Use a standard PostScript font.
                return new IntBoolPair(2, false);
            }

            // Embed the fixed-pitch font.
            return new IntBoolPair(0, true);
        }

        // Empty or unsupported text falls back to an embedded font.
        if (!StringUtil.hasText(text) || !CodeTable.isSupported(text))
        {
            return new IntBoolPair(0, true);
        }

        if (document.getOptions().getUseCoreFonts() && StandardFont.isStandardFont(font))
        {
            // Use a standard PostScript font.
            return new IntBoolPair(2, false);
        }

        // Mode 0 and any unknown mode embed; mode 1 embeds unless the PostScript name matches a
        // coreFontNames entry; mode 2 never embeds. For example, mode 1 with a name that matches
        // "Arial" gives kind 1 with flag false.
        switch (document.getOptions().getFontEmbeddingMode())
        {
        default:
        case 0:
            return new IntBoolPair(1, true);

        case 1:
            return new IntBoolPair(1, !isStandardFontName(font));

        case 2:
            return new IntBoolPair(1, false);
        }
    }

    /**
     * Tests the PostScript name against each entry in coreFontNames with MessageFormatter.matches,
     * stopping at the first hit.
     */
    private static boolean isStandardFontName(FontInfo font)
    {
        for (String s : coreFontNames)
        {
            if (MessageFormatter.matches(font.getPostScriptName(), s))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The embed flag is not in the key, so the flag chosen on the first request for a key is the
     * one all later requests get.
     */
    private static String fontCacheKey(SizedFont so, IntBoolPair ci)
    {
        return FontInfo.joinWithDash(new String[]
        {
            so.getTrueTypeFont().getKey(),
            NumberParser.toFlagString(so.isBoldSynthesized2()),
            NumberParser.toFlagString(so.isItalicSynthesized2()),
            NumberParser.toKindString(ci.getValue())
        });
    }

    private SubsetFont createFont(
            SizedFont so,
            IntBoolPair ci)
            throws Exception
    {
        // Embedded fonts reuse one SimpleFontWriter per FontInfo key, so synthesized bold or
        // italic variants write a single font file. Without embedding, only a SimpleFontWidths
        // object is built.
        PdfFontBase cp = (ci.getFlag())? getFontProgram(so.getTrueTypeFont()) :
            new SimpleFontWidths(so.getTrueTypeFont());

        switch (ci.getValue())
        {
        case 0:
            return new FontProgram(
                    document,
                    so.isBoldSynthesized2(),
                    so.isItalicSynthesized2(),
                    (SimpleFontWriter)cp);

        case 2:
            return new StandardFont(
                    document,
                    so.isBoldSynthesized2(),
                    so.isItalicSynthesized2(),
                    cp,
                    StandardFont.getStandardName(so.getTrueTypeFont()));

        case 1:
            return new CompositeFont(
                    document,
                    so.isBoldSynthesized2(),
                    so.isItalicSynthesized2(),
                    cp);

        default:
            throw new IllegalStateException("Unexpected font type.");
        }
    }

    private PdfFontBase getFontProgram(FontInfo font)
            throws Exception
    {
        String s = font.getKey();
         SimpleFontWriter co;
        // fontFiles is filled only here; writeResources later writes the descriptor of each entry.
        if ((co = CollectionUtil.lookup(fontFiles, s)) == null)
        {
            co = new SimpleFontWriter(font, document);
            fontFiles.add(s, co);
        }

        return co;
    }

    final PdfResourceEntry getPattern(
            FillStyle st,
            Rect k,
            Rect k1)
            throws Exception {
        // Linear scan: the first cached pattern whose matches accepts this fill is reused, so
        // lookup time grows with the number of patterns.
        for (PdfResourceEntry bk : patterns.values())
        {
            PdfResourceEntry bk1;
            if ((bk1 = bk).matches(st, document))
            {
                return bk1;
            }
        }

        // Try to auto-magically create a pattern.
        PdfResourceEntry bk;
        // A null result, from an empty k or an unhandled fill type, goes back to the caller
        // uncached, so the next request tries again.
        if ((bk = createPattern(st, document, k, k1))
                != null)
        {
            patterns.put(bk.getPrimaryName(), bk);
        }

        return bk;
    }

    private PdfResourceEntry createPattern(
            FillStyle st,
            WriterContext di,
            Rect k,
            Rect k1)
            throws Exception
    {
        if (k.isEmpty())
        {
            return null;
        }

        // The name comes from the count before insertion; with two patterns cached, the new one is
        // P3.
        String s = makeName("P", patterns.getCount() + 1);

        switch (st.getType())
        {
        case 1:
            return PdfResourceEntry.forImage(
                    di, s, (ColorBlend)st);

        case 2:
            ImageElement rs = (ImageElement)st;

            ImageFactoryResult result = patternFactory.resolve(rs);

            return PdfResourceEntry.forPattern(
                    di,
                    s,
                    result,
                    k);

        case 3:
            RectShape se;
            // A RectShape becomes a shading only when hasNonWhiteColor is false. Otherwise it is
            // rasterized through CharUtils and resolved like an image fill.
            if (!hasNonWhiteColor(se = (RectShape)st))
            {
                return PdfResourceEntry.forShading(di, s, se);
            }

            // A brush with transparency is drawn as a bitmap pattern.
            RectShape fmtRect = (RectShape)st;

            rs = CharUtils.toImageFromRect(
                    fmtRect);

            result = patternFactory.resolve(rs);
            return PdfResourceEntry.forPattern(
                    di,
                    s,
                    result,
                    k);

        case 4:
            Gradient grad = (Gradient)st;

            // The gradient is rasterized against k1, while the resulting pattern is still placed
            // with k.
            rs = CharUtils.toImageFromGradient(grad, k1);

            result = patternFactory.resolve(rs);

            return PdfResourceEntry.forPattern(
                    di,
                    s,
                    result,
                    k);

        default:
            return null;
        }
    }

    /**
     * True means transparency is present. Without segments only the stroke and fill alpha count.
     * With segments only the segment paints count: alphas 255 and 128 give true even when stroke
     * and fill are opaque.
     */
    private static boolean hasNonWhiteColor(RectShape brush)
    {
        if (brush.getSegments() == null &&
            brush.getStrokePaint().getAlpha() == 255 &&
            brush.getFillPaint().getAlpha() == 255)
        {
            return false;
        }

        // See if we can construct a complex shading or group opacity.
        if (brush.getSegments() != null)
        {
            Paint color;

            for (int i = 0; i < brush.getSegments().length; i++)
            {
                color = brush.getSegments()[i].getPaint();

                if (color.getAlpha() != 255)
                {
                    // An opacity mask is needed.
                    return true;
                }
            }
        }
        else
        {
            // Not a segmented brush.
            return true;
        }

        return false;
    }

    final TransparencyState getGraphicsState(
            float alpha1,
            float alpha2)
    {
        // Reuses the first state whose matches accepts both alphas. A new state is named from the
        // list size, so the third distinct pair becomes GS3.
        for (TransparencyState item : graphicsStates)
        {
            TransparencyState d;
            if ((d = item)
                    .matches(alpha1, alpha2))
            {
                return d;
            }
        }

        // Transparency.
        String s = makeName(
                "GS",
                graphicsStates.size() + 1);
        TransparencyState d = new TransparencyState(
                document,
                s,
                alpha1,
                alpha2);

        CollectionUtil.add(graphicsStates, d);

        return d;
    }


    final ImageResource getImage(
            byte[] imageBytes,
            CropBox l)
            throws Exception
    {
        ImageResource c;
        // Perform image matching and add it to the image list.
        if ((c = imageCache.get(imageBytes, l)) == null)
        {
            String s = makeName("X", images.getCount() + 1);
            c = new ImageResource(document, s, imageBytes, l);
            imageCache.put(imageBytes, l, c);

            images.put(c.getPrimaryName(), c);
        }

        return c;
    }

    final void writeResources(ContentWriter m)
            throws Exception {
        // Each cached resource writes itself through accept. The order of these loops fixes the
        // order in which the objects appear in the output.
        for (SubsetFont cq : fonts.values())
        {
            SubsetFont cq1;
            (cq1 = cq).accept(m);
        }

        for (PdfResourceEntry bk : patterns.values())
        {
            PdfResourceEntry bk1;
            (bk1 = bk).accept(m);
        }


        // Write PDF transparency resources.
        for (TransparencyState d : graphicsStates)
        {
            TransparencyState d1;
            (d1 = d).accept(m);
        }

        // Write PDF image XObjects.
        for (ImageResource c : images.values())
        {
            ImageResource c1;
            (c1 = c).accept(m);
        }


        // Write the PDF font format descriptors.
        for (SimpleFontWriter co : fontFiles.values())
        {
            SimpleFontWriter co1;
            (co1 = co).getDescriptor()
                    .accept(m);
        }
    }

    private AttrMap<SubsetFont> fonts = new AttrMap<>();
    private AttrMap<PdfResourceEntry> patterns = new AttrMap<>();
    private ArrayList<TransparencyState> graphicsStates =
            new ArrayList<>();
    private AttrMap<ImageResource> images = new AttrMap<>();
    private ImageCache<ImageResource> imageCache = new ImageCache<>();
    private AttrMap<SimpleFontWriter> fontFiles = new AttrMap<>();
    private WriterContext document;

    private static String[] coreFontNames = new String[] { "Arial", "Times New Roman" };

    private PatternImageCache patternFactory = new PatternImageCache();
}
