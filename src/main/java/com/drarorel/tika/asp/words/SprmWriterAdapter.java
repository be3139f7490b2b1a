/*
 * Serializes table-row cell properties into a ShortFieldWriter as records that open with a
 * two-byte code, usually followed by a length byte, cell-range bytes and data. Cell data comes
 * from the CellPropertiesCollection in rows, and both rows and sprmBuffer must be set through the
 * setters before any write method runs. writeRowSprm swaps rows for a single shading call and then
 * puts it back. getAttrKey and emitSprm serve the NumberSequence role when the object is handed to
 * TableSprmApplier.emitPropRuns, while the other write methods walk the cells directly.
 */
package com.drarorel.tika.asp.words;

final class SprmWriterAdapter implements NumberSequence
{
	private ShortFieldWriter sprmBuffer;
	private CellPropertiesCollection rows;

	/**
	 * Maps a one-bit side index to a cell property key; only codes 54831 and 54834 have a mapping,
	 * any other code throws.
	 */
	@Override
	public final int getAttrKey(int addNumber, int i)
	{
		switch(addNumber)
		{
			case 54831: 
				return mapBorderSprm(i);
			case 54834: 
				return mapShadingSprm(i);
			default:
						throw new IllegalStateException(com.drarorel.tika.asp.words.internal.MessageFormatter.format("Not implemented for {0} value.", Integer.valueOf(addNumber)));
		}
	}

	/**
	 * addCount and column are the first and one-past-last cell index, as the direct callers pass i
	 * and i + 1. Some cases write nothing: 30249 and 54828 skip zero, 54841 writes only for false,
	 * and 54850 and 63030 only for true.
	 */
	@Override
	public final void emitSprm(int addNumber, int addCount, int column, int valueCount, Object value) throws Exception
	{
		switch(addNumber)
		{
			case 30243:
				int cols = ((Integer)value).intValue();
				this.sprmBuffer.writeShort((short)30243);
				this.sprmBuffer.writeByte((byte)addCount);
				this.sprmBuffer.writeByte((byte)column);
				this.sprmBuffer.writeShort((short)cols);
				break;
			case 30249: 
				int paragraph = ((Integer)value).intValue();
				if (paragraph != 0)
				{
					this.sprmBuffer.writeShort((short)30249);
					this.sprmBuffer.writeByte((byte)addCount);
					this.sprmBuffer.writeByte((byte)column);
					this.sprmBuffer.writeShort((short)paragraph);
				}
				break;
			case 54828:
				int count = (((Integer)value).intValue());
				if (count != 0)
				{
					this.sprmBuffer.writeShort((short)54828);
					this.sprmBuffer.writeByte((byte)3);
					this.sprmBuffer.writeByte((byte)addCount);
					this.sprmBuffer.writeByte((byte)column);
					this.sprmBuffer.writeByte((byte)count);
				}
				break;
			case 54831:
				writeBorder(addCount, column, (Border) value, valueCount, 54831);
				break;
			case 54834:
				writeSprmIntParams(54834, addCount, column, valueCount, (Integer)value);
				break;
			case 54837:
				// The value argument is not used here; type and width come from the cell at
				// addCount.
				writeCellPreferredWidth(addCount, column, this.rows.getCellAt(addCount).getPreferredWidth().getType(), this.rows.getCellAt(addCount).getPreferredWidth().getRawValue());
				break;
			case 54841:
				if (!((Boolean)value).booleanValue())
				{
					this.sprmBuffer.writeShort((short)54841);
					this.sprmBuffer.writeByte((byte)3);
					this.sprmBuffer.writeByte((byte)addCount);
					this.sprmBuffer.writeByte((byte)column);
					this.sprmBuffer.writeByte((byte)1);
				}
				break;
			case 54850:
				if (((Boolean)value).booleanValue())
				{
					this.sprmBuffer.writeShort((short)54850);
					this.sprmBuffer.writeByte((byte)3);
					this.sprmBuffer.writeByte((byte)addCount);
					this.sprmBuffer.writeByte((byte)column);
					this.sprmBuffer.writeByte((byte)1);
				}
				break;
			case 63030:
				if (((Boolean)value).booleanValue())
				{
					this.sprmBuffer.writeShort((short)63030);
					this.sprmBuffer.writeByte((byte)addCount);
					this.sprmBuffer.writeByte((byte)column);
					this.sprmBuffer.writeByte((byte)1);
				}
				break;
			
			default:
				throw new IllegalStateException(com.drarorel.tika.asp.words.internal.MessageFormatter.format("Not implemented for {0} value.", Integer.valueOf(addNumber)));
		}

	}

