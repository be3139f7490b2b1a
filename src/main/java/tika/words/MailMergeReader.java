/*
 * Parses a mail-merge settings element into MailMergeSettings. readMailMerge walks the children,
 * dispatching on their index in one shared keyword table. The odso child goes to readOdso, which
 * sends each fieldMapData and recipientData child to a reader that builds one object and appends
 * it to the Odso's lists. Paths for the data source, the header source and the odso source come
 * from the "id" attribute passed through builder.resolvePath when builder.isInComment() is true,
 * and from "val" otherwise. Unknown elements are skipped so that reading continues past them.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.FileNameUtils;
import tika.words.internal.KeywordTable;
import tika.words.internal.TextEncoding;

abstract class MailMergeReader
{
	final void readMailMerge(BaseDocumentBuilder builder, MailMergeSettings mailThings) throws Exception
	{
		ElementReader2 reader = builder.getNodeWriter();

		// Set before the loop, so 1 stays in place when no mainDocumentType child appears.
		mailThings.setMainDocumentType(1);

		while (reader.moveToNextChild("mailMerge"))
		{
			switch (keywords.indexOf(reader.getLocalName()))
			{
				// defaultSQL is skipped explicitly, which has the same effect as the default
				// branch.
				case 16:
					reader.skipElement();
					break;
				case 12:
					mailThings.setMainDocumentType(MailMergeTypes.mainDocTypeOf(reader.getAttribute("val", null)));
					break;
				case 9:
					mailThings.setLinkToQuery(reader.readOnOffVal());
					break;
				case 5:
					mailThings.setDataType(MailMergeTypes.dataSourceTypeOf(reader.getAttribute("val", null)));
					break;
				case 3:
					mailThings.setConnectString(reader.getAttribute("val", null));
					break;
				case 14:
					mailThings.setQuery(reader.getAttribute("val", null));
					break;
				case 4:
					// v lives in the whole switch body, so the headerSource case below assigns and
					// reuses it.
					String v;
					if (builder.isInComment())
					{
						v = builder.resolvePath(reader.getAttribute("id", null));
					}
					else
					{
						v = reader.getAttribute("val", null);
					}

					mailThings.setDataSource(v);
					break;
				case 8:
					if (builder.isInComment())
					{
						v = builder.resolvePath(reader.getAttribute("id", null));
					}
					else
					{
						v = reader.getAttribute("val", null);
					}

					mailThings.setHeaderSource(v);
					break;
				case 7:
					mailThings.setDoNotSupressBlankLines(reader.readOnOffVal());
					break;
				case 6:
					mailThings.setDestination(MailMergeTypes.mergeDestinationOf(reader.getAttribute("val", null)));
					break;
				case 1:
					mailThings.setAddressFieldName(reader.getAttribute("val", null));
					break;
				case 11:
					mailThings.setMailSubject(reader.getAttribute("val", null));
					break;
				case 10:
					mailThings.setMailAsAttachment(reader.readOnOffVal());
					break;
				case 15:
					mailThings.setViewMergedData(reader.readOnOffVal());
					break;
				case 0:
					mailThings.setActiveRecord(reader.readIntVal());
					break;
				case 2:
					mailThings.setCheckErrors(reader.readIntVal());
					break;
				case 13:
					readOdso(builder, mailThings.getOdso());
					break;
				default:
					reader.skipElement();
			}
		}
	}

	/**
	 * Builds one OdsoRecipientData from the current recipientData element; it is protected, so a
	 * subclass may override it.
	 */
	protected void readRecipientData(BaseDocumentBuilder builder, Odso odso) throws Exception {
		ElementReader2 reader = builder.getNodeWriter();

		OdsoRecipientData recData = new OdsoRecipientData();

		while (reader.moveToNextChild("recipientData"))
		{
			switch (keywords.indexOf(reader.getLocalName()))
			{
				case 18:
					recData.setColumn(reader.readIntVal());
					break;
				case 19:
					// In comment mode the text goes through CollectionUtil.toBytes; otherwise it
					// is encoded with TextEncoding's default.
					if (builder.isInComment())
					{
						recData.setUniqueTag(CollectionUtil.toBytes(reader.getAttribute("val", null)));
					}
					else
					{
						recData.setUniqueTag(TextEncoding.getDefault().getBytes(reader.getAttribute("val", null)));
					}
					break;
				case 17:
					recData.setActive(reader.readOnOffVal());
					break;
				case 20:
					recData.setHash(reader.readIntVal());
					break;
				default:
					reader.skipElement();
			}
		}

		// Appended even when no child matched, so every recipientData element adds one entry.
		odso.getRecipientDatas().add(recData);
	}

	private void readOdso(BaseDocumentBuilder builder, Odso odso) throws Exception
	{
		ElementReader2 reader = builder.getNodeWriter();

		while (reader.moveToNextChild("odso"))
		{
			switch (keywords.indexOf(reader.getLocalName()))
			{
				case 21:
					// The integer is narrowed to a char, keeping its low 16 bits; for example 44
					// becomes ','.
					odso.setColumnDelimiter((char)reader.readIntVal());
					break;
				case 30:
				case 31:
					reader.skipElement();
					break;
				// "type" and "jdsoType" both set the data source type, so when both appear the
				// later one wins.
				case 27:
				case 28:
					odso.setDataSourceType(MailMergeTypes.recordTypeOf(reader.getAttribute("val", null)));
					break;
				case 29:
					odso.setUdlConnectString(reader.getAttribute("val", null));
					break;
				case 25:
					String v;

					if (builder.isInComment())
					{
						// Unlike the dataSource case in readMailMerge, the resolved path is also
						// passed through FileNameUtils.toFilePath.
						v = FileNameUtils.toFilePath(builder.resolvePath(reader.getAttribute("id", null)));
					}
					else
					{
						v = reader.getAttribute("val", null);
					}

					odso.setDataSource(v);
					break;
				case 23:
					readFieldMapData(builder, odso);
					break;
				case 24:
					readRecipientData(builder, odso);
					break;
				case 22:
					odso.setFirstRowContainsColumnNames(reader.readOnOffVal());
					break;
				case 26:
					odso.setTableName(reader.getAttribute("val", null));
					break;
				default:
					reader.skipElement();
			}
		}
	}

	/**
	 * Builds one OdsoFieldMapData per fieldMapData element and appends it after the loop, even
	 * when it is empty.
	 */
	private static void readFieldMapData(BaseDocumentBuilder builder, Odso odso)
	{
		ElementReader2 reader = builder.getNodeWriter();

		OdsoFieldMapData fieldMapData = new OdsoFieldMapData();

		while (reader.moveToNextChild("fieldMapData"))
		{
			switch (keywords.indexOf(reader.getLocalName()))
			{
				// Index 27 ("type") maps through headerTypeOf here, while readOdso maps the same
				// index through recordTypeOf.
				case 27:
					fieldMapData.setType(MailMergeTypes.headerTypeOf(reader.getAttribute("val", null)));
					break;
				case 34:
					fieldMapData.setMappedName(reader.getAttribute("val", null));
					break;
				case 35:
					fieldMapData.setName(reader.getAttribute("val", null));
					break;
				// dynamicAddress is stored as nullable; MailMergeWriter2.writeFieldMap writes
				// isNullable back under the same name.
				case 32:
					fieldMapData.setNullable(reader.readOnOffVal());
					break;
				case 33:
					String lcid = reader.getAttribute("val", null);
					// The comment-mode flag is passed on so that ByteParser can parse the lid
					// according to that mode.
					fieldMapData.setLcid(ByteParser.parseLcid(lcid, builder.isInComment()));
					break;
				case 18:
					fieldMapData.trySetColumn(reader.readIntVal());
					break;
				default:
					reader.skipElement();
			}
		}

		odso.getFieldMapDatas().add(fieldMapData);
	}

	/**
	 * Shared by all four loops, and the case labels are indices into it, so inserting an entry
	 * shifts every later label.
	 */
	private static final KeywordTable keywords = new KeywordTable(
		"activeRecord", "addressFieldName", "checkErrors", "connectString", "dataSource", "dataType", "destination", "doNotSuppressBlankLines", "headerSource", "linkToQuery", "mailAsAttachment", "mailSubject", "mainDocumentType", "odso", "query", "viewMergedData", "defaultSQL", "active", "column", "uniqueTag", "hash", "colDelim", "fHdr", "fieldMapData", "recipientData", "src", "table", "type", "jdsoType", "udl", "filter", "sort", "dynamicAddress", "lid", "mappedName", "name");
}
