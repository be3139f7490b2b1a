/*
 * Serialises a Theme as DrawingML XML through the export visitor's current XmlWriter, as either a
 * full a:theme or an a:themeOverride. writeTheme sets the element order: color scheme, font scheme
 * with major and minor fonts, then format scheme. For a full theme it wraps these in
 * themeElements, then adds object defaults, root children copied raw from the theme's source
 * stream, and the extension list. All helpers write to the same writer in sequence, so calling
 * them in another order changes the document structure.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import com.drarorel.tika.asp.words.internal.XmlWriter;
import java.util.Map;

/**
 * Contains methods required for writing out theme information.
 */
final class ThemeWriter
{
    // / <summary>
    // / Writes out the given theme part.
    // / </summary>
    static void writeTheme(OoxmlExportVisitor fv, Theme theme, boolean writingOverride) throws Exception
    {
        XmlWriter xw = fv.getCurrentWriter();
        String rootEl = writingOverride ? "a:themeOverride" : "a:theme";
        // Indentation is turned off before the first element so the whole part is written without
        // added whitespace.
        xw.setNoIndent(true);
        xw.writeStartElement(rootEl);
        // The same namespace lookup is used when copying extensions, with the strict flag taken
        // from the visitor's compliance setting.
        xw.writeAttribute("xmlns:a", OoxmlNamespaces.lookupNamespace(6, fv.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT));

        // An override gets no name attribute and no themeElements wrapper, so its three schemes
        // sit directly under the root.
        if (!writingOverride)
        {
            xw.writeAttribute("name", theme.getName());
            xw.writeStartElement("a:" + "themeElements");
        }

        writeColorScheme(xw, theme.getOrCreateColors());
        xw.writeStartElement("a:" + "fontScheme");
        // The font scheme's name attribute comes from the theme's source id.
        xw.writeAttribute("name", theme.getSourceId());
        xw.writeStartElement("a:" + "majorFont");
        writeFontScheme(xw, theme.getMajorFonts());
        xw.closeElementNamed("a:" + "majorFont");
        xw.writeStartElement("a:" + "minorFont");
        writeFontScheme(xw, theme.getMinorFonts());
        xw.closeElementNamed("a:" + "minorFont");
        xw.closeElementNamed("a:" + "fontScheme");
        // The format scheme is the last part shared by both root kinds; everything after it is
        // written only for a full theme.
        writeFormatScheme(fv, theme.getOrCreateFormatScheme());

        if (!writingOverride)
        {
            xw.closeElementNamed("a:" + "themeElements");
            // Object defaults follow the closed themeElements, and this element is written even
            // when the theme has no format options.
            writeObjectDefaults(fv, theme.getFormatOptions());
            // The raw copied children come before the extension list so that the extLst written
            // below ends the root.
            writeThemeExtensions(fv, theme);
            ExtensionListWriter.writeExtensionList(theme.getExtensions(), fv);
        }

        xw.closeElementNamed(rootEl);
        // Ending the document and flushing here completes the part; nothing more is written to
        // this writer by writeTheme.
        xw.endDocument();
        xw.flush();
    }

    private static void writeColorScheme(XmlWriter xw, ThemeColors clrScheme)
    {
        xw.writeStartElement("a:" + "clrScheme");
        xw.writeAttribute("name", clrScheme.getName());

        // colorOrder lists slots 0 to 9, then 14, 15, 10, 11, 12, 13. After the skip below, the
        // output order is dk1 through accent6, then hlink and folHlink.
        for (int colorSlot : colorOrder)
        {
            // bg1, bg2, tx1 and tx2 are not written into the color scheme.
            if (colorSlot == 14 || colorSlot == 15 || colorSlot == 12 || colorSlot == 13)
                continue;

            DmlColor color = clrScheme.getColorAt(colorSlot);
            // Slots that have no color are left out of the scheme instead of being written empty.
            if (color == null)
                continue;

            // The slot's short DML name becomes the element name; for example slot 11 gives
            // a:folHlink.
            xw.writeStartElement("a:" + ColorSlot.toString(colorSlot));

            // Kind 0 is written as srgbClr with a hex value, and kind 6 as sysClr with val and
            // lastClr. Any other kind throws and leaves the scheme half written.
            switch (color.getKind())
            {
                case 0:
                    HexColorSpec hex = (HexColorSpec)color;
                    xw.writeStartElement("a:" + "srgbClr");
                    xw.writeAttribute("val", hex.getValue());
                    xw.endElement();
                    break;
                case 6:
                    TextNode sys = (TextNode)color;
                    xw.writeStartElement("a:" + "sysClr");
                    xw.writeAttribute("val", sys.getValue());
                    xw.writeAttribute("lastClr", sys.getAltText());
                    xw.closeElementNamed("a:" + "sysClr");
                    break;
                default:
                    throw new IllegalStateException("Unexpected color type.");
            }

            xw.closeElementNamed("a:" + ColorSlot.toString(colorSlot));
        }

        xw.closeElementNamed("a:" + "clrScheme");
    }