	final void writeTableFlag(boolean reduceRun) throws Exception
	{
		// Written only when runs are not reduced; the cell count is shifted into bits 8 and up, so
		// 3 cells add 768.
		if (!reduceRun) this.sprmBuffer.writeShortInt(30241, 23592960 + (this.rows.getCount() << 8));
	}

	final void writeHorizontalMerges() throws Exception
	{
		// runStart holds the index of an open merge run, or -1. A value of 1 opens a run, 0 closes
		// it, and each 1 or 0 closes a pending run at that index, exclusive; e.g. [1, 2, 2, 0]
		// writes (0, 3), and [1, 2, 1, 2] writes (0, 2) then (2, 4) after the loop.
		int runStart = -1;

		for (int r = 0; r < this.rows.getCount(); ++r)
		{
			int mergeVal = this.rows.getCellAt(r).getHorizontalMerge();
			if (mergeVal == 1 || mergeVal == 0)
			{
				if (runStart >= 0) this.writeCellMerge(runStart, r);
				runStart = mergeVal == 1 ? r : -1;
			}
		}

		if (runStart >= 0) this.writeCellMerge(runStart, this.rows.getCount());
	}

	final void writeCellWidths(boolean reduceRun) throws Exception
	{
		if (reduceRun)
		{
			// Reduced mode hands this object to emitPropRuns with key 3020 and code 54837;
			// otherwise every cell holding key 3020 gets its own record with width type 3 and its
			// width.
			TableSprmApplier.emitPropRuns(this.rows, 3020, 54837, this);
		} else
		{
			for (int r = 0; r < this.rows.getCount(); ++r)
			{
				if (this.rows.getCellAt(r).containsKey(3020))
					this.writeCellPreferredWidth(r, r + 1, 3, this.rows.getCellAt(r).getWidth());
			}

		}
	}

	final void writeVerticalMerges() throws Exception
	{
		for (int i = 0; i < this.rows.getCount(); ++i)
		{
			// FIRST writes operand 3 and PREVIOUS writes 1; other cells write nothing.
			if (this.rows.getCellAt(i).getVerticalMerge() == CellMerge.FIRST)
			{
				this.writeVerticalMerge(i, 3);
			} else if (this.rows.getCellAt(i).getVerticalMerge() == CellMerge.PREVIOUS)
			{
				this.writeVerticalMerge(i, 1);
			}
		}

	}

	final void writeRowSprm(CellPropertiesCollection row, int addNumber) throws Exception
	{
		CellPropertiesCollection saved = this.rows;
		this.rows = row;
		this.writeCellShading(addNumber);
		this.rows = saved;
	}

	final void writeCellShading(int addNumber) throws Exception
	{
		// The gate checks the 22-cell range of the code's group for every code, including 54793,
		// which then writes all cells.
		if (this.hasShadingInGroup(addNumber))
		{
			int group = CellIndex.toRevisionKind(addNumber);
			boolean grouped = false;
			int start;
			int count;
			// every sprm other than 54793 covers one group of 22 cells
			if (addNumber != 54793)
			{
				if ((start = group * 22) >= this.rows.getCount()) return;

				count = Math.min(this.rows.getCount(), (group + 1) * 22);
				grouped = true;
			} else
			{
				start = 0;
				count = this.rows.getCount();
			}

			int length;
			// Length is cell count times the per-cell shading size and must stay within 220; e.g.
			// 30 cells in group 1 cover indexes 22 to 29, eight cells.
			if ((length = (count - start) * SfntReader.shadingSize(grouped)) > 220) throw new IllegalStateException("Cell shading sprm is too long.");
			else
			{
				this.sprmBuffer.writeShort((short)addNumber);
				this.sprmBuffer.writeByte((byte)length);

				for (int i = start; i < count; ++i)
				{
					Shading shading;
					// Missing or inherited shading is written as the shared default so every cell
					// in the range fills its slot.
					if ((shading = (Shading)this.rows.getCellAt(i).getOwn(3170)) == null || shading.isInherited())
						shading = defaultShading;
					SfntReader.writeShading(shading, this.sprmBuffer, grouped);
				}

			}
		}
	}

	private boolean hasShadingInGroup(int addNumber)
	{
		int group;
		int count = (group = CellIndex.toRevisionKind(addNumber)) * 22;
		int end = Math.min(this.rows.getCount(), (group + 1) * 22);

		for (int i = count; i < end; ++i)
			if (this.rows.getCellAt(i).containsKey(3170)) return true;

		return false;
	}

