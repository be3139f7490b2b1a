/*
 * Contract for string encoding, with indexed and color names, escaping, and a prefix and suffix
 * around encoded output.
 */
package tika.words;

import java.util.ArrayList;

interface StringCodec
{
    boolean isEnabled();
    
    boolean isReadOnly();
    
    String encodeData(final byte[] p0) throws Exception;
    
    String getStringByIndex(final int p0);
    
    String getNameOf(final tika.words.internal.ColorValue p0);
    
    ArrayList<String> getNames();
    
    String getPrefix();
    
    ShapeSaver getWriter();
    
    String getSuffix();
    
    /**
     * The contract does not define how escaping handles null.
     */
    String escapeString(final String p0);
}
