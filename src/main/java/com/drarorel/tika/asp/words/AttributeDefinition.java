/*
 * Base for single CSS properties built from declaration terms. computeValue handles a standalone
 * declaration: it keeps a lone inherit or initial, and otherwise goes through createProperty to
 * parseValue, whose default relies on accepts. parse serves shorthands: it reads from a shared
 * term list at an index and reports through a RefInt how many terms it used, so the shorthand can
 * move past them. Every path ends in a StyleProperty that carries the property name, the value and
 * the important flag.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

/**
 * A CSS property that a shorthand can hand terms on to. A subclass names the property, tells
 * whether it is inherited and gives its default; parseValue turns a whole declaration into the
 * value, and parse takes the terms the property claims from a longer list, as a shorthand hands
 * them on. The keywords inherit and initial are kept as they are, for the cascade to resolve.
 * <p>
 * By default a property takes a single term, the ones accepts approves; properties whose value is
 * a list of terms override parseValue and parse.
 */
abstract class AttributeDefinition extends Property {

    /**
     * @param defaultValue the value the property has when nothing sets it; null for none
     */
    protected AttributeDefinition(String name, boolean inherited, CssPropertyValue defaultValue) {
        super(name, inherited);
        this.defaultValue = defaultValue;
    }

    /**
     * For a subclass that gives its default through getDefaultValue.
     */
    protected AttributeDefinition(String name, boolean inherited) {
        this(name, inherited, null);
    }

    /**
     * Whether the term is a valid single-term value. No term is, unless a subclass says so.
     */
    protected boolean accepts(CssValue value) {
        return false;
    }

    /**
     * Takes the terms of this property from values, starting at index. consumed receives the
     * number of terms taken; it is 0 when null is returned. By default the single term at index
     * is taken when accepts approves it.
     */
    CssDeclaration parse(ValueList values, int index, boolean important, RefInt consumed) {
        // consumed is zeroed first, so every early return reports 0 terms taken.
        consumed.set(0);
        // An index past the end, such as index 3 in a list of 3 terms, gives null instead of
        // throwing, so a shorthand can try past its last term.
        if (index < 0 || index >= values.getCount() || !accepts(values.get(index))) {
            return null;
        }
        consumed.set(1);
        // Only the one term is wrapped in a new list; from terms a, b, c at index 1 the value
        // holds just b.
        return new StyleProperty(getName(), new CssPropertyValue(new ValueList(values.get(index))), important);
    }

    /**
     * The value of a declaration made of the given terms, or null when they are no valid value. By
     * default only a single term that accepts approves is.
     */
    protected CssPropertyValue parseValue(ValueList values) {
        // An empty list fails the count check, so no terms never make a declaration.
        if (values.getCount() != 1 || !accepts(values.get(0))) {
            return null;
        }
        return new CssPropertyValue(values);
    }

    /**
     * The declaration of this property with the value of the given terms, or null when they are no
     * valid value.
     */
    protected final CssDeclaration createProperty(ValueList values, boolean important) {
        CssPropertyValue value = parseValue(values);
        return value == null ? null : new StyleProperty(getName(), value, important);
    }

    /**
     * A lone inherit or initial is kept. Terms that are no valid value give null, so the
     * declaration is dropped.
     */
    @Override
    PropertySet computeValue(ValueList input, boolean important) {
        // The keyword test comes before parseValue, so accepts never sees a lone inherit or
        // initial. Inside a longer list those keywords are left to parseValue.
        if (input.getCount() == 1
                && (input.get(0).matches(CssValue.INHERIT) || input.get(0).matches(CssValue.INITIAL))) {
            return new PropertySet(new StyleProperty(getName(), new CssPropertyValue(input), important));
        }

        CssDeclaration property = createProperty(input, important);
        return property == null ? null : new PropertySet(property);
    }

    /**
     * The declaration of the default value, or null when the property has none.
     */
    CssDeclaration createDefaultValue(boolean important) {
        CssPropertyValue value = getDefaultValue();
        // Calling getDefaultValue rather than reading the field means a subclass that overrides it
        // supplies the default here.
        return value == null ? null : new StyleProperty(getName(), value, important);
    }

    @Override
    CssPropertyValue getDefaultValue() {
        return defaultValue;
    }

    private final CssPropertyValue defaultValue;
}
