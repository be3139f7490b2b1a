/*
 * Produces the package signature XML through the overridden SignatureBuilder hooks. getReferences
 * builds the single package object in a UTF-8 buffer: a Manifest holding a Reference for each
 * part, with the part's transforms and the digest of its transformed bytes, followed by a
 * SignatureTime property. writeReferences digests the canonical text of that object for the one
 * SignedInfo Reference, writeSignatureProperties writes KeyInfo from the certificate, and
 * writeReferenceList appends the object bytes themselves. Both consumers of the object buffer
 * reset its position to 0 before reading, so it can be read more than once in either order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import com.drarorel.tika.asp.words.internal.NativeCertificate;
import com.drarorel.tika.asp.words.internal.XmlWriter;

/**
 * Builds the signature of an Open Packaging Conventions package (an XPS document) as the package
 * digital signature layout has it: SignedInfo with one Reference, to the package object;
 * SignatureValue; KeyInfo with the signer's certificate; and the package object, which holds a
 * Manifest with a Reference (transforms and digest) for every signed part and the signing time
 * as a SignatureProperty.
 */
final class PlainSignatureBuilder extends SignatureBuilder {

    @Override
    ByteBuffer2 computeSignature(ReferenceList resolver, DigitalSignature digitalSignature) throws Exception {
        return buildSignatureData(resolver, digitalSignature, true);
    }

    /**
     * The signature of the references, with KeyInfo.
     */
    final ByteBuffer2 buildSignatureData(ReferenceList references, DigitalSignature signature) throws Exception {
        return computeSignature(references, signature);
    }

    /**
     * The one object of the signature, the package object: the Manifest of the parts and the
     * signing time (the sign time of the signature or, when it has none, the current time).
     */
    @Override
    protected ByteBuffer2[] getReferences(ReferenceList resolver, DigitalSignature digitalSignature) throws Exception {
        // This byte chooses both the digest algorithm in digestToBase64 and the DigestMethod URI
        // written by writeDigest, so the two always agree.
        byte algorithm = com.drarorel.tika.asp.words.internal.CryptoUtil.toCryptoAlgorithm(digitalSignature.getSignatureProvider());
        DateValue signTime = digitalSignature.getSignTimeToken();
        // A missing token and one equal to MIN_VALUE both count as having no sign time, and the
        // current time is used instead.
        if (signTime == null || DateValue.areEqual(signTime, DateValue.MIN_VALUE))
            signTime = DateValue.now();

        XmlWriter writer = new XmlWriter(new ByteBuffer2(), Encodings.getUtf8(), false);
        writer.startInlineElement("Object");
        writer.writeAttribute("Id", PACKAGE_OBJECT_ID);
        writer.writeAttribute("xmlns:mdssi", MDSSI_NAMESPACE);

        writer.writeStartElement("Manifest");
        for (SignatureReference reference : resolver) {
            // Each part is exported through the resolver and run through its own transforms before
            // digesting. The digest therefore covers the transformed bytes, and writing the same
            // transforms below lets a verifier repeat them.
            ByteBuffer2 data = reference.getTransforms().applyTransforms(resolver.export(reference));
            writer.writeStartElement("Reference");
            writer.writeAttribute("URI", reference.getUri());
            // An empty transform list writes no Transforms element at all, not an empty one.
            if (!reference.getTransforms().isEmpty()) {
                writer.writeStartElement("Transforms");
                for (Transform transform : reference.getTransforms())
                    transform.writeTo(writer);
                writer.closeElementNamed("Transforms");
            }
            writeDigest(writer, digestToBase64(data, algorithm), algorithm);
            writer.closeElementNamed("Reference");
        }
        writer.closeElementNamed("Manifest");

        writer.writeStartElement("SignatureProperties");
        writer.writeStartElement("SignatureProperty");
        writer.writeAttribute("Id", "idSignatureTime");
        // The Target must match getSignatureId(), "idPackageSignature", so that the time property
        // points at this signature.
        writer.writeAttribute("Target", "#" + getSignatureId());
        writer.writeStartElement("mdssi:SignatureTime");
        writer.writeElementString("mdssi:Format", "YYYY-MM-DDThh:mm:ssTZD");
        // The time is converted to UTC first, which is why a literal Z can be appended instead of
        // a zone offset.
        writer.writeElementString("mdssi:Value", signTime.toUniversalTime().format("yyyy-MM-dd'T'HH:mm:ss'Z'"));
        writer.closeElementNamed("mdssi:SignatureTime");
        writer.closeElementNamed("SignatureProperty");
        writer.closeElementNamed("SignatureProperties");

        writer.closeEmptyNamed("Object");
        writer.flush();
        // The stream is the ByteBuffer2 created for the writer above, so the cast holds; the array
        // always has exactly one element.
        return new ByteBuffer2[] {(ByteBuffer2) writer.getStream()};
    }

