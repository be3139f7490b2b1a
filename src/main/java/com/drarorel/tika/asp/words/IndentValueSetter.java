/*
 * Copies a paragraph attribute into attrs only if attrs does not already hold that key, with a
 * special case for key 1160 that depends on the source and destination collections.
 */
package com.drarorel.tika.asp.words;

final class IndentValueSetter implements ValueSetter {

    IndentValueSetter(ParagraphAttrCollection source, ParagraphAttrCollection dest) {
        this.source = source;
        this.dest = dest;
    }

    @Override
    public final void setValue(AttrCollection attrs, int key, Object value) {
        if (attrs.containsKey(key)) return;
        // When source lacks key 1160, the passed value is ignored: if dest resolves 1160 to 720
        // the key is removed from attrs, and otherwise 720 is written.
        if (key == 1160 && !source.containsKey(key)) {
            if (((Integer) dest.getValueOrDefault(1160)).intValue() == 720) {
                attrs.remove(key);
                return;
            }
            value = 720;
        }
        attrs.set(key, value);
    }

    private ParagraphAttrCollection source;
    private ParagraphAttrCollection dest;
}
