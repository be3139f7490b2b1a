/*
 * Adds writing a DOCTYPE declaration and comments, plus a finish step, to XmlWriterBase.
 */
package tika.words.internal;

import javax.xml.stream.XMLStreamException;

public interface DtdWriter extends XmlWriterBase {
    void writeDoctype( String rootName, String systemId, String publicId, String internalSubset ) throws XMLStreamException;
    void finish() throws XMLStreamException;
    void writeComment( String data ) throws XMLStreamException;
}
