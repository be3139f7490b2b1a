package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class SignerInfoHolderTest {
    @Test
    void replacingTheSignedAttributesChangesThem() {
        Attribute time = new Attribute("signingTime", new AttributeValue("2024-01-01"));
        Attribute type = new Attribute("contentType", new AttributeValue("data"));
        SignerInfo info = new SignerInfo(new ContentInfo(new SignedDataHolder(new byte[] {1})), null, null, null,
                new SignedDataHolder(new byte[] {2}), new AttributeValue(List.of(time)));
        SignerInfoHolder holder = new SignerInfoHolder(info, null, null, null);
        SignerInfoHolder replaced = SignerInfoHolder.replaceSignedAttributes(holder, new AttributeTable(new AttributeValue(List.of(type))));
        assertEquals(List.of(type), replaced.getSignedAttributes().toVector());
    }
}
