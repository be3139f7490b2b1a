package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/// 
    /// Contains Id contents for corresponding Office artwork
    /// 
    final class FidclEntry
    {
        FidclEntry(int fidgid, int spid)
        {
            _dgid = fidgid;
            _cspidCur = spid;
        }

        @Override
        public final String toString()
        {
            return MessageFormatter.format("Fidcl, dgid:{0}, cspidCur:{1}", _dgid, _cspidCur);
        }

        /**
         * Reads 8 bytes, dgid then cspidCur, in the same order write() emits them. DrawingGroup
         * relies on this size to cap its entry count.
         */
        FidclEntry(BinaryReader reader) throws Exception {
            _dgid = reader.readInt32();
            _cspidCur = reader.readInt32();
        }

        final void write(OfficeArtOutput writer) throws Exception {
            writer.write(_dgid);
            writer.write(_cspidCur);
        }

        /// 
        /// Id of the drawing this cluster belongs to
        /// 
        private int _dgid;

        /// 
        /// Number of shape ids used in this cluster
        /// 
        private int _cspidCur;
    }
