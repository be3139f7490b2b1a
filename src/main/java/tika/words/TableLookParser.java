/*
 * Turns the attributes of a table-look XML element into an integer bit mask. A non-empty hex val
 * attribute replaces the starting mask. Each recognised flag attribute then sets or clears one
 * bit, so those attributes win over val, and each one is also reported to the compatibility
 * settings.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

final class TableLookParser 
 {
 
    static int readTableLook( XmlReader xmlReader, CompatibilitySettings settings)
     {
        // 无 val 属性时的初始外观标志
        int look = 672;
        String hexValue = xmlReader.getAttribute("val", null);
        if( StringUtil.isNotEmpty( hexValue ) )
            look = RowProperties.convertTableLook( HexParser.parseHexValue( hexValue));

        while( xmlReader.moveToNextAttribute() )
         {
            switch( tableLookNames.indexOf(xmlReader.getLocalName() ) )
             {
            case  0:
                settings.registerTableLookFlag();
                look = CollectionUtil.setFlag( look, 0x20, xmlReader.getBooleanValue() );
                break;
                
            case  1:
                settings.registerTableLookFlag();
                look = CollectionUtil.setFlag( look, 0x80, xmlReader.getBooleanValue() );
                break;
                
            case  2:
                settings.registerTableLookFlag();
                look = CollectionUtil.setFlag( look, 0x100, xmlReader.getBooleanValue() );
                break;
                
            case  3:
                settings.registerTableLookFlag();
                look = CollectionUtil.setFlag( look, 0x40, xmlReader.getBooleanValue() );
                break;
                
            case  4:
                settings.registerTableLookFlag();
                // The no-band attributes are inverted: noHBand="true" clears 0x200, and "false"
                // sets it.
                look = CollectionUtil.setFlag( look, 0x200, !xmlReader.getBooleanValue() );
                break;
                
            case  5:
                settings.registerTableLookFlag();
                look = CollectionUtil.setFlag( look, 0x400, !xmlReader.getBooleanValue() );
                break;
            }
        }
        
        return look;
    }

    /**
     * The order must match the case numbers in readTableLook.
     */
    private static final KeywordTable tableLookNames = new KeywordTable(
            "firstRow",
            "firstColumn",
            "lastColumn",
            "lastRow",
            "noHBand",
            "noVBand" );
 }
