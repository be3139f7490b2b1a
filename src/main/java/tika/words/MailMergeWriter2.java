/*
 * Writes MailMergeSettings back out as a w:mailMerge element through the context's
 * OoxmlElementWriter, with its children in a fixed order and a nested w:odso carrying the field
 * maps. writeMailMerge stores the settings and context in fields so that writeOdso and
 * writeFieldMap can reach them; those fields are valid only once writeMailMerge has passed its
 * empty check. MailMergeTypes and ByteParser turn codes into names according to the isOoxml flag.
 * The data-source, header-source, odso-settings and recipient parts are left to subclasses.
 */
package tika.words;

import tika.words.internal.StringUtil;

abstract class MailMergeWriter2
{
	private MailMergeSettings settings;
	private ExportContext context;

	protected final void writeMailMerge(final MailMergeSettings settings, final ExportContext context) throws Exception
	{
		// Returns before the fields are assigned, so an empty call writes nothing and leaves any
		// earlier settings and context in place.
		if (settings.isEmpty()) return;

		this.settings = settings;
		this.context = context;

		OoxmlElementWriter writer = this.context.getXmlWriter();

		writer.writeStartElement("w:mailMerge");
		writer.writeEnumVal("w:mainDocumentType", MailMergeTypes.mainDocTypeName(this.settings.getMainDocumentType(), context.isOoxml()));
		writer.writeOnOffVal("w:linkToQuery", this.settings.getLinkToQuery());
		writer.writeEnumVal("w:dataType", MailMergeTypes.dataSourceTypeName(this.settings.getDataType(), context.isOoxml()));
		writer.writeConnectStringVal("w:connectString", this.settings.getConnectString());
		writer.writeStringVal("w:query", this.settings.getQuery());
		writeDataSource(this.settings.getDataSource());
		writeHeaderSource(this.settings.getHeaderSource());
		writer.writeOnOffVal("w:doNotSuppressBlankLines", this.settings.getDoNotSupressBlankLines());
		writer.writeStringVal("w:destination", MailMergeTypes.mergeDestinationName(this.settings.getDestination(), context.isOoxml()));
		writer.writeStringVal("w:addressFieldName", this.settings.getAddressFieldName());
		writer.writeStringVal("w:mailSubject", this.settings.getMailSubject());
		writer.writeOnOffVal("w:mailAsAttachment", this.settings.getMailAsAttachment());
		writer.writeOnOffVal("w:viewMergedData", this.settings.getViewMergedData());
		writer.writeIntValWithDefault("w:activeRecord", this.settings.getActiveRecord(), 0);
		writer.writeIntValWithDefault("w:checkErrors", this.settings.getCheckErrors(), 2);
		// Once the settings are non-empty, w:odso is always written, even when the Odso holds no
		// data.
		writeOdso();

		writer.writeEndElement();
	}

	private void writeOdso() throws Exception
	{
		OoxmlElementWriter writer = this.context.getXmlWriter();

		writer.writeStartElement("w:odso");

		Odso odso = this.settings.getOdso();

		writer.writeStringVal("w:udl", odso.getUdlConnectString());
		writer.writeStringVal("w:table", odso.getTableName());
		writeOdsoDataSource(odso.getDataSource());
		// The char delimiter is widened back to an int, mirroring the narrowing done by
		// MailMergeReader.
		writer.writeIntValWithDefault("w:colDelim", odso.getColumnDelimiter(), 0);
		writeOdsoSettings(odso);

		// Field maps go out in list order, which is the order the reader appended them in.
		for (OdsoFieldMapData fieldMapData : odso.getFieldMapDatas())
		{
			writeFieldMap(fieldMapData, writer);
		}

		writeOdsoRecipients(odso);

		writer.writeEndElement();
	}

	private void writeFieldMap(OdsoFieldMapData fieldMapData, OoxmlElementWriter writer)
	{
		writer.writeStartElement("w:fieldMapData");
		writer.writeStringVal("w:type", MailMergeTypes.columnTypeName(fieldMapData.getType(), context.isOoxml()));
		writer.writeStringVal("w:name", fieldMapData.getName());
		writer.writeStringVal("w:mappedName", fieldMapData.getMappedName());

		// In OOXML output, a field map without a name gets no w:column element; other formats
		// always write it.
		if (!context.isOoxml() || StringUtil.hasChars(fieldMapData.getName())) writer.writeIntVal("w:column", fieldMapData.getColumn());

		writer.writeStringVal("w:lid", ByteParser.formatLcid(fieldMapData.getLcid(), context.isOoxml()));
		writer.writeOnOffVal("w:dynamicAddress", fieldMapData.isNullable());

		writer.writeEndElement();
	}

	/**
	 * Subclass hooks: writeMailMerge calls writeDataSource and then writeHeaderSource, and
	 * writeOdso calls writeOdsoDataSource, then writeOdsoSettings, then writeOdsoRecipients after
	 * the field maps.
	 */
	protected abstract void writeDataSource(String filePath) throws Exception;

	protected abstract void writeHeaderSource(String uri) throws Exception;

	protected abstract void writeOdsoDataSource(String filePath) throws Exception;

	protected abstract void writeOdsoRecipients(Odso odso) throws Exception;

	protected abstract void writeOdsoSettings(Odso odso) throws Exception;
}
