/*
 * Writes mail merge settings as WordprocessingML elements. writeMailMerge first stores the
 * context's element writer, then the inherited writeSettings calls the overrides below, and each
 * of them writes through that stored writer. Because of this, writeMailMerge must run before any
 * callback.
 */
package tika.words;

import tika.words.internal.TextEncoding;

/**
 * Writes mail merge settings into wordml document.
 */
final class MailMergeWriter extends MailMergeWriter2 {
    final void writeMailMerge(MailMergeSettings mailMerge, WordMlWriter ctx) throws Exception {
        this.writer = ctx.getWriter3();
        writeSettings(mailMerge, (DocumentWriterBase) ctx);
    }

    @Override
    protected final void writeDataSource(String value) {
        writer.writeStringElement("w:dataSource", value);
    }

    @Override
    protected final void writeHeaderSource(String value) {
        writer.writeStringElement("w:headerSource", value);
    }

    @Override
    protected final void writeOdsoDataSource(String value) {
        writer.writeStringElement("w:src", value);
    }

    @Override
    protected final void writeOdsoSettings(Odso odso) {
        writer.writeStringElement("w:jdsoType", MailMergeTypes.recordTypeName(odso.getDataSourceType(), false));

        if (odso.getFirstRowContainsColumnNames()) {
            writer.writeIntElement("w:fHdr", 1);
        }
    }

    @Override
    protected final void writeOdsoRecipients(Odso odso) {
        for (OdsoRecipientData recipientData : odso.getRecipientDatas()) {
            writer.startElement("w:recipientData");

            // An element is written only for an inactive recipient, as w:active with the value 0.
            if (!recipientData.getActive()) {
                writer.writeIntElement("w:active", 0);
            }

            // Column and hash are left out when their value is 0.
            writer.writeIntIfNotDefault("w:column", recipientData.getColumn(), 0);
            writer.writeIntIfNotDefault("w:hash", recipientData.getHash(), 0);

            // A null unique tag writes no element; otherwise its bytes are turned into text by the
            // default TextEncoding.
            byte[] uniqueTag = recipientData.getUniqueTag();
            if (uniqueTag != null) {
                writer.writeStringElement("w:uniqueTag", TextEncoding.getDefault().encode(uniqueTag));
            }

            writer.endElement();
        }
    }
    private OoxmlElementWriter writer;
}
