package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Names in the style sheets of inserted HTML. */
class CssRegexPatternsTest {
    @Test
    void aClassNameWithAnAccentedLetterSelectsItsParagraph() throws Exception {
        Document doc = new Document();
        new DocumentBuilder(doc).insertHtml(
                "<html><head><style>.café { font-weight: bold }</style></head><body><p class='café'>x</p></body></html>");

        Run run = (Run) doc.getChildNodes(NodeType.RUN, true).get(0);
        assertTrue(run.getFont().getBold());
    }
}
