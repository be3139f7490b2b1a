/*
 * An implementation turns a raw map of signing parameters into an AttributeTable.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Map;

/**
 * Builds the attribute table of a signer info from the values of the signature being made
 * ("contentType", "digest", "digestAlgID", "signatureAlgID").
 */
public interface AttributeGenerator
{
    AttributeTable generate(Map parameters);
}
