package tika.words;

import java.io.InputStream;

/**
 * Font source whose data come from a stream that a subclass supplies. The source also acts as its
 * own single font data entry.
 */
public abstract class StreamFontSource extends FontSourceBase implements tika.words.internal.FontSource, tika.words.internal.FontData {
    private int _length;

    /**
     Initializes a new instance for subclasses to call.
     */
    protected StreamFontSource() {
    }

    /**
     Initializes a new instance for subclasses to call.
     */
    protected StreamFontSource(int priority) {
        super(priority);
    }

    @Override
    public final int getType() {
        // Type 4 sets stream sources apart from system fonts, which report 3.
        return 4;
    }

    /**
     When overridden in a derived class, returns stream that contains font data.
     */
    public abstract InputStream openFontDataStream() throws Exception;

    /**
     For internal use. Copies the font data into memory and remembers its size.
     */
    @Override
    public tika.words.internal.OutputSink openStream() throws Exception {
        // The whole stream is copied into memory and then closed, so the caller never holds the
        // subclass stream.
        tika.words.internal.OutputSink sink = tika.words.internal.OutputSink.wrap(openFontDataStream());
        try {
            tika.words.internal.ByteBuffer2 outputStream = new tika.words.internal.ByteBuffer2();
            tika.words.internal.CollectionUtil.copy(sink, outputStream);
            // Rewind the copy so that readers start at its first byte.
            outputStream.setPosition(0L);
            _length = (int) outputStream.size();
            return outputStream;
        } finally {
            if (sink != null)
                sink.close();
        }
    }

    /**
     For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int getSize() {
        // Stays 0 until openStream has run. After that it holds the size of the most recent copy.
        return _length;
    }

    /**
     For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public String getFilePath() {
        // Data come from a stream, so there is no file path.
        return null;
    }

    /**
     For internal use.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Iterable<tika.words.internal.FontData> getFontDataInternal() {
        // The source yields itself as its only entry.
        return tika.words.internal.ArrayUtil2.asIterable(new tika.words.internal.FontData[]{this});
    }
}
