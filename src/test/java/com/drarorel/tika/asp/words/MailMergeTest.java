/*
 * Builds a template with a TableStart/TableEnd pair for Inner nested inside a pair for Outer. It
 * then reads the regions hierarchy and checks that the outer region and its child region each
 * report their own closing field.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The region hierarchy a mail merge reads from a template. */
class MailMergeTest {
    @Test
    void eachNestedRegionKeepsItsOwnEndField() throws Exception {
        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        builder.insertField("MERGEFIELD TableStart:Outer");
        builder.insertField("MERGEFIELD TableStart:Inner");
        builder.insertField("MERGEFIELD TableEnd:Inner");
        builder.insertField("MERGEFIELD TableEnd:Outer");
        // Only Outer sits at the top level, and Inner is its first child region.
        MailMergeRegionInfo outer = doc.getMailMerge().getRegionsHierarchy().getRegions().get(0);
        assertEquals("TableEnd:Outer", outer.getEndField().getFieldName());
        assertEquals("TableEnd:Inner", outer.getRegions().get(0).getEndField().getFieldName());
    }
}
