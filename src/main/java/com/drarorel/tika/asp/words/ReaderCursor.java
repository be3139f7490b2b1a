/*
 * Gives the readers a final XmlReader type built directly from an InputSource; any exception
 * thrown by XmlReader's constructor propagates unchanged.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;

/**
 * The XML reader the OpenDocument readers walk a part with. It adds no behaviour; passes the
 * source to XmlReader's constructor.
 */
final class ReaderCursor extends XmlReader {
    ReaderCursor(InputSource source) throws Exception {
        super(source);
    }
}
