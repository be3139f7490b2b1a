package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The font fallback table: the font families to draw a character with when the run's own font
 * does not have it. Each family is listed with the Unicode ranges its fonts declare (the OS/2
 * ulUnicodeRange bits, {@link FontCategory}); families are tried in table order.
 */
public final class FontCatalog
{
    private FontCatalog()
    {
    }

    /**
     * A table of the given physical fonts, one entry per family in the order the fonts come: the
     * ranges of a family are those of all its faces together.
     */
    public static FontCatalog buildFrom(FontInfo[] fonts)
    {
        FontCatalog catalog = new FontCatalog();
        if (fonts == null)
            return catalog;
        LinkedHashMap<String, Entry> byFamily = new LinkedHashMap<String, Entry>();
        for (FontInfo info : fonts)
        {
            if (info == null || info.getFontFamilyName() == null || info.getMetrics() == null)
                continue;
            String key = info.getFontFamilyName().toLowerCase(Locale.ROOT);
            Entry entry = byFamily.get(key);
            FontCategory ranges = info.getMetrics();
            if (entry == null)
            {
                byFamily.put(key, new Entry(info.getFontFamilyName(), ranges));
            }
            else
            {
                entry.ranges = new FontCategory(entry.ranges.getRange1() | ranges.getRange1(),
                        entry.ranges.getRange2() | ranges.getRange2(),
                        entry.ranges.getRange3() | ranges.getRange3(),
                        entry.ranges.getRange4() | ranges.getRange4());
            }
        }
        catalog.entries.addAll(byFamily.values());
        return catalog;
    }

    /**
     * The fallback font for a character the base font lacks: the first family of the table, other
     * than the base font's own, whose declared ranges cover the code point and that the factory
     * finds with the base font's bold/italic bits.
     *
     * @param codePoint       the character to draw
     * @param retrieveDetails true to accept a font only when its character map has the code point;
     *                        false to trust the ranges the font declares
     * @return the font, or null when no family of the table covers the code point
     */
    public FontFile derive(FontFile baseFont, int codePoint, boolean retrieveDetails, FontFactory factory)
    {
        int style = baseFont != null ? baseFont.getStyleFlags() & 3 : 0;
        String baseName = baseFont != null ? baseFont.getDisplayName() : null;
        for (Entry entry : entries)
        {
            if (!entry.supports(codePoint))
                continue;
            if (baseName != null && baseName.equalsIgnoreCase(entry.familyName))
                continue;
            FontFile font = factory.findFont(entry.familyName, style);
            if (font == null)
                continue;
            if (retrieveDetails && (font.getCharMap() == null || !font.getCharMap().containsChar(codePoint, false)))
                continue;
            return font;
        }
        return null;
    }

    /**
     * The shared table the font lookup starts with: {@link #createMsOffice()}.
     */
    public static synchronized FontCatalog getInstance()
    {
        if (instance == null)
            instance = createMsOffice();
        return instance;
    }

    /**
     * A table of the fonts that come with Windows and Office, by script.
     */
    public static FontCatalog createMsOffice()
    {
        return fromRules(new String[][] {
            { "0000-024F", "Arial, Times New Roman" },
            { "0370-03FF, 0400-052F", "Arial, Times New Roman" },
            { "0590-05FF", "Arial, Times New Roman" },
            { "0600-06FF, 0750-077F", "Arial, Times New Roman" },
            { "0900-097F", "Mangal, Nirmala UI" },
            { "0980-09FF", "Vrinda, Nirmala UI" },
            { "0A00-0A7F", "Raavi, Nirmala UI" },
            { "0A80-0AFF", "Shruti, Nirmala UI" },
            { "0B80-0BFF", "Latha, Nirmala UI" },
            { "0C00-0C7F", "Gautami, Nirmala UI" },
            { "0C80-0CFF", "Tunga, Nirmala UI" },
            { "0D00-0D7F", "Kartika, Nirmala UI" },
            { "0D80-0DFF", "Iskoola Pota, Nirmala UI" },
            { "0E00-0E7F", "Angsana New, Leelawadee UI, Tahoma" },
            { "0E80-0EFF", "Lao UI, Leelawadee UI" },
            { "0F00-0FFF", "Microsoft Himalaya" },
            { "10A0-10FF", "Sylfaen" },
            { "1100-11FF, 3130-318F, AC00-D7AF", "Malgun Gothic, Batang" },
            { "1200-137F", "Nyala" },
            { "16A0-16FF", "Segoe UI Historic" },
            { "1780-17FF", "DaunPenh, Khmer UI" },
            { "1800-18AF", "Mongolian Baiti" },
            { "2000-2BFF", "Segoe UI Symbol, Arial Unicode MS" },
            { "3000-30FF, 31F0-31FF, FF00-FFEF", "MS Mincho, MS Gothic, Yu Gothic" },
            { "3400-4DBF, 4E00-9FFF, F900-FAFF", "SimSun, MS Mincho, Microsoft YaHei" },
            { "1F300-1FAFF", "Segoe UI Emoji, Segoe UI Symbol" },
        });
    }

