/*
 * Holds namespace URI strings as public static fields: the XML and xmlns namespaces and three urn
 * schema namespaces for diffgrams and data properties.
 */
package tika.words.internal;

public final class XmlNamespaces {
    public static String XmlnsNamespace = "http://www.w3.org/2000/xmlns/";

    public static String XmlNamespace = "http://www.w3.org/XML/1998/namespace";

    public static String DiffgramNamespace = "urn:schemas-microsoft-com:xml-diffgram-v1";

    public static String MsDataNamespace = "urn:schemas-microsoft-com:xml-msdata";

    public static String MsPropNamespace = "urn:schemas-microsoft-com:xml-msprop";
}
