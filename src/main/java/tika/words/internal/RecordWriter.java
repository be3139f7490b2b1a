/*
 * Declares the calls a writer of named records accepts: opening and closing entries, starting
 * children, and writing attributes, text, integers, date-time styles and links by name.
 */
package tika.words.internal;

public interface RecordWriter {
    void beginEntry(String name) throws Exception;
    void endEntry() throws Exception;
    void writeAttribute(String name, String value);
    void writeText(String name, String value);
    void writeStyle(String name, DateTimeValue value);
    void writeIntValue(String name, int value);
    void startChild(String name) throws Exception;
    void writeLink(String name, String value) throws Exception;
}
