/*
 * Path part that writes a fixed string, possibly empty, through writeLiteral when applied.
 */
package com.drarorel.tika.asp.words;

final class LiteralPart extends PathPart {
    private String value;
     LiteralPart(String value) {
        this.value = value;
    }
    @Override
    final void apply(ResourceRelationWriter writer) {
        writer.writeLiteral(this.value);
    }
}
