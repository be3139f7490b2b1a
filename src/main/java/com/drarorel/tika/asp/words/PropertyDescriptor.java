/*
 * Turns one parsed declaration into a single style property. computeValue checks that there is
 * exactly one term and lets inherit and initial through without asking the subclass. Only other
 * terms go to accepts, and the whole value list is then wrapped with the importance flag.
 * getDefaultValue wraps the stored default in a new CssPropertyValue on every call.
 */
package com.drarorel.tika.asp.words;

/**
 * A CSS property whose value is a single term. A subclass names the property, tells whether it is
 * inherited, gives its default and decides in accepts which terms are valid. The keywords inherit
 * and initial are valid for every property and are kept as they are, for the cascade to resolve.
 */
abstract class PropertyDescriptor extends AttributeDefinition {

    /**
     * @param defaultValue the value the property has when nothing sets it; null for none
     */
    protected PropertyDescriptor(String name, boolean inherited, CssValue defaultValue) {
        super(name, inherited);
        this.defaultValue = defaultValue;
    }

    /**
     * Whether the term is a valid value for this property.
     */
    protected abstract boolean accepts(CssValue value);

    /**
     * A declaration with no term, with more than one term, or with a term the property does not
     * accept gives null, so the declaration is dropped.
     */
    @Override
    final PropertySet computeValue(ValueList input, boolean important) {
        if (input.getCount() != 1) {
            return null;
        }

        CssValue term = input.get(0);
        // accepts is never called for inherit or initial, so a subclass does not have to list
        // them.
        if (!term.matches(CssValue.INHERIT) && !term.matches(CssValue.INITIAL) && !accepts(term)) {
            return null;
        }

        // The set holds exactly one property under this descriptor's name, and that property keeps
        // the original value list.
        return new PropertySet(new StyleProperty(getName(), new CssPropertyValue(input), important));
    }

    @Override
    CssPropertyValue getDefaultValue() {
        return defaultValue == null ? null : new CssPropertyValue(defaultValue);
    }

    private final CssValue defaultValue;
}
