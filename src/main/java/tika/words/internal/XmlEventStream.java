/*
 * Marks the StAX XMLEventReader type for use within this package.
 */
package tika.words.internal;

import javax.xml.stream.XMLEventReader;

public interface XmlEventStream extends XMLEventReader {
}
