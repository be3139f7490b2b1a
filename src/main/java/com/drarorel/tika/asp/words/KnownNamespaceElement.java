/*
 * Acts as an XmlReader whose specific check accepts a node only when its prefix is one of nine
 * known prefixes and its namespace URI equals the URI stored for that prefix. The table is filled
 * once by the static initializer and is only read after that.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MapUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.HashMap;

final class KnownNamespaceElement extends XmlReader {
    KnownNamespaceElement(InputSource source, IWarningCallback callback, int wordmlVer) throws Exception {
        super(source, callback, 13);
    }

    @Override
    protected final int getDefaultValue() {
        return FormatValues.parseLineStyle(this.getValue());
    }

    @Override
    final boolean parseSpecific() {
        String result;
        // A prefix that is not in the table gives null and fails. A known prefix bound to a
        // different URI also fails, so "w" declared with any URI other than the one stored below
        // is rejected.
        if ((result = MapUtil.get(KnownNamespaceElement.namespaces, this.getPrefix())) != null && MessageFormatter.areEqual(result, this.getNamespaceURI())) {
            return true;
        }
        return false;
    }

    /**
     * Prefix-to-URI table shared by all instances; written only by the static initializer below
     * and read by parseSpecific.
     */
    private static HashMap<String, String> namespaces;

    static {
        MapUtil.put(KnownNamespaceElement.namespaces = new HashMap<String, String>(), "aml", "http://schemas.microsoft.com/aml/2001/core");
        MapUtil.put(KnownNamespaceElement.namespaces, "wx", "http://schemas.microsoft.com/office/word/2003/auxHint");
        MapUtil.put(KnownNamespaceElement.namespaces, "dt", "uuid:C2F41010-65B3-11d1-A29F-00AA00C14882");
        MapUtil.put(KnownNamespaceElement.namespaces, "sl", "http://schemas.microsoft.com/schemaLibrary/2003/core");
        MapUtil.put(KnownNamespaceElement.namespaces, "w", "http://schemas.microsoft.com/office/word/2003/wordml");
        MapUtil.put(KnownNamespaceElement.namespaces, "wsp", "http://schemas.microsoft.com/office/word/2003/wordml/sp2");
        MapUtil.put(KnownNamespaceElement.namespaces, "o", "urn:schemas-microsoft-com:office:office");
        MapUtil.put(KnownNamespaceElement.namespaces, "v", "urn:schemas-microsoft-com:vml");
        MapUtil.put(KnownNamespaceElement.namespaces, "w10", "urn:schemas-microsoft-com:office:word");
    }
}
