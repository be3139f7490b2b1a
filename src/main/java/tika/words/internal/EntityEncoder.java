/*
 * Supplies EntityCharStream as an encoding fallback; addEntityEncoder installs this factory on the
 * encoding returned by copy(), not on the value passed in.
 */
package tika.words.internal;

public final class EntityEncoder extends CharStreamFactory {

    @Override
    public final int getMaxCharCount() {
        return 10;
    }

    @Override
    public final CharStream createStream() {
        return new EntityCharStream();
    }

    public static TextEncoding addEntityEncoder(TextEncoding value) {
        TextEncoding encoding = value.copy();
        encoding.setFallback(new EntityEncoder());
        return encoding;
    }
}
