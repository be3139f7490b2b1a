/*
 * Writes text as XAML Run elements. Each visible run gets font attributes from the shared
 * ShadingStack, and its text is mapped through the font file resolved for that font.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class XamlRunWriter {
    private Document document;
    private WordXmlWriter xmlWriter;
    private ShadingStack styleState;

    XamlRunWriter(Document document, WordXmlWriter xmlWriter, ShadingStack styleState) {
        this.document = document;
        this.xmlWriter = xmlWriter;
        this.styleState = styleState;
    }

    final void writeControlChar(Font font, String controlChars) {
        writeRun(font, controlChars, 3);
    }

    final void writeRun(Font font, String text, int fontFlags) {
        // Empty text or a hidden font produces no element at all.
        if (!isVisibleText(font, text))
            return;

        xmlWriter.writeStartElement("Run");
        NodeUtils.writeFontPropsAt(xmlWriter, font, fontFlags, styleState, false);

        // The font file is looked up by font name and bold/italic flags. The text written is that
        // file's glyph string for the input, not the raw text.
        FontFile fontFile = document.getCustomProperties().resolveFont(font.getFontName(3), font.getBoldItalicFlags());
        String mappedText = fontFile.toGlyphString(text);

        xmlWriter.writeText(mappedText);

        xmlWriter.endElement();
    }

    private static boolean isVisibleText(Font font, String text) {
        return StringUtil2.isNotEmpty(text) && !font.getHidden();
    }
}
