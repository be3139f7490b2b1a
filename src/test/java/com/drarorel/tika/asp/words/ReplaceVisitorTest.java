/*
 * Checks three Range.replace cases: the node and offset that the replacing callback receives, a
 * whole-words match at the end of the text, and a replace in legacy mode.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Find and replace: what the replacing callback is told, the whole-words check and the legacy replace. */
class ReplaceVisitorTest {
    @Test
    void tellsTheCallbackTheNodeOfAMatchInALaterParagraph() throws Exception {
        Document doc = new Document();
        // In the whole range text, "bbb" comes after "aaa", a paragraph break and "xx", so a
        // range-based offset would be well above 0.
        doc.getFirstSection().getBody().getFirstParagraph().appendChild(new Run(doc, "aaa"));
        Paragraph second = new Paragraph(doc);
        doc.getFirstSection().getBody().appendChild(second);
        second.appendChild(new Run(doc, "xx"));
        second.appendChild(new Run(doc, "bbb"));

        StringBuilder seen = new StringBuilder();
        FindReplaceOptions options = new FindReplaceOptions();
        options.setReplacingCallback(args -> {
            seen.append(args.getMatchNode().getText()).append('@').append(args.getMatchOffset());
            // Returning SKIP leaves the document unchanged and only records what the callback was
            // told.
            return ReplaceAction.SKIP;
        });

        doc.getRange().replace(Pattern.compile("b+", Pattern.MULTILINE), "c", options);

        // The match is reported as the "bbb" run itself, with an offset counted from the start of
        // that run.
        assertEquals("bbb@0", seen.toString());
    }

    @Test
    void checksAWholeWordThatEndsTheText() throws Exception {
        Document doc = new Document();
        Run run = new Run(doc, "Hello world");
        doc.getFirstSection().getBody().getFirstParagraph().appendChild(run);

        FindReplaceOptions options = new FindReplaceOptions();
        options.setFindWholeWordsOnly(true);
        // Because the callback skips the match, the count is 0 whether or not the match is
        // accepted. The test therefore pins that checking a word at the very end of the text
        // completes without throwing.
        options.setReplacingCallback(args -> ReplaceAction.SKIP);

        assertEquals(0, run.getRange().replace("world", "there", options));
    }

    @Test
    void replacesATagInsideALongerRunInLegacyMode() throws Exception {
        Document doc = new Document();
        Run run = new Run(doc, "Hello {{name}}!");
        doc.getFirstSection().getBody().getFirstParagraph().appendChild(run);

        FindReplaceOptions options = new FindReplaceOptions();
        options.setLegacyMode(true);

        // One replacement is counted, and the same Run object afterwards holds the text on both
        // sides of the tag, so the run was not split apart.
        assertEquals(1, doc.getRange().replace("{{name}}", "Ann", options));
        assertEquals("Hello Ann!", run.getText());
    }
}
