/*
 * Lets an XML event hand itself to a DtdWriter through accept.
 */
package tika.words.internal;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

public interface EventVisitable extends XMLEvent {
    void accept( DtdWriter writer ) throws XMLStreamException;
}
