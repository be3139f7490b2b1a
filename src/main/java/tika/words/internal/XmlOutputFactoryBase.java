/*
 * Abstract base that extends the StAX XMLOutputFactory with a protected constructor.
 */
package tika.words.internal;

import javax.xml.stream.XMLOutputFactory;

public abstract class XmlOutputFactoryBase extends XMLOutputFactory {
    protected XmlOutputFactoryBase() {
    }
}
