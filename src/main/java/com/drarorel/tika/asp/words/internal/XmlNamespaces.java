package com.drarorel.tika.asp.words.internal;

/**
 * 提供对于名字空间相关的实用程序方法。
 */
public final class XmlNamespaces {
	// XMLNS 的 Namespace URI。
	// XML 的 Namespace URI。
	// XML diffgram 的 Namespace URI。
	// 特定于 Microsoft 的 XML 元素和属性的 Namespace URI。
	// 用于 Microsoft XML 元素和属性的 Namespace URI。
	public static String xmlnsUri = "http://www.w3.org/2000/xmlns/";
	/**
	 * NamespaceStack binds the xml and xmlns prefixes to these same URIs when it is built.
	 */
	public static String xmlUri = "http://www.w3.org/XML/1998/namespace";
	public static String diffgramUri = "urn:schemas-microsoft-com:xml-diffgram-v1";
	public static String msDataUri = "urn:schemas-microsoft-com:xml-msdata";
	public static String msPropUri = "urn:schemas-microsoft-com:xml-msprop";
}
