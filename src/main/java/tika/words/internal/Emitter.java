/*
 * Declares a broad output and conversion contract: writing values, text, bytes, streams, arrays,
 * images and pairs; grouping and depth control; colour painting; and helpers that name, size,
 * count, hash, copy or clone arbitrary objects. Several write methods return a boolean and most
 * throw Exception, so callers must handle both the result and the checked failure.
 */
package tika.words.internal;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Map;

public interface Emitter {
    void setEnabled(boolean enabled);

    String formatValue(ValueSource value);

    /**
     * Takes a raw Map, so its key and value types are not checked at compile time.
     */
    void writeValue(ValueSource value, Map context) throws Exception;

    void writeText(Object text, String encoding, boolean skipRemaining) throws Exception;

    boolean writeBytes(Object data, byte[] buffer, int offset, Object tokenValue) throws Exception;

    /**
     * One of two writeStream overloads; this one returns a boolean and takes a trailing context.
     */
    boolean writeStream(Object stream, OutputSink output, int position, Object context) throws Exception;

    boolean writeObject(Object data, Object obj, int start, Object context) throws Exception;

    byte encodeByte(Object data, String mode, int value, Object context) throws Exception;

    void writeArray(Object data, int start, byte[] buffer) throws Exception;

    /**
     * The void writeStream overload, with the start index ahead of the output sink.
     */
    void writeStream(Object data, int start, OutputSink output) throws Exception;

    void writeImage(Object data, int start, BufferedImage image) throws Exception;

    boolean writeIndexedText(Object data, int index, String key) throws Exception;

    void writePair(Object data, String escapeType, String value) throws Exception;

    void writeValueAs(ValueSource value, String encoding) throws Exception;

    void writeAll(Iterable values, boolean quoted) throws Exception;

    void writeFlag(Object data, boolean uppercase) throws Exception;

    void writeInts(Object data, int[] compressionBuffer);

    void paintRegion(int level, Object tokenValue, Object errors, Object position, Color context);

    void setColor(int index, Color color);

    void endGroup();

    void setDepth(int depth);

    void beginGroup();

    void flush();

    Object readValue(int line, Object column) throws Exception;

    void writeEntry(Object data, Object lexer) throws Exception;

    void beginValue(ValueSource value) throws Exception;

    void endValue(ValueSource value) throws Exception;

    void writeColor(ValueSource value, Color inlineColors) throws Exception;

    void finish() throws Exception;

    /**
     * From here through cloneValue most parameters are plain Object, so the compiler does not
     * check argument types.
     */
    Object unwrapValue(Object typeRef);

    Object resolveValue(Object generics);

    void release(Object map);

    boolean matchesFlag(Object relationships, boolean underscore);

    boolean compareValues(Object cloned, Object name, boolean paramEntity, boolean externalValueBuffer);

    String nameOf(Object code);

    int sizeOf(Object t);

    int countOf(Object inputStream);

    int hashOf(Object inputStream);

    int lengthOf(Object bufferManager);

    Object copyValue(Object input);

    Object cloneValue(Object input);

    void writeName(Object input, String val) throws Exception;

    Class getValueClass();

    boolean isEmpty();

    Object getCurrent();

}
