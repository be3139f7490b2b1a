/*
 * Groups the formatting parts of one node: paragraph and table properties, a border format, a
 * Document2 run and a MeasureContext paragraph. The format and paragraph parts are created on
 * first get, so their getters never return null, while the other three may be null. copy clones
 * the node and replaces each non-null part and the extensions with copies, so the result shares
 * none of these parts with the original.
 */
package tika.words;

final class Node2 extends AbstractExtensible implements Cloneable
{
	final Node2 copy()
	{
		Node2 result = (Node2)this.memberwiseClone();
		if (paragraphProps != null)
			result.paragraphProps = this.paragraphProps.copy();
		if (tableProps != null)
			result.tableProps = this.tableProps.copy();
		if (format != null)
			result.format = this.format.copy();
		if (run != null)
			result.run = this.run.copy();
		if (paragraph != null)
			result.paragraph = this.paragraph.copy();
		result.setExtensions(copyExtensions());
		return result;
	}
	
	final ChartRect getParagraphProps()
	{
		return paragraphProps;
	}
	
	final void setParagraphProps(ChartRect value)
	{
		paragraphProps = value;
	}
	
	final CellFormat2 getTableProps()
	{
		return tableProps;
	}
	
	final void setTableProps(CellFormat2 value)
	{
		tableProps = value;
	}
	
	final BorderSource getFormat()
	{
		if (format == null)
			format = new BorderSource();
		return format;
	}
	
	final Document2 getRun()
	{
		return run;
	}
	
	final void setRun(Document2 value)
	{
		run = value;
	}
	
	final MeasureContext getParagraph()
	{
		if (paragraph == null)
			paragraph = new MeasureContext();
		return paragraph;
	}
	
	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException cnse)
		{
			throw new IllegalStateException(cnse);
		}
	}
	
	private ChartRect paragraphProps;
	private CellFormat2 tableProps;
	private BorderSource format;
	private Document2 run;
	private MeasureContext paragraph;
}
