/*
 * Produces the XML signature of an Office document by reusing a PlainSignatureBuilder for
 * everything the package signature needs and adding one Office object of its own. getReferences
 * asks that builder for its objects and appends the Office object as the last entry.
 * writeReferences splits the same array again: it passes all but the last entry back to the
 * builder and digests the last one here. writeReferenceList then writes every object into the
 * signature in array order. Both objects carry the builder's signature Id, so the Office object's
 * Target and the package signing time point at the same Signature element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import com.drarorel.tika.asp.words.internal.XmlWriter;

/**
 * Builds the signature of an Office document (the _xmlsignatures layout of DOC and DOCX): the
 * package signature PlainSignatureBuilder writes (SignedInfo, SignatureValue, KeyInfo and the
 * package object with the Manifest of the signed parts and the signing time), plus the Office
 * object, which holds the SignatureInfoV1 details SignatureParser reads back (setup id, comments,
 * signature type, image and provider id). SignedInfo references both objects.
 */
final class OfficeSignatureBuilder extends SignatureBuilder {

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
     * The package object first, then the Office object.
     */
    @Override
    protected ByteBuffer2[] getReferences(ReferenceList resolver, DigitalSignature digitalSignature) throws Exception {
        ByteBuffer2[] packageObjects = packageBuilder.getReferences(resolver, digitalSignature);
        // One slot more than the package objects, so the Office object always lands at the last
        // index, where writeReferences expects it and where it is written last.
        ByteBuffer2[] objects = new ByteBuffer2[packageObjects.length + 1];
        System.arraycopy(packageObjects, 0, objects, 0, packageObjects.length);
        objects[packageObjects.length] = buildOfficeObject(digitalSignature);
        return objects;
    }

    /**
     * The Reference of the package object as PlainSignatureBuilder writes it, then one to the
     * Office object with the digest of its canonical form.
     */
    @Override
    protected void writeReferences(XmlWriter writer, ByteBuffer2[] references, ReferenceList resolver, byte algorithm)
            throws Exception {
        // Everything but the last entry belongs to the package builder; the array must hold at
        // least the Office object, since an empty one gives a negative length here.
        ByteBuffer2[] packageObjects = new ByteBuffer2[references.length - 1];
        System.arraycopy(references, 0, packageObjects, 0, packageObjects.length);
        packageBuilder.writeReferences(writer, packageObjects, resolver, algorithm);

        ByteBuffer2 officeObject = references[references.length - 1];
        writer.writeStartElement("Reference");
        writer.writeAttribute("URI", "#" + OFFICE_OBJECT_ID);
        writer.writeAttribute("Type", "http://www.w3.org/2000/09/xmldsig#Object");
        writer.writeStartElement("DigestMethod");
        // ECDSA is digested with SHA-256, the other algorithms with SHA-1 (see digestToBase64).
        writer.writeAttribute("Algorithm", algorithm == 2
                ? "http://www.w3.org/2001/04/xmlenc#sha256" : "http://www.w3.org/2000/09/xmldsig#sha1");
        writer.endElement();
        // The digest covers the canonical form rather than the raw buffer bytes, so it matches a
        // verifier that canonicalizes the referenced Object before digesting it.
        writer.writeElementString("DigestValue", digestToBase64(canonicalObject(officeObject), algorithm));
        writer.closeElementNamed("Reference");
    }

    /**
     * KeyInfo with the signer's certificate.
     */
    @Override
    protected void writeSignatureProperties(XmlWriter writer, DigitalSignature digitalSignature) throws Exception {
        packageBuilder.writeSignatureProperties(writer, digitalSignature);
    }

    @Override
    protected void writeReferenceList(XmlWriter writer, ByteBuffer2[] references) throws Exception {
        for (ByteBuffer2 object : references) {
            // Each buffer is rewound first so its whole content is written, whatever position
            // earlier reads left it at.
            object.setPosition(0);
            writer.writeStream(object, false);
        }
    }

