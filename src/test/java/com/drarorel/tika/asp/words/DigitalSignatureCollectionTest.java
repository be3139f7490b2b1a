package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.drarorel.tika.asp.words.internal.ClassId;
import org.junit.jupiter.api.Test;

/** Signatures read from a document and looked up by the id of their signature line. */
class DigitalSignatureCollectionTest {
    @Test
    void findsASignatureByItsId() throws Exception {
        String id = "{6A5A2D56-3B6B-4E0B-9D0C-2B5B4F4E1A11}";
        DigitalSignature signature = new DigitalSignature(2);
        signature.setSignatureId(new ClassId(id));
        DigitalSignatureCollection signatures = new DigitalSignatureCollection();
        signatures.add(signature);

        assertSame(signature, signatures.findById(id));
    }
}
