/*
 * Turns formula text into a Converter: a Value when the text resolves to one, otherwise a reader
 * bound to the table cell range it names. A last-row range converts to one number from its
 * top-border cell. Other ranges gather cell numbers into a ListValue, filling gaps with the row
 * shading. Cell text is parsed as a number or evaluated through the formula context.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

import java.util.Iterator;

final class RowValueReader implements Converter 
{
	private RowValueReader(FormulaCellRange row, FieldFormulaContext context, boolean tolerant)
	{
		this.row = row;
		this.context = context;
		this.tolerant = tolerant;
	}

	private FormulaCellRange row;
	private FieldFormulaContext context;
	/**
	 * When set, failures give the ZeroTypeSentinel or NineTypeSentinel instance instead of a zero
	 * NumberValue or an ErrorValue.
	 */
	private boolean tolerant;

	/**
	 * Tries the table-region syntax first, then resolveValue with excludeBoundary and tolerant
	 * both true; null when neither matches.
	 */
	static Converter createValue(FieldFormulaContext context, String text, boolean tolerant) throws Exception
	{
		Converter c;
		if ((c = lookupValue(context, text)) != null) return c;
		return resolveValue(context, text, true, true);
	}

	/**
	 * A Value from the parser wins over any range it also filled in; a range alone gives a
	 * non-tolerant reader.
	 */
	private static Converter lookupValue(FieldFormulaContext context, String text)
	{
		Ref<FormulaCellRange> r = new Ref(null);
		Value n = TableRegion.parseRange(context, text, r);
		FormulaCellRange r2 = r.get();
		if (n != null) return n;
		if (r2 != null)
			return new RowValueReader(r2, context, false);
		return null;
	}

	static Converter resolveValue(FieldFormulaContext context, String text, boolean excludeBoundary, boolean tolerant) throws Exception
	{
		Ref<FormulaCellRange> r = new Ref(null);
		
		Value n = FormulaRange.resolve(context, text, excludeBoundary, r);
		FormulaCellRange r2 = r.get();
		if (n != null) return n;
		if (r2 != null)
			return new RowValueReader(r2, context, tolerant);
		
		return null;
	}

	@Override
	public final Value convert(ValueStack valueStack) throws Exception
	{
		// The top-border cell is read with evaluation allowed.
		if (this.row.isLastRow())
		{
			if (this.row.getTopBorder().getCell() != null)
			{
				NumberValue n;
				if ((n = this.readCell(this.row.getTopBorder().getCell(), true).getValue()) != null) return n;
				if (this.tolerant) return ZeroTypeSentinel.instance;
				return new NumberValue(0.0D);
			} else
			{
				if (this.tolerant) return NineTypeSentinel.instance;
				return new ErrorValue(com.drarorel.tika.asp.words.internal.MessageFormatter.format("!{0} Is Not In Table", this.row.getTopBorder()));
			}
		} else
		{
			// The first number always goes in. After it, unrounded numbers are added and turn
			// zerosOnly on, and rounded ones are added only while it is off; e.g. rounded 1,
			// rounded 2, unrounded 3, rounded 4 gives [1, 2, 3].
			boolean firstValue = false;
			boolean lastValueRounded = false;
			boolean zerosOnly = false;
			boolean valid = false;
			ListValue rowValue = new ListValue();
			Iterator cellIterator = this.row.iterator();

			while (cellIterator.hasNext())
			{
				Cell cell = (Cell)cellIterator.next();
				// Evaluation of non-numeric text is allowed only until some cell parses as a plain
				// number.
				RowValueReader.CellResult cellValue = this.readCell(cell, !valid);
				valid = valid || cellValue.isParsed();
				if (cellValue.getValue() != null)
				{
					if (!firstValue)
					{
						rowValue.getItems().add(cellValue.getValue());
						firstValue = true;
						lastValueRounded = cellValue.getValue().isRounded();
						zerosOnly = !lastValueRounded;
					} else if (!cellValue.getValue().isRounded())
					{
						rowValue.getItems().add(cellValue.getValue());
						zerosOnly = true;
					} else if (!zerosOnly)
					{
						rowValue.getItems().add(cellValue.getValue());
					} else
					{
						if (zerosOnly) break;
					}
				} else
				{
					// Empty cells become the row shading while no number is seen or the first was
					// rounded; after an unrounded first number they end the scan.
					if (this.row.isFirstRow()) continue;
					if (!firstValue || lastValueRounded)
					{
						rowValue.getItems().add(this.row.getShading());
						continue;
					}

					break;
				}
			}

			return rowValue;
		}
	}

	private RowValueReader.CellResult readCell(Cell cell, boolean allowScalar) throws Exception
	{
		if (!cell.hasChildNodes()) return RowValueReader.CellResult.EMPTY;
		StringBuilder b = new StringBuilder();
		NodeCollection paragraphs;
		Iterator paragraphIterator = (paragraphs = cell.getChildNodes(NodeType.PARAGRAPH, true)).iterator();

		// A space follows each non-empty paragraph's text to keep paragraphs apart.
		while (paragraphIterator.hasNext())
		{
			Paragraph paragraph;
			if ((paragraph = (Paragraph)paragraphIterator.next()).hasChildNodes())
				com.drarorel.tika.asp.words.internal.NodeUtils.append(com.drarorel.tika.asp.words.internal.NodeUtils.append(b,
						TextExtractor.extractTextFromNodes(paragraph.getFirstChild(), true, paragraph.getLastChild(), true, true)), " ");
		}

		String text = b.toString();
		NumberValue v;
		if ((v = NumberValue.parse(text)) != null) 
			return new RowValueReader.CellResult(v, true);
		
		// Otherwise v stays null from the failed parse.
		if (allowScalar || this.row.isMerged())
			v = NodeUtils.evaluateNumber(this.context, text);
		 
		return new RowValueReader.CellResult(v, false);
	}

	static final class CellResult
	{
		CellResult(NumberValue v, boolean state)
		{
			this.value = v;
			this.parsed = state;
		}

		private NumberValue value;
		private boolean parsed;
		static RowValueReader.CellResult EMPTY = new RowValueReader.CellResult(null, false);

		final NumberValue getValue()
		{
			return this.value;
		}

		final boolean isParsed()
		{
			return this.parsed;
		}
	}
}
