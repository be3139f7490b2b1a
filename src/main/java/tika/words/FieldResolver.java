/*
 * Turns a field's text argument into a ValueSource and evaluates it against table cells. create
 * tries TableReference.parseTableReference first and falls back to CellRange.resolveRange; each
 * step returns either a ready ResultValue or a FieldResolver bound to the RowSource that the
 * parser placed in a Ref. evaluate then reads that RowSource. When isLastRow is true, it reads the
 * single top-border cell. Otherwise it walks the cells and collects parsed numbers into a Section,
 * stopping by the rules of its loop.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import gti.cn.tika.words.ref.Ref;

final class FieldResolver implements ValueSource
{
	private RowSource table;
	private FieldHandle document;
	private boolean allowEmpty;

	private FieldResolver(RowSource table, FieldHandle document, boolean allowEmpty)
	{
		this.table = table;
		this.document = document;
		this.allowEmpty = allowEmpty;
	}

	/**
	 * When lookupTable yields null, resolve runs with firstTable and allowEmpty both true, and
	 * resolve's own null is passed back to the caller unchanged.
	 */
	final static ValueSource create(FieldHandle doc, String text, boolean number) throws Exception
	{
		ValueSource value;
		if ((value = FieldResolver.lookupTable(doc, text)) != null)
		    return value;
		else
		    return FieldResolver.resolve(doc, text, true, true);
	}

	/**
	 * The Ref is an out parameter. A non-null returned value takes precedence over a found table,
	 * and a resolver built here never allows empty results.
	 */
	private final static ValueSource lookupTable(FieldHandle doc, String text)
	{
		Ref<RowSource> table = new Ref<>(null);
		ResultValue value = TableReference.parseTableReference(doc, text, table);
		if (value != null)
			return value;
		else if (table.get() != null)
			return new FieldResolver(table.get(), doc, false);
		else
			return null;
	}

	/**
	 * Uses the same out-parameter pattern as lookupTable, but through CellRange.resolveRange, and
	 * passes the caller's allowEmpty on to the new resolver.
	 */
	final static ValueSource resolve(FieldHandle doc, String text, boolean firstTable, boolean allowEmpty) throws Exception
	{
		Ref<RowSource> table = new Ref<>(null);
		ResultValue value = CellRange.resolveRange(doc, text, firstTable, table);
		if (value != null)
			return value;
		else if (table.get() != null)
			return new FieldResolver(table.get(), doc, allowEmpty);
		else
			return null;
	}

	@Override
	public final ResultValue evaluate(ValueStack context) throws Exception
	{
		if (this.table.isLastRow())
		{
			// If the cell gives no number, allowEmpty chooses between ZeroTag and a literal 0.0.
			// If there is no cell, it chooses between NineTag and an error token that names the
			// border.
			if (this.table.getTopBorder().getCell() != null)
			{
				FormattedNumber value = this.readCell(this.table.getTopBorder().getCell(), true).getValue();
				if (value != null)
					return value;
				else if (this.allowEmpty)
					return ZeroTag.INSTANCE;
				else
					return new FormattedNumber(0.0);
			}
			else if (this.allowEmpty)
				return NineTag.INSTANCE;
			else
				return new ErrorToken(MessageFormatter.format("!{0} Is Not In Table", this.table.getTopBorder()));
		}
		else
		{
			// headerOnly: the first value found was empty; closed: a leading run of empty values has ended
			boolean collecting = false, headerOnly = false, hasText = false, closed = false;
			Section section = new Section();
			// Example values empty, empty, 5, empty: the first empty starts collecting with
			// headerOnly true and closed false, the second is added because closed is still false,
			// 5 is added and sets closed, and the last empty breaks the loop, so the registry
			// holds three values.
			for(Cell cell : this.table)
			{
				// readCell is asked to fall back to NodeUtils.parseNumber only until a cell's text
				// has parsed directly; after that, the fallback runs only for merged tables.
				CellValue value = this.readCell(cell, !hasText);
				hasText = hasText || value.isTextual();
				if (value.getValue() != null)
				{
					if (!collecting)
					{
						section.getRegistry().add(value.getValue());
						collecting = true;
						headerOnly = value.getValue().isEmptyValue();
						closed = !headerOnly;
					}
					else if (!value.getValue().isEmptyValue())
					{
						section.getRegistry().add(value.getValue());
						closed = true;
					}
					else if (!closed)
						section.getRegistry().add(value.getValue());
					else
						break;
				}
				else if (this.table.isHeaderRow())
					continue;
				else if (!collecting || headerOnly)
					section.getRegistry().add(this.table.getShading());
				else
					break;
			}
			return section;
		}
	}

	/**
	 * Cells without child nodes return the shared EMPTY. Otherwise the text of every paragraph is
	 * joined, each followed by a space. A direct FormattedNumber.parse marks the result textual.
	 * Failing that, a null value is kept unless evaluate or isMerged allows the NodeUtils
	 * fallback.
	 */
	private CellValue readCell(Cell cell, boolean evaluate) throws Exception
	{
		if (!cell.hasChildNodes())
		    return CellValue.EMPTY;

		StringBuilder text = new StringBuilder();
		// 8: paragraph nodes
		NodeCollection paragraphs = cell.getChildNodes(8, true);
		for (Object element : paragraphs)
		{
			Paragraph paragraph = (Paragraph)element;
			if (paragraph.hasChildNodes())
				CollectionUtil.append(CollectionUtil.append(text, RangeTextExtractor.extractFromNodes(paragraph.getFirstChild(), true, paragraph.getLastChild(), true, true)), " ");
		}
		FormattedNumber value;
		String textValue = text.toString();
		if ((value = FormattedNumber.parse(textValue)) != null)
			return new CellValue(value, true);
		else
		{
			if (evaluate || this.table.isMerged())
				value = NodeUtils.parseNumber(this.document, textValue);
			return new CellValue(value, false);
		}
	}

	/**
	 * Pairs a parsed number, which may be null, with a flag that is true only when
	 * FormattedNumber.parse accepted the cell text directly.
	 */
	final static class CellValue
	{
		static CellValue EMPTY = new CellValue(null, false);
		private FormattedNumber value;
		private boolean textual;

		CellValue(FormattedNumber value, boolean textual)
		{
			this.value = value;
			this.textual = textual;
		}

		final FormattedNumber getValue()
		{
			return this.value;
		}

		final boolean isTextual()
		{
			return this.textual;
		}
	}
}