	final void writeRowBounds(boolean inheritFromParent, int left, int parentLeft, int offset) throws Exception
	{
		this.sprmBuffer.writeShort((short)54792);
		// Counts the count byte, count + 1 two-byte boundaries and 20 bytes per cell, plus one; +
		// binds tighter than <<, so 3 cells give 1 + 8 + 60 + 1 = 70.
		int length = 1 + (this.rows.getCount() + 1 << 1) + this.rows.getCount() * 20 + 1;
		this.sprmBuffer.writeShort((short)length);
		this.sprmBuffer.writeByte((byte)this.rows.getCount());
		// Boundaries start at the chosen left edge plus offset and add each cell's width in turn,
		// giving count + 1 positions.
		int pos = (inheritFromParent ? parentLeft : left) + offset;
		this.sprmBuffer.writeShort((short)pos);

		int i;
		for (i = 0; i < this.rows.getCount(); ++i)
		{
			pos += this.rows.getCellAt(i).getWidth();
			this.sprmBuffer.writeShort((short)pos);
		}

		for (i = 0; i < this.rows.getCount(); ++i)
		{
			// Each cell record is two shorts plus four borders; the 20-byte figure matches
			// four-byte border entries like the -1 and 0 fallbacks.
			this.writeCellProperties(this.rows.getCellAt(i));
		}

	}

	final void writeCellBorderSprms() throws Exception
	{
		this.writeBorderSprm(54810, 3110);
		this.writeBorderSprm(54811, 3120);
		this.writeBorderSprm(54812, 3130);
		this.writeBorderSprm(54813, 3140);
	}

	private void writeBorderSprm(int writerValue, int arrayPos) throws Exception
	{
		// Nothing is written, not even the code, while rows is unset.
		if (this.rows == null) return;
		this.sprmBuffer.writeShort((short)writerValue);
		// Four bytes per cell, one packed color each.
		this.sprmBuffer.writeByte((byte)(this.rows.getCount() << 2));

		for (int i = 0; i < this.rows.getCount(); ++i)
		{
			Border bord;
			if ((bord = (Border)this.rows.getCellAt(i).getOwn(arrayPos)) == null
					|| bord.isInherited())
				bord = defaultBorder;
			this.sprmBuffer.writeInt(ColorPalette.packArgb(bord.getColorValue()));
		}

	}

	private void writeCellPreferredWidth(int addCount, int column, int widthType, int width) throws Exception
	{
		this.sprmBuffer.writeShort((short)54837);
		// Length 5 covers the two range bytes, the type byte and the two-byte width.
		this.sprmBuffer.writeByte((byte)5);
		this.sprmBuffer.writeByte((byte)addCount);
		this.sprmBuffer.writeByte((byte)column);
		this.sprmBuffer.writeByte((byte)widthType);
		this.sprmBuffer.writeShort((short)width);
	}

	private void writeCellMerge(int addCount, int column) throws Exception
	{
		// This record has no length byte, just the code and the two range bytes.
		this.sprmBuffer.writeShort((short)0x5624);
		this.sprmBuffer.writeByte((byte)addCount);
		this.sprmBuffer.writeByte((byte)column);
	}

	private void writeVerticalMerge(int column, int addCount) throws Exception
	{
		// Length 2 covers the cell index byte and the merge operand.
		this.sprmBuffer.writeShort((short)0xd62b);
		this.sprmBuffer.writeByte((byte)2);
		this.sprmBuffer.writeByte((byte)column);
		this.sprmBuffer.writeByte((byte)addCount);
	}

	final void writeCellBorders() throws Exception
	{
		if (this.rows == null) 
		{
			return;
		} 
		else 
		{
			for (int i = 0; i < this.rows.getCount(); ++i) 
			{
				CellProperties cellFormat = this.rows.getCellAt(i);
				// Sides 16 and 32 (keys 3150 and 3160) are each written under both codes 54816 and
				// 54831.
				this.writeBorder(i, i + 1, (Border) cellFormat.get(3150), 16, 54816);
				this.writeBorder(i, i + 1, (Border) cellFormat.get(3150), 16, 54831);
				this.writeBorder(i, i + 1, (Border) cellFormat.get(3160), 32, 54816);
				this.writeBorder(i, i + 1, (Border) cellFormat.get(3160), 32, 54831);
			}
	
		}
	}