    private static void writeFontScheme(XmlWriter xw, ThemeFonts fonts)
    {
        xw.writeStartElement("a:" + "latin");
        xw.writeAttribute("typeface", fonts.getLatin());
        xw.closeElementNamed("a:" + "latin");
        xw.writeStartElement("a:" + "ea");
        xw.writeAttribute("typeface", fonts.getEastAsian());
        xw.closeElementNamed("a:" + "ea");
        xw.writeStartElement("a:" + "cs");
        xw.writeAttribute("typeface", fonts.getComplexScript());
        xw.closeElementNamed("a:" + "cs");

        // Script fonts are written after latin, ea and cs, in the iteration order of the map
        // returned by getScriptFonts.
        for (Map.Entry<String, ThemeScriptFont> pair : fonts.getScriptFonts().entrySet())
        {
            String script = pair.getKey();
            String typeface = pair.getValue().getTypeface();
            xw.writeStartElement("a:" + "font");
            xw.writeAttribute("script", script);
            xw.writeAttribute("typeface", typeface);
            xw.closeElementNamed("a:" + "font");
        }
    }

    private static void writeFormatScheme(OoxmlExportVisitor fv, ThemeFormatScheme fmtScheme) throws Exception
    {
        XmlWriter xw = fv.getCurrentWriter();
        xw.writeStartElement("a:" + "fmtScheme");

        // The name attribute is omitted when the scheme name is null or empty.
        if (StringUtil2.isNotEmpty(fmtScheme.getName()))
            xw.writeAttribute("name", fmtScheme.getName());

        // All four style lists are always opened and closed, so a zero count gives an empty list
        // element rather than a missing one.
        xw.writeStartElement("a:" + "fillStyleLst");

        for (int i = 0; i < fmtScheme.getFillCount(); i++)
        {
            NodeUtils.writeFill(fmtScheme.getFillStyle(i), fv, false);
        }

        xw.closeElementNamed("a:" + "fillStyleLst");
        xw.writeStartElement("a:" + "lnStyleLst");

        for (int i = 0; i < fmtScheme.getLineStyleCount(); i++)
        {
            NodeUtils.writeLine("a:ln", fmtScheme.getLineStyle(i), fv);
        }

        xw.closeElementNamed("a:" + "lnStyleLst");
        xw.writeStartElement("a:" + "effectStyleLst");

        for (int i = 0; i < fmtScheme.getEffectStyleCount(); i++)
        {
            ThemeEffectStyle effect = fmtScheme.getEffectStyle(i);
            writeEffectStyle(fv, effect);
        }

        xw.closeElementNamed("a:" + "effectStyleLst");
        xw.writeStartElement("a:" + "bgFillStyleLst");

        for (int i = 0; i < fmtScheme.getBackgroundFillCount(); i++)
        {
            NodeUtils.writeFill(fmtScheme.getBackgroundFillStyle(i), fv, false);
        }

        xw.closeElementNamed("a:" + "bgFillStyleLst");
        xw.closeElementNamed("a:" + "fmtScheme");
    }

