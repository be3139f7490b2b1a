/*
 * Serializes table row properties as sprm records into a RecordWriter. Most records start with a
 * short sprm code followed by operand bytes. setWriter and setTable must be called before any
 * write method, since those methods read cell formats from the current AttrCollectionList.
 * writeSprm and getPropertyKey implement GridSink, so AttrEmitter can call back into this writer,
 * as writeCellWidths does. writeTable swaps in another list only for the length of one shading
 * write.
 */
package tika.words;

import tika.words.internal.MessageFormatter;

final class TableSprmWriter implements GridSink
{
	private RecordWriter writer;
	private AttrCollectionList table;

	/**
	 * Maps a single-bit mask to an attribute key. For 54831 the keys are the border keys 3110 to
	 * 3160; for 54834 they are merge keys, with 0 for masks 16 and 32. Any other sprm or mask
	 * throws.
	 */
	@Override
	public final int getPropertyKey(int sprm, int operand)
	{
		switch (sprm)
		{
			case 54831:
				return TableSprmWriter.getBorderSprm(operand);
			case 54834:
				return TableSprmWriter.getMergeSprm(operand);
			default:
				throw new IllegalStateException(MessageFormatter.format("Not implemented for {0} value.", sprm));
		}
	}

	@Override
	public final void writeSprm(int sprm, int cellFrom, int cellLeft, int area, Object value) throws Exception
	{
		switch (sprm)
		{
			// 54850 and 63030 are written only when value is true, and 54841 only when it is
			// false. The leading 3 counts the operand bytes that follow: cellFrom, cellLeft and 1.
			// 63030 is written without that count byte.
			case 54850:
				if ((Boolean)value)
				{
					this.writer.writeShort((short)54850);
					this.writer.writeByte((byte)3);
					this.writer.writeByte((byte)cellFrom);
					this.writer.writeByte((byte)cellLeft);
					this.writer.writeByte((byte)1);
				}
				break;
			case 54841:
				if (!(boolean)((Boolean)value))
				{
					this.writer.writeShort((short)54841);
					this.writer.writeByte((byte)3);
					this.writer.writeByte((byte)cellFrom);
					this.writer.writeByte((byte)cellLeft);
					this.writer.writeByte((byte)1);
				}
				break;
			case 63030:
				if ((Boolean)value)
				{
					this.writer.writeShort((short)63030);
					this.writer.writeByte((byte)cellFrom);
					this.writer.writeByte((byte)cellLeft);
					this.writer.writeByte((byte)1);
				}
				break;
			case 54834:
				this.writeCellProperty(54834, cellFrom, cellLeft, area, (Integer)value);
				break;
			// 30243 is always written, with the width cut to 16 bits. 30249 and 54828 are skipped
			// when zero, and 54828 keeps only the low byte of the width.
			case 30243:
				{
					int width = ((Integer)value).intValue();
					this.writer.writeShort((short)30243);
					this.writer.writeByte((byte)cellFrom);
					this.writer.writeByte((byte)cellLeft);
					this.writer.writeWord((short)width);
				}
				break;
			case 30249:
				{
					int width;
					if ((width = ((Integer)value).intValue()) != 0)
					{
						this.writer.writeShort((short)30249);
						this.writer.writeByte((byte)cellFrom);
						this.writer.writeByte((byte)cellLeft);
						this.writer.writeShort((short)width);
					}
				}
				break;
			case 54828:
				{
					int width;
					if ((width = ((Integer)value).intValue()) != 0)
					{
						this.writer.writeShort((short)54828);
						this.writer.writeByte((byte)3);
						this.writer.writeByte((byte)cellFrom);
						this.writer.writeByte((byte)cellLeft);
						this.writer.writeByte((byte)width);
					}
				}
				break;
			case 54837:
				// value is not read here; the width type and raw value come from the preferred
				// width of cellFrom.
				this.writeCellWidth(cellFrom, cellLeft, this.table.getItem(cellFrom).getPreferredWidth().getType(), this.table.getItem(cellFrom).getPreferredWidth().getRawValue());
				break;
			case 54831:
				this.writeCellBorder(cellFrom, cellLeft, (Border)value, area, 54831);
				break;
			default:
				throw new IllegalStateException(MessageFormatter.format("Not implemented for {0} value.", sprm));
		}
	}

