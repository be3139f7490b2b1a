/*
 * Declares an XML node that can take child nodes through attach.
 */
package tika.words.internal;

interface Appender extends XmlNode {
    void attach(XmlNode child);
}
