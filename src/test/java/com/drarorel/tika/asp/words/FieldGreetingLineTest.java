package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The greeting line a mail merge writes for a record. */
class FieldGreetingLineTest {
    @Test
    void greetsAPersonAndSpouse() throws Exception {
        Document doc = new Document();
        new DocumentBuilder(doc).insertField(
                "GREETINGLINE \\f \"<<_BEFORE_ Dear >><<_FIRST0_>><< _FIRST1_>><< _LAST0_>>\" \\e \"Dear Sir or Madam\"");
        doc.getMailMerge().execute(new String[] {"First Name", "Spouse First Name", "Last Name"},
                new Object[] {"Ann", "Bob", "Lee"});
        assertEquals("Dear Ann and Bob Lee", doc.getRange().getFields().get(0).getResult().trim());
    }
}
