/*
 * Declares an XmlNode that builds further nodes: five single-key selectors, builders taking two,
 * three or four strings, and root and group openers that return Appender nodes able to take
 * children.
 */
package tika.words.internal;

interface NodeFactory extends XmlNode {
    XmlNode selectA(String key);

    XmlNode selectB(String key);

    XmlNode selectC(String key);

    XmlNode selectD(String key);

    XmlNode selectE(String key);

    XmlNode buildTriple(String namespace, String name, String extra);

    XmlNode createRoot();

    XmlNode buildPair(String namespace, String name);

    Appender openGroup(String name);

    Appender openPairGroup(String namespace, String name);

    XmlNode buildNamed(String namespace, String name);

    XmlNode buildNamedTriple(String namespace, String name, String extra);

    XmlNode buildQuad(String externalId, String systemId, String publicId, String docType);

    Appender openRoot();
}