    /**
     * A table of the Noto font families, by script.
     */
    public static FontCatalog createNoto()
    {
        return fromRules(new String[][] {
            { "0000-052F", "Noto Sans, Noto Serif" },
            { "0590-05FF", "Noto Sans Hebrew" },
            { "0600-06FF, 0750-077F", "Noto Naskh Arabic, Noto Sans Arabic" },
            { "0900-097F", "Noto Sans Devanagari" },
            { "0980-09FF", "Noto Sans Bengali" },
            { "0A00-0A7F", "Noto Sans Gurmukhi" },
            { "0A80-0AFF", "Noto Sans Gujarati" },
            { "0B80-0BFF", "Noto Sans Tamil" },
            { "0C00-0C7F", "Noto Sans Telugu" },
            { "0C80-0CFF", "Noto Sans Kannada" },
            { "0D00-0D7F", "Noto Sans Malayalam" },
            { "0D80-0DFF", "Noto Sans Sinhala" },
            { "0E00-0E7F", "Noto Sans Thai" },
            { "0E80-0EFF", "Noto Sans Lao" },
            { "0F00-0FFF", "Noto Sans Tibetan" },
            { "10A0-10FF", "Noto Sans Georgian" },
            { "1100-11FF, 3130-318F, AC00-D7AF", "Noto Sans CJK KR" },
            { "1200-137F", "Noto Sans Ethiopic" },
            { "16A0-16FF", "Noto Sans Runic" },
            { "1780-17FF", "Noto Sans Khmer" },
            { "1800-18AF", "Noto Sans Mongolian" },
            { "2000-2BFF", "Noto Sans Symbols, Noto Sans Symbols 2, Noto Sans Math" },
            { "3000-30FF, 31F0-31FF, FF00-FFEF", "Noto Sans CJK JP" },
            { "3400-4DBF, 4E00-9FFF, F900-FAFF", "Noto Sans CJK SC" },
            { "1F300-1FAFF", "Noto Color Emoji, Noto Emoji" },
        });
    }

    /**
     * Reads a table saved by {@link #save}: a FontFallback root with Rule elements in table order.
     * A rule gives its code point ranges (Ranges, hexadecimal "start-end" pairs separated by
     * commas) or the OS/2 Unicode range bits of a family (UnicodeRanges, four hexadecimal words),
     * and the families that cover them (Fonts, separated by commas, tried in order).
     */
    public static FontCatalog load(InputSource source) throws Exception
    {
        javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
        org.w3c.dom.Document document = factory.newDocumentBuilder().parse(InputSource.toInputStream(source));

        FontCatalog catalog = new FontCatalog();
        org.w3c.dom.NodeList rules = document.getDocumentElement().getElementsByTagName(RULE_ELEMENT);
        for (int i = 0; i < rules.getLength(); i++)
        {
            org.w3c.dom.Element rule = (org.w3c.dom.Element) rules.item(i);
            String bits = rule.getAttribute(UNICODE_RANGES_ATTRIBUTE).trim();
            if (bits.isEmpty())
            {
                catalog.addRule(rule.getAttribute(RANGES_ATTRIBUTE), rule.getAttribute(FONTS_ATTRIBUTE));
                continue;
            }
            String[] words = bits.split("\\s+");
            if (words.length != 4)
                throw new IllegalArgumentException("UnicodeRanges needs four hexadecimal words: " + bits);
            FontCategory ranges = new FontCategory(Integer.parseUnsignedInt(words[0], 16), Integer.parseUnsignedInt(words[1], 16),
                    Integer.parseUnsignedInt(words[2], 16), Integer.parseUnsignedInt(words[3], 16));
            for (String family : rule.getAttribute(FONTS_ATTRIBUTE).split(","))
            {
                if (!family.trim().isEmpty())
                    catalog.entries.add(new Entry(family.trim(), ranges));
            }
        }
        return catalog;
    }