	/**
	 * Written only when dataExists is false. For 4 cells the int is 23592960 + (4 << 8) =
	 * 23593984.
	 */
	final void writeRowInfo(boolean dataExists) throws Exception
	{
		if (!dataExists)
			this.writer.writeShortAndInt(30241, 23592960 + (this.table.getCount() << 8));
	}

	/**
	 * A merge value of 1 opens a run, 0 closes it, and other values extend it. For merges
	 * 1,2,2,0,1,2 this writes ranges 0 to 3 and 4 to 6, the last one after the loop.
	 */
	final void writeHorizontalMerges() throws Exception
	{
		int startOfMerge = -1;
		for (int i = 0; i < this.table.getCount(); ++i)
		{
			int merge;
			if ((merge = this.table.getItem(i).getHorizontalMerge()) == 1 || merge == 0)
			{
				if (startOfMerge >= 0)
					this.writeCellMerge(startOfMerge, i);
				startOfMerge = merge == 1 ? i : -1;
			}
		}
		if (startOfMerge >= 0)
			this.writeCellMerge(startOfMerge, this.table.getCount());
	}

	/**
	 * With exactSpec, AttrEmitter calls back into writeSprm with 54837 for attribute 3020.
	 * Otherwise each cell that has 3020 gets its own record with width type 3 and getWidth.
	 */
	final void writeCellWidths(boolean exactSpec) throws Exception
	{
		if (exactSpec)
		    AttrEmitter.emitAttributes(this.table, 3020, 54837, this);
		else
		    for (int i = 0; i < this.table.getCount(); ++i)
				if (this.table.getItem(i).hasAttr(3020))
					this.writeCellWidth(i, i + 1, 3, this.table.getItem(i).getWidth());
	}

	/**
	 * Vertical merge 1 is written as type 3 and 2 as type 1; cells with any other value get no
	 * record.
	 */
	final void writeVerticalMerges() throws Exception
	{
		for (int i = 0; i < this.table.getCount(); ++i)
			if (this.table.getItem(i).getVerticalMerge() == 1)
				this.writeVerticalMerge(i, 3);
			else if (this.table.getItem(i).getVerticalMerge() == 2)
				this.writeVerticalMerge(i, 1);
	}

	/**
	 * There is no finally block, so if writeCellShadings throws, the field keeps the list that was
	 * passed in.
	 */
	final void writeTable(AttrCollectionList table, int sprm) throws Exception
	{
		AttrCollectionList temp = this.table;
		this.table = table;
		this.writeCellShadings(sprm);
		this.table = temp;
	}

	final void writeCellShadings(int sprm) throws Exception
	{
		if (!this.hasCellShading(sprm))
		    return;

		// all sprms except 54793 cover a block of 22 cells
		int block = CodeMapper.getSprmOperandType(sprm), last, first;
		boolean split = sprm != 54793;
		if (split)
		{
			// For block 1 and 30 cells, first is 22 and last is min(30, 44) = 30, so eight cells
			// are written. A block starting past the end writes nothing.
			if ((first = block * 22) >= this.table.getCount())
			    return;
			last = Math.min(this.table.getCount(), (block + 1) * 22);
		}
		else
		{
			first = 0;
			last = this.table.getCount();
		}
		int length = (last - first) * OfficeXmlWriter.getShadingSize(split);
		// The check runs before the sprm code is written, so an oversized run leaves the writer
		// untouched.
		if (length > 220)
			throw new IllegalStateException("Cell shading sprm is too long.");
		this.writer.writeShort((short)sprm);
		this.writer.writeByte((byte)length);
		for (int i = first; i < last; ++i)
		{
			Shading shading;
			// A missing or inherited shading is replaced by the shared default Shading, so every
			// cell in the range writes one entry.
			if ((shading = (Shading)this.table.getItem(i).getDirectAttr(3170)) == null || shading.isInherited())
			    shading = TableSprmWriter.defaultShading;
			OfficeXmlWriter.writeShading(shading, this.writer, split);
		}
	}

	/**
	 * Checks only the cells from block * 22 up to the end of that block, taking the block from the
	 * operand type, and returns true at the first cell with a direct 3170 attribute.
	 */
	private boolean hasCellShading(int sprm)
	{
		int block;
		int first = (block = CodeMapper.getSprmOperandType(sprm)) * 22;
		int last = Math.min(this.table.getCount(), (block + 1) * 22);
		for (int i = first; i < last; ++i)
		    if (this.table.getItem(i).hasDirectAttr(3170))
		        return true;
		return false;
	}

