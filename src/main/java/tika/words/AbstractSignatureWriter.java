/*
 * Assembles an XML-DSig Signature element into a fresh buffer and leaves subclasses to supply the
 * signed objects, the Reference list, the KeyInfo, the Object output and the Signature Id.
 * buildSignature runs in a fixed order. The subclass objects come first, SignedInfo is built from
 * their digests, the signature value is computed over the canonicalized SignedInfo, and KeyInfo
 * and the objects are appended last. The algorithm byte read from the certificate selects both the
 * SignatureMethod URI and the digest used for every Reference.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FipsMode;
import tika.words.internal.XmlWriter;
import tika.words.internal.XmlWriterOptions;

abstract class AbstractSignatureWriter
{
    abstract ByteBuffer2 createSignature(ReferenceList references, DigitalSignature signature) throws Exception;
    
    protected final ByteBuffer2 buildSignature(ReferenceList references, DigitalSignature signature, boolean requiresKeyInfo) throws Exception
    {
        // Objects must exist before SignedInfo because writeReferences digests them. The same
        // array is later passed to writeObjects, so the emitted Objects are the ones that were
        // digested.
        ByteBuffer2[] objects = buildObjects(references, signature);
        ByteBuffer2 signedInfo = buildSignedInfo(objects, references, FipsMode.getAlgorithm(signature.getCertificate()));
        XmlWriter writer = new XmlWriter(new ByteBuffer2(), new XmlWriterOptions(false), false);
        writer.startRootElement("Signature");
        writer.writeAttribute3("xmlns", "http://www.w3.org/2000/09/xmldsig#");
        // The Id comes from the subclass, so Target attributes written inside the objects can
        // point back at this Signature.
        writer.writeAttribute3("Id", getSignatureId());
        writeElement(writer, signedInfo);
        // This must run after SignedInfo is complete, because the value is a signature over that
        // buffer and any later change to SignedInfo would invalidate it.
        writeSignatureValue(writer, signedInfo, signature);
        if (requiresKeyInfo)
        {
            writeKeyInfo(writer, signature);
        }
        writeObjects(writer, objects);
        writer.endRawElementNamed("Signature");
        writer.flush();
        return (ByteBuffer2)writer.getBaseStream();
    }
    
    protected static String computeDigest(ByteBuffer2 data, byte algorithm) throws Exception
    {
        // Algorithm 2, the ECDSA-SHA256 case in getSignatureMethodUri, selects digest index 3, and
        // every other value selects 1. The raw hash is returned as Base64 text ready for a
        // DigestValue element.
        int n = (algorithm == 2) ? 3 : 1;
        byte[] hash = CollectionUtil.digest(FipsMode.getDigestAlgorithm(n), data.getBytes());
        return CollectionUtil.encodeBase64(hash);
    }
    
    protected static void writeTransforms(XmlWriter writer)
    {
        writer.startElement("Transforms");
        XmlCanonicalizer canonicalizer = new XmlCanonicalizer();
        canonicalizer.writeTo(writer);
        writer.endElementNamed("Transforms");
    }
    
    protected abstract ByteBuffer2[] buildObjects(ReferenceList references, DigitalSignature signature) throws Exception;
    
    protected abstract void writeReferences(XmlWriter writer, ByteBuffer2[] objects, ReferenceList references, byte algorithm) throws Exception;
    
    protected abstract void writeKeyInfo(XmlWriter writer, DigitalSignature signature) throws Exception;
    
    protected abstract void writeObjects(XmlWriter writer, ByteBuffer2[] objects) throws Exception;
    
    protected abstract String getSignatureId();
    
    /**
     * SignedInfo is written into its own buffer rather than into the Signature writer, because its
     * bytes are needed twice: copied into the output and signed.
     */
    private ByteBuffer2 buildSignedInfo(ByteBuffer2[] objects, ReferenceList references, byte algorithm) throws Exception
    {
        XmlWriter writer = new XmlWriter(new ByteBuffer2(), new XmlWriterOptions(false), false);
        writer.startElement("SignedInfo");
        writer.startElement("CanonicalizationMethod");
        writer.writeAttribute3("Algorithm", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        writer.endElement();
        writer.startElement("SignatureMethod");
        writer.writeAttribute3("Algorithm", getSignatureMethodUri(algorithm));
        writer.endElement();
        writeReferences(writer, objects, references, algorithm);
        writer.endElementNamed("SignedInfo");
        writer.flush();
        return (ByteBuffer2)writer.getBaseStream();
    }
    
    private static String getSignatureMethodUri(byte algorithm)
    {
        switch (algorithm)
        {
            case 1:
            {
                return "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
            }
            case 2:
            {
                return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";
            }
            case 0:
            {
                return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
            }
            default:
            {
                // Any algorithm byte other than 0, 1 or 2 stops signing here instead of emitting
                // an unknown method URI.
                throw new IllegalStateException("Unexpected CryptoAlgorithm value.");
            }
        }
    }
    
    private static void writeElement(XmlWriter writer, ByteBuffer2 signedInfo) throws Exception
    {
        // Rewinds to the start so writeStream copies the whole SignedInfo, not just the bytes
        // after wherever the position was left.
        signedInfo.setPosition(0L);
        writer.writeStream(signedInfo, false);
    }
    
    private static void writeSignatureValue(XmlWriter writer, ByteBuffer2 signedInfo, DigitalSignature signature) throws Exception
    {
        writer.startElement("SignatureValue");
        // The Base64 text is written raw without escaping, which is harmless because the Base64
        // alphabet contains no XML special characters.
        writer.writeRaw(computeSignatureValue(signedInfo, signature));
        writer.endElement();
    }
    
    private static String computeSignatureValue(ByteBuffer2 signedInfo, DigitalSignature signature) throws Exception
    {
        int keyLength = FipsMode.getKeyLength(signature.getCertificate());
        XmlCanonicalizer canonicalizer = new XmlCanonicalizer();
        // SignedInfo was written without its own xmlns. Giving the canonicalizer the xmldsig
        // default namespace makes the signed bytes match the element as it sits inside Signature,
        // which declares that namespace.
        canonicalizer.setDefaultNamespace("http://www.w3.org/2000/09/xmldsig#");
        byte[] canonical = canonicalizer.canonicalize(signedInfo).getBytes();
        byte[] signatureBytes = FipsMode.sign(signature.getCertificate(), canonical, keyLength);
        return CollectionUtil.encodeBase64(signatureBytes);
    }
}