    /**
     * Writes the table in the form {@link #load} reads, one rule per entry.
     */
    public void save(InputSource output) throws Exception
    {
        org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        org.w3c.dom.Element root = document.createElement(ROOT_ELEMENT);
        document.appendChild(root);
        for (Entry entry : entries)
        {
            org.w3c.dom.Element rule = document.createElement(RULE_ELEMENT);
            if (entry.codeRanges != null)
            {
                StringBuilder ranges = new StringBuilder();
                for (int i = 0; i < entry.codeRanges.length; i += 2)
                {
                    if (ranges.length() > 0)
                        ranges.append(", ");
                    ranges.append(String.format("%04X-%04X", entry.codeRanges[i], entry.codeRanges[i + 1]));
                }
                rule.setAttribute(RANGES_ATTRIBUTE, ranges.toString());
            }
            else
            {
                rule.setAttribute(UNICODE_RANGES_ATTRIBUTE, String.format("%08X %08X %08X %08X", entry.ranges.getRange1(),
                        entry.ranges.getRange2(), entry.ranges.getRange3(), entry.ranges.getRange4()));
            }
            rule.setAttribute(FONTS_ATTRIBUTE, entry.familyName);
            root.appendChild(rule);
        }

        javax.xml.transform.Transformer transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "UTF-8");
        java.io.OutputStream stream = InputSource.toOutputStream(output);
        transformer.transform(new javax.xml.transform.dom.DOMSource(document), new javax.xml.transform.stream.StreamResult(stream));
        stream.flush();
    }

    private static FontCatalog fromRules(String[][] rules)
    {
        FontCatalog catalog = new FontCatalog();
        for (String[] rule : rules)
            catalog.addRule(rule[0], rule[1]);
        return catalog;
    }

    /**
     * Adds one entry per family of the comma-separated list, all with the given code point
     * ranges.
     */
    private void addRule(String ranges, String families)
    {
        String[] parts = ranges.split(",");
        int[] codeRanges = new int[parts.length * 2];
        int count = 0;
        for (String part : parts)
        {
            String range = part.trim();
            if (range.isEmpty())
                continue;
            int dash = range.indexOf('-');
            int start = Integer.parseInt(dash < 0 ? range : range.substring(0, dash).trim(), 16);
            int end = dash < 0 ? start : Integer.parseInt(range.substring(dash + 1).trim(), 16);
            codeRanges[count++] = Math.min(start, end);
            codeRanges[count++] = Math.max(start, end);
        }
        codeRanges = java.util.Arrays.copyOf(codeRanges, count);
        for (String family : families.split(","))
        {
            if (!family.trim().isEmpty())
                entries.add(new Entry(family.trim(), codeRanges));
        }
    }

    private static final class Entry
    {
        Entry(String familyName, FontCategory ranges)
        {
            this.familyName = familyName;
            this.ranges = ranges;
        }

        /**
         * An entry for explicit code point ranges, given as inclusive start/end pairs.
         */
        Entry(String familyName, int[] codeRanges)
        {
            this.familyName = familyName;
            this.codeRanges = codeRanges;
        }

        final boolean supports(int codePoint)
        {
            if (codeRanges == null)
                return ranges.supportsChar(codePoint);
            for (int i = 0; i < codeRanges.length; i += 2)
            {
                if (codeRanges[i] <= codePoint && codePoint <= codeRanges[i + 1])
                    return true;
            }
            return false;
        }

        final String familyName;
        FontCategory ranges;
        int[] codeRanges;
    }

    private static FontCatalog instance;

    private static final String ROOT_ELEMENT = "FontFallback";
    private static final String RULE_ELEMENT = "Rule";
    private static final String RANGES_ATTRIBUTE = "Ranges";
    private static final String UNICODE_RANGES_ATTRIBUTE = "UnicodeRanges";
    private static final String FONTS_ATTRIBUTE = "Fonts";

    private final ArrayList<Entry> entries = new ArrayList<Entry>();
}
