/*
 * Writes the fixed records of an EMF stream through a little-endian writer: the header, a comment
 * record and the end record. Each record is framed by beginRecord and endRecord. Record sizes, and
 * the header's total size and record count, are unknown until later. So zeros are written first
 * and back-filled by seeking back, then returning to the end position. Only one record can be open
 * at a time, and the call order header, comment, endRecord, writeEnd keeps each back-fill in its
 * place.
 */
package com.drarorel.tika.asp.words.internal;

final class EmfHeaderWriter
{
					/* 内部变量 */
	private LittleEndianWriter writer;

	/**
	 * Where the header began, so that writeEnd can compute the total byte size from it.
	 */
	private long startPosition;
	private long boundsPosition;
	private int recordType;
	private long recordStart;
	private int recordCount;
	private boolean inRecord;

					/* 构造方法 */
	public EmfHeaderWriter(LittleEndianWriter writer)
		{ this.writer = writer; }

					/* 写入数据 */
	public final void writeHeader(long size, float horResolution, float verResolution)
		throws Exception
	{
		startPosition = writer.getBaseStream().position();
		beginRecord(1); // 头记录

		// 获取尺寸
		int widthPixels = NodeUtils.convertToPixels((double)Float.intBitsToFloat((int)size), (double)horResolution);
		int heightPixels = NodeUtils.convertToPixels((double)FloatUtil.unpackY(size), (double)verResolution);
		// The frame is one pixel smaller than the bounds, except that the decrement is undone for
		// results of 20 or less. For example, 100 pixels gives 99, while 21 pixels gives 20 and
		// then back to 21.
		int frameWidth = widthPixels - 1;
		int frameHeight = heightPixels - 1;
		if(frameWidth <= 20)
			frameWidth++;
		if(frameHeight <= 20)
			frameHeight++;
		int screenWidth = (int)ImageDecoder.screenSize;
		int screenHeight = (int)(ImageDecoder.screenSize >>> 32);
		int screenWidthExtent = (int)CommonUtil.scaleExtent(screenWidth, horResolution);
		int screenHeightExtent = (int)CommonUtil.scaleExtent(screenHeight, verResolution);

		// 计算单位
		double unitX = (double)screenWidth / screenWidthExtent;
		double unitY = (double)screenHeight / screenHeightExtent;
		double frameX = frameWidth * 100.0 / unitX;
		double frameY = frameHeight * 100.0 / unitY;

		// 写入数据
		LittleEndianWriter w = writer;
		w.writeInt(0); // Left
		w.writeInt(0); // Top
		w.writeInt(widthPixels); // Right
		w.writeInt(heightPixels); // Bottom

		w.writeInt(0); // Left
		w.writeInt(0); // Top
		w.writeInt((int)frameX); // Right
		w.writeInt((int)frameY); // Bottom

		w.writeInt(0x464D4520); // EMF 签名
		w.writeInt(0x00010000);

		// Marks the two placeholder ints, total size and record count, that writeEnd back-fills.
		boundsPosition = writer.getBaseStream().position();
		w.writeInt(0); // 文件大小和记录数，结束时回填
		w.writeInt(0);
		w.writeInt(1);
		w.writeInt(0);
		w.writeInt(0);
		w.writeInt(0);
		w.writeInt(screenWidth);
		w.writeInt(screenHeight);
		w.writeInt(screenWidthExtent);
		w.writeInt(screenHeightExtent);
		w.writeInt(0);
		w.writeInt(0);
		w.writeInt(0);
		w.writeInt((int)CommonUtil.scaleOffset((int)ImageDecoder.screenSize, horResolution));
		w.writeInt((int)CommonUtil.scaleOffset((int)(ImageDecoder.screenSize >>> 32), verResolution));

		endRecord();
	}

	public final void writeEnd()
		throws Exception
	{
		// Works only with no record open; otherwise beginRecord returns without writing the type
		// or size.
		beginRecord(14);
		writer.writeInt(0);
		writer.writeInt(16);
		writer.writeInt(20);
		endRecord();

		// Back-fills the bytes written since writeHeader and the count of records begun, which
		// includes this end record. It then returns to the end position so that later writes
		// append.
		long endPosition = writer.getBaseStream().position();
		writer.getBaseStream().setPosition(boundsPosition);
		writer.writeInt((int)(endPosition - startPosition));
		writer.writeInt(recordCount);
		writer.getBaseStream().setPosition(endPosition);
	}

	public final void writeComment()
		throws Exception
	{
		// The record is left open. The 0 is the slot endRecord fills with size minus 12, so
		// everything written before endExport's endRecord counts toward this record.
		beginRecord(70);
		writer.writeInt(0);
		writer.writeInt(726027589);
	}

	public final void endRecord()
		throws Exception
	{
		if(!inRecord)
			return;

		inRecord = false;
		long endPosition = writer.getBaseStream().position();
		// The size spans from the type field to the current position. For example, a record begun
		// at 88 and ended at 120 is 32 bytes.
		int size = (int)(endPosition - recordStart);
		writer.getBaseStream().setPosition(recordStart + 4);
		writer.writeInt(size);

		if(recordType == 70)
			writer.writeInt(size - 12); // PRIVATE DATA SIZE
		writer.getBaseStream().setPosition(endPosition);
	}

	private void beginRecord(int type)
		throws Exception
	{
		// A second begin while a record is open is ignored: it is neither counted nor framed.
		if(inRecord)
			return;

		inRecord = true;
		recordStart = writer.getBaseStream().position();
		recordType = type;
		recordCount++;
		writer.writeInt(type);
		writer.writeInt(0);
	}
}
