/*
 * Writes attributes through an XmlWriter3, turning Boolean values into "t" or "f" and ColorValue
 * into CSS color text, and skips values that equal their defaults.
 */
package tika.words;

import tika.words.internal.ColorValue;

final class AttributeWriter
{
    AttributeWriter(XmlWriter3 writer)
    {
        this.writer = writer;
    }

    final void writeIfChanged(String name, Object value, Object defaultValue)
    {
        // A null value writes nothing; any other value is written only when equals reports it
        // differs from the default.
        if (value == null) { return; }

        if (!value.equals(defaultValue)) { writeValue(name, value); }
    }

    final void writeValue(String key, Object value)
    {
        if (value instanceof Boolean) { writer.writeAttribute(key, (Boolean) value ? "t" : "f"); }
        else if (value instanceof ColorValue)
        {
            writer.writeAttribute(key, ColorParser2.toCssColor((ColorValue) value));
        }
        else
        {
            writer.writeValueAttribute(key, value);
        }
    }

    final void writeFlagIfChanged(String name, boolean value, boolean defaultValue)
    {
        if (value != defaultValue) { writer.writeStringAttribute(name, value ? "t" : "f"); }
    }

    private XmlWriter3 writer;
}
