/*
 * Builds a signed attribute table from a parameter map. generate copies the preset attributes,
 * then adds content type, signing time, message digest and algorithm protection from the map keys
 * contentType, digest, digestAlgID and signatureAlgID. Each attribute is stored under its
 * attribute type, and each of the first three is added only when the copy lacks that key.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public final class SignedAttributeGenerator implements AttributeGenerator {
    /**
     * Preset attributes keyed by attribute type; buildAttributes writes only to a copy, so this
     * table stays unchanged.
     */
    private final Hashtable attributes = new Hashtable();
    private Hashtable buildAttributes(Map parameters) {
        Hashtable data = copyTable(attributes);
            if (!data.containsKey(AttributeOids.CONTENT_TYPE)){
                // Added only when ContentType.getInstance returns non-null for the contentType
                // entry.
                ContentType content = ContentType.getInstance(parameters.get("contentType"));
                if (content !=null) {
                    Attribute attr = new Attribute(AttributeOids.CONTENT_TYPE, new AttributeValue( content ));
                    data.put(attr.getAttrType(),attr);
                }
            }        
        if (!data.containsKey(AttributeOids.SIGNING_TIME))
        {
            // Each generate call stamps its own current time.
            Date signingTime = new Date();
            Attribute attr = new Attribute(AttributeOids.SIGNING_TIME, new AttributeValue(new SigningTime(signingTime)));
            data.put(attr.getAttrType(),attr);
        }
        if (!data.containsKey(AttributeOids.MESSAGE_DIGEST))
        {
            // The digest entry must be a byte[], or the cast throws ClassCastException.
            byte[] hash = (byte[])parameters.get("digest");
            Attribute attr = new Attribute(AttributeOids.MESSAGE_DIGEST, new AttributeValue(new MessageDigest2(hash)));
            data.put(attr.getAttrType(),attr);
        }
        if (!data.contains(AttributeOids.ALGORITHM_PROTECTION))
        {
            Attribute attr = new Attribute( AttributeOids.ALGORITHM_PROTECTION,
                    new AttributeValue(
                        new SignerAttributes(
                                (AlgorithmId)parameters.get("digestAlgID"), 1, (AlgorithmId)parameters.get("signatureAlgID")) ) );

            data.put(attr.getAttrType(),attr);
        }
        return data;
    }

    @Override
    public final AttributeTable generate(Map parameters){
        return new AttributeTable(buildAttributes(parameters));
    }

    /**
     * Shallow copy: keys and attribute objects are shared, but new entries go only to the returned
     * table.
     */
    private static Hashtable copyTable(Hashtable in)
    {
        Hashtable output = new Hashtable();

        Enumeration k = in.keys();
        while (k.hasMoreElements())
        {
            Object key = k.nextElement();
            output.put(key, in.get(key));
        }

        return output;
    }
}
