/*
 * Assembles an XML-DSig Signature element in an in-memory buffer and leaves the subclass to supply
 * the signed references, their Reference elements, the optional properties, the reference list and
 * the Id. buildSignatureData fixes the order: it computes the references, builds SignedInfo from
 * them and the chosen crypto algorithm, and then writes Signature with SignedInfo copied verbatim.
 * After that come a SignatureValue signed over SignedInfo's canonical form, the optional
 * properties and finally the reference list. Each part is written by its own XmlWriter over a
 * fresh ByteBuffer2, so SignedInfo exists as complete bytes before it is embedded and signed. The
 * algorithm byte (0, 1 or 2) selects both the SignatureMethod URI and, through digestToBase64, the
 * digest used for references.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.CryptoUtil;
import com.drarorel.tika.asp.words.internal.DigestUtil;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.XmlWriter;
import com.drarorel.tika.asp.words.internal.Encodings;

/// <summary>
/// Base class for signer implementations.
/// </summary>
abstract class SignatureBuilder {

    /// <summary>
    /// Computes signature data.
    /// </summary>
    abstract ByteBuffer2 computeSignature(ReferenceList resolver, DigitalSignature digitalSignature)
            throws Exception;

    /// <summary>
    /// Builds Signature element, optionally including signature properties.
    /// </summary>
    protected final ByteBuffer2 buildSignatureData(ReferenceList resolver, DigitalSignature digitalSignature,
                                                    boolean writeProperties)
            throws Exception {
        // Build references.
        ByteBuffer2[] references = getReferences(resolver, digitalSignature);

        // Build signed info.
        ByteBuffer2 signedInfo = buildSignedInfo(references, resolver,
                CryptoUtil.toCryptoAlgorithm(digitalSignature.getSignatureProvider()));

        // The outer Signature element gets its own writer and buffer; the buffer behind this
        // writer is what the method returns.
        XmlWriter writer = new XmlWriter(new ByteBuffer2(),
                Encodings.getUtf8(), false);
        writer.startInlineElement("Signature");
        // Only Signature declares the xmldsig namespace, and the nested SignedInfo inherits it;
        // this is why computeSignatureValue canonicalizes with the same default namespace.
        writer.writeAttribute("xmlns", "http://www.w3.org/2000/09/xmldsig#");
        writer.writeAttribute("Id", getSignatureId());

        // SignedInfo is embedded first and then signed from the same buffer, so the embedded bytes
        // and the signed bytes differ only by canonicalization.
        writeDocumentObject(writer, signedInfo);
        writeSignatureValue(writer, signedInfo, digitalSignature);

        // With false, Signature holds only SignedInfo, SignatureValue and the reference list; with
        // true, the properties go between the value and the list.
        if (writeProperties) {
            writeSignatureProperties(writer, digitalSignature);
        }

        writeReferenceList(writer, references);

        writer.closeEmptyNamed("Signature");
        // Flushing before getStream makes sure all buffered output has reached the ByteBuffer2
        // handed back to the caller.
        writer.flush();
        return (ByteBuffer2) writer.getStream();
    }

    /// <summary>
    /// Computes array of data objects that will be signed.
    /// </summary>
    protected abstract ByteBuffer2[] getReferences(ReferenceList resolver,
                                                    DigitalSignature digitalSignature)
            throws Exception;

    /// <summary>
    /// Generates Reference XML element.
    /// </summary>
    protected abstract void writeReferences(XmlWriter writer,
                                            ByteBuffer2[] references,
                                            ReferenceList resolver, byte algorithm)
            throws Exception;

    /// <summary>
    /// Generates signature properties element.
    /// </summary>
    protected abstract void writeSignatureProperties(XmlWriter writer,
                                                     DigitalSignature digitalSignature)
            throws Exception;

    /// <summary>
    /// Generates reference list XML element.
    /// </summary>
    protected abstract void writeReferenceList(XmlWriter writer, ByteBuffer2[] references)
            throws Exception;

    /// <summary>
    /// Returns signature ID.
    /// </summary>
    protected abstract String getSignatureId();

    /// <summary>
    /// Builds SignedInfo element.
    /// </summary>
    private ByteBuffer2 buildSignedInfo(ByteBuffer2[] data, ReferenceList resolver, byte algorithm)
            throws Exception {
        // SignedInfo is built on a separate buffer so that the finished bytes can be both copied
        // into Signature and signed.
        XmlWriter writer = new XmlWriter(new ByteBuffer2(),
                Encodings.getUtf8(), false);
        writer.writeStartElement("SignedInfo");
        writer.writeStartElement("CanonicalizationMethod");
        // Declares the canonicalization a verifier applies to SignedInfo before it checks
        // SignatureValue.
        writer.writeAttribute("Algorithm",
                "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        writer.endElement();

        writer.writeStartElement("SignatureMethod");
        writer.writeAttribute("Algorithm", getSignatureAlgorithmUri(algorithm));
        writer.endElement();
        // The subclass writes its Reference elements here, after SignatureMethod and inside
        // SignedInfo. It receives the same algorithm byte so its digests can follow it through
        // digestToBase64.
        writeReferences(writer, data, resolver, algorithm);
        writer.closeElementNamed("SignedInfo");

        writer.flush();
        return (ByteBuffer2) writer.getStream();
    }

    /// <summary>
    /// Returns signature algorithm URI.
    /// </summary>
    private static String getSignatureAlgorithmUri(byte algorithm) {
        // Maps the byte from CryptoUtil.toCryptoAlgorithm: 0 gives RSA-SHA1, 1 gives DSA-SHA1 and
        // 2 gives ECDSA-SHA256. Any other value throws, which aborts buildSignatureData before the
        // Signature element is started.
        switch (algorithm) {
            default:
                throw new IllegalStateException("Unexpected CryptoAlgorithm value.");

            case 0:
                return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";

            case 1:
                return "http://www.w3.org/2000/09/xmldsig#dsa-sha1";

            case 2:
                return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";

        }
    }

    /// <summary>
    /// Computes digest of the data and encodes it to Base-64 string.
    /// </summary>
    protected static String digestToBase64(ByteBuffer2 digestData, byte algorithm)
            throws Exception {
        // ECDSA (2) is digested with SHA-256 (3), other algorithms with SHA-1 (1).
        int hashAlgorithm = algorithm == 2 ? 3 : 1;
        // Example: algorithm 2 gives hash code 3, and the buffer's bytes are digested with that
        // algorithm; the raw digest bytes are then Base64-encoded so they can be embedded as text.
        byte[] digest = DigestUtil.computeDigest(CryptoUtil.getDigestAlgorithm(hashAlgorithm), digestData.toByteArray());
        return NodeUtils.encodeBase64(digest);
    }

    /// <summary>
    /// Adds Transforms element.
    /// </summary>
    protected static void writeTransforms(XmlWriter writer) {
        // The Transforms element holds one C14nXmlWriter transform, which writes its own element
        // into the open Transforms element.
        writer.writeStartElement("Transforms");
        // Transforms element
        C14nXmlWriter transform = new C14nXmlWriter();
        transform.writeTo(writer);
        writer.closeElementNamed("Transforms");
    }

    /// <summary>
    /// Writes document object (that is Signature for Manifest element and Manifest for SignedInfo element).
    /// </summary>
    private static void writeDocumentObject(XmlWriter writer, ByteBuffer2 data)
            throws Exception {
        // Rewinds the buffer so the whole SignedInfo is copied from its first byte, not from
        // wherever writing left the position.
        data.setPosition(0);
        writer.writeStream(data, false);
    }

    /// <summary>
    /// Signs data for SignatureValue Element.
    /// </summary>
    private static void writeSignatureValue(XmlWriter writer,
                                            ByteBuffer2 signedInfo,
                                            DigitalSignature digitalSignature) throws Exception {
        writer.writeStartElement("SignatureValue");
        // Written raw, because Base64 output contains no characters that need XML escaping.
        writer.writeRawString(computeSignatureValue(signedInfo, digitalSignature));
        writer.endElement();
    }

    /// <summary>
    /// Computes signature value from provided data.
    /// </summary>
    private static String computeSignatureValue(
            ByteBuffer2 data, DigitalSignature digitalSignature)
            throws Exception {
        // The hash code for signing comes from the provider, separately from the algorithm byte
        // that chose the SignatureMethod URI.
        int algorithm = CryptoUtil.getHashAlgorithmCode(digitalSignature.getSignatureProvider());
        C14nXmlWriter transform = new C14nXmlWriter();
        // SignedInfo was written without a namespace declaration. Setting the xmldsig default
        // namespace makes its canonical form match how it reads inside Signature, and
        // SignatureParser.canonicalHash uses the same setting when verifying.
        transform.setDefaultNamespace(
                "http://www.w3.org/2000/09/xmldsig#");
        byte[] buffer = transform.apply(data).toByteArray();
        // The provider signs the canonical SignedInfo bytes with the chosen hash, and only the
        // resulting signature bytes are Base64-encoded.
        byte[] signValue = CryptoUtil.signHash(digitalSignature.getSignatureProvider(), (buffer), algorithm);
        return NodeUtils.encodeBase64(signValue);
    }
}
