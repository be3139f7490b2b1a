/*
 * Puts an exact 18-point line spacing in a paragraph style, applies the style, then sets only the
 * spacing rule on the paragraph and checks that the rule changes while the 18 points still come
 * from the style.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Line spacing set directly on a paragraph. */
class ParagraphFormatTest {
    @Test
    void keepsTheStyleLineSpacingWhenOnlyTheRuleIsSet() throws Exception {
        Document doc = new Document();
        Style style = doc.getStyles().add(StyleType.PARAGRAPH, "Tall");
        style.getParagraphFormat().setLineSpacingRule(LineSpacingRule.EXACTLY);
        style.getParagraphFormat().setLineSpacing(18);
        ParagraphFormat format = doc.getFirstSection().getBody().getFirstParagraph().getParagraphFormat();
        format.setStyleName("Tall");

        // Only the rule is set here; the spacing value is left for the style to supply.
        format.setLineSpacingRule(LineSpacingRule.AT_LEAST);

        assertEquals(LineSpacingRule.AT_LEAST, format.getLineSpacingRule());
        assertEquals(18.0, format.getLineSpacing());
    }
}