    /**
     * The same Id as the package signature, which the signing time of the package object targets.
     */
    @Override
    protected String getSignatureId() {
        return packageBuilder.getSignatureId();
    }

    private ByteBuffer2 buildOfficeObject(DigitalSignature signature) throws Exception {
        // The object is written into a fresh UTF-8 buffer of its own, which becomes one entry of
        // the reference array.
        XmlWriter writer = new XmlWriter(new ByteBuffer2(), Encodings.getUtf8(), false);
        writer.startInlineElement("Object");
        writer.writeAttribute("Id", OFFICE_OBJECT_ID);
        writer.writeStartElement("SignatureProperties");
        writer.writeStartElement("SignatureProperty");
        writer.writeAttribute("Id", "idOfficeV1Details");
        // The Target is the Id the package builder gives the Signature element, so these details
        // attach to this signature.
        writer.writeAttribute("Target", "#" + getSignatureId());
        writer.writeStartElement("SignatureInfoV1");
        writer.writeAttribute("xmlns", "http://schemas.microsoft.com/office/2006/digsig");
        writer.writeElementString("SetupID", formatId(signature.getSignatureId()));
        // Only the image, comments, type and the two ids vary; the signature text is always empty.
        writer.writeElementString("SignatureText", "");
        byte[] image = signature.getImageBytes();
        writer.writeElementString("SignatureImage", image == null ? "" : NodeUtils.encodeBase64(image));
        writer.writeElementString("SignatureComments", signature.getComments() == null ? "" : signature.getComments());
        // A signature line gives type 2 and any other signature gives type 1; a missing image or
        // comment is written as an empty element rather than left out.
        writer.writeElementString("SignatureType", signature.isSignatureLine() ? "2" : "1");
        writer.writeElementString("SignatureProviderId", formatId(signature.getSignatureParentId()));
        writer.closeElementNamed("SignatureInfoV1");
        writer.closeElementNamed("SignatureProperty");
        writer.closeElementNamed("SignatureProperties");
        writer.closeEmptyNamed("Object");
        writer.flush();
        // The cast holds because the writer was created on a ByteBuffer2 above.
        return (ByteBuffer2) writer.getStream();
    }

    /** An id in braces; a missing id is written as the empty id. */
    private static String formatId(ClassId id) {
        return (id == null ? ClassId.EMPTY : id).format("B");
    }

    /**
     * The canonical form of the Office object as SignatureParser digests an internal reference:
     * the element text under the object's Id, canonicalized in the signature's default namespace.
     */
    private static ByteBuffer2 canonicalObject(ByteBuffer2 object) throws Exception {
        object.setPosition(0);
        InternalXmlReader reader = new InternalXmlReader(object);
        // The element text is taken only when the Id attribute the reader finds at its start
        // equals OFFICE_OBJECT_ID; otherwise the method throws below, after the buffer is rewound
        // for the next reader.
        String text = OFFICE_OBJECT_ID.equals(reader.getAttribute("Id", "")) ? reader.readElementText() : null;
        object.setPosition(0);
        if (text == null)
            throw new IllegalStateException("The Office object has no Id.");

        C14nXmlWriter transform = new C14nXmlWriter();
        // The Object is written without a namespace declaration, so the xmldsig namespace is given
        // as the default to canonicalize it as it stands inside the Signature element.
        transform.setDefaultNamespace("http://www.w3.org/2000/09/xmldsig#");
        return transform.apply(new ByteBuffer2(Encodings.getUtf8().getBytes(text)));
    }

    /**
     * One builder serves this instance for the package objects, KeyInfo and the signature Id, so
     * all parts of the signature agree.
     */
    private final PlainSignatureBuilder packageBuilder = new PlainSignatureBuilder();

    private static final String OFFICE_OBJECT_ID = "idOfficeObject";
}
