package tika.words.internal;

/**
 * Declares a pass start and inbound and outbound transforms of glyph data.
 */
interface Transformer {
    void startPass();

    void transformIn(Glyph2 data) throws Exception;

    void transformOut(Glyph2 data) throws Exception;
}
