package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/// 
    /// Office Art Record Header.
    /// 
    /// The first four bits of the first 4 byte bitfield represent the Version.
    /// The next 12 bits represent the Instance, the upper 2 bytes represent the record Type.
    /// A second 4 byte field contains the record length.
    /// 
    final class EsHeader
    {
        EsHeader()
        {
        }

        EsHeader(BinaryReader reader) throws Exception {
            read(reader);
        }

        @Override
        public final String toString()
        {
            return MessageFormatter.format("EsHeader, Type:{0:X}, Version:{1}, Instance:{2}, Length:{3}",
                    _type, _version, _instance, _length);
        }

        /**
         * With fewer than 8 bytes left nothing is read, the fields keep their current values and
         * the stream is repositioned instead of being read partly.
         */
        private void read(BinaryReader reader) throws Exception {
            if (!CommonUtil.hasRemaining(reader, 8)) {
                reader.getBaseStream().seek(0L, 2);
                return;
            }

            int bitfield1 = reader.readInt32();
            _version = bitfield1 & 0x000f;
            _instance = (bitfield1 & 0xfff0) >> 4;
            // Masking with a long keeps the type unsigned. For example, bitfield 0xF002000F gives
            // type 0xF002, version 0xF and instance 0; an int shift would sign-extend to a
            // negative type.
            _type = (int) ((bitfield1 & 0xffff0000L) >> 16);
            _length = reader.readInt32();
        }

        /**
         * Fields are not masked here, so a version above 0xF or an instance above 0xFFF spills
         * into the next field's bits. This writes the same 8 bytes that read() consumes.
         */
        final void write(OfficeArtOutput writer) throws Exception {
            int bitfield1 = 0;
            bitfield1 |= _version;
            bitfield1 |= _instance << 4;
            bitfield1 |= _type << 16;
            writer.write(bitfield1);
            writer.write(_length);
        }

        /// 
        /// Marks this header as a container record by setting the Version to 0xF.
        /// 
        final void setContainerVersion(boolean value)
        {
            _version = 0xf;
        }

        final void setVersion(int value)
        {
            _version = value;
        }

        final int getInstance()
        {
            return _instance;
        }

        final void setInstance(int value)
        {
            _instance = value;
        }

        final int getType() {
            return _type;
        }

        final void setType(int value)
        {
            _type = value;
        }

        final int getLength() {
            return _length;
        }

        final void setLength(int value)
        {
            _length = value;
        }

        private int _version;
        private int _instance;
        private int _type;
        private int _length;
    }
