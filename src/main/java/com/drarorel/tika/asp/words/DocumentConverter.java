/*
 * Loads text input into a Document. The constructor resolves the encoding from the load options
 * and format info, then builds a reader over the stream and a MarkdownWordWriter over the
 * document. decrypt has a TextBlockParser parse the reader's lines and then write the result
 * through that writer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.InputSourceReader;

final class DocumentConverter implements Encryptable {
    @Override
    public final void decrypt() throws Exception {
        TextBlockParser parser = new TextBlockParser();

        parser.parseLines(this.model);
        parser.writeTo(this.writer);
    }

    @Override
    public final boolean isEncrypted() {
        return false;
    }

    @Override
    public final InputSource getDataStream() {
        // No replacement stream is offered, which matches isEncrypted always returning false.
        return null;
    }

    DocumentConverter(InputSource dataStream, LoadOptions loadOptions, FileFormatInfo info, Document document)
            throws Exception {
        Encodings encoding = TxtLoader.resolveSettings(loadOptions, info);

        this.model = new InputSourceReader(dataStream, encoding);
        this.writer = new MarkdownWordWriter(document);
    }

    private InputSourceReader model;
    private MarkdownWordWriter writer;
}
