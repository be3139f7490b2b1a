/*
 * Reads an element of kind 13 whose value parses as a number, and accepts its content only for a
 * known prefix bound to the expected namespace. A static table, filled once when the class loads
 * and shared by all instances, maps nine prefixes to namespace URIs.
 */
package tika.words;

import java.util.HashMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;

final class WordmlNamespaceElement extends ElementReader2 {
	private static HashMap<String, String> namespaceMap;

	static {
		namespaceMap = new HashMap<>();
		CollectionUtil.put(namespaceMap, "aml", "http://schemas.microsoft.com/aml/2001/core");
		CollectionUtil.put(namespaceMap, "wx", "http://schemas.microsoft.com/office/word/2003/auxHint");
		CollectionUtil.put(namespaceMap, "dt", "uuid:C2F41010-65B3-11d1-A29F-00AA00C14882");
		CollectionUtil.put(namespaceMap, "sl", "http://schemas.microsoft.com/schemaLibrary/2003/core");
		CollectionUtil.put(namespaceMap, "w", "http://schemas.microsoft.com/office/word/2003/wordml");
		CollectionUtil.put(namespaceMap, "wsp", "http://schemas.microsoft.com/office/word/2003/wordml/sp2");
		CollectionUtil.put(namespaceMap, "o", "urn:schemas-microsoft-com:office:office");
		CollectionUtil.put(namespaceMap, "v", "urn:schemas-microsoft-com:vml");
		CollectionUtil.put(namespaceMap, "w10", "urn:schemas-microsoft-com:office:word");		
	}

	WordmlNamespaceElement(OutputSink input, IWarningCallback callbacks, int flags) throws Exception {
		super(input, callbacks, 13);
	}

	@Override
	protected final int defaultValue() {
		return NumberParser2.parse(getValue());
	}

	@Override
	final boolean hasContent() {
		String expectedNamespace = CollectionUtil.get(namespaceMap, getPrefix());
		// An unknown prefix yields null and so false; a known prefix bound to any other URI also
		// yields false, so a match needs both the prefix and its URI.
		return expectedNamespace != null && MessageFormatter.isEqual(expectedNamespace, getNamespaceURI());
	}
}
