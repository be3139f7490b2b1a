package com.drarorel.tika.asp.words;

/**
 * Run attributes stored by integer key.
 */
class PropertyCollection2 extends WordAttrCollection {
    private static PropertyCollection2 DEFAULTS;

    @Override
    protected final AttrCollection getParent() {
        return DEFAULTS;
    }

    static {
        DEFAULTS = new PropertyCollection2();
    }
}
