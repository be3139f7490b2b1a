/*
 * Resolves a font name to a FontInfo by running fontconfig's fc-match with a pattern built from
 * the name, style and optional spec, taking the quoted family names from its .ttf lines, and
 * asking the FontSourcePool for each in order until one resolves. Non-empty name lists are cached
 * by font name alone, so a later call with another style or spec reuses the first list, and failed
 * lookups rerun the command.
 */
package tika.words.internal;

import java.util.ArrayList;
import java.util.HashMap;

public final class FontConfigFinder
{
	private HashMap<String, String[]> cache = new HashMap<String, String[]>();
	public final boolean isFontConfigAvailable()
    {
        String[] fonts;
		// Available means an fc-match probe for Arial yields at least one name; a successful probe
		// also fills the cache.
		return ((fonts = matchFontNames("Arial", 0, null)) != null && fonts.length > 0);
    }

    public final void resetCache()
    {
        cache.clear();
    }

    public final FontInfo findFont(String fontName, int style, FontSpec spec, FontSourcePool sources)
    {
    	String[] names;
    	if ((names = matchFontNames(fontName, style, spec)) == null)
        {
            return null;
        }

        for (String name : names)
        {
        	FontInfo font;
            if ((font = sources.getFontInfo(name, style)) != null)
            {
                return font;
            }
        }

        return null;
    }
    
    private String[] matchFontNames(String fontName, int style, FontSpec spec)
    {
    	if (!StringUtil.isNotEmpty(fontName))
    	{
    		return null;
    	}

    	if (cache.containsKey(fontName))
    	{
    		return cache.get(fontName);
    	}
    	String pattern = FontConfigFinder.buildPattern(fontName, style, spec);
		String cmd = "fc-match";
		// -s makes fc-match print its sorted list of matches rather than only the best one.
		String[] argv = {cmd, "-s", pattern};

		ExecOutput output = OsInfo.runCommand(argv);
		if ((!output.isSuccess() || output.getOutput() == null) || !output.getOutput().contains(":"))
		{
			return null;
		}

		String[] result = parseFcMatchOutput(output.getOutput());
		
		if (result.length == 0)
		{
			return null;
		}
		
		CollectionUtil.putEntry(cache, fontName, result);

		return result;
    }
    
    private static String[] parseFcMatchOutput(String output)
    {
    	StringBuilder str = new StringBuilder();
		ArrayList<String> list = new ArrayList<String>();

		for (String line : MessageFormatter.split(output, '\n'))
		{
    		String[] arr = MessageFormatter.split(line, ':');
    		// Only lines whose text before the first colon ends in .ttf count; a line such as
    		// Foo.ttf: "Foo Sans" "Regular" yields Foo Sans.
    		if (arr[0].endsWith(".ttf"))
    		{
    			String s = MessageFormatter.trim(arr[1]);
    			
    			// The builder is shared across lines, so it is cleared before each read; the name
    			// is taken from the builder, not from readQuoted's return value.
    			str.setLength(0);
    			readQuoted(str, s);
    			
    			s = str.toString();
    	        if (!MessageFormatter.isNullOrEmpty(s))
    	        {
    	        	CollectionUtil.addItem(list, s);
    	        }
    		}
		}
        return list.toArray(new String[0]);
    }

    // Copies the characters after the opening quote up to the closing one.
    private static String readQuoted(StringBuilder str, String s)
    {
        // Index 1 assumes s starts with a quote; if no closing quote follows, the rest of s is
        // taken.
        int i = 1;
        while (i < s.length() && s.charAt(i) != '\"')
        {
        	char ch = s.charAt(i);
            str.append(ch);
            
            i++;
        }
        return str.toString();
    }
    
    /**
     * For Arial, style 1, flags 700 and charset -1 the pattern is Arial:style=1:weight=700; weight
     * is added only when nonzero and charset only when neither -1 nor 0.
     */
    private static String buildPattern(String fontName, int style, FontSpec spec)
    {
        StringBuilder str;
        str = new StringBuilder();
        CollectionUtil.appendText(str, fontName);
        CollectionUtil.appendValue(CollectionUtil.appendText(str, ":style="), Integer.valueOf(style));

        if (spec != null)
        {
            if (spec.getFlags() != 0)
            {
                CollectionUtil.appendText(str, ":weight=").append(spec.getFlags());
            }

            if (spec.getCharset() != -1 && spec.getCharset() != 0)
            {
                CollectionUtil.appendText(str, ":charset=").append(spec.getCharset());
            }
        }

        return str.toString();
    }
}
