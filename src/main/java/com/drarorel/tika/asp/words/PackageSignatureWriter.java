/*
 * Signs a package whose signature parts live under /package/services/digital-signature, filling in
 * the naming, reference and filtering hooks of PackageSignatureWriterBase. For each relationships
 * part it builds one reference that selects relationships by type through a relationship
 * transform, followed by canonical XML. Signature, origin and certificate parts, and a fixed set
 * of package-level parts, are left out of what gets signed. Signature and certificate files are
 * numbered by probing for the first free index, and the signature bytes come from
 * PlainSignatureBuilder.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

final class PackageSignatureWriter extends PackageSignatureWriterBase
{
    PackageSignatureWriter(com.drarorel.tika.asp.words.internal.OpcDocument pkg) {
        super(pkg, false);
    }

    @Override
    protected final void writeRelationships(com.drarorel.tika.asp.words.internal.OpcDocument pkg, com.drarorel.tika.asp.words.internal.PartHandle part, ReferenceList references) {
        int i = 0;
        // A null part stands for the package root, whose relationships part name is derived from
        // an empty part name.
        final String partName = com.drarorel.tika.asp.words.internal.NodeUtils.getRelationshipPartName((part == null) ? "" : part.getName());
        final SignatureReference reference = new SignatureReference(partName, "application/vnd.openxmlformats-package.relationships+xml");
        final RelationshipsPartTransformer transform = (RelationshipsPartTransformer)Transform.createTransform("http://schemas.openxmlformats.org/package/2006/RelationshipTransform");
        reference.getTransforms().add(transform);
        final com.drarorel.tika.asp.words.internal.Relationships rs = (part == null) ? pkg.getRootRelationships() : part.getRelationships();
        for (final com.drarorel.tika.asp.words.internal.Relationship r : rs) {
            final com.drarorel.tika.asp.words.internal.Relationship r2 = r;
            // Root targets are made absolute by prefixing a slash, so word/document.xml becomes
            // /word/document.xml. A target that resolves to no part counts as signature-related
            // and is skipped.
            if (!r2.isExternal() && !isSignatureRelatedPart((part == null) ? pkg.getPart(com.drarorel.tika.asp.words.internal.MessageFormatter.format("/{0}", r2.getTarget())) : pkg.getPart(part.resolveTarget(r2)))) {
                transform.addSourceType(r2.getRelationshipType());
                // Counts only the relationships kept by this loop; the types added below for fixed
                // documents and pages do not count.
                ++i;
            }
        }
        final com.drarorel.tika.asp.words.internal.XpsNamespaces xps = com.drarorel.tika.asp.words.internal.XpsNamespaces.create(false);
        final OoxmlNamespaces factory = new OoxmlNamespaces(false);
        // Fixed documents and fixed pages also get these relationship types added, whether or not
        // such relationships were found.
        if (part != null) {
            if ("application/vnd.ms-package.xps-fixeddocument+xml".equals(part.getContentType())) {
                transform.addSourceType(xps.getDocumentStructureRelType());
                transform.addSourceType(xps.getPrintTicketRelType());
            }
            else if ("application/vnd.ms-package.xps-fixedpage+xml".equals(part.getContentType())) {
                transform.addSourceType(factory.getFixedPageRelType());
            }
        }
        // Added after the relationship transform, so canonicalization applies to the filtered
        // relationships.
        reference.getTransforms().add(Transform.createTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315"));
        // The relationships part is only referenced when at least one relationship type was selected.
        if (i > 0) {
            references.add(reference);
        }
    }
    
    @Override
    protected final String getOriginPartName() {
        return "/package/services/digital-signature/origin.psdsor";
    }
    
    @Override
    protected final String nextSignaturePartName(final com.drarorel.tika.asp.words.internal.OpcDocument pkg) {
        int num;
        // Probes sig1, sig2 and so on, and stops at the first name with no part. With sig1 and
        // sig2 present the result is sig3, and a gap such as a missing sig1 is reused first.
        for (num = 1; pkg.getPart(com.drarorel.tika.asp.words.internal.MessageFormatter.format("/package/services/digital-signature/xml-signature/sig{0}.psdsxs", new Object[] { num })) != null; ++num) {}
        return com.drarorel.tika.asp.words.internal.MessageFormatter.format("/package/services/digital-signature/xml-signature/sig{0}.psdsxs", new Object[] { num });
    }
    
    @Override
    protected final com.drarorel.tika.asp.words.internal.ByteBuffer2 createSignatureWriter(final ReferenceList references, final DigitalSignature signature) throws Exception {
        return new PlainSignatureBuilder().buildSignatureData(references, signature);
    }
    
    @Override
    protected final String nextCertificatePartName(final com.drarorel.tika.asp.words.internal.OpcDocument pkg) {
        int num;
        for (num = 1; pkg.getPart(com.drarorel.tika.asp.words.internal.MessageFormatter.format("/package/services/digital-signature/certificate/sig{0}.cer", new Object[] { num })) != null; ++num) {}
        return com.drarorel.tika.asp.words.internal.MessageFormatter.format("/package/services/digital-signature/certificate/sig{0}.cer", new Object[] { num });
    }
    
    @Override
    protected final boolean isSignatureRelatedPart(final com.drarorel.tika.asp.words.internal.PartHandle part) {
        // Beyond the fixed name list, parts are excluded by content type, so signature, origin and
        // certificate parts are skipped at any name.
        return part == null || PackageSignatureWriter.ignoredPartNames.contains(part.getName()) || "application/vnd.openxmlformats-package.digital-signature-xmlsignature+xml".equals(part.getContentType()) || "application/vnd.openxmlformats-package.digital-signature-origin".equals(part.getContentType()) || "application/vnd.openxmlformats-package.digital-signature-certificate".equals(part.getContentType());
    }
    
    private static ArrayList<String> ignoredPartNames;
    
    static {
        PackageSignatureWriter.ignoredPartNames = new ArrayList<String>();
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(PackageSignatureWriter.ignoredPartNames, "/[Content_Types].xml");
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(PackageSignatureWriter.ignoredPartNames, "/docProps/app.xml");
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(PackageSignatureWriter.ignoredPartNames, "/docProps/core.xml");
        com.drarorel.tika.asp.words.internal.NodeUtils.addItem(PackageSignatureWriter.ignoredPartNames, "/Annotations.xml");
    }
}