	final void writeCellBoundaries(boolean rtl, int tableX, int tableWidth, int indent) throws Exception
	{
		// For 3 cells, len is 1 + (4 << 1) + 60 + 1 = 70. The operand holds a count byte, count +
		// 1 boundary words starting at (rtl ? tableWidth : tableX) + indent and each adding one
		// cell width, then one writeCell entry per cell.
		int len = 1 + (this.table.getCount() + 1 << 1) + this.table.getCount() * 20 + 1;
		this.writer.writeShort((short)54792);
		this.writer.writeWord((short)len);

		this.writer.writeByte((byte)this.table.getCount());
		int boundary = (rtl ? tableWidth : tableX) + indent;
		this.writer.writeWord((short)boundary);

		for (int i = 0; i < this.table.getCount(); ++i)
		{
			boundary += this.table.getItem(i).getWidth();
			this.writer.writeWord((short)boundary);
		}
		for (int i = 0; i < this.table.getCount(); ++i)
		    this.writeCell(this.table.getItem(i));
	}
	
	/**
	 * These static instances are shared by all writers and are written in place of missing or
	 * inherited attributes.
	 */
	private static Shading defaultShading = new Shading();
	private static Border defaultBorder = new Border();

	/**
	 * Writes four records in a fixed order, pairing sprms 54810 to 54813 with border keys 3110 to
	 * 3140.
	 */
	final void writeCellBorders() throws Exception
	{
		this.writeBorderSet(54810, 3110);
		this.writeBorderSet(54811, 3120);
		this.writeBorderSet(54812, 3130);
		this.writeBorderSet(54813, 3140);
	}

	private void writeBorderSet(int sprm, int borderProperty) throws Exception
	{
		if (this.table == null)
		    return;
		this.writer.writeShort((short)sprm);
		// The length byte is count << 2, so 5 cells give 20; the byte cast keeps only the low
		// eight bits.
		this.writer.writeByte((byte)(this.table.getCount() << 2));
		for (int i = 0; i < this.table.getCount(); ++i)
		{
			Border border;
			if ((border = (Border)this.table.getItem(i).getDirectAttr(borderProperty)) == null || border.isInherited())
			    border = TableSprmWriter.defaultBorder;
			this.writer.writeColor(ColorPalette.packArgb(border.getColorValue()));
		}
	}

	/**
	 * The 5 counts the operand bytes after it: start, end, type and a two-byte width.
	 */
	private void writeCellWidth(int startFrom, int endBefore, int widthType, int width) throws Exception
	{
		this.writer.writeShort((short)54837);
		this.writer.writeByte((byte)5);
		this.writer.writeByte((byte)startFrom);
		this.writer.writeByte((byte)endBefore);
		this.writer.writeByte((byte)widthType);
		this.writer.writeWord((short)width);
	}

	private void writeCellMerge(int startFrom, int endBefore) throws Exception
	{
		this.writer.writeShort((short)22052);
		this.writer.writeByte((byte)startFrom);
		this.writer.writeByte((byte)endBefore);
	}

	/**
	 * The 2 counts the operand bytes after it: the cell index and the merge type.
	 */
	private void writeVerticalMerge(int nCell, int nMergeType) throws Exception
	{
		this.writer.writeShort((short)54827);
		this.writer.writeByte((byte)2);
		this.writer.writeByte((byte)nCell);
		this.writer.writeByte((byte)nMergeType);
	}

	/**
	 * For each cell, the borders under keys 3150 and 3160 are each written twice, under 54816 and
	 * 54831, with types 16 and 32. Null borders produce no record.
	 */
	final void writeCellBorders2() throws Exception
	{
		if (this.table == null)
		    return;
		for (int i = 0; i < this.table.getCount(); ++i)
		{
			CellFormat3 term;
			this.writeCellBorder(i, i + 1, (Border)(term = this.table.getItem(i)).get(3150), 16, 54816);
			this.writeCellBorder(i, i + 1, (Border)term.get(3150), 16, 54831);
			this.writeCellBorder(i, i + 1, (Border)term.get(3160), 32, 54816);
			this.writeCellBorder(i, i + 1, (Border)term.get(3160), 32, 54831);
		}
	}

