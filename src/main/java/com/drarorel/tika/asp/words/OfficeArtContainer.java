/*
 * Base for OfficeArt records whose body is a list of child records. Reading parses children within
 * the header's length, writing emits each child in order, and lookups search children by exact
 * class. Containers nest, so DrawingManager and ShapeGroupContainer walk record trees through
 * getChildren and getChild.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;

/// 
    /// Base Container class for OfficeArtRecords
    /// 
    class OfficeArtContainer extends OfficeArtRecord
    {
        OfficeArtContainer()
        {
        }

        /**
         * Marks the header as a container (version 0xF) and sets its record type. The no-argument
         * constructor leaves the header as OfficeArtRecord initializes it.
         */
        OfficeArtContainer(int type)
        {
            super.getHeader().setContainerVersion(true);
            super.getHeader().setType(type);
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();

            NodeUtils.appendFormat(sb, "{0} Start\n", new Object[]{getClass().getName()});
            NodeUtils.appendFormat(sb, "Self: {0}\n", new Object[]{super.toString()});
            for (int i = 0; i < _childRecords.getCount(); i++)
            {
                NodeUtils.appendFormat(sb, "{0}\n", new Object[]{_childRecords.getRecord(i).toString()});
            }
            NodeUtils.appendFormat(sb, "{0} End\n", new Object[]{getClass().getName()});
            return sb.toString();
        }

        /**
         * Returns the first child whose runtime class equals type exactly, or null. A subclass
         * instance does not match, and later children of the same class are never returned.
         */
        final OfficeArtRecord getRecord(Class type) {
            for (int i = 0; i < _childRecords.getCount(); i++)
            {
                OfficeArtRecord r = _childRecords.getRecord(i);
                if (r.getClass().equals(type))
                    return r;
            }
            return null;
        }

        @Override
        protected final void readBody(BinaryReader reader) throws Exception {
            // The header length bounds how many bytes of children are read.
            _childRecords.readRecords(reader, getHeader().getLength(), getWarningCallback());
        }

        @Override
        protected void writeBody(OfficeArtOutput writer) throws Exception {
            _childRecords.writeRecords(writer);
        }

        final RecordList getChildren() {
            return _childRecords;
        }

        final int getCount() {
            return _childRecords.getCount();
        }

        final OfficeArtRecord getChild(int index)
        {
            return _childRecords.getRecord(index);
        }

        private RecordList _childRecords = new RecordList();
    }
