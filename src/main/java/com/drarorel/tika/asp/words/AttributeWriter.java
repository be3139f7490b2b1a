/*
 * Writes one VML attribute through the shared WordXmlWriter. Booleans become "t" or "f", Color2
 * values become VML color strings via ColorConverter, and values equal to their default can be
 * skipped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;

final class AttributeWriter {
    AttributeWriter(WordXmlWriter xmlWriter) {
        writer = xmlWriter;
    }

    /**
     * A null value writes nothing, and a value that equals the default by equals() is skipped, so
     * only changed attributes reach the output.
     */
    final void writeIfChanged(String key, Object value, Object defaultValue) {
        if (value == null) {
            return;
        }
        if (!value.equals(defaultValue)) {
            writeValue(key, value);
        }
    }

    final void writeValue(String key, Object value) {
        if (value instanceof Boolean) {
            writer.writeAttributeIfNotEmpty(key, ((Boolean) value).booleanValue() ? "t" : "f");
        } else if (value instanceof Color2) {
            writer.writeAttributeIfNotEmpty(key, ColorConverter.toColorString((Color2) value));
        } else {
            writer.writeAttributeValue(key, value);
        }
    }

    final void writeBoolean(String key, boolean value, boolean defaultValue) {
        if (value != defaultValue) {
            writer.writeAttributeIfNotEmpty(key, value ? "t" : "f");
        }
    }

    private WordXmlWriter writer;
}
