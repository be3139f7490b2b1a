/*
 * Adds DTD information, a namespace context snapshot and the encoding name to XmlReaderBase.
 */
package tika.words.internal;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;

public interface ExtendedReader extends XmlReaderBase {
    DtdInfo getDtdInfo() throws XMLStreamException;

    public NamespaceContext getNamespaceContextSnapshot();

    String getEncodingName();
}
