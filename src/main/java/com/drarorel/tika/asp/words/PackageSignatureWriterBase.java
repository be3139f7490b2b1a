/*
 * Subclasses supply part names, the test for signature-related parts, how relationships are
 * referenced and the builder of the signature bytes, and sign drives them in a fixed order. First
 * it gathers references over the package root and every ordinary part. Then it finds or creates
 * the origin part, adds a signature part under it and fills it from the subclass's buffer. Next it
 * adds an optional certificate part under the signature and flushes the package. The package and
 * the skip-certificate flag are set once in the constructor and shared by every call to sign.
 */
package com.drarorel.tika.asp.words;

/**
 * Shared signing flow. It collects references to every signable part and to its relationships,
 * then writes the origin, signature and optional certificate parts and flushes the package.
 */
abstract class PackageSignatureWriterBase
{
    /**
     * Used only when the package root has no origin relationship yet; otherwise the existing
     * origin part is kept whatever its name.
     */
    protected abstract String getOriginPartName();
    
    protected abstract String nextSignaturePartName(final com.drarorel.tika.asp.words.internal.OpcDocument p0);
    
    protected abstract String nextCertificatePartName(final com.drarorel.tika.asp.words.internal.OpcDocument p0);
    
    /**
     * Builds the signature data from the references that sign has collected. sign rewinds the
     * returned buffer itself, so it may be handed back at any position.
     */
    protected abstract com.drarorel.tika.asp.words.internal.ByteBuffer2 createSignatureWriter(final ReferenceList p0, final DigitalSignature p1) throws Exception;
    
    /**
     * Parts for which this returns true get neither a part reference nor a relationships
     * reference.
     */
    protected abstract boolean isSignatureRelatedPart(final com.drarorel.tika.asp.words.internal.PartHandle p0);
    
    /**
     * Called with a null part for the package-root relationships, and otherwise only for a part
     * that has at least one relationship.
     */
    protected abstract void writeRelationships(final com.drarorel.tika.asp.words.internal.OpcDocument p0, final com.drarorel.tika.asp.words.internal.PartHandle p1, final ReferenceList p2);
    
    protected PackageSignatureWriterBase(final com.drarorel.tika.asp.words.internal.OpcDocument pkg, final boolean skipCert) {
        this.signedPackage = pkg;
        this.skipCertificate = skipCert;
    }
    
    /**
     * References are collected before any new part is created, so the origin, signature and
     * certificate parts are never among them.
     */
    final void sign(final DigitalSignature signature) throws Exception {
        // The resolver works over the same package being signed, so the references resolve against
        // its current parts.
        final ReferenceList references = new ReferenceList(new PackagePartResolver(this.signedPackage));
        // Package-root relationships are referenced first, passing null as the part.
        this.writeRelationships(this.signedPackage, null, references);
        for (final com.drarorel.tika.asp.words.internal.PartHandle part : this.signedPackage.getParts()) {
            // Relationships parts are not referenced as plain parts. They are covered by the
            // relationship references built for their source part.
            if (this.isSignatureRelatedPart(part) || "application/vnd.openxmlformats-package.relationships+xml".equals(part.getContentType())) {
                continue;
            }
            // A part without relationships gets no relationships reference, only its own.
            if (part.getRelationships().getCount() > 0) {
                this.writeRelationships(this.signedPackage, part, references);
            }
            references.add(new SignatureReference(part.getName(), part.getContentType()));
        }
        final String originName = this.getOriginPartName();
        // An origin already related from the package root is reused, so repeated signing adds
        // further signatures under the same origin.
        final com.drarorel.tika.asp.words.internal.PartHandle origin = findOrCreateOriginPart(this.signedPackage, originName, "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin");
        // The name is probed before createPart, so the new signature takes the first unused
        // number.
        final String signatureName = this.nextSignaturePartName(this.signedPackage);
        final com.drarorel.tika.asp.words.internal.PartHandle signature2 = this.signedPackage.addPart(origin, signatureName, "application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml", "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature");
        // The builder runs only after the signature part exists, but the references it gets were
        // fixed before any new part was added.
        final com.drarorel.tika.asp.words.internal.ByteBuffer2 signatureWriter = this.createSignatureWriter(references, signature);
        // Rewinds so the copy starts at the beginning of the built data.
        signatureWriter.setPosition(0L);
        com.drarorel.tika.asp.words.internal.NodeUtils.copyStream(signatureWriter, signature2.getStream());
        if (!this.skipCertificate) {
            final String certName = this.nextCertificatePartName(this.signedPackage);
            // The certificate is related from the new signature part, not from the origin.
            final com.drarorel.tika.asp.words.internal.PartHandle cert = this.signedPackage.addPart(signature2, certName, "application/vnd.openxmlformats-package.digital-signature-certificate", "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate");
            // The certificate bytes are taken from the native certificate held by the signature
            // passed to sign.
            final byte[] certdata = com.drarorel.tika.asp.words.internal.CryptoUtils.getCertificateBytes(signature.getInternalHolder().nativeCertificate());
            cert.getStream().write(certdata,0,certdata.length);
        }
        // Runs only after every new part has been written.
        this.signedPackage.flush();
    }
    
    private static com.drarorel.tika.asp.words.internal.PartHandle findOrCreateOriginPart(final com.drarorel.tika.asp.words.internal.OpcDocument pkg, final String partName, final String relType) throws Exception {
        // A null source asks for the package-root relationship of relType. Only when there is none
        // is a new origin part added, related from the root with that same type.
        com.drarorel.tika.asp.words.internal.PartHandle originPart = pkg.getRelatedPart(null, relType);
        if (originPart == null) {
            originPart = pkg.addPart(null, partName, "application/vnd.openxmlformats-package.digital-signature-origin", relType);
        }
        return originPart;
    }
    
    private com.drarorel.tika.asp.words.internal.OpcDocument signedPackage;
    private boolean skipCertificate;
}
