/*
 * Declares one hook that reads an input stream into a Document, guided by load options.
 */
package com.drarorel.tika.asp.words;

import java.io.InputStream;

public interface IDocumentReaderPlugin {

    void read(InputStream stream, LoadOptions loadOptions, Document worksheets);
}
