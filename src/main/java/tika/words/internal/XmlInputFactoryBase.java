/*
 * Abstract base that extends the StAX XMLInputFactory with a protected constructor.
 */
package tika.words.internal;

import javax.xml.stream.XMLInputFactory;

public abstract class XmlInputFactoryBase extends XMLInputFactory {
    protected XmlInputFactoryBase() {
    }
}
