/*
 * Signs a package in the layout that keeps signature parts under /_xmlsignatures, filling in the
 * hooks of PackageSignatureWriterBase and producing signature bytes with OfficeSignatureBuilder.
 * Each relationships part gets a reference whose relationship transform selects individual
 * relationships by Id, followed by canonical XML. Parts for content types, document properties,
 * signatures and the origin are left out of the signed set. No certificate part name is provided,
 * and asking for one throws.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class XmlSignatureWriter extends PackageSignatureWriterBase
{
    XmlSignatureWriter(final com.drarorel.tika.asp.words.internal.OpcDocument pkg) {
        super(pkg, true);
    }
    
    @Override
    protected final void writeRelationships(final com.drarorel.tika.asp.words.internal.OpcDocument pkg, final com.drarorel.tika.asp.words.internal.PartHandle part, final ReferenceList references) {
        final String partName = com.drarorel.tika.asp.words.internal.NodeUtils.getRelationshipPartName((part == null) ? "" : part.getName());
        final SignatureReference reference = new SignatureReference(partName, "application/vnd.openxmlformats-package.relationships+xml");
        // Unlike PackageSignatureWriter, this adds the reference whether or not any relationship
        // is selected.
        references.add(reference);
        final RelationshipsPartTransformer transform = (RelationshipsPartTransformer)Transform.createTransform("http://schemas.openxmlformats.org/package/2006/RelationshipTransform");
        reference.getTransforms().add(transform);
        final com.drarorel.tika.asp.words.internal.Relationships rs = (part == null) ? pkg.getRootRelationships() : part.getRelationships();
        for (final com.drarorel.tika.asp.words.internal.Relationship r : rs) {
            final com.drarorel.tika.asp.words.internal.Relationship r2 = r;
            if (r2.isExternal()) {
                continue;
            }
            // Root targets are made absolute by prefixing a slash, and targets that are
            // signature-related are skipped.
            if (isSignatureRelatedPart((part == null) ? pkg.getPart(com.drarorel.tika.asp.words.internal.MessageFormatter.format("/{0}", r2.getTarget())) : pkg.getPart(part.resolveTarget(r2)))) {
                continue;
            }
            // Selection is by Id, so only these exact relationships are covered, not every
            // relationship of the same type.
            transform.addSourceId(r2.getId());
        }
        // Added after the relationship transform, so canonicalization applies to the filtered
        // relationships part.
        reference.getTransforms().add(Transform.createTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315"));
    }
    
    @Override
    protected final String getOriginPartName() {
        return "/_xmlsignatures/origin.sigs";
    }
    
    @Override
    protected final String nextSignaturePartName(final com.drarorel.tika.asp.words.internal.OpcDocument pkg) {
        int num;
        for (num = 1; pkg.getPart(com.drarorel.tika.asp.words.internal.MessageFormatter.format("/_xmlsignatures/sig{0}.xml", new Object[] { num })) != null; ++num) {}
        // The probe checks full paths, and the returned name is the same full path. For example,
        // with /_xmlsignatures/sig1.xml present this returns "/_xmlsignatures/sig2.xml".
        return com.drarorel.tika.asp.words.internal.MessageFormatter.format("/_xmlsignatures/sig{0}.xml", new Object[] { num });
    }
    
    @Override
    protected final String nextCertificatePartName(final com.drarorel.tika.asp.words.internal.OpcDocument pkg) {
        // This writer names no certificate part, so any call throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Should not be called.");
    }
    
    @Override
    protected final com.drarorel.tika.asp.words.internal.ByteBuffer2 createSignatureWriter(final ReferenceList references, final DigitalSignature signature) throws Exception {
        return new OfficeSignatureBuilder().buildSignatureData(references, signature);
    }
    
    @Override
    protected final boolean isSignatureRelatedPart(final com.drarorel.tika.asp.words.internal.PartHandle part) {
        // Unlike PackageSignatureWriter, this filter does not exclude certificate content types or
        // /Annotations.xml.
        return XmlSignatureWriter.ignoredPartNames.contains(part.getName()) || "application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml".equals(part.getContentType()) || "application/vnd.openxmlformats-package.digital-signature-origin".equals(part.getContentType());
    }
    
    private static ArrayList<String> ignoredPartNames;
    
    static {
        // Built once when the class loads; after that the list is only read.
        XmlSignatureWriter.ignoredPartNames = new ArrayList<String>();
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(XmlSignatureWriter.ignoredPartNames, "/[Content_Types].xml");
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(XmlSignatureWriter.ignoredPartNames, "/docProps/app.xml");
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(XmlSignatureWriter.ignoredPartNames, "/docProps/core.xml");
    }
}
