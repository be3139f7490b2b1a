/*
 * Fills the hooks of SignatureBuilder for an ODF signature. getReferences renders the Object with
 * the dc:date property once. writeReferences digests every listed entry and then that Object.
 * writeSignatureProperties emits KeyInfo, and writeReferenceList writes the Object bytes out. All
 * Ids come from one random id per instance, so the properties Id, the Target that points at the
 * signature and the "#" reference URI stay in step only while one builder produces one signature.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import com.drarorel.tika.asp.words.internal.NativeCertificate;
import com.drarorel.tika.asp.words.internal.XmlWriter;

import java.util.UUID;

/**
 * Builds the Signature element of an ODF package (one entry of the document-signatures part):
 * SignedInfo with a Reference for every signed entry and one for the signature properties,
 * SignatureValue, KeyInfo with the signer's certificate, and an Object holding the signing date
 * (dc:date) as a SignatureProperty of this signature.
 * <p>
 * Entries are digested as they are stored, with no transforms, as SignatureParser verifies an
 * external reference that lists none.
 */
final class SignaturePropertiesBuilder extends SignatureBuilder {

    @Override
    ByteBuffer2 computeSignature(ReferenceList resolver, DigitalSignature digitalSignature) throws Exception {
        // Delegates to the shared builder, which drives the hooks below.
        return buildSignatureData(resolver, digitalSignature, true);
    }

    /**
     * The one object of the signature: the SignatureProperties with the signing date, the sign
     * time of the signature or, when it has none, the current time.
     */
    @Override
    protected ByteBuffer2[] getReferences(ReferenceList resolver, DigitalSignature digitalSignature) throws Exception {
        DateValue signTime = digitalSignature.getSignTimeToken();
        // A sign time equal to MIN_VALUE is treated as unset, just like null.
        if (signTime == null || DateValue.areEqual(signTime, DateValue.MIN_VALUE))
            signTime = DateValue.now();

        XmlWriter writer = new XmlWriter(new ByteBuffer2(), Encodings.getUtf8(), false);
        writer.startInlineElement("Object");
        writer.writeStartElement("SignatureProperties");
        writer.writeStartElement("SignatureProperty");
        writer.writeAttribute("Id", getPropertiesId());
        // Binds the property to this signature through the same id that getSignatureId returns.
        writer.writeAttribute("Target", "#" + getSignatureId());
        writer.writeStartElement("dc:date");
        writer.writeAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
        // The date is written without any zone or offset suffix.
        writer.writeText(signTime.format("yyyy-MM-dd'T'HH:mm:ss"));
        writer.closeElementNamed("dc:date");
        writer.closeElementNamed("SignatureProperty");
        writer.closeElementNamed("SignatureProperties");
        writer.closeEmptyNamed("Object");
        writer.flush();
        // The array always holds exactly one buffer, so the loops in writeReferences and
        // writeReferenceList each handle one object.
        return new ByteBuffer2[] {(ByteBuffer2) writer.getStream()};
    }

    /**
     * A Reference for each entry of the list, by its name, with the digest of its stored bytes;
     * then one for the signature properties, by their Id, with the digest of their canonical form
     * (the text SignatureParser finds under that Id).
     */
    @Override
    protected void writeReferences(XmlWriter writer, ByteBuffer2[] references, ReferenceList resolver, byte algorithm)
            throws Exception {
        for (SignatureReference reference : resolver) {
            ByteBuffer2 data = resolver.export(reference);
            // The digest must cover the whole entry, so the exported buffer is rewound before it
            // is read.
            data.setPosition(0);
            writeReference(writer, reference.getUri(), digestToBase64(data, algorithm), algorithm);
        }

        for (ByteBuffer2 object : references) {
            // Every object gets the same "#" properties URI. The digest is taken over the
            // canonical text found under that Id, not over the raw Object bytes.
            writeReference(writer, "#" + getPropertiesId(), digestToBase64(canonicalProperties(object), algorithm), algorithm);
        }
    }

    /**
     * KeyInfo: the signer's certificate, DER encoded in Base64.
     */
    @Override
    protected void writeSignatureProperties(XmlWriter writer, DigitalSignature digitalSignature) throws Exception {
        // Fails before anything is written to KeyInfo, so the output never holds an empty
        // X509Data.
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
     * The objects, after KeyInfo, each from its start.
     */
    @Override
    protected void writeReferenceList(XmlWriter writer, ByteBuffer2[] references) throws Exception {
        for (ByteBuffer2 object : references) {
            // Rewound because canonicalProperties and the digest step have read this buffer
            // earlier.
            object.setPosition(0);
            writer.writeStream(object, false);
        }
    }

    @Override
    protected String getSignatureId() {
        return "ID_" + id;
    }

    private String getPropertiesId() {
        return "ID_" + id + "_Properties";
    }

    /**
     * The canonical form of the signature properties as SignatureParser digests an internal
     * reference: the element text found under the properties' Id, canonicalized in the
     * signature's default namespace.
     */
    private ByteBuffer2 canonicalProperties(ByteBuffer2 object) throws Exception {
        // Read from the start, so the Id search sees the whole Object.
        object.setPosition(0);
        String text = null;
        InternalXmlReader reader = new InternalXmlReader(object);
        String localName = reader.getLocalName();
        // The search stops at the first element whose Id matches the properties Id, and later
        // matches are ignored.
        while (text == null && reader.moveToElement(localName)) {
            if (getPropertiesId().equals(reader.getAttribute("Id", "")))
                text = reader.readElementText();
        }
        // Rewound whether or not a match was found, so the buffer is ready for writeReferenceList.
        object.setPosition(0);
        if (text == null)
            throw new IllegalStateException("The signature properties have no element with their Id.");

        C14nXmlWriter transform = new C14nXmlWriter();
        transform.setDefaultNamespace("http://www.w3.org/2000/09/xmldsig#");
        // The text found above is encoded as UTF-8 and canonicalized.
        return transform.apply(new ByteBuffer2(Encodings.getUtf8().getBytes(text)));
    }

    private static void writeReference(XmlWriter writer, String uri, String digest, byte algorithm) {
        writer.writeStartElement("Reference");
        writer.writeAttribute("URI", uri);
        writer.writeStartElement("DigestMethod");
        // ECDSA is digested with SHA-256, the other algorithms with SHA-1 (see digestToBase64).
        writer.writeAttribute("Algorithm", algorithm == 2
                ? "http://www.w3.org/2001/04/xmlenc#sha256" : "http://www.w3.org/2000/09/xmldsig#sha1");
        writer.endElement();
        writer.writeElementString("DigestValue", digest);
        writer.closeElementNamed("Reference");
    }

    /**
     * 32 upper-case hex digits from a random UUID with its hyphens removed. The value is fixed for
     * each instance, so every Id this builder writes shares it.
     */
    private final String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
}