	private void writeBorder(int start, int end, Border bord, int side, int sprm) throws Exception
	{
		// A null border writes nothing, so that record is left out entirely.
		if (bord == null) 
		{
		} 
		else 
		{
			this.sprmBuffer.writeShort((short) sprm);
			// Three bytes for start, end and side plus the border size, which depends on whether
			// the code is 54831.
			int length = 3 + NodeUtils.getBorderSize(sprm == 54831);
			this.sprmBuffer.writeByte((byte) length);
			this.sprmBuffer.writeByte((byte) start);
			this.sprmBuffer.writeByte((byte) end);
			this.sprmBuffer.writeByte((byte) side);
			NodeUtils.writeBorder(bord, this.sprmBuffer, false, sprm == 54831);
		}
	}

	/**
	 * Side bits 1 through 32 map to keys 3110 through 3160 in steps of ten; other indexes throw.
	 */
	private static int mapBorderSprm(int index)
	{
		switch(index)
		{
			case 32:
				return 3160;
			case 16:
				return 3150;
			case 8:
				return 3140;
			case 4:
				return 3130;
			case 2:
				return 3120;
			case 1:
				return 3110;
			default:
				throw new IllegalStateException();
		}
	}

	/**
	 * Bits 16 and 32 have no shading key and map to 0.
	 */
	private static int mapShadingSprm(int index)
	{
		switch(index)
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

	private void writeCellProperties(CellProperties cellFormat) throws Exception
	{
		// Packs merge, orientation, alignment, width type and text flags into one short; e.g. a
		// first vertical merge alone sets 32 | 64 = 96.
		int flags = 0;
		flags |= cellFormat.getHorizontalMerge() == CellMerge.FIRST ? 1 : 0;
		flags |= cellFormat.getHorizontalMerge() == CellMerge.PREVIOUS ? 2 : 0;
		flags |= cellFormat.getOrientation() << 2;
		flags |= cellFormat.getVerticalMerge() != CellMerge.NONE ? 32 : 0;
		flags |= cellFormat.getVerticalMerge() == CellMerge.FIRST ? 64 : 0;
		flags |= cellFormat.getVerticalAlignment() << 7;
		flags |= cellFormat.getPreferredWidth().getType() << 9;
		flags |= cellFormat.getFitText() ? 4096 : 0;
		// The bit is set when wrapping is off.
		flags |= cellFormat.getWrapText() ? 0 : 8192;
		this.sprmBuffer.writeShort((short)flags);
		this.sprmBuffer.writeShort((short)cellFormat.getPreferredWidth().getRawValue());
		this.writeBorderOf(cellFormat, 3110);
		this.writeBorderOf(cellFormat, 3120);
		this.writeBorderOf(cellFormat, 3130);
		this.writeBorderOf(cellFormat, 3140);
	}

	final void writeIntSprm(int value1, int value2, Object value3) throws Exception
	{
		this.writeSprmIntParams(54836, 0, 1, value2, value3);
	}

	private void writeSprmIntParams(int addNumber, int addCount, int column, int valueCount, Object value) throws Exception
	{
		// A null value writes nothing; otherwise length 6 covers two range bytes, the count byte,
		// the constant 3 and the two-byte value.
		if (value == null) return;

		this.sprmBuffer.writeShort((short)addNumber);
		this.sprmBuffer.writeByte((byte)6);
		this.sprmBuffer.writeByte((byte)addCount);
		this.sprmBuffer.writeByte((byte)column);
		this.sprmBuffer.writeByte((byte)valueCount);
		this.sprmBuffer.writeByte((byte)3);
		int intValue = ((Integer)value).intValue();
		this.sprmBuffer.writeShort((short)intValue);
	}

	private void writeBorderOf(CellProperties cellFormat, int addCount) throws Exception
	{
		Border bord;
		if ((bord = (Border)cellFormat.getOwn(addCount)) != null 
				&& !bord.isInherited())
		{
			// Three outcomes: the full border, -1 for an explicitly set NONE line, or 0 when the
			// cell has no own border or it is inherited.
			if ((bord.getLineStyle() != LineStyle.NONE || !bord.isExplicitlySet()))
				NodeUtils.writeBorder(bord, this.sprmBuffer, false);
			else
				this.sprmBuffer.writeInt(-1);
		} 
		else 
		{
			this.sprmBuffer.writeInt(0);
		}
		
	}

	final void setRows(CellPropertiesCollection rows)
	{
		this.rows = rows;
	}

	final void setSprmBuffer(ShortFieldWriter sprmBuffer)
	{
		this.sprmBuffer = sprmBuffer;
	}

	/**
	 * Shared fallbacks written for cells that have no own shading or border.
	 */
	private static Shading defaultShading = new Shading();
	private static Border defaultBorder = new Border();
}
