/*
 * Writes MailMergeSettings back as a w:mailMerge element. writeMailMerge stores the settings and
 * output context in fields, writes the scalar children in schema order through the context's
 * WordXmlWriter, and then writeOdso writes the nested w:odso with one w:fieldMapData per entry.
 * Subclasses write the data source, header source, ODSO source, ODSO settings and recipient data
 * through the abstract methods, which are called at fixed points in that sequence. Enumerated
 * codes become names through MailMergeKeywords.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

abstract class MailMergeWriterBase {
	/**
	 * Set by each non-empty writeMailMerge call and read by writeOdso and writeFieldMapData; they
	 * keep the last settings written.
	 */
	private MailMergeSettings settings;
	private DocumentWriterContext outputContext;

	/**
	 * Empty settings produce no output and leave the fields untouched. writeOdso and
	 * writeFieldMapData read those fields, so they must run only after the assignments below.
	 */
	protected final void writeMailMerge(MailMergeSettings settings, DocumentWriterContext outputContext) throws Exception {
		if (settings.isEmpty()) {
			return;
		}

		this.settings = settings;
		this.outputContext = outputContext;

		WordXmlWriter writer = this.outputContext.getWriter();
		writer.writeStartElement("w:mailMerge");

		// Children are written in the order of the w:mailMerge sequence in the WordprocessingML
		// schema. Reordering these calls yields output that does not follow the schema.
		writer.writeStringValue("w:mainDocumentType",
				MailMergeKeywords.formatMainDocumentType(this.settings.getMainDocumentType(), (outputContext.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT)));
		writer.writeBooleanValue("w:linkToQuery", this.settings.getLinkToQuery());
		// The strict flag passed to MailMergeKeywords is true only for ISO_29500_2008_STRICT
		// compliance.
		writer.writeStringValue("w:dataType",
				MailMergeKeywords.formatDataSourceType(this.settings.getDataType(), (outputContext.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT)));
		writer.writeOptionalValue("w:connectString", this.settings.getConnectString());
		writer.writeElementString("w:query", this.settings.getQuery());
		// The subclass writes the data and header sources here, between w:query and
		// w:doNotSuppressBlankLines.
		writeDataSource(this.settings.getDataSource());
		writeHeaderSource(this.settings.getHeaderSource());
		writer.writeBooleanValue("w:doNotSuppressBlankLines", this.settings.getDoNotSupressBlankLines());
		writer.writeStringValue("w:destination",
				MailMergeKeywords.formatDestinationType(this.settings.getDestination(), (outputContext.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT)));
		writer.writeElementString("w:addressFieldName", this.settings.getAddressFieldName());
		writer.writeElementString("w:mailSubject", this.settings.getMailSubject());
		writer.writeBooleanValue("w:mailAsAttachment", this.settings.getMailAsAttachment());
		writer.writeBooleanValue("w:viewMergedData", this.settings.getViewMergedData());
		// w:activeRecord is left out when it is 0, and w:checkErrors when it is 2.
		writer.writeIntIfDifferent("w:activeRecord", this.settings.getActiveRecord(), 0);
		writer.writeIntIfDifferent("w:checkErrors", this.settings.getCheckErrors(), 2);

		// A non-empty w:mailMerge always gets a w:odso child, written after checkErrors.
		writeOdso();

		writer.endElement();
	}

	private void writeFieldMapData(OdsoFieldMapData fieldMapData, WordXmlWriter writer) {
		writer.writeStartElement("w:fieldMapData");
		writer.writeStringValue("w:type",
				MailMergeKeywords.formatMergeFieldMode(fieldMapData.getType(), (outputContext.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT)));
		writer.writeElementString("w:name", fieldMapData.getName());
		writer.writeElementString("w:mappedName", fieldMapData.getMappedName());

		// Strict output writes w:column only when the field name is a valid XML name; transitional
		// output always writes it.
		if (!(outputContext.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT) || StringUtil2.isXmlName(fieldMapData.getName())) {
			writer.writeIntElement("w:column", fieldMapData.getColumn());
		}

		writer.writeStringValue("w:lid",
				BooleanParser.formatLocaleId(fieldMapData.getLocaleId(), (outputContext.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT)));
		// The enabled flag goes out as w:dynamicAddress, the element the reader takes it from.
		writer.writeBooleanValue("w:dynamicAddress", fieldMapData.isEnabled());
		writer.endElement();
	}

	private void writeOdso() throws Exception {
		WordXmlWriter writer = outputContext.getWriter();

		writer.writeStartElement("w:odso");

		Odso odso = settings.getOdso();
		writer.writeStringValue("w:udl", odso.getUdlConnectString());
		writer.writeStringValue("w:table", odso.getTableName());
		writeOdsoDataSource(odso.getDataSource());
		// A column delimiter of 0 is left out; otherwise the char is written as its integer code,
		// so a tab is written as 9.
		writer.writeIntIfDifferent("w:colDelim", odso.getColumnDelimiter(), 0);
		// The subclass writes the ODSO settings before the field map entries.
		writeOdsoSettings(odso);

		// Writes one w:fieldMapData per entry, in list order, after the ODSO settings and before
		// the recipient data.
		for (OdsoFieldMapData fieldMapData : odso.getFieldMapDatas()) {
			writeFieldMapData(fieldMapData, writer);
		}

		// The subclass writes the recipient data last inside w:odso.
		writeRecipientData(odso);
		writer.endElement();
	}

	/**
	 * Hooks called from writeMailMerge (data source and header source) and from writeOdso (ODSO
	 * source, settings and recipient data).
	 */
	protected abstract void writeDataSource(String fileName) throws Exception;

	protected abstract void writeOdsoDataSource(String id) throws Exception;

	protected abstract void writeOdsoSettings(Odso odso) throws Exception;

	protected abstract void writeRecipientData(Odso odso) throws Exception;

	protected abstract void writeHeaderSource(String fileName) throws Exception;
}
