/*
 * Writes hyperlinks as XAML Hyperlink elements on the shared WordXmlWriter. validateLink screens
 * each link before startLink opens the element, endLink closes it, and resolveLink passes the URI
 * through unchanged.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil;

final class XamlHyperlinkWriter extends HyperlinkWriterBase {
    private WordXmlWriter xmlWriter;

    private AbstractWarningReporter warnings;

    XamlHyperlinkWriter(WordXmlWriter xmlWriter, AbstractWarningReporter warnings) {
        this.xmlWriter = xmlWriter;
        this.warnings = warnings;
    }

    @Override
    protected final void startLink(String targetUri, String target, String tooltip, boolean isLocal) {
        xmlWriter.writeStartElement("Hyperlink");

        // The target URI is the only value written, and it is skipped when empty.
        xmlWriter.writeAttributeIfNotEmpty("NavigateUri", targetUri);
    }

    @Override
    protected final void endLink() {
        xmlWriter.endElement();
    }

    @Override
    protected final boolean validateLink(String targetUri, boolean isLocal) {
        // A link such as "#Intro" is rejected here with a warning, before the URI parse check
        // below runs.
        if (targetUri.startsWith("#")) {
            // Links to bookmarks inside the document are not exported.
            warnings.reportWarning(1, "Bookmarks are not supported in XAML, so hyperlinks to bookmarks will not be exported.");
            return false;
        }

        // When StringUtil.toUri gives null the link is dropped, and the warning names the URI.
        if (StringUtil.toUri(targetUri) == null) {
            warnings.reportWarning(1, MessageFormatter.format("Uri {0} is not valid and hyperlink will not be exported.", targetUri));
            return false;
        }

        return true;
    }

    @Override
    protected final String resolveLink(String targetUri) {
        return targetUri;
    }
}
