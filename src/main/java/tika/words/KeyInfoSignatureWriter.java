/*
 * Supplies KeyInfo and Object handling for signature formats whose objects are complete Object
 * elements. Each object buffer yields one Reference in SignedInfo, in array order, and is then
 * copied verbatim into the Signature in that same order, so References and Objects line up. A
 * Reference URI is "#" plus the object's Id attribute, and its digest covers the canonicalized
 * object unless a SignedProperties text is found. KeyInfo carries an RSA or DSA key value followed
 * by the Base64 certificate, and the Signature Id is fixed.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.BinaryBlocks;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FipsMode;
import tika.words.internal.RsaKey;
import tika.words.internal.SigningCertificate;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;
import tika.words.internal.MessageFormatter;
import tika.words.internal.XmlReader;
import tika.words.internal.XmlWriter;

abstract class KeyInfoSignatureWriter extends AbstractSignatureWriter
{
    
    @Override
    protected final void writeObjects(XmlWriter writer, ByteBuffer2[] objects) throws Exception
    {
        for (ByteBuffer2 object : objects)
        {
            // Rewinds each buffer so it is copied in full, since the same buffers were already
            // read when their digests were computed.
            object.setPosition(0L);
            writer.writeStream(object, false);
        }
    }
    
    @Override
    protected final void writeKeyInfo(XmlWriter writer, DigitalSignature signature) throws Exception
    {
        writer.startElement("KeyInfo");
        // KeyValue is written before X509Data. For key type 2 nothing is written at this step, and
        // only the certificate identifies the key.
        writeKeyValue(writer, signature.getCertificate());
        writer.startElement("X509Data");
        writer.writeElement("X509Certificate", CollectionUtil.encodeBase64(FipsMode.getEncoded(signature.getCertificate())));
        writer.endElement();
        writer.endElementNamed("KeyInfo");
    }
    
    private static void writeKeyValue(XmlWriter writer, SigningCertificate c)
    {
        byte algorithm;
        // key type 2 gets no KeyValue element
        if ((algorithm = FipsMode.getKeyType(c)) == 2)
        {
            return;
        }
        writer.startElement("KeyValue");
        // Key type 1 gets DSAKeyValue, and every other type that reaches this point gets
        // RSAKeyValue.
        if (algorithm == 1)
        {
            writeDsaKeyValue(writer, c);
        }
        else
        {
            writeRsaKeyValue(writer, c);
        }
        writer.endElementNamed("KeyValue");
    }
    
    private static void writeDsaKeyValue(XmlWriter writer, SigningCertificate c)
    {
        BinaryBlocks dsaKey = FipsMode.getDsaKey(c);
        writer.startElement("DSAKeyValue");
        // P, Q, G and Y are taken from the four blocks in that order, each Base64-encoded.
        writer.writeElement("P", CollectionUtil.encodeBase64(dsaKey.getPrimary()));
        writer.writeElement("Q", CollectionUtil.encodeBase64(dsaKey.getSecondary()));
        writer.writeElement("G", CollectionUtil.encodeBase64(dsaKey.getTertiary()));
        writer.writeElement("Y", CollectionUtil.encodeBase64(dsaKey.getQuaternary()));
        writer.endElement();
    }
    
    private static void writeRsaKeyValue(XmlWriter writer, SigningCertificate c)
    {
        RsaKey rsaKey = FipsMode.getRsaKey(c);
        writer.startElement("RSAKeyValue");
        writer.writeElement("Modulus", CollectionUtil.encodeBase64(rsaKey.getModulus().toByteArray()));
        writer.writeElement("Exponent", CollectionUtil.encodeBase64(rsaKey.getExponent().toByteArray()));
        writer.endElement();
    }
    
    @Override
    protected final void writeReferences(XmlWriter writer, ByteBuffer2[] objects, ReferenceList references, byte algorithm) throws Exception
    {
        for (ByteBuffer2 object : objects)
        {
            writeReference(writer, object, algorithm);
        }
    }
    
    @Override
    protected final String getSignatureId()
    {
        // This must stay equal to the "#idPackageSignature" Target that subclasses such as
        // OfficeSignatureFormat write into their objects.
        return "idPackageSignature";
    }
    
    private static void writeReference(XmlWriter writer, ByteBuffer2 object, byte algorithm) throws Exception
    {
        // For example, an object whose root carries Id="idPackageObject" gets the URI
        // "#idPackageObject".
        String uri = MessageFormatter.format("#{0}", findObjectId(object));
        String digestSource = findSignedPropertiesId(object);
        // when the object holds SignedProperties, only that part is digested
        ByteBuffer2 digestInput = object;
        if (StringUtil.isNotBlank(digestSource))
        {
            digestInput = new ByteBuffer2(TextEncoding.getDefault().encode(digestSource));
        }
        // The object is canonicalized with the xmldsig default namespace so its digest matches how
        // it reads once embedded inside Signature.
        XmlCanonicalizer canonicalizer = new XmlCanonicalizer();
        canonicalizer.setDefaultNamespace("http://www.w3.org/2000/09/xmldsig#");
        writeDigestReference(writer,
                computeDigest(canonicalizer.canonicalize(digestInput), algorithm),
                uri,
                DigitalSignatureUtil.getDigestMethodUri(algorithm));
    }
    
    private static String findObjectId(ByteBuffer2 object) throws Exception
    {
        XmlReader xmlReader = new XmlReader(object);
        // Moves the reader onto the first element so its attributes can be read. The root's Id
        // wins over any Id on a later Object.
        xmlReader.getLocalName();
        String id;
        if ((id = xmlReader.getAttribute("Id", null)) != null)
        {
            return id;
        }
        while (xmlReader.advanceTo("Object"))
        {
            
            if ((id = xmlReader.getAttribute("Id", null)) != null)
            {
                return id;
            }
        }
        
        // If no Object carries an Id, null is returned to writeReference.
        return null;
    }
    
    private static String findSignedPropertiesId(ByteBuffer2 object) throws Exception
    {
        XmlReader reader = new XmlReader(object);
        reader.getLocalName();
        while (reader.advanceTo("Object"))
        {
            
            // At each position advanceTo reaches, a local name of SignedProperties makes its
            // element text the result. Otherwise the method returns null, and writeReference
            // digests the whole object.
            if ("SignedProperties".equals(reader.getLocalName()))
            {
                return reader.getElementText();
            }
        }
        
        return null;
    }
    
    private static void writeDigestReference(XmlWriter writer, String digest, String uri, String digestMethodUri)
    {
        writer.startElement("Reference");
        // Only the exact URI "#idSignedProperties" gets the ETSI SignedProperties Type and a
        // Transforms element. For example, "#idOfficeObject" gets the xmldsig Object Type and no
        // Transforms.
        boolean flag = "#idSignedProperties".equals(uri);
        writer.writeAttribute3("Type",
                flag ? "http://uri.etsi.org/01903#SignedProperties" : "http://www.w3.org/2000/09/xmldsig#Object");
        writer.writeAttribute3("URI", uri);
        if (flag)
        {
            writeTransforms(writer);
        }
        writer.startElement("DigestMethod");
        writer.writeAttribute3("Algorithm", digestMethodUri);
        writer.endElement();
        writer.writeElement("DigestValue", digest);
        writer.endElementNamed("Reference");
    }
}
