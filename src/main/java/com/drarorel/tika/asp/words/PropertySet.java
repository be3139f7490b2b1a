/*
 * Holds CSS declarations keyed by name, with per-name flags in which bit 1 marks a declaration as
 * important. Every constructor except the map one fills a fresh CssDeclarationMap and makes it
 * read-only. PropertyMapBuilder derives new sets by sharing this map through getMap and copying it
 * on the first write. The typed getters look up a name and return the first term's value when the
 * declaration has the expected type, and otherwise return a sentinel: an empty string, null or
 * -Double.MAX_VALUE. applyRules runs the configured shorthand rules through a builder, and
 * toCssText writes the declarations out as text.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChangeMap;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

final class PropertySet implements Iterable<CssDeclaration> {
    /**
     * The map is stored as given; PropertyMapBuilder.build makes it read-only before passing it
     * here.
     */
    PropertySet(CssDeclarationMap map) {
        map.isReadOnly();
        _map = map;
    }

    PropertySet() {
        _map = new CssDeclarationMap();
        _map.makeReadOnly();
    }

    PropertySet(CssDeclaration property) {
        _map = new CssDeclarationMap();
        _map.add(property);
        _map.makeReadOnly();
    }

    PropertySet(CssDeclaration... properties) {
        _map = new CssDeclarationMap();
        _map.addAll(properties);
        _map.makeReadOnly();
    }

    PropertySet(Iterable<CssDeclaration> properties) {
        _map = new CssDeclarationMap();
        _map.addAll(properties);
        _map.makeReadOnly();
    }

    public final Iterator<CssDeclaration> iterator() {
        return _map.iterator();
    }

    @Override
    public final int hashCode() {
        int result = 0;
        for (CssDeclaration property : _map) {
            // Mixes in each declaration's hash and then its flags, using multiplier 397, so two
            // sets that differ only in flags usually hash differently, matching equals.
            int hash = (result * 397) ^ property.hashCode();
            result = (hash * 397) ^ getFlags(property.getName());
        }
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (NodeUtils.referenceEquals(null, obj))
            return false;

        if (NodeUtils.referenceEquals(this, obj))
            return true;

        if (obj.getClass() != this.getClass())
            return false;

        return equalsProperties((PropertySet)obj);
    }

    private boolean equalsProperties(PropertySet other) {
        // Equal counts, plus every name here finding a matching declaration and equal flags in the
        // other set, means both sets hold the same names.
        if (_map.getCount() != other._map.getCount())
            return false;

        for (CssDeclaration property : _map) {
            CssDeclaration otherProperty = other._map.get(property.getName());
            if (!property.matches(otherProperty))
                return false;

            if (getFlags(property.getName()) != other.getFlags(property.getName()))
                return false;
        }

        return true;
    }

    final double getNumber(String name)
    {
        CssDeclaration property = get(name);
        // -Double.MAX_VALUE marks an absent declaration; StyleValueHelper.getSingleSize is called
        // only when a declaration exists.
        if (property != null)
            return StyleValueHelper.getSingleSize(property.getValue());
        else
            return -Double.MAX_VALUE;
    }

    final Defaults getNumberAndFlag(String name) {
        CssDeclaration property = get(name);
        // An absent name gives value 0 and false. A present name gives its size, with true only
        // when it is not flagged important.
        double value = property != null ? StyleValueHelper.getSingleSize(property.getValue()) : 0;
        boolean isImportant = property == null || isImportant(name);
        return new Defaults(value, !isImportant);
    }

    final String getString(String name)
    {
        CssDeclaration property = get(name);
        // hasType guards the cast below; each typed getter pairs one type code with one term
        // class, so changing one without the other breaks the cast.
        boolean hasType = property != null && property.hasType(0);
        if (hasType)
            return ((StringValue)property.getValue().getFirstTerm()).getValue();
        else
            return "";
    }

    final boolean stringEquals(String name, String value) {
        // An absent or differently typed declaration compares as the empty string.
        String actual = getString(name);
        return MessageFormatter.areEqual(actual, value);
    }

    final String getUrl(String name) {
        CssDeclaration property = get(name);
        boolean hasType = property != null && property.hasType(6);
        if (hasType)
            return ((UrlValue)property.getValue().getFirstTerm()).getValue();
        else
            return "";
    }

    final double getLength(String name)
    {
        CssDeclaration property = get(name);
        boolean hasType = property != null && property.hasType(3);
        if (hasType)
            return ((CssNumberValue)property.getValue().getFirstTerm()).getNumericValue();
        else
            return -Double.MAX_VALUE;
    }

    final double getPercent(String name)
    {
        CssDeclaration property = get(name);
        boolean hasType = property != null && property.hasType(5);
        if (hasType)
            return ((PercentValue)property.getValue().getFirstTerm()).getNumericValue();
        else
            return -Double.MAX_VALUE;
    }

    final String getText(String name)
    {
        CssDeclaration property = get(name);
        boolean hasType = property != null && property.hasType(1);
        if (hasType)
            return ((QuotedStringTerm)property.getValue().getFirstTerm()).getValue();
        else
            return "";
    }

    final Color2 getColor(String name)
    {
        CssDeclaration property = get(name);
        // Returns null, not a default color, when the declaration is absent or is not a color
        // term.
        boolean hasType = property != null && property.hasType(2);
        if (hasType)
            return ((ColorValue) property.getValue().getFirstTerm()).getColor();
        else
            return null;
    }

    /**
     * Reads only FontValueList values. A term of value type 0 is mapped through resolveFontName, a
     * term of type 1 is taken as-is, and other terms are skipped. Each candidate goes to the
     * resolver, and the first non-null answer wins. If nothing resolves, the last candidate is
     * returned; for example, "Foo, serif" gives Times New Roman, and a list with no usable terms
     * gives an empty string.
     */
    final String resolveFontFamily(FontResolver resolver)
    {
        CssDeclaration property = get("font-family");
        if (property == null)
            return "";
        else if (!(property.getValue() instanceof FontValueList))
            return "";

        String names = "";
        for (int i = 0; i < property.getValue().getCount(); i++) {
            CssValue value = property.getValue().getTerm(i);
            String name;
            switch(value.getValueType()) {
                case 0:
                    name = resolveFontName(((StringValue) value).getValue());
                    break;
                case 1:
                    name = ((QuotedStringTerm) value).getValue();
                    break;
                default:
                    continue;
            }

            String resolved = resolver.resolveFontName(name);
            if (resolved != null)
                return resolved;

            names = name;
        }

        return names;
    }

    /**
     * Maps a generic family keyword, after normalize, to a concrete font by its position in
     * FONT_FAMILIES; for example, sans-serif is index 1 and gives Arial, and fantasy at index 3
     * also gives Arial. Any index other than 0 to 4 returns the name unchanged.
     */
    private static String resolveFontName(String name)
    {
        String generic;
        switch (FONT_FAMILIES.indexOf(MessageFormatter.normalize(name)))
        {
            case 0:
                generic = "Times New Roman";
                break;

            case 1:
                generic = "Arial";
                break;

            case 2:
                generic = "Comic Sans MS";
                break;

            case 3:
                generic = "Arial";
                break;

            case 4:
                generic = "Courier New";
                break;

            default:
                generic = name;
                break;
        }
        return generic;
    }

    /**
     * The switch cases in resolveFontName depend on this order, so reordering or inserting
     * keywords changes the mapping.
     */
    private static final KeywordTable FONT_FAMILIES = new KeywordTable(
            "serif",
            "sans-serif",
            "cursive",
            "fantasy",
            "monospace");


    /**
     * Returns this set itself, with no copy, unless at least one configured rule's containsAll
     * accepts it. Otherwise every rule, whether it matched or not, combines into one builder in
     * the order the config lists them, and the built set is returned.
     */
    final PropertySet applyRules() {
        Collection<AbstractShorthandProperty> rules = StylesheetFactory.getInstance().getConfig().getEntries();
        boolean anyMatch = false;
        for (AbstractShorthandProperty rule : rules) {
            if (rule.containsAll(this)) {
                anyMatch = true;
                break;
            }
        }

        if (!anyMatch)
            return this;

        // The builder shares this map and copies it only on the first write while the map is
        // read-only.
        PropertyMapBuilder builder = new PropertyMapBuilder(this);
        for (AbstractShorthandProperty rule : rules)
            rule.combine(builder);

        return builder.build();
    }

    /**
     * Bit 1 is the important flag, set by PropertyMapBuilder.setFlagged and by merges of important
     * declarations.
     */
    final boolean isImportant(String name) {
        return _map.isFlagged(name, 1);
    }

    final int getFlags(String name) {
        return _map.getFlags(name);
    }

    final String toCssText() {
        @SuppressWarnings("unchecked")
        ChangeMap<String, CssDeclaration> properties = new ChangeMap<String, CssDeclaration>(new PropertyNameComparator());
        for (CssDeclaration property : _map)
            properties.put(property.getName(), property);

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, CssDeclaration> p : properties.entrySet()) {
            if (builder.length() > 0)
                NodeUtils.append(builder, "; ");
            p.getValue().appendTo(builder);
        }
        return builder.toString();
    }

    /**
     * Shared empty instance, returned by PropertyMapBuilder.build whenever the builder is empty.
     */
    static PropertySet EMPTY = new PropertySet();

    /**
     * Returns the internal map itself rather than a copy; PropertyMapBuilder relies on its
     * read-only state to copy the map before writing.
     */
    final CssDeclarationMap getMap() {
        _map.isReadOnly();
        return _map;
    }

    private CssDeclarationMap _map;

    final int getCount() {
        return _map.getCount();
    }

    final CssDeclaration get(String name) {
        return _map.get(name);
    }
}
