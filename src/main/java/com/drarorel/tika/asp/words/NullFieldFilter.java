/*
 * Field reader that accepts no element: readFieldElement returns false for every local name.
 */
package com.drarorel.tika.asp.words;

final class NullFieldFilter extends FieldCharReader {

    @Override
    protected final boolean readFieldElement(String localName, XmlDocumentReaderBase builder) {
        return false;
    }
}