    private static void writeEffectStyle(OoxmlExportVisitor fv, ThemeEffectStyle effect) throws Exception
    {
        XmlWriter xw = fv.getCurrentWriter();
        xw.writeStartElement("a:" + "effectStyle");
        // The effect list is always written. Scene3D and shape3D are written only when
        // present.
        NodeUtils.writeEffectList(effect.getEffectList(), fv, true);

        // The effect list is written for every effect style, but scene3D and shape3D are written
        // only when set.
        if (effect.getScene3D() != null)
            NodeUtils.writeScene3D(effect.getScene3D(), fv, false);

        if (effect.getShape3D() != null)
            NodeUtils.writeShape3D(effect.getShape3D(), fv, false);

        xw.closeElementNamed("a:" + "effectStyle");
    }

    private static void writeObjectDefaults(OoxmlExportVisitor fv, FormatOptions obj) throws Exception
    {
        XmlWriter xw = fv.getCurrentWriter();
        xw.writeStartElement("a:" + "objectDefaults");

        // With null format options, objectDefaults is written as an empty element.
        if (obj != null)
        {
            writeShapeDefault(fv, obj.getShapeDefault(), "a:" + "spDef");
            writeShapeDefault(fv, obj.getLineDefault(), "a:" + "lnDef");
            writeShapeDefault(fv, obj.getTextDefault(), "a:" + "txDef");
        }

        xw.closeElementNamed("a:" + "objectDefaults");
    }

    private static void writeShapeDefault(OoxmlExportVisitor fv, ThemeObjectDefault holder, String defElName) throws Exception
    {
        // A null default leaves its spDef, lnDef or txDef element out entirely.
        if (holder == null)
            return;

        XmlWriter xw = fv.getCurrentWriter();
        xw.writeStartElement(defElName);

        // Each part is optional, and any that are present are written in a fixed order: shape
        // settings, body properties, geometry, then style references.
        if (holder.getFormatting() != null)
            NodeUtils.writeShapeSettings("a", holder.getFormatting(), fv);

        if (holder.getLayout() != null)
            NodeUtils.writeBodyProperties("a:bodyPr", holder.getLayout(), fv);

        if (holder.getGeometry() != null)
            NodeUtils.writeGeometry(holder.getGeometry(), fv);

        if (holder.getGlow() != null)
            SfntReader.writeStyleRefs("a", holder.getGlow(), fv);

        xw.closeElementNamed(defElName);
    }

    private static void writeThemeExtensions(OoxmlExportVisitor fv, Theme theme) throws Exception
    {
        XmlWriter xw = fv.getCurrentWriter();
        // The source stream is rewound so the reader starts at the root element, wherever earlier
        // reads left its position.
        theme.getContext().getStream().setPosition(0L);

        InternalXmlReader er = new InternalXmlReader(theme.getContext().getStream());

        boolean fromStrictDocument = MessageFormatter.areEqual(er.getNamespaceURI(), OoxmlNamespaces.lookupNamespace(6, true));
        boolean toStrictDocument = fv.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;

        // A remapper is built only when the source and output differ in strictness; for example, a
        // transitional source exported as strict gets new NamespaceRemapper(true). Otherwise null
        // is passed and the XML is copied unchanged.
        NamespaceRemapper nr = fromStrictDocument != toStrictDocument ? new NamespaceRemapper(toStrictDocument) : null;
        String root = er.getLocalName();

        // Copy every child of the root except the parts written above.
        for (er.moveToElement(root); !er.isEndElement(root); )
        {
            String name = er.getLocalName();
            // Every child is read, even one that is then skipped, because the loop has no update
            // clause and moves forward only through readOuterXml.
            String xml = er.readOuterXml(nr == null ? null : nr::remap);

            // themeElements and objectDefaults were already written above, and extLst is written
            // by ExtensionListWriter, so copying them here would duplicate them.
            if (!"themeElements".equals(name) && !"objectDefaults".equals(name) && !"extLst".equals(name))
                xw.writeRaw(xml, true);
        }
    }

    /// <summary>
    /// A predefined order to write out the color scheme in.
    /// </summary>
    private static int[] colorOrder = new int[] {
        0,
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8,
        9,
        14,
        15,
        10,
        11,
        12,
        13 };
}
