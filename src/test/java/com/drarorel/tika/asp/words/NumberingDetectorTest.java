/*
 * Gives levels 0 and 1 of a default numbered list the formats NumberingDetector makes for them,
 * writes two items at level 0 and one at level 1, and checks the labels.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Number formats given to list levels for numbers found in plain text. */
class NumberingDetectorTest {
    @Test
    void levelFormatNumbersTheItems() throws Exception {
        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        List list = doc.getLists().add(ListTemplate.NUMBER_DEFAULT);
        list.getListLevels().get(0).setNumberFormat(new NumberingDetector().formatNumber(0));
        list.getListLevels().get(1).setNumberFormat(new NumberingDetector().formatNumber(1));
        // The expected 2.1. shows that the level 1 format also carries the level 0 number, printed
        // before its own arabic number.
        list.getListLevels().get(1).setNumberStyle(0); // arabic
        builder.getListFormat().setList(list);
        builder.writeln("a");
        builder.writeln("b");
        builder.getListFormat().setListLevelNumber(1);
        builder.writeln("c");

        // The labels are read only after this call, which works them out from the formats set
        // above.
        doc.updateListLabels();

        ParagraphCollection paragraphs = doc.getFirstSection().getBody().getParagraphs();
        assertEquals("1.", paragraphs.get(0).getListLabel().getLabelString());
        assertEquals("2.", paragraphs.get(1).getListLabel().getLabelString());
        // c follows b, so it takes the parent count 2 and its own first number 1.
        assertEquals("2.1.", paragraphs.get(2).getListLabel().getLabelString());
    }
}
