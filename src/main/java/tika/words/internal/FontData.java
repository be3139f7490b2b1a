package tika.words.internal;

public interface FontData {
    int getSize();

    /**
     * Only openStream throws; size and path reads do not.
     */
    OutputSink openStream() throws Exception;

    String getFilePath();
}
