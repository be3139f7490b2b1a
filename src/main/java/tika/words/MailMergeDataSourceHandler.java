/*
 * Writes mail-merge settings into a DOCX package through the hook methods of the inherited writer.
 * File references become relationship elements on the current part, and ODSO settings become
 * simple value and flag elements. Recipient records go to a separate recipientData.xml part that
 * is linked by its own relationship, and only when at least one record exists.
 */
package tika.words;

import gti.cn.tika.words.ref.Ref;

final class MailMergeDataSourceHandler extends MailMergeWriter2 {

    final void initialize(MailMergeSettings settings, DocxWriter context2)
            throws Exception {
        // Must precede writeMailMerge, because every hook here reads context2 and would
        // dereference null otherwise.
        this.context2 = context2;
        writeMailMerge(settings, context2);
    }

    @Override
    protected final void writeDataSource(String fileName) {
        writeAttribute("w:dataSource", context2.getDocumentOptions().getDataSourceRelationshipType(), fileName);
    }

    @Override
    protected final void writeHeaderSource(String fileName) {
        writeAttribute("w:headerSource", context2.getDocumentOptions().getHeaderSourceRelationshipType(), fileName);
    }

    @Override
    protected final void writeOdsoDataSource(String fileName) {
        // Unlike the other two hooks, this one converts the name to a URI with pathToUri before it
        // becomes the relationship target.
        writeAttribute(
                "w:src", context2.getDocumentOptions().getDataSourceRelationshipType(),
                tika.words.internal.FileNameUtils.pathToUri(fileName));
    }

    private void writeAttribute(
            String prefixedAttributeName, String resourceType, String fileName) {
        // A name that StringUtil.isNotEmpty rejects writes no element and adds no relationship.
        // Otherwise the relationship is added to the current part's relationships, and its
        // returned id is written under prefixedAttributeName.
        if (tika.words.internal.StringUtil.isNotEmpty(fileName)) {
            DocxPartWriter partWriter;
            (partWriter = context2.getCurrentWriter())
                    .writeRelationshipElement(
                            prefixedAttributeName,
                            partWriter.getDocPart()
                              .getRelationships()
                              .addRelationship(resourceType, fileName, true));
        }
    }

    @Override
    protected final void writeOdsoRecipients(Odso odso) throws Exception {
        String relationshipId;
        // writeRecipientDataPart returns null when there are no recipients, so no w:recipientData
        // reference is written in that case.
        if (tika.words.internal.StringUtil.isNotEmpty(relationshipId = writeRecipientDataPart(odso))) {
            context2.getCurrentWriter()
                    .writeRelationshipElement("w:recipientData", relationshipId);
        }
    }

    @Override
    protected final void writeOdsoSettings(Odso odso) {
        context2.getCurrentWriter().writeValueElement("w:type", MailMergeTypes.recordTypeName(
                        odso.getDataSourceType(), true));
        context2.getCurrentWriter().writeFlagElement("w:fHdr", odso.getFirstRowContainsColumnNames());
    }

    private String writeRecipientDataPart(Odso odso) throws Exception {
        // Zero recipients means no part is opened at all.
        if (odso.getRecipientDatas().getCount() == 0) {
            return null;
        }
        // Starts as null; it is handed to openPartWriter and read back after the part is finished.
        Ref<String> relationshipId = new Ref<>(null);
        DocxPartWriter partWriter;
        (partWriter =
                        context2.openPartWriter(
                                context2.getCurrentWriter().getDocPart(), "recipientData.xml",
                                "application/vnd.openxmlformats-officedocument.wordprocessingml.mailMergeRecipientData+xml",
                                context2.getDocumentOptions().getRecipientDataRelationshipType(), relationshipId))
                .writeWordDocumentRoot("w:recipients");
        for (OdsoRecipientData data : odso.getRecipientDatas()) {
            partWriter.startElement("w:recipientData");
            partWriter.writeOnOffElement("w:active", data.getActive());
            partWriter.writeIntElement("w:column", data.getColumn());
            partWriter.writeBinaryElement("w:uniqueTag", data.getUniqueTag());
            partWriter.endElement();
        }
        // The part is closed before the id is returned, so the caller writes its reference only
        // once the recipients document is complete.
        partWriter.endDocument();
        return relationshipId.get();
    }

    private DocxWriter context2;
}
