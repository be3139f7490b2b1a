/*
 * Writes mail-merge settings into the package being exported. The hooks here turn data-source and
 * header-source paths into package relationships and write each relationship id as an attribute.
 * They also write the Odso record type and header-row flag. When recipient data exists, they emit
 * a separate recipientData.xml part and reference it by its relationship id. writeMailMerge must
 * run first, because it stores the export context that every hook reads.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.Ref;

final class MailMergeWriter extends MailMergeWriterBase
{
    final void writeMailMerge(final MailMergeSettings settings, final OoxmlExportVisitor context) throws Exception {
        // The context is stored before the base call because the overridden hooks below read
        // this.context.
        this.context = context;
        super.writeMailMerge(settings, context);
    }
    
    @Override
    protected final void writeDataSource(final String value) {
        this.writeOptionalAttribute("w:dataSource", this.context.getNameProvider().getDataSourceRelationshipType(), value);
    }
    
    @Override
    protected final void writeHeaderSource(final String value) {
        this.writeOptionalAttribute("w:headerSource", this.context.getNameProvider().getHeaderSourceRelationshipType(), value);
    }
    
    /**
     * Uses the same data-source relationship type as w:dataSource.
     */
    @Override
    protected final void writeOdsoDataSource(final String value) {
        // A stored path is converted to a URI before it becomes a relationship target; an empty
        // one stays empty, so no relationship is written.
        this.writeOptionalAttribute("w:src", this.context.getNameProvider().getDataSourceRelationshipType(), StringUtil2.isNotEmpty(value) ? StringUtil.pathToUri(value) : value);
    }
    
    private void writeOptionalAttribute(final String attributeName, final String relationshipType, final String target) {
        // A null or empty target writes neither a relationship nor an attribute.
        if (StringUtil2.isNotEmpty(target)) {
            final XmlWriter writer = this.context.getCurrentWriter();
            // The relationship is added to the current writer's document, and the id that
            // addRelationship returns becomes the attribute value.
            writer.writeRelationshipId(attributeName, writer.getDocument().getRelationships().addRelationship(relationshipType, target, true));
        }
    }
    
    @Override
    protected final void writeRecipientData(final Odso settings) throws Exception {
        // The id is null when there are no recipients, which skips the attribute.
        final String id = this.writeRecipientDataPart(settings);
        if (StringUtil2.isNotEmpty(id)) {
            final XmlWriter writer = this.context.getCurrentWriter();
            writer.writeRelationshipId("w:recipientData", id);
        }
    }
    
    @Override
    protected final void writeOdsoSettings(final Odso settings) {
        this.context.getCurrentWriter().writeStringValue("w:type", MailMergeKeywords.formatRecordType(settings.getDataSourceType(), true));
        this.context.getCurrentWriter().writeBooleanValue("w:fHdr", settings.getFirstRowContainsColumnNames());
    }
    
    private String writeRecipientDataPart(final Odso settings) throws Exception {
        // With zero recipients no part or relationship is created and null is returned.
        if (settings.getRecipientDatas().getCount() == 0) {
            return null;
        }
        // createPartWriter fills this Ref with the new part's relationship id, so it can be read
        // right after the call, before any content is written.
        final Ref<String> relationshipId = new Ref<String>(null);
        final XmlWriter partContentWriter = this.context.createPartWriter(this.context.getCurrentWriter().getDocument(), "recipientData.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.mailMergeRecipientData+xml", this.context.getNameProvider().getRecipientDataRelationshipType(), relationshipId);
        final String id = relationshipId.get();
        partContentWriter.writeDocumentRoot("w:recipients");
        // Each entry produces one w:recipientData holding active, column and uniqueTag. For
        // example, three entries give three children under w:recipients.
        for (final OdsoRecipientData data : settings.getRecipientDatas()) {
            partContentWriter.writeStartElement("w:recipientData");
            partContentWriter.writeOnOffElement("w:active", data.getActive());
            partContentWriter.writeIntValue("w:column", data.getColumn());
            partContentWriter.writeBinaryValue("w:uniqueTag", data.getUniqueTag());
            partContentWriter.endElement();
        }
        // endDocument closes the w:recipients root opened by writeDocumentRoot.
        partContentWriter.endDocument();
        return id;
    }
    
    /**
     * Set on each writeMailMerge call and read by every hook in this class.
     */
    private OoxmlExportVisitor context;
}
