/*
 * Holds a group's shape count and last shape id as two 32-bit fields in record type 0xF008, with
 * the group id stored in the header's instance. ShapeGroupContainer.countShapes accumulates both
 * values, and DrawingManager.updateIdClusters reads them to size id clusters.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;

/// 
    /// Contains information about Group Shape Count and last shape id
    /// 
    class ShapeGroupInfo extends OfficeArtRecord
    {
        ShapeGroupInfo()
        {
            super(0xf008, 0);
        }

        /// 
        /// override to return string.
        /// 
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            NodeUtils.appendFormat(sb, "{0}\n", new Object[]{super.toString()});
            NodeUtils.appendFormat(sb, "ShapeCount:{0}, SpidLast:{1:X}\n", new Object[]{Integer.valueOf(_shapeCount),
                    Integer.valueOf(_spidLast)});

            return sb.toString();
        }

        /**
         * The group id lives in the header's instance bits, which updateIdClusters reads back as
         * the dgid of each cluster.
         */
        final void setGroupId(int value) {
            getHeader().setInstance(value);
        }

        final int getShapeCount() {
            return _shapeCount;
        }

        final void setShapeCount(int value) {
            _shapeCount = value;
        }

        final int getSpidLast()
        {
            return _spidLast;
        }

        final void setSpidLast(int value)
        {
            _spidLast = value;
        }

        @Override
        protected final void readBody(BinaryReader reader) throws Exception {
            // The body holds the shape count followed by SpidLast, and writeBody uses the same
            // order.
            _shapeCount = reader.readInt32();
            _spidLast = reader.readInt32();
        }

        /// 
        /// Writes the body.
        /// 
        @Override
        protected final void writeBody(OfficeArtOutput writer) throws Exception {
            writer.write(_shapeCount);
            writer.write(_spidLast);
        }

        private int _shapeCount;
        private int _spidLast;
    }
