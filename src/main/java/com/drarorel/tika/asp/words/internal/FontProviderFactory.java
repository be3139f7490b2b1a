/*
 * Keeps a table from font names to ordered substitute lists, keyed by the trimmed, lower-cased
 * name, with the name as first given kept beside it for saving. setSubstitutes and addSubstitutes
 * both trim the names, drop blanks and drop repeats that match ignoring case. substitute walks a
 * name's list, then an alternative name's list, and asks a FontLocator for each entry until one is
 * found. load and save move the table to and from a small XML form, and the create methods build
 * preset tables for three platforms.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The font substitution table: for the name of a font that is not installed, the names of the fonts
 * to use instead, tried in order. Names are compared without regard to case or surrounding spaces.
 */
public final class FontProviderFactory
{
    /**
     * Makes an empty table; the create methods and load fill one through the setters.
     */
    public FontProviderFactory()
    {
    }

    /**
     * The substitutes of the font, in the order they are tried; empty when the table has none.
     */
    public Iterable<String> getSubstitutes(String originalName)
    {
        // A null name has no entry, and the list handed out is a wrapped copy, so callers cannot
        // change the table through it.
        ArrayList<String> list = originalName == null ? null : substitutes.get(keyOf(originalName));
        return list == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(list));
    }

    /**
     * Replaces the substitutes of the font with the given names.
     */
    public void setSubstitutes(String originalName, String... names)
    {
        if (originalName == null)
            throw new NullPointerException("originalName");
        // toList gets no existing list, so the old entry is dropped whole; the new names are
        // trimmed, and blanks and case-insensitive repeats are skipped.
        substitutes.put(keyOf(originalName), toList(names, null));
        // putIfAbsent keeps the spelling given first for the key, so setting "arial " after
        // "Arial" still saves as "Arial".
        this.names.putIfAbsent(keyOf(originalName), originalName.trim());
    }

    /**
     * Appends the given names to the substitutes of the font; a name it already has is not added
     * twice.
     */
    public void addSubstitutes(String originalName, String... names)
    {
        if (originalName == null)
            throw new NullPointerException("originalName");
        String key = keyOf(originalName);
        // The old list is copied and extended; for example, [Arial] plus (" arial", "Verdana")
        // gives [Arial, Verdana], because the repeat matches ignoring case.
        substitutes.put(key, toList(names, substitutes.get(key)));
        this.names.putIfAbsent(key, originalName.trim());
    }

    /**
     * The first substitute of the font that the locator finds with the given style bits: the
     * substitutes of the name are tried first, then those of its alternative name (may be null).
     *
     * @return the font found, or null when the table has no substitute the locator knows
     */
    public FontFile substitute(String originalName, int style, String altName, FontLocator locator)
    {
        FontFile font = findFirst(originalName, style, locator);
        // The alternative name is tried only when it differs after trimming and lower-casing, so
        // the same list is never walked twice.
        if (font == null && altName != null && !keyOf(altName).equals(keyOf(originalName)))
            font = findFirst(altName, style, locator);
        return font;
    }

    private FontFile findFirst(String name, int style, FontLocator locator)
    {
        // substitute may pass a null name, which simply finds nothing.
        if (name == null)
            return null;
        ArrayList<String> list = substitutes.get(keyOf(name));
        if (list == null)
            return null;
        for (String substituteName : list)
        {
            // The first substitute for which the locator returns a font wins, and the later ones
            // are not asked.
            FontFile font = locator.findFont(substituteName, style);
            if (font != null)
                return font;
        }
        return null;
    }

    /**
     * Reads a table saved by {@link #save}: a FontSubstitutes root whose Font elements carry the
     * font's Name and its Substitutes, a comma-separated list in the order they are tried.
     */
    public static FontProviderFactory load(InputSource source) throws Exception
    {
        javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        // Entity references are left unexpanded and secure processing is switched on before the
        // parser reads the source.
        factory.setExpandEntityReferences(false);
        factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
        org.w3c.dom.Document document = factory.newDocumentBuilder().parse(InputSource.toInputStream(source));

        FontProviderFactory table = new FontProviderFactory();
        // getElementsByTagName finds Font elements at any depth under the root, and the root's own
        // name is not checked.
        org.w3c.dom.NodeList fonts = document.getDocumentElement().getElementsByTagName(FONT_ELEMENT);
        for (int i = 0; i < fonts.getLength(); i++)
        {
            org.w3c.dom.Element font = (org.w3c.dom.Element) fonts.item(i);
            String name = font.getAttribute(NAME_ATTRIBUTE);
            // DOM getAttribute gives an empty string for a missing attribute, so a Font element
            // with no Name or a blank Name is skipped.
            if (name.trim().isEmpty())
                continue;
            // Because addSubstitutes is used, two Font elements with the same name merge into one
            // list; the spaces that save writes after the commas are trimmed away by toList.
            table.addSubstitutes(name, font.getAttribute(SUBSTITUTES_ATTRIBUTE).split(","));
        }
        return table;
    }

    /**
     * Writes the table in the form {@link #load} reads, one Font element per font in table order.
     */
    public void save(InputSource output) throws Exception
    {
        // A plain default builder is enough here, since it only creates a new document and parses
        // nothing.
        org.w3c.dom.Document document = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        org.w3c.dom.Element root = document.createElement(ROOT_ELEMENT);
        document.appendChild(root);
        // LinkedHashMap keeps insertion order, so fonts are written in the order they were first
        // set or added.
        for (java.util.Map.Entry<String, ArrayList<String>> entry : substitutes.entrySet())
        {
            org.w3c.dom.Element font = document.createElement(FONT_ELEMENT);
            // The setters always fill names for every key, so the spelling as first given is what
            // gets written.
            font.setAttribute(NAME_ATTRIBUTE, names.getOrDefault(entry.getKey(), entry.getKey()));
            // The names are joined with a comma and a space, which load splits and trims back into
            // the same list.
            font.setAttribute(SUBSTITUTES_ATTRIBUTE, String.join(", ", entry.getValue()));
            root.appendChild(font);
        }

        // The identity transformer copies the DOM to the stream as indented XML in UTF-8.
        javax.xml.transform.Transformer transformer = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "UTF-8");
        java.io.OutputStream stream = InputSource.toOutputStream(output);
        transformer.transform(new javax.xml.transform.dom.DOMSource(document), new javax.xml.transform.stream.StreamResult(stream));
        // The stream is flushed but not closed here.
        stream.flush();
    }

    /**
     * Substitutes for fonts of other systems with the fonts Windows comes with.
     */
    public static FontProviderFactory createWindowsDefaults()
    {
        FontProviderFactory table = new FontProviderFactory();
        table.setSubstitutes("Helvetica", "Arial");
        table.setSubstitutes("Times", "Times New Roman");
        table.setSubstitutes("Courier", "Courier New");
        table.setSubstitutes("Liberation Sans", "Arial");
        table.setSubstitutes("Liberation Serif", "Times New Roman");
        table.setSubstitutes("Liberation Mono", "Courier New");
        // The locator is asked for Arial first and for Verdana only when Arial is not found.
        table.setSubstitutes("DejaVu Sans", "Arial", "Verdana");
        table.setSubstitutes("DejaVu Serif", "Times New Roman", "Georgia");
        table.setSubstitutes("DejaVu Sans Mono", "Courier New", "Consolas");
        table.setSubstitutes("Carlito", "Calibri");
        table.setSubstitutes("Caladea", "Cambria");
        return table;
    }

    /**
     * Substitutes for the common Windows fonts with the free fonts Linux systems usually have:
     * the metric-compatible ones first.
     */
    public static FontProviderFactory createLinuxDefaults()
    {
        FontProviderFactory table = new FontProviderFactory();
        // Each name lists its metric-compatible font first and DejaVu last, so DejaVu is used only
        // when the others are missing.
        table.setSubstitutes("Arial", "Liberation Sans", "DejaVu Sans");
        table.setSubstitutes("Helvetica", "Liberation Sans", "DejaVu Sans");
        table.setSubstitutes("Arial Narrow", "Liberation Sans Narrow", "DejaVu Sans Condensed");
        table.setSubstitutes("Times New Roman", "Liberation Serif", "DejaVu Serif");
        table.setSubstitutes("Times", "Liberation Serif", "DejaVu Serif");
        table.setSubstitutes("Courier New", "Liberation Mono", "DejaVu Sans Mono");
        table.setSubstitutes("Courier", "Liberation Mono", "DejaVu Sans Mono");
        table.setSubstitutes("Calibri", "Carlito", "Liberation Sans", "DejaVu Sans");
        table.setSubstitutes("Cambria", "Caladea", "Liberation Serif", "DejaVu Serif");
        table.setSubstitutes("Verdana", "DejaVu Sans");
        table.setSubstitutes("Georgia", "DejaVu Serif");
        table.setSubstitutes("Consolas", "DejaVu Sans Mono", "Liberation Mono");
        return table;
    }

    /**
     * Substitutes for the common Windows fonts with the fonts of Android systems.
     */
    public static FontProviderFactory createAndroidDefaults()
    {
        FontProviderFactory table = new FontProviderFactory();
        table.setSubstitutes("Arial", "Roboto", "Droid Sans");
        table.setSubstitutes("Helvetica", "Roboto", "Droid Sans");
        table.setSubstitutes("Calibri", "Roboto", "Droid Sans");
        table.setSubstitutes("Verdana", "Roboto", "Droid Sans");
        table.setSubstitutes("Times New Roman", "Noto Serif", "Droid Serif");
        table.setSubstitutes("Times", "Noto Serif", "Droid Serif");
        table.setSubstitutes("Cambria", "Noto Serif", "Droid Serif");
        table.setSubstitutes("Georgia", "Noto Serif", "Droid Serif");
        table.setSubstitutes("Courier New", "Droid Sans Mono", "Cutive Mono");
        table.setSubstitutes("Courier", "Droid Sans Mono", "Cutive Mono");
        table.setSubstitutes("Consolas", "Droid Sans Mono", "Cutive Mono");
        return table;
    }

    private static ArrayList<String> toList(String[] names, ArrayList<String> existing)
    {
        // The existing list is copied, so a caller's list is replaced in the map and never changed
        // in place.
        ArrayList<String> list = existing == null ? new ArrayList<String>() : new ArrayList<String>(existing);
        if (names == null)
            return list;
        for (String name : names)
        {
            // Null and blank names are skipped, and a null array leaves the list as it was.
            if (name == null || name.trim().isEmpty())
                continue;
            String trimmed = name.trim();
            boolean present = false;
            // The search ignores case and keeps the spelling that entered the list first.
            for (String s : list)
            {
                if (s.equalsIgnoreCase(trimmed))
                {
                    present = true;
                    break;
                }
            }
            if (!present)
                list.add(trimmed);
        }
        return list;
    }

    private static String keyOf(String name)
    {
        // Locale.ROOT makes lower-casing the same whatever the default locale, so keys match on
        // every system.
        return name == null ? "" : name.trim().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Keyed by keyOf; insertion order is kept so that save writes the entries in table order.
     */
    private final LinkedHashMap<String, ArrayList<String>> substitutes = new LinkedHashMap<String, ArrayList<String>>();
    /** The font names as they were given, by key. */
    private final java.util.HashMap<String, String> names = new java.util.HashMap<String, String>();

    /**
     * These element and attribute names are shared by load and save, which keeps the two formats
     * in step.
     */
    private static final String ROOT_ELEMENT = "FontSubstitutes";
    private static final String FONT_ELEMENT = "Font";
    private static final String NAME_ATTRIBUTE = "Name";
    private static final String SUBSTITUTES_ATTRIBUTE = "Substitutes";
}