	private void writeCellBorder(int from, int to, Border border, int type, int sprm) throws Exception
	{
		if (border == null)
			return;
		this.writer.writeShort((short)sprm);
		// The same sprm == 54831 test chooses both the border size in the length and the encoding
		// passed to writeBorderSized.
		int length = 3 + NodeUtils.getBorderSize(sprm == 54831);
		this.writer.writeByte((byte)length);
		this.writer.writeByte((byte)from);
		this.writer.writeByte((byte)to);
		this.writer.writeByte((byte)type);
		NodeUtils.writeBorderSized(border, this.writer, false, sprm == 54831);
	}

	private static int getBorderSprm(int mask)
	{
		switch (mask)
		{
			case 1:
				return 3110;
			case 2:
				return 3120;
			case 4:
				return 3130;
			case 8:
				return 3140;
			case 16:
				return 3150;
			case 32:
				return 3160;
			default:
				throw new IllegalStateException();
		}
	}

	private static int getMergeSprm(int mask)
	{
		switch (mask)
		{
			case 1:
				return 3070;
			case 2:
				return 3090;
			case 4:
				return 3080;
			case 8:
				return 3100;
			case 16:
			case 32:
				return 0;
			default:
				throw new IllegalStateException();
		}
	}

	/**
	 * Example: horizontal merge 1, orientation 0, vertical merge 1, vertical alignment 1, width
	 * type 3, wrap on and fit off give 1 + 32 + 64 + 128 + 1536 = 1761.
	 */
	private void writeCell(CellFormat3 cell) throws Exception
	{
		int temp = 0;
		temp |= (cell.getHorizontalMerge() == 1 ? 1 : 0);
		temp |= (cell.getHorizontalMerge() == 2 ? 2 : 0);
		temp |= cell.getOrientation() << 2;
		temp |= (cell.getVerticalMerge() != 0 ? 32 : 0);
		temp |= (cell.getVerticalMerge() == 1 ? 64 : 0);
		temp |= cell.getVerticalAlignment() << 7;
		temp |= cell.getPreferredWidth().getType() << 9;
		temp |= (cell.getFitText() ? 4096 : 0) | (cell.getWrapText() ? 0 : 8192);
		this.writer.writeWord((short)temp);
		this.writer.writeWord((short)cell.getPreferredWidth().getRawValue());
		this.writeBorderOf(cell, 3110);
		this.writeBorderOf(cell, 3120);
		this.writeBorderOf(cell, 3130);
		this.writeBorderOf(cell, 3140);
	}

	/**
	 * Always writes 54836, whatever sprm is passed, for cells 0 to 1, with value in the area byte
	 * and row as the word operand.
	 */
	final void writeRowProperty(int sprm, int value, Object row) throws Exception
	{
		this.writeCellProperty(54836, 0, 1, value, row);
	}

	/**
	 * A null value writes nothing. The 6 counts the bytes from, left, area, the constant 3 and the
	 * two-byte word.
	 */
	private void writeCellProperty(int sprm, int from, int left, int area, Object value) throws Exception
	{
		if (value != null)
		{
			this.writer.writeShort((short)sprm);
			this.writer.writeByte((byte)6);
			this.writer.writeByte((byte)from);
			this.writer.writeByte((byte)left);
			this.writer.writeByte((byte)area);
			this.writer.writeByte((byte)3);
			int val = ((Integer)value).intValue();
			this.writer.writeWord((short)val);
		}
	}

	/**
	 * Writes 0 for a missing or inherited border and -1 for a nil border with line style 0; any
	 * other border goes to NodeUtils.writeBorder.
	 */
	private void writeBorderOf(CellFormat3 cell, int key) throws Exception
	{
		Border border;
		if ((border = (Border)cell.getDirectAttr(key)) == null || border.isInherited())
			this.writer.writeInt(0);
		else if (border.getLineStyle() == 0 && border.isNil())
			this.writer.writeInt(-1);
		else
			NodeUtils.writeBorder(border, this.writer, false);
	}

	final void setTable(AttrCollectionList table)
	{
		this.table = table;
	}

	final void setWriter(RecordWriter writer)
	{
		this.writer = writer;
	}
}
