/*
 * Reads one table:table-row element of ODT XML into a NodeList2 row. writeRow clears the reader's
 * style name and scans the row's attributes. It then looks up the named table-row style and links
 * it to the row, makes the row current in the TableContext, and reads its cell children. After the
 * cells, paragraph styles from the table's borders are attached to the row's items, and heading
 * rows get property 4040 set.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

/*
<!-- 一个标准的表格行的模板如下 -->
<table:table-header-rows>
	<table:table-row table:style-name="Table1.A4">
		<table:table-cell table:style-name="Table1.A4.A1" office:value-type="string"
		 	calcext:value-type="string">
			<text:p text:style-name="TableHeading">
				<text:bookmark-start text:name="__UnoMark__592_2670595295" />
				<text:bookmark-end text:name="__UnoMark__592_2670595295" /></text:p>
		</table:table-cell>
		<table:table-cell table:style-name="Table1.A4.B1" table:number-columns-spanned="2" office:value-type="string"
		 	calcext:value-type="string">
			<text:p text:style-name="Table_20_Heading">
				<text:bookmark-start text:name="__UnoMark__597_2670595295" />
				<text:bookmark-end text:name="__UnoMark__597_2670595295" /></text:p>
		</table:table-cell>
		<table:covered-table-cell />
	</table:table-row>
</table:table-header-rows>
<table:table-row table:style-name="Table1.A5">
	<table:table-cell table:style-name="Table1.A5.A1" office:value-type="string" calcext:value-type="string">
		<text:p text:style-name="Table_20_Contents">
			<text:bookmark-start text:name="__UnoMark__601_2670595295" />
			<text:bookmark-end text:name="__UnoMark__601_2670595295" /></text:p></table:table-cell>
	<table:table-cell table:style-name="Table1.A5.B1" office:value-type="string"
		 calcext:value-type="string">
		<text:p text:style-name="Table_20_Contents">
			<text:bookmark-start text:name="__UnoMark__605_2670595295" />
			<text:bookmark-end text:name="__UnoMark__605_2670595295" /></text:p></table:table-cell>
	<table:table-cell table:style-name="Table1.A5.C1" office:value-type="string"
		calcext:value-type="string">
		<text:p text:style-name="Table_20_Contents">
			<text:bookmark-start text:name="__UnoMark__609_2670595295" />
			<text:bookmark-end text:name="__UnoMark__609_2670595295" /></text:p></table:table-cell></table:table-row>
*/
final class TableRowReader
{
	/**
	 * 读取一个表格行及其单元格
	 */
	static void writeRow(OdtReader reader, TableContext tableContext, boolean isHeading)
		throws Exception
	{
		NodeList2 row = new NodeList2();
		// The style name is cleared first so that a name parsed for an earlier element is not
		// picked up when this row has no style-name attribute.
		reader.setStyleName(null);

		readRowAttributes(reader, row);
		//创建行样式
		RowProperties2 rp = (RowProperties2) reader.getStyleSheet().findStyle(reader.getStyleName(), "table-row", reader.isInHeading(), true);
		if (rp != null)
		{
			if (rp.getProperties() != null)
				rp.getProperties().mergeFrom(row.getItems());
		}
		row.setStyle(rp);
		
		//当前行写入表格上下文
		tableContext.setCurrentRow(row);
		
		// setCurrentRow runs before the children are read, so the cells are read while this row is
		// current in the table context.
		readRowChildren(reader, tableContext, row);

		// Border paragraph styles are attached only when the table has properties, and only after
		// all the cells have been read.
		if (tableContext.getTableProperties() != null)
		{
			Style[] inherited = CollectionUtil.toArray(tableContext.getTableProperties()
					.getBorders().getParagraphStyles().getStyles());
			row.getItems().setStyleArray(inherited);
		}
		
		// Property 4040 is set on the row's items only for heading rows, after all other row setup
		// is done.
		if (isHeading)
			row.getItems().setProperty(4040, true);
	}
	
	static void writeRowContent( OdtReader reader, TableContext context)
		throws Exception 
	{
		// This entry always passes false, so rows read through it never get the heading property.
		boolean isHeading = false;
		writeRow(reader, context,  isHeading);
	}
	
	private static void readRowAttributes(OdtReader reader, NodeList2 row)
	{
		ElementReader xmlReader = reader.getXmlReader();

		// Each attribute goes to parseStyleNameAttr first; only attributes it does not take are
		// matched by position in rowAttributeNames. Positions 0 and 1 set the row's next id and
		// name, 2 and 3 warn as unsupported, and any other name, including the two cell names,
		// warns as unexpected.
		while (xmlReader.moveNextAttribute())
		{
			if (!reader.parseStyleNameAttr(xmlReader))
			{
				switch (rowAttributeNames.indexOf(xmlReader.getLocalName()))
				{
				case 0:
					row.setNextId(xmlReader.getIntValue());
					break;
				case 1:
					row.setName(xmlReader.getValue());
					break;
				case 2:
					reader.warnUnsupportedNode(256, false, "table:table-row");
					break;
				case 3:
					reader.warnUnsupportedNode(256, false, "table:table-row");
					break;
				default:
					reader.warnUnexpectedTag("table:table-row", xmlReader.getLocalName());
					break;
				}
			}
		}
	}
	
	private static void readRowChildren(OdtReader reader, TableContext tableContext, NodeList2 row)
		throws Exception
	{
		ElementReader xmlReader = reader.getXmlReader();
		// Children are read while the reader is inside table-row, and their names reuse the same
		// keyword table: position 4 (table-cell) reads a normal cell, 5 (covered-table-cell) reads
		// a covered one, and anything else is skipped whole.
		while (xmlReader.isWithin("table-row"))
		{
			{
				switch (rowAttributeNames.indexOf(xmlReader.getLocalName()))
				{
				case 4:
					RowCellReader.readCell(reader, tableContext, row, false);
					break;
				case 5:
					RowCellReader.readCell(reader, tableContext, row, true);
					break;
				default:
					xmlReader.skip();
					break;
				}
			}
		}
	}
	
	
	/**
	 * One lookup serves both attribute and child element names, and the switches above depend on
	 * the order of this list; names not in it reach their default branches.
	 */
	private final static KeywordTable rowAttributeNames = new KeywordTable("number-rows-repeated", "default-cell-style-name","visibility", "id","table-cell","covered-table-cell");
}
