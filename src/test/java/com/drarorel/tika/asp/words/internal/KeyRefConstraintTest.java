/*
 * Parses an XML Schema keyref element with a selector and a field from a string. It checks that
 * one error is reported when refer names a key missing from an empty set of declarations, and also
 * when refer is absent.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import org.junit.jupiter.api.Test;

class KeyRefConstraintTest {
    private static KeyRefConstraint keyref(String attributes) throws Exception {
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(
                "<keyref name=\"r\"" + attributes + "><selector xpath=\"a\"/><field xpath=\"@b\"/></keyref>"));
        // nextTag moves the reader from the document start onto the keyref start element, where
        // parse begins reading.
        reader.nextTag();
        return KeyRefConstraint.parse(reader);
    }

    @Test
    void reportsAKeyrefWhoseReferNamesNoKey() throws Exception {
        assertEquals(1, keyref(" refer=\"k\"").validateIdentity(new ValidationContext(new Object(), new ElementDeclarations())));
        assertEquals(1, keyref("").validate(new ValidationContext(new Object(), new ElementDeclarations())));
    }
}