    /**
     * One Reference, to the package object, with the digest of its canonical form (the text
     * SignatureParser finds under its Id).
     */
    @Override
    protected void writeReferences(XmlWriter writer, ByteBuffer2[] references, ReferenceList resolver, byte algorithm)
            throws Exception {
        for (ByteBuffer2 object : references) {
            writer.writeStartElement("Reference");
            writer.writeAttribute("URI", "#" + PACKAGE_OBJECT_ID);
            writer.writeAttribute("Type", "http://www.w3.org/2000/09/xmldsig#Object");
            // The digest is taken over the canonicalized element text rather than the raw buffer,
            // so it matches the value a verifier recomputes for the "#idPackageObject" URI.
            writeDigest(writer, digestToBase64(canonicalObject(object), algorithm), algorithm);
            writer.closeElementNamed("Reference");
        }
    }

    /**
     * KeyInfo: the signer's certificate, DER encoded in Base64.
     */
    @Override
    protected void writeSignatureProperties(XmlWriter writer, DigitalSignature digitalSignature) throws Exception {
        // The certificate is checked before anything is written, so a failure never leaves a
        // partial KeyInfo in the output.
        NativeCertificate certificate = digitalSignature.getInternalHolder().nativeCertificate();
        if (certificate == null || certificate.getCertificate() == null)
            throw new IllegalStateException("The signature has no certificate to sign with.");

        writer.writeStartElement("KeyInfo");
        writer.writeStartElement("X509Data");
        writer.writeElementString("X509Certificate", NodeUtils.encodeBase64(certificate.getCertificate().getEncoded()));
        writer.closeElementNamed("X509Data");
        writer.closeElementNamed("KeyInfo");
    }

    /**
     * The package object, after KeyInfo.
     */
    @Override
    protected void writeReferenceList(XmlWriter writer, ByteBuffer2[] references) throws Exception {
        for (ByteBuffer2 object : references) {
            // Rewinds because the buffer was already read to its end when the digest was computed.
            object.setPosition(0);
            writer.writeStream(object, false);
        }
    }

    @Override
    protected String getSignatureId() {
        return "idPackageSignature";
    }

    /**
     * The canonical form of the package object as SignatureParser digests an internal reference:
     * the element text under the object's Id, canonicalized in the signature's default namespace.
     */
    private static ByteBuffer2 canonicalObject(ByteBuffer2 object) throws Exception {
        object.setPosition(0);
        InternalXmlReader reader = new InternalXmlReader(object);
        // The Id must be read from the element the reader starts on; any other Id leaves text null
        // and leads to the exception below.
        String text = PACKAGE_OBJECT_ID.equals(reader.getAttribute("Id", "")) ? reader.readElementText() : null;
        // Rewinds so that writeReferenceList later writes the object from its first byte.
        object.setPosition(0);
        if (text == null)
            throw new IllegalStateException("The package object has no Id.");

        C14nXmlWriter transform = new C14nXmlWriter();
        // Canonicalizing in the xmldsig namespace matches the context the object has once it is
        // placed inside the Signature element.
        transform.setDefaultNamespace("http://www.w3.org/2000/09/xmldsig#");
        return transform.apply(new ByteBuffer2(Encodings.getUtf8().getBytes(text)));
    }

    private static void writeDigest(XmlWriter writer, String digest, byte algorithm) {
        writer.writeStartElement("DigestMethod");
        // ECDSA is digested with SHA-256, the other algorithms with SHA-1 (see digestToBase64).
        writer.writeAttribute("Algorithm", algorithm == 2
                ? "http://www.w3.org/2001/04/xmlenc#sha256" : "http://www.w3.org/2000/09/xmldsig#sha1");
        // Closes DigestMethod so that DigestValue is written as its sibling, not as its child.
        writer.endElement();
        writer.writeElementString("DigestValue", digest);
    }

    /**
     * The same id is used as the object's Id, in the SignedInfo Reference URI and in the check in
     * canonicalObject, so it has to stay identical in all three places.
     */
    private static final String PACKAGE_OBJECT_ID = "idPackageObject";
    private static final String MDSSI_NAMESPACE = "http://schemas.openxmlformats.org/package/2006/digital-signature";
}
