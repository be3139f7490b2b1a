package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

class OleObjectEmbedding extends OleControl
{
    OleObjectEmbedding ( String name, int oleVersion, String base64EncodedData )
    {
        super ( name );

        this.oleVersion = oleVersion;
        this.encodedData = base64EncodedData;
    }

    OleObjectEmbedding ( CompoundFile storage )
            throws Exception
    {
        super ( storage );

        ByteBuffer2 buffer = storage.getStream ( "\u0003OCXDATA" );

        BinaryReader r = new BinaryReader ( buffer );

        byte[] rawClsid = r.readBytes ( 16 );

        ClassId clsid = new ClassId ( rawClsid );

        this.oleVersion = OleObjectEmbedding.versionFromClsid ( clsid.toString ( ) );

        byte[] bytes = r.readBytes ( ( int ) ( r.getBaseStream ( ).length ( ) - r.getBaseStream ( ).position ( ) ) );

        this.encodedData = Encodings.getDefault ( ).getString ( bytes );
    }

    @Override
    final boolean isEmbeddedObject ( )
    {
        return true;
    }

    final BookmarkRef buildStorage ( )
            throws Exception
    {
        ClassId clsid = new ClassId ( OleObjectEmbedding.clsidForVersion ( this.oleVersion ) );

        CompoundFile storage = new CompoundFile ( clsid );

        ObjectInfoProperty oiProp = ObjectInfoProperty.createDefault ( );
        oiProp.setFlags ( oiProp.getFlags ( ) | 0x2000 );
        oiProp.setFlags ( oiProp.getFlags ( ) | 0x200 );

        oiProp.writeToStorage ( storage );

        CompObjEntry compObjEntry = new CompObjEntry ( );
        compObjEntry.setClsid ( clsid );

        compObjEntry.writeToStorage ( storage );

        OcxNameProperty ocxName = new OcxNameProperty ( this.getName ( ) );
        ocxName.writeToStorage ( storage );

        OcxDataProperty ocxData = new OcxDataProperty ( );

        ByteBuffer2 buffer = new ByteBuffer2 ( );
        LittleEndianWriter w = new LittleEndianWriter ( buffer );
        w.writeBytes( clsid.toByteArray ( ) );
        w.writeBytes( Encodings.getDefault ( ).getBytes ( this.encodedData ) );

        ocxData.setData ( buffer.toByteArray ( ) );
        ocxData.writeToStorage ( storage );

        return ( new OleObjectExtractor ( storage ) );
    }

    private static int versionFromClsid ( String clsid )
    {
        switch ( clsidLookup.indexOf ( clsid ) )
        {
            case 0:
                return 1;

            case 1:
                return 2;

            case 2:
                return 3;

            case 3:
                return 4;

            case 4:
                return 5;

            default:
                return 0;
        }
    }

    private static String clsidForVersion ( int val )
    {
        switch ( val )
        {
            case 1:
                return "5512d122-5cc6-11cf-8d67-00aa00bdce1d";

            case 2:
                return "5512d118-5cc6-11cf-8d67-00aa00bdce1d";

            case 3:
                return "5512d110-5cc6-11cf-8d67-00aa00bdce1d";

            case 4:
                return "5512d11c-5cc6-11cf-8d67-00aa00bdce1d";

            case 5:
                return "5512d11a-5cc6-11cf-8d67-00aa00bdce1d";
        }

        return ClassId.EMPTY.toString ( );
    }

    final String getEncodedData ( )
    {
        return this.encodedData;
    }

    private int oleVersion;
    private String encodedData;

    private static final KeywordTable clsidLookup = new KeywordTable (
            "5512d122-5cc6-11cf-8d67-00aa00bdce1d",
            "5512d118-5cc6-11cf-8d67-00aa00bdce1d",
            "5512d110-5cc6-11cf-8d67-00aa00bdce1d",
            "5512d11c-5cc6-11cf-8d67-00aa00bdce1d",
            "5512d11a-5cc6-11cf-8d67-00aa00bdce1d"
    );
}
