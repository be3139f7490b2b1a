/*
 * Writes a Theme as DrawingML XML through the DocxWriter's current XmlWriter. It produces either a
 * full a:theme part or, when includeAllAttributes is true, an a:themeOverride. writeTheme fixes
 * the element order: color scheme, then the font scheme with major and minor fonts, then the
 * format scheme. A full theme then adds the object defaults, the other top-level elements copied
 * from the theme's original part, and the extensions. The helpers only append to the shared
 * writer, so they must run in exactly this sequence, and writeTheme ends and flushes the document
 * itself.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import tika.words.internal.XmlReader;
import tika.words.internal.XmlWriter;

import java.util.Map;

final class ThemeRelationshipWriter {
    static void writeTheme(DocxWriter x, Theme theme, boolean includeAllAttributes) throws Exception {
        XmlWriter iu = x.getCurrentWriter();
        // In override mode the root has no name attribute and there is no a:themeElements wrapper.
        // Object defaults, copied elements and extensions are left out, so the three schemes sit
        // directly under the root.
        String local = includeAllAttributes ? "a:themeOverride" : "a:theme";
        iu.setStandalone(true);
        iu.startElement(local);
        // Compliance 2 selects the namespace that getNamespace returns for true, which is the same
        // one writeThemeElements compares the source root against.
        iu.writeAttribute3("xmlns:a", OoxmlNamespaces.getNamespace(6, x.getCompliance() == 2));
        if (!includeAllAttributes) {
            iu.writeAttribute3("name", theme.getName());
            iu.startElement("a:themeElements");
        }

        writeColorScheme(iu, theme.ensureColors());
        iu.startElement("a:fontScheme");
        iu.writeAttribute3("name", theme.getSchemeName());
        iu.startElement("a:majorFont");
        writeFontScheme(iu, theme.getMajorFonts());
        iu.endElementNamed("a:majorFont");
        iu.startElement("a:minorFont");
        writeFontScheme(iu, theme.getMinorFonts());
        iu.endElementNamed("a:minorFont");
        iu.endElementNamed("a:fontScheme");
        writeFormatScheme(x, theme.ensureFillStyles());
        if (!includeAllAttributes) {
            // themeElements has to be closed here because the object defaults and copied elements
            // come after it as its siblings under a:theme.
            iu.endElementNamed("a:themeElements");
            writeObjectDefaults(x, theme.getObjectDefaults());
            writeThemeElements(x, theme);
            ExtensionWriter.writeExtensions(theme.getExtensions(), x);
        }

        iu.endElementNamed(local);
        iu.endDocument();
        iu.flush();
    }

    private static void writeColorScheme(XmlWriter iu, ThemeColors colors) {
        // Entries are visited in colorOrder, and any index with no color entry is skipped. Type 0
        // is written as a:srgbClr with a val attribute, and type 6 as a:sysClr with val and
        // lastClr; any other type throws IllegalStateException.
        iu.startElement("a:clrScheme");
        iu.writeAttribute3("name", colors.getName());
        int[] order;
        int length = (order = colorOrder).length;

        for (int i = 0; i < length; ++i) {
            int n;
            AbstractColor c;
            // tx1, tx2, bg1 and bg2 are not written to the color scheme
            if ((n = order[i]) != 14 && n != 15 && n != 12 && n != 13 && (c = colors.getColorEntry(n)) != null) {
                iu.startElement("a:" + ColorIndex.toString(n));
                switch (c.getTypeId()) {
                    case 0:
                        NamedColor au = (NamedColor) c;
                        iu.startElement("a:srgbClr");
                        iu.writeAttribute3("val", au.getValue());
                        iu.endElement();
                        break;
                    case 6:
                        TextNode o = (TextNode) c;
                        iu.startElement("a:sysClr");
                        iu.writeAttribute3("val", o.getValue());
                        iu.writeAttribute3("lastClr", o.getText());
                        iu.endElementNamed("a:sysClr");
                        break;
                    default:
                        throw new IllegalStateException("Unexpected color type.");
                }

                iu.endElementNamed("a:" + ColorIndex.toString(n));
            }
        }

        iu.endElementNamed("a:clrScheme");
    }

    private static void writeFontScheme(XmlWriter iu, ThemeFonts fonts) {
        iu.startElement("a:latin");
        iu.writeAttribute3("typeface", fonts.getLatin());
        iu.endElementNamed("a:latin");
        iu.startElement("a:ea");
        iu.writeAttribute3("typeface", fonts.getEastAsian());
        iu.endElementNamed("a:ea");
        iu.startElement("a:cs");
        iu.writeAttribute3("typeface", fonts.getComplexScript());
        iu.endElementNamed("a:cs");

        // Writes one a:font per script entry, in the map's iteration order, using the map key as
        // the script and the entry's typeface; the FontEntry keys are not written.
        for (Map.Entry entry : fonts.getScriptFonts().entrySet()) {
            String script = (String) entry.getKey();
            String typeface = ((FontEntry) entry.getValue()).getTypeface();
            iu.startElement("a:font");
            iu.writeAttribute3("script", script);
            iu.writeAttribute3("typeface", typeface);
            iu.endElementNamed("a:font");
        }

    }

    private static void writeFormatScheme(DocxWriter x, ThemeFormatScheme zt) throws Exception {
        XmlWriter iu;
        (iu = x.getCurrentWriter()).startElement("a:fmtScheme");
        // The name attribute is left off when the scheme name is null or empty.
        if (StringUtil.isNotNullOrEmpty(zt.getName())) {
            iu.writeAttribute3("name", zt.getName());
        }

        // All four lists are always written in this fixed order, and a count of zero still leaves
        // an empty list element.
        iu.startElement("a:fillStyleLst");

        int i;
        for (i = 0; i < zt.getFillStyleCount(); ++i) {
            NodeUtils.writeFill(zt.getFillStyle(i), x, false);
        }

        iu.endElementNamed("a:fillStyleLst");
        iu.startElement("a:lnStyleLst");

        for (i = 0; i < zt.getLineStyleCount(); ++i) {
            NodeUtils.writeLine("a:ln", zt.getLineStyle(i), x);
        }

        iu.endElementNamed("a:lnStyleLst");
        iu.startElement("a:effectStyleLst");

        for (i = 0; i < zt.getEffectStyleCount(); ++i) {
            writeEffectStyle(x, zt.getEffectStyle(i));
        }

        iu.endElementNamed("a:effectStyleLst");
        iu.startElement("a:bgFillStyleLst");

        for (i = 0; i < zt.getBackgroundFillStyleCount(); ++i) {
            NodeUtils.writeFill(zt.getBackgroundFillStyle(i), x, false);
        }

        iu.endElementNamed("a:bgFillStyleLst");
        iu.endElementNamed("a:fmtScheme");
    }

    private static void writeEffectStyle(DocxWriter x, StyleBundle o) throws Exception {
        XmlWriter iu;
        (iu = x.getCurrentWriter()).startElement("a:effectStyle");
        // The section style is always written; the character and table styles are written only
        // when present.
        NodeUtils.writeSectionStyle(o.getSectionStyle(), x, true);
        if (o.getCharStyle() != null) {
            NodeUtils.writeStyle("a", o.getCharStyle(), x, true);
        }

        if (o.getTableStyle() != null) {
            NodeUtils.writeStyle("a", o.getTableStyle(), x, true);
        }

        iu.endElementNamed("a:effectStyle");
    }

    private static void writeObjectDefaults(DocxWriter x, ObjectDefaults yjn) throws Exception {
        XmlWriter iu;
        (iu = x.getCurrentWriter()).startElement("a:objectDefaults");
        // The a:objectDefaults element is written even when there are no defaults, and it then
        // stays empty.
        if (yjn != null) {
            writeObjectDefault(x, yjn.getShapeDefault(), "a:spDef");
            writeObjectDefault(x, yjn.getLineDefault(), "a:lnDef");
            writeObjectDefault(x, yjn.getTextDefault(), "a:txDef");
        }

        iu.endElementNamed("a:objectDefaults");
    }

    private static void writeObjectDefault(DocxWriter x, PropertyHolder3 mh, String name) throws Exception {
        // A null holder produces no element at all. Otherwise format, run format, table format and
        // frame are each optional and are written in this order.
        if (mh == null) {
            return;
        }

        XmlWriter iu;
        (iu = x.getCurrentWriter()).startElement(name);
        if (mh.getFormat() != null) {
            NodeUtils.writeFormat("a", mh.getFormat(), x);
        }

        if (mh.getRunFormat() != null) {
            NodeUtils.writeRunFormat("a:bodyPr", mh.getRunFormat(), x);
        }

        if (mh.getTableFormat() != null) {
            NodeUtils.writeTableFormat(mh.getTableFormat(), x);
        }

        if (mh.getFrame() != null) {
            FrameWriter.write("a", mh.getFrame(), x);
        }

        iu.endElementNamed(name);
    }

    // Copies the remaining top-level elements of the original theme part.
    private static void writeThemeElements(DocxWriter x, Theme theme) throws Exception {
        XmlWriter iu = x.getCurrentWriter();
        // The part stream is rewound so the reader starts at the root, whatever its current
        // position.
        theme.getPart().getStream().setPosition(0L);
        XmlReader reader;
        boolean sourceStrict = MessageFormatter
                .areEqual((reader = new XmlReader(theme.getPart().getStream())).getNamespaceURI(),
                        OoxmlNamespaces.getNamespace(6, true));
        boolean targetStrict = x.getCompliance() == 2;
        // A namespace mapper is passed only when the source part and the target compliance differ
        // in strictness, so the copied XML can be converted to the target's flavor. When they
        // match, the XML is copied unchanged.
        ModeStringMapper namespaceMapper = sourceStrict != targetStrict ? new ModeStringMapper(targetStrict) : null;
        String rootName = reader.getLocalName();
        reader.readStartElement(rootName);

        // readOuterXml consumes each child, which moves the loop forward. themeElements,
        // objectDefaults and extLst are read but dropped, because writeTheme has already written
        // their current contents.
        while (!reader.isEndElement(rootName)) {
            String childName = reader.getLocalName();
            String raw = reader.readOuterXml(namespaceMapper, null);
            if (!"themeElements".equals(childName) && !"objectDefaults".equals(childName) && !"extLst".equals(childName)) {
                iu.writeRawValue(raw, true);
            }
        }
    }

    /**
     * Sets the order in which scheme entries are written. writeColorScheme skips 14, 15, 12 and
     * 13, so the output runs dk1, lt1, dk2, lt2, accent1 to accent6, hlink, folHlink.
     */
    private static int[] colorOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 14, 15, 10, 11, 12, 13};
}
