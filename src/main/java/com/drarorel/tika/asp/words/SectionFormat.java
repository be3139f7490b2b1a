package com.drarorel.tika.asp.words;

/**
 * Section attributes stored by integer key (2000 to 2999). A key not set locally resolves through
 * DEFAULTS, which getParent returns, so every key a typed getter reads is seeded in the static
 * block.
 */
class SectionFormat extends WordAttrCollection {

    /**
     * Shared parent of every instance, filled once in the static block. Objects taken from it are
     * shared by all sections, so they must not be edited in place.
     */
    private static SectionFormat DEFAULTS;

    @Override
    protected final AttrCollection getParent() {
        return DEFAULTS;
    }

    static Object getDefaultAttr(int key) {
        return DEFAULTS.getValueOrDefault(key);
    }

    static {
        DEFAULTS = new SectionFormat();
    }
}
