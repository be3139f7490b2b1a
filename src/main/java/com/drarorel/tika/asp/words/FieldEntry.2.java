package com.drarorel.tika.asp.words;

/**
 * Immutable; the with methods return new entries and leave this one unchanged.
 */
class FieldEntry {
    private String name;
    private FieldRange range;
    private ArgumentEntry data;

    FieldEntry(FieldRange range, String name, ArgumentEntry data) {
        this.range = range;
        this.name = name;
        this.data = data;
    }

    final String getName() {
        return this.name;
    }

    final FieldRange getRange() {
        return this.range;
    }

    final ArgumentEntry getData() {
        return this.data;
    }

    /**
     * The data is optional; callers check here before using getData.
     */
    final boolean hasData() {
        return this.data != null;
    }

    final FieldEntry withRange(FieldRange range) {
        return new FieldEntry(range, this.name, this.data);
    }

    final FieldEntry withData(ArgumentEntry data) {
        return new FieldEntry(this.range, this.name, data);
    }
}
