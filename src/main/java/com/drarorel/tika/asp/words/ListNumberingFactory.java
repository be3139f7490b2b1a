/*
 * Builds NumberedListDefinition objects from plain list text, from a level/start/style triple, or
 * from a multi-level pattern with space-separated start values and style words. A level marker is
 * stored in a number format as the char whose code is the level index (0 to 8). formatNumbering
 * replaces each marker with its formatted start number to give the rendered text. An instance
 * reads fixed level fields from a BinaryReader, and writeThemeData writes the saved theme package
 * as hex into RTF.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.net.System.OverflowException;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.SplitFlags;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ListNumberingFactory
{
    /**
     * Returns null when the text has no runs accepted by StringUtil2.isWhitespace.
     */
    static NumberedListDefinition createListFromText ( String text, int listLevelNumber )
    {
        int numbersCount = ListNumberingFactory.countLevels ( text );

        if ( numbersCount == 0 )
        {
            return null;
        }

        ListLevelPosition position = new ListLevelPosition ( listLevelNumber );

        // Runs beyond the current level stay literal. For example, three runs at level 0 give 3 -
        // 1 = 2 skipped runs, so only the third run becomes a marker.
        int skipTextNumbers = 0;
        if ( numbersCount > position.getListLevelNumber( ) + 1 )
        {
            skipTextNumbers = numbersCount - ( position.getListLevelNumber( ) + 1 );
        }

        // Fewer runs than levels shifts the first marker up. For example, one run at level 2 gives
        // 3 - 1 = 2, so that run becomes the marker for level 2.
        int skipLevelNumbers = 0;
        if ( position.getListLevelNumber( ) + 1 > numbersCount )
        {
            skipLevelNumbers = position.getListLevelNumber( ) + 1 - numbersCount;
        }

        StringBuilder numberFormat = new StringBuilder ( );
        HashMap<Integer, Integer> numberStyles = new HashMap<Integer, Integer>( );
        IntMap startValues = new IntMap ( );

        ListNumberingFactory.buildNumberFormat ( text, skipTextNumbers, skipLevelNumbers, numberFormat, numberStyles, startValues );

        // The rendered text uses the start numbers parsed from the text, while the stored number
        // format keeps the raw marker chars.
        NumberedListDefinition list = new NumberedListDefinition ( position, ListNumberingFactory.formatNumbering ( numberFormat.toString ( ), numberStyles, startValues ), true );
        list.setStart ( 1 );
        list.setNumberFormat ( numberFormat.toString ( ) );

        Iterator<Map.Entry<Integer, Integer>> iterNumberStyles = numberStyles.entrySet( ).iterator( );

        while ( iterNumberStyles.hasNext( ) )
        {
            Map.Entry<Integer, Integer> numberStyle = iterNumberStyles.next( );

            list.setNumberStyleAt ( numberStyle.getKey( ), numberStyle.getValue( ) );
        }

        IntMap.CollectionEnumerator iterStartValues = startValues.getEnumerator( );

        while ( iterStartValues.moveNext( ) )
        {
            list.setIndentAt ( iterStartValues.getKey( ), iterStartValues.getValue( ) );
        }

        return list;
    }

    static NumberedListDefinition createSimpleList ( int listLevelNumber, int startAt, int numberStyle )
    {
        ListLevelPosition pos = new ListLevelPosition ( listLevelNumber );

        // The rendered text is startAt in numberStyle followed by a period. The stored format is
        // the level's marker char followed by a period, for example char 1 then "." for level 1.
        String number = NumberFormatter.formatNumber ( startAt, numberStyle, true );
        String rawNumberFormat = MessageFormatter.format ( "{0}.", number );
        NumberedListDefinition numListDef = new NumberedListDefinition ( pos, rawNumberFormat, false );

        numListDef.setStart ( 1 );
        numListDef.setNumberFormat ( MessageFormatter.format ( "{0}.", Character.valueOf ( ( char ) pos.getListLevelNumber( ) ) ) );
        numListDef.setNumberStyle ( numberStyle );
        numListDef.setIndent ( startAt );

        return numListDef;
    }

    static NumberedListDefinition createMultiLevelList ( String numberFormat, String startValues, String numberStyles, int listLevel )
    {
        ListLevelPosition pos = new ListLevelPosition ( listLevel );

        // Each placeholder text from toPercentFormat is turned into its marker char before styles
        // and start values are matched to levels.
        String markers = ListNumberingFactory.buildFormatString ( numberFormat );
        // Style words are handed out in level order; start words go only to numbered-style levels,
        // so the two lists are counted separately.
        HashMap<Integer, Integer> levelNumberStyles = ListNumberingFactory.mapLevelStyles ( ListNumberingFactory.splitWords ( numberStyles ), markers, pos.getListLevelNumber( ) );
        IntMap levelStartValues = ListNumberingFactory.buildLevelStyles ( ListNumberingFactory.splitWords ( startValues ), markers, levelNumberStyles );

        String rawNumberFormat = ListNumberingFactory.formatNumbering ( markers, levelNumberStyles, levelStartValues );
        NumberedListDefinition numListDef = new NumberedListDefinition ( pos, rawNumberFormat, true );

        numListDef.setStart ( 1 );
        numListDef.setNumberFormat ( markers );

        Iterator<Map.Entry<Integer, Integer>> iterNumberStyles = levelNumberStyles.entrySet( ).iterator( );

        while ( iterNumberStyles.hasNext( ) )
        {
            Map.Entry<Integer, Integer> numberStyle = iterNumberStyles.next( );

            numListDef.setNumberStyleAt ( numberStyle.getKey( ), numberStyle.getValue( ) );
        }

        IntMap.CollectionEnumerator iterStartValues = levelStartValues.getEnumerator ( );

        while ( iterStartValues.moveNext( ) )
        {
            numListDef.setIndentAt ( iterStartValues.getKey( ), iterStartValues.getValue( ) );
        }

        return numListDef;
    }

    /**
     * Counts maximal runs of chars accepted by StringUtil2.isWhitespace. An empty string gives 0.
     */
    private static int countLevels ( String collectionText )
    {
        int count = 0;
        int pos = 0;

        while ( pos < collectionText.length( ) )
        {
            int wordStart = pos;

            while ( pos < collectionText.length( ) && StringUtil2.isWhitespace ( collectionText.charAt ( pos ) ) )
            {
                pos++;
            }

            int wordLength = pos - wordStart;
            if ( wordLength > 0 )
            {
                count++;
            }

            // Skips the chars between runs; countLevels counts runs and ignores these gap chars.
            while ( pos < collectionText.length( ) && !StringUtil2.isWhitespace ( collectionText.charAt ( pos ) ) )
            {
                pos++;
            }
        }
        return ( count );
    }

    // Leading numbers beyond the current level are kept as literal text; the rest become level markers.
    private static void buildNumberFormat ( String collectionText, int skipNumbers, int levelCount,
                                            StringBuilder numberFormat, HashMap<Integer, Integer> numberStyles, IntMap startValues )
    {
        int pos = 0;
        while ( pos < collectionText.length( ) )
        {

            int wordStart = pos;

            while ( pos < collectionText.length( ) &&
                    StringUtil2.isWhitespace ( collectionText.charAt ( pos ) ) )
            {
                pos++;
            }

            int wordLength = pos - wordStart;
            if ( wordLength > 0 )
            {
                String word = collectionText.substring ( wordStart, wordStart + wordLength );

                if ( skipNumbers > 0 )
                {
                    NodeUtils.append ( numberFormat, word );
                    skipNumbers--;
                }
                else
                {
                    // The marker is the char whose code is the level number, and each new run
                    // moves to the next level.
                    numberFormat.append ( ( char ) levelCount );
                    NodeUtils.putValue ( numberStyles, Integer.valueOf ( levelCount ), Integer.valueOf ( 0 ) );
                    // Each run's text becomes that level's start value; text that does not parse
                    // gives 1.
                    startValues.put ( levelCount, ListNumberingFactory.parseStyleNumber ( word ) );

                    levelCount += 1;
                }
            }

            while ( pos < collectionText.length( ) &&
                    !StringUtil2.isWhitespace ( collectionText.charAt ( pos ) ) )
            {
                // Chars that isWhitespace rejects are copied into the format unchanged.
                numberFormat.append ( collectionText.charAt ( pos ) );
                pos++;
            }
        }
    }

    private static String buildFormatString ( String source )
    {
        StringBuilder output = new StringBuilder ( source );

        // Handles levels 0 to 8; each occurrence of toPercentFormat(i) becomes the single char
        // with code i.
        for ( int i = 0; i < 9; i++ )
        {
            NodeUtils.replace ( output, CssValueParser.toPercentFormat ( i ), MessageFormatter.repeat ( ( char ) i, 1 ) );
        }

        return output.toString ( );
    }

    private static HashMap<Integer, Integer> mapLevelStyles ( String[] numberStyles, String markers, int listLevel )
    {
        HashMap<Integer, Integer> rstyles = new HashMap<Integer, Integer>( );

        int usedStylesCount = 0;
        int markerValue = 0;
        while ( markerValue <= 8 )
        {
            // A level takes a style if its marker appears or it is the list's own level. For
            // example, markers 0 and 2 at level 1 with words a and b give 0 = a, 1 = b, 2 = 0.
            if ( markers.indexOf ( ( char ) markerValue ) != -1 || markerValue == listLevel )
            {
                if ( usedStylesCount < numberStyles.length )
                {
                    NodeUtils.putValue ( rstyles, Integer.valueOf ( markerValue ), Integer.valueOf ( SdtEnumParser.parseNumberStyle ( numberStyles[usedStylesCount] ) ) );
                }
                else
                {
                    NodeUtils.putValue ( rstyles, Integer.valueOf ( markerValue ), Integer.valueOf ( 0 ) );
                }

                usedStylesCount += 1;
            }

            markerValue += 1;
        }

        return rstyles;
    }

    private static IntMap buildLevelStyles ( String[] numberStyles, String markers, HashMap<Integer, Integer> levelNumberStyles )
    {
        IntMap renumbers = new IntMap ( );

        int usedStylesCount = 0;
        int markerValue = 0;
        while ( markerValue <= 8 )
        {
            if ( markers.indexOf ( ( char ) markerValue ) != -1 )
            {
                // Every marked level already has an entry from mapLevelStyles, so this lookup
                // finds a value. Only numbered styles use up a start word.
                if ( ListNumberingProcessor.isNumberedStyle ( levelNumberStyles.get ( Integer.valueOf ( markerValue ) ).intValue ( ) ) )
                {
                    if ( usedStylesCount < numberStyles.length )
                    {
                        renumbers.put ( markerValue, ListNumberingFactory.parseStyleNumber ( numberStyles[usedStylesCount] ) );
                    }
                    else
                    {
                        // If there are more numbered levels than start words, the extra levels
                        // start at 1.
                        renumbers.put ( markerValue, 1 );
                    }

                    usedStylesCount += 1;
                }
            }

            markerValue++;
        }

        return renumbers;
    }

    private static String[] splitWords ( String source )
    {
        return MessageFormatter.split ( source, new String[]{" "}, SplitFlags.REMOVE_EMPTY_ENTRIES );
    }

    private static int parseStyleNumber ( String textNumber )
    {
        // Text that is not a number, or that overflows an int, falls back to 1 instead of failing.
        try
        {
            return NodeUtils.toInt32 ( ( Object ) textNumber );
        }
        catch ( NumberFormatException e )
        {
            return 1;
        }
        catch ( OverflowException e )
        {
            return 1;
        }
    }

    private static String formatNumbering ( String markers, HashMap<Integer, Integer> numberStyles, IntMap startNumbers )
    {
        StringBuilder output = new StringBuilder ( markers );

        for ( int markerIndex = 0; markerIndex <= 8; markerIndex++ )
        {
            char marker = ( char ) markerIndex;

            if ( markers.indexOf ( marker ) != -1 )
            {
                int numberStyle = numberStyles.get ( Integer.valueOf ( markerIndex ) ).intValue ( );
                int startNumber = startNumbers.get ( markerIndex );

                String numberText = NumberFormatter.formatNumber ( startNumber, numberStyle, true );

                // Replaces every occurrence of the marker, so a level used twice renders twice.
                NodeUtils.replace ( output, Character.toString ( marker ), numberText );
            }
        }

        return output.toString ( );
    }

    ListNumberingFactory ( BinaryReader r )
            throws Exception
    {
        // Fields are read in a fixed order: three bytes, a flag byte, two ignored bytes, then five
        // int32 values with the second one ignored. Changing the order shifts every later field.
        this.numberType = r.readByte ( );
        this.alignment = r.readByte ( );
        this.trailingChar = r.readByte ( );

        byte flags = r.readByte ( );
        // Only bit values 4 and 8 of the flag byte are kept; the other bits are ignored.
        this.flagBit4 = ( ( flags & 0xFF ) & 4 ) != 0;
        this.flagBit8 = ( ( flags & 0xFF ) & 8 ) != 0;

        r.readByte ( );
        r.readByte ( );

        this.startAt = r.readInt32 ( );
        r.readInt32 ( );
        this.restartLevel = r.readInt32 ( );
        this.indentLeft = r.readInt32 ( );
        this.indentHanging = r.readInt32 ( );
    }

    static void writeThemeData ( RtfWriterContext context )
            throws Exception
    {
        // Nothing is written unless the context reports theme fonts and the document actually has
        // a theme.
        if ( !context.hasThemeFonts( ) )
        {
            return;
        }

        Theme theme = context.getDocument( ).getThemeOrNull ( );

        if ( theme == null )
        {
            return;
        }

        RtfTokenWriter w = context.getWriter( );
        byte[] rawBytes = ListNumberingFactory.saveThemeBytes ( context.getDocument( ) );

        w.writeGroupedControlWord ( "\\*\\themedata" );
        w.writeSpace ( );

        // Starting the counter at 10 puts the first line break after 119 bytes (10 + 119 = 129)
        // and then one after every 129 bytes.
        int count = 10;
        for ( int i = 0; i < rawBytes.length; i++ )
        {
            byte rawByte = rawBytes[i];
            w.writeHexByte ( rawByte );
            count++;

            if ( count == 129 )
            {
                w.newLine ( );
                count = 0;
            }
        }

        w.closeGroup ( );
        w.newLine ( );
    }

    private static byte[] saveThemeBytes ( Document doc )
            throws Exception
    {
        DocumentSaver documentSaver = new DocumentSaver ( );

        DocumentShapeState dst = new DocumentShapeState ( doc, null, "", new OoxmlSaveOptions ( ) );
        documentSaver.setRequest ( dst );

        MainDocumentWriter mdWriter = new MainDocumentWriter ( documentSaver, null );

        MainDocumentWriter.writeTheme ( doc.getThemeOrNull ( ), mdWriter, false );

        // Finished as DocumentSaver finishes a zip package; the default saver keeps a zip package.
        NodeUtils.finishPackage ( mdWriter.getPackage ( ), true );
        // The cast expects the package to be a ZipPackageWriter; any other package type throws
        // ClassCastException here.
        com.drarorel.tika.asp.words.internal.ZipPackageFinisher.finish ( ( com.drarorel.tika.asp.words.internal.ZipPackageWriter ) mdWriter.getPackage ( ), true );

        // The whole package is saved into memory and returned as one array.
        ByteBuffer2 b = new ByteBuffer2 ( );
        mdWriter.getPackage ( ).save ( b );

        return b.toByteArray ( );
    }

    /**
     * These fields are set only by the BinaryReader constructor.
     */
    int indentLeft;
    int indentHanging;
    byte numberType;
    byte alignment;
    byte trailingChar;
    int startAt;
    int restartLevel;
    boolean flagBit4;
    boolean flagBit8;
}
