package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** What a merge handler gives a merge field through its arguments. */
class FieldMergingArgsTest {
    @Test
    void textSetByTheHandlerReplacesTheValue() throws Exception {
        Document doc = new Document();
        new DocumentBuilder(doc).insertField("MERGEFIELD name");
        doc.getMailMerge().setFieldMergingCallback(new IFieldMergingCallback() {
            public void fieldMerging(FieldMergingArgs args) {
                args.setText("Bob");
            }

            public void imageFieldMerging(ImageFieldMergingArgs args) {
            }
        });
        doc.getMailMerge().execute(new String[] {"name"}, new Object[] {"Ann"});
        assertEquals("Bob", doc.getRange().getFields().get(0).getResult());
    }
}
