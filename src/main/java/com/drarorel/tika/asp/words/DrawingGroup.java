/*
 * Reads and writes the drawing group record (type 0xF006): the maximum shape id, a cluster count,
 * shape and drawing totals, then a list of FidclEntry pairs. The stored count is one more than the
 * number of entries, so readBody reads count minus one entries and writeBody writes size plus one.
 * DrawingManager.updateIdClusters fills the list and the totals before a save.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;

import java.util.ArrayList;

/// 
    /// Contains information Office Art Drawing
    /// 
    class DrawingGroup extends OfficeArtRecord
    {
        DrawingGroup()
        {
            super(0xF006, 0);
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            NodeUtils.appendFormat(sb, "{0}\n", new Object[]{super.toString()});
            NodeUtils.appendFormat(sb, "SpidMax:{0:X}, FidclCount:{1}, ShapeCount:{2}, DrawingCount:{3}\n",
                    new Object[]{_spidMax, Integer.valueOf(_fidclList.size()), _shapeCount, _drawingCount});

            for (int i = 0; i < _fidclList.size(); i++)
                NodeUtils.appendFormat(sb, "{0}\n", new Object[]{_fidclList.get(i).toString()});

            return sb.toString();
        }

        /// 
        /// Reads the body.
        /// 
        @Override
        protected final void readBody(BinaryReader reader) throws Exception
        {
            _spidMax = reader.readInt32();

            int fidcls = reader.readInt32();

            _shapeCount = reader.readInt32();
            _drawingCount = reader.readInt32();

            // The header length is read as unsigned, so a value with the top bit set does not turn
            // negative.
            long bodyLength = getHeader().getLength() & 0xffffffffL;
            // Caps the entry count by what the body can hold: 16 bytes of fixed fields, then 8
            // bytes per entry. For example, a length of 40 gives (40-16)/8 = 3, and a length under
            // 16 gives 0.
            long maxEntries = Math.max(0L, (bodyLength - 16L) / 8L);
            // A stored count of 0 gives -1, so the loop runs zero times. With fidcls 5 and room
            // for 3 entries, only 3 are read.
            long entryCount = Math.min((long) fidcls - 1L, maxEntries);

            for (long i = 0; i < entryCount; i++)
                NodeUtils.addItem(_fidclList, new FidclEntry(reader));
        }

        /// 
        /// Writes the body.
        /// 
        @Override
        protected final void writeBody(OfficeArtOutput writer) throws Exception
        {
            writer.write(_spidMax);
            // Writes the count as entries plus one, which matches the minus one in readBody.
            writer.write(_fidclList.size() + 1);
            writer.write(_shapeCount);
            writer.write(_drawingCount);

            for (int i = 0; i < _fidclList.size(); i++)
                _fidclList.get(i).write(writer);
        }

        final void setSpidMax(int value)
        {
            _spidMax = value;
        }

        final void setShapeCount(int value)
        {
            _shapeCount = value;
        }

        final int getDrawingCount() {
            return _drawingCount;
        }

        final void setDrawingCount(int value)
        {
            _drawingCount = value;
        }

        final ArrayList<FidclEntry> getFidclList(){
            return _fidclList;
        }

        private int _spidMax;
        private ArrayList<FidclEntry> _fidclList = new ArrayList<>();
        private int _shapeCount;
        private int _drawingCount;
    }
